/*
 * Lays out a Monica Toy section as vertically snapping pages inside a RecyclerView, with
 * MonicaToyFragmentsAdapter hosting a play fragment and, on phones only, a list fragment. Each
 * scroll reports the vertical offset to onScroll. The play page's episodes callback scrolls to
 * page 1. exitFullScreen and updateList forward to the list fragment when it exists.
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
import br.com.belvizo.turmadamonica.adapters.MonicaToyFragmentsAdapter
import kotlinx.android.synthetic.main.fragment_monica_toy.*

class MonicaToyFragment : Fragment() {

    // Receives the vertical scroll offset in pixels; any exception it throws is swallowed in the
    // listener.
    var onScroll: ((Int) -> Unit)? = null
    // Null on tablets, where no list page is created.
    var monicaToyListFragment: MonicaToyListFragment? = null
    lateinit var monicaToyPlayFragment: MonicaToyPlayFragment

    companion object {
        fun newInstance(onScroll: (Int) -> Unit): MonicaToyFragment  {
            val fragment = MonicaToyFragment()
            fragment.onScroll = onScroll
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_monica_toy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Snaps so that one page settles at a time.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try { onScroll?.invoke(recyclerView.computeVerticalScrollOffset()) } catch (ex: Exception) { }
            }
        })

        monicaToyListFragment = if(!resources.getBoolean(R.bool.is_tablet)) MonicaToyListFragment.newInstance(recyclerView) else null
        // The play callback is a no-op; the episodes callback scrolls to the list at page 1.
        monicaToyPlayFragment = MonicaToyPlayFragment.newInstance({}) {
            recyclerView.smoothScrollToPosition(1)
        }
        recyclerView.adapter = MonicaToyFragmentsAdapter("MONICA TOY", monicaToyPlayFragment, monicaToyListFragment, childFragmentManager, resources.getBoolean(R.bool.is_tablet))
        (recyclerView.adapter as MonicaToyFragmentsAdapter).notifyItemChanged(1)
    }

    fun exitFullScreen() {
        monicaToyListFragment?.exitFullScreen()
    }

    fun updateList() {
        // Phones only; on tablets the list fragment is null anyway.
        if(!resources.getBoolean(R.bool.is_tablet)) {
            monicaToyListFragment?.updateList()
        }
    }
}
