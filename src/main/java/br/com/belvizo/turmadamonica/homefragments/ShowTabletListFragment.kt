package br.com.belvizo.turmadamonica.homefragments

/**
 * Tablet episode list of the show tab, opened over the home screen.
 */
class ShowTabletListFragment : MonicaToyTabletListFragment() {
    /**
     * This is the same group as ShowListFragment on phones.
     */
    override val group = "aovivo"

    companion object {
        fun newInstance() = ShowTabletListFragment()
    }
}
