package br.com.belvizo.turmadamonica.ui

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * The vertical pager of a show tab: its play page, then its episode list.
 */
class ZUPlayerRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)

    /**
     * Layout inflation calls the two-argument constructor for a view declared in XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
