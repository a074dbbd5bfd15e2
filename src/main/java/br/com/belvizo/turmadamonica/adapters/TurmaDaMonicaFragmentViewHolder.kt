/*
 * Holds one row's root view for a RecyclerView and exposes it as view.
 */
package br.com.belvizo.turmadamonica.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TurmaDaMonicaFragmentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val view : View

    init { view = v }

}
