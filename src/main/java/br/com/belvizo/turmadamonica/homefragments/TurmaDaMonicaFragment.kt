/*
 * Shows a section as a vertical RecyclerView that a PagerSnapHelper turns into full-page steps.
 * TurmaDaMonicaFragmentsAdapter gets a play page and, on phones only, an episode list page. The
 * play page's episodes callback scrolls to position 1, and every scroll reports the vertical
 * offset through onScroll. exitFullScreen and updateList pass through to the list page when it
 * exists.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.adapters.TurmaDaMonicaFragmentsAdapter
import kotlinx.android.synthetic.main.fragment_turma_da_monica.view.*

class TurmaDaMonicaFragment : Fragment() {

    // Set by newInstance; receives RecyclerView.computeVerticalScrollOffset on every scroll event.
    var onScroll: ((offset: Int) -> Unit)? = null

    lateinit var turmaDaMonicaPlayFragment: TurmaDaMonicaPlayFragment
    var turmaDaMonicaListFragment: TurmaDaMonicaListFragment? = null

    companion object {
        fun newInstance(onScroll: ((Int) -> Unit)): TurmaDaMonicaFragment {
            val fragment = TurmaDaMonicaFragment()
            fragment.onScroll = onScroll
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_turma_da_monica, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView.layoutManager = LinearLayoutManager(activity)
        // On tablets is_tablet is true, so no list page is made and the adapter gets null plus the
        // flag.
        turmaDaMonicaListFragment = if (!resources.getBoolean(R.bool.is_tablet)) {
            TurmaDaMonicaListFragment.newInstance(requireView().recyclerView)
        } else null
        // The play callback does nothing; the episodes callback snaps to the second page.
        turmaDaMonicaPlayFragment = TurmaDaMonicaPlayFragment.newInstance({}, {
            requireView().recyclerView.smoothScrollToPosition(1)
        })

        requireView().recyclerView.adapter = TurmaDaMonicaFragmentsAdapter("TURMA DA MONICA", turmaDaMonicaPlayFragment, turmaDaMonicaListFragment, childFragmentManager, resources.getBoolean(R.bool.is_tablet))
        TurmaDaMonicaFragment@ this.let { PagerSnapHelper().attachToRecyclerView(requireView().recyclerView) }

        requireView().recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // Exceptions thrown by the callback are swallowed so scrolling goes on.
                    onScroll?.invoke(recyclerView.computeVerticalScrollOffset())
                } catch (e: Exception) {
                }
            }
        })

         (TurmaDaMonicaFragment@ this.requireView().recyclerView.adapter as TurmaDaMonicaFragmentsAdapter).notifyItemChanged(1)
         // Keeps up to four off-screen pages' views cached, so snapping back to them reattaches
         // them without rebinding.
         TurmaDaMonicaFragment@ this.requireView().recyclerView.setItemViewCacheSize(4)
    }

    fun exitFullScreen() {
        turmaDaMonicaListFragment?.exitFullScreen()
    }

    fun updateList() {
        // Only phones have a list page; on tablets turmaDaMonicaListFragment is null anyway.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            turmaDaMonicaListFragment?.updateList()
        }
    }
}
