package br.com.belvizo.turmadamonica.homefragments

import br.com.belvizo.turmadamonica.ui.ZUPlayerRecyclerView

/**
 * Phone episode list of the "aovivo" tab, below its play page.
 */
class ShowListFragment : MonicaToyListFragment() {
    /**
     * The episode group this list shows. ShowTabletListFragment uses the same group on tablets.
     */
    override val group = "aovivo"

    companion object {
        fun newInstance(parentRecyclerView: ZUPlayerRecyclerView) = ShowListFragment().also { it.parentRecyclerView = parentRecyclerView }
    }
}
