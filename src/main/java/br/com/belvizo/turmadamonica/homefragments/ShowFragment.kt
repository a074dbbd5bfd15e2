/*
 * Builds a vertically paging show screen: a RecyclerView with a PagerSnapHelper, whose
 * ShowFragmentsAdapter receives a ShowPlayFragment and, on phones only, a ShowListFragment tied to
 * the same RecyclerView. The play fragment's episodes callback scrolls to position 1, and every
 * scroll reports the RecyclerView's vertical offset to onScroll. exitFullScreen and updateList
 * forward to the list fragment, which is null on tablets, so both do nothing there.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.adapters.ShowFragmentsAdapter
import kotlinx.android.synthetic.main.fragment_show.*

class ShowFragment : Fragment() {

    // Set through newInstance; on each scroll event it receives the accumulated vertical scroll
    // offset in pixels.
    var onScroll: ((Int) -> Unit)? = null
    var showListFragment: ShowListFragment? = null
    lateinit var showPlayFragment: ShowPlayFragment

    companion object {
        fun newInstance(onScroll: (Int) -> Unit): ShowFragment {
            return ShowFragment().apply {
                this.onScroll = onScroll
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_show, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Tablets get no list fragment here; the adapter receives null and the is_tablet flag
        // instead.
        showListFragment = if (!resources.getBoolean(R.bool.is_tablet)) {
            ShowListFragment.newInstance(recyclerView)
        } else {
            null
        }

        showPlayFragment = ShowPlayFragment.newInstance({
        }, {
            // Position 1 is the adapter's second item, the page after the play page, so the snap
            // helper settles the scroll there.
            recyclerView.smoothScrollToPosition(1)
        })

        recyclerView.adapter = ShowFragmentsAdapter("O SHOW", showPlayFragment, showListFragment, childFragmentManager, resources.getBoolean(R.bool.is_tablet))

        val snapHelper = PagerSnapHelper()
        // Snaps each fling to one full item, so the list moves page by page.
        snapHelper.attachToRecyclerView(recyclerView)

        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    onScroll?.invoke(recyclerView.computeVerticalScrollOffset())
                } catch (e: Exception) {

                }
            }
        })

        (recyclerView.adapter as ShowFragmentsAdapter).notifyItemChanged(1)
        recyclerView.setItemViewCacheSize(4)
    }

    fun exitFullScreen() {
        showListFragment?.exitFullScreen()
    }

    fun updateList() {
        if (!resources.getBoolean(R.bool.is_tablet)) {
            showListFragment?.updateList()
        }
    }
}
