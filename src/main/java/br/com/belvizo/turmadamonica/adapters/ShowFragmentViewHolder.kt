/*
 * Holds the root view of one ShowFragmentsAdapter row and exposes it as view.
 */
package br.com.belvizo.turmadamonica.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShowFragmentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val view : View

    init { view = v }

}
