/*
 * Plain RecyclerView holder that wraps one page view, used by BiduzidosFragmentsAdapter.
 */
package br.com.belvizo.turmadamonica.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BiduzidosFragmentViewHolder(val view: View) : RecyclerView.ViewHolder(view)
