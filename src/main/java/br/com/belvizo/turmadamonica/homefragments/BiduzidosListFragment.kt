package br.com.belvizo.turmadamonica.homefragments

import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.ui.ZUPlayerRecyclerView

/**
 * Phone episode list of the "biduzidos" tab, below its play page.
 */
class BiduzidosListFragment : MonicaToyListFragment() {
    override val group = "biduzidos"
    override val layout = R.layout.fragment_biduzidos_list

    companion object {
        /**
         * The parent list is set on the instance, not in the arguments. A fragment the system
         * recreates comes back without it.
         */
        fun newInstance(parentRecyclerView: ZUPlayerRecyclerView) = BiduzidosListFragment().also { it.parentRecyclerView = parentRecyclerView }
    }
}
