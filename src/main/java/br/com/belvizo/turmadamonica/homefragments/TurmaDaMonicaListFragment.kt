package br.com.belvizo.turmadamonica.homefragments

import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.ui.ZUPlayerRecyclerView

/**
 * Phone episode list of the "turmadamonica" tab, below its play page.
 */
class TurmaDaMonicaListFragment : MonicaToyListFragment() {
    /**
     * The group differs from the show tab's "aovivo".
     */
    override val group = "turmadamonica"
    /**
     * This replaces the base list's layout. ShowListFragment keeps the default one.
     */
    override val layout = R.layout.fragment_turma_da_monica_list

    companion object {
        fun newInstance(parentRecyclerView: ZUPlayerRecyclerView) = TurmaDaMonicaListFragment().also { it.parentRecyclerView = parentRecyclerView }
    }
}
