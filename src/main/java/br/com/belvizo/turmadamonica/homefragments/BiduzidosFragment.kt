/*
 * Builds a snapping pager from a RecyclerView with a LinearLayoutManager and a PagerSnapHelper.
 * Its adapter holds the play fragment and, on phones only, a list fragment, both attached under
 * childFragmentManager. The play fragment's second callback scrolls to page 1, and every scroll
 * passes the vertical offset to onScroll. exitFullScreen and updateList forward to the list
 * fragment when it exists.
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
import br.com.belvizo.turmadamonica.adapters.BiduzidosFragmentsAdapter
import br.com.belvizo.turmadamonica.ui.ZUPlayerRecyclerView

class BiduzidosFragment: Fragment() {

    /**
     * This is assigned only in onViewCreated, so reading it earlier throws.
     */
    lateinit var biduzidosPlayFragment: BiduzidosPlayFragment
    /**
     * It stays null before onViewCreated and on tablets.
     */
    var biduzidosListFragment: BiduzidosListFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_biduzidos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A LinearLayoutManager lays out vertically by default, so the pages stack top to bottom.
        view.findViewById<ZUPlayerRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // The list page only exists on phones; tablets show the player alone
        biduzidosListFragment = if(!resources.getBoolean(R.bool.is_tablet))
            // The list fragment receives the pager's RecyclerView itself.
            BiduzidosListFragment.newInstance(requireView().findViewById(R.id.recyclerView))
        else null
        // The first callback does nothing. The second pages the pager down to the list.
        biduzidosPlayFragment = BiduzidosPlayFragment.newInstance({}, {
            requireView().findViewById<ZUPlayerRecyclerView>(R.id.recyclerView).smoothScrollToPosition(1)
        })
        requireView().findViewById<ZUPlayerRecyclerView>(R.id.recyclerView).adapter = BiduzidosFragmentsAdapter(
            "BIDUZIDOS",
            biduzidosPlayFragment,
            biduzidosListFragment,
            childFragmentManager,
            resources.getBoolean(R.bool.is_tablet)
        )
        // The snap helper settles each fling on a single page.
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById<ZUPlayerRecyclerView>(R.id.recyclerView))
        requireView().findViewById<ZUPlayerRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // The offset is the total number of pixels scrolled from the top. onScroll is
                    // null unless newInstance set it, and any exception from it is ignored.
                    onScroll?.invoke(recyclerView.computeVerticalScrollOffset())
                }catch(e: Exception){}
            }
        })
        (requireView().findViewById<ZUPlayerRecyclerView>(R.id.recyclerView).adapter as BiduzidosFragmentsAdapter).notifyItemChanged(1)
        // Up to 4 off-screen holders are kept out of the recycled pool.
        requireView().findViewById<ZUPlayerRecyclerView>(R.id.recyclerView).setItemViewCacheSize(4)
    }
    /**
     * This lives only in the instance, not in the arguments, so a fragment the system recreates
     * has it null.
     */
    var onScroll: ((Int) -> Unit)? = null

    companion object {
        fun newInstance(onScroll: (Int) -> Unit) = BiduzidosFragment().apply {
            this.onScroll = onScroll
        }
    }
    /**
     * This does nothing when there is no list fragment.
     */
    fun exitFullScreen() {
        biduzidosListFragment?.exitFullScreen()
    }
    fun updateList(){
        // On tablets this does nothing, even if a list fragment were set.
        if(!resources.getBoolean(R.bool.is_tablet)){
            biduzidosListFragment?.updateList()
        }
    }
}
