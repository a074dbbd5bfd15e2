/*
 * Supplies the home screen's tabbed pager with seven fragments, plus the title and icon data for
 * each tab that the indicator tab layout reads. The fragment list is built once when the adapter
 * is created, and getItem returns the same instance for a position every time. Four of the
 * fragments receive the onScroll callback. Only tab 0 has icons and no title, while tabs 1 to 6
 * have titles and no icons.
 */
package br.com.belvizo.turmadamonica.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.homefragments.BiduzidosFragment
import br.com.belvizo.turmadamonica.homefragments.GameFragment
import br.com.belvizo.turmadamonica.homefragments.MonicaToyFragment
import br.com.belvizo.turmadamonica.homefragments.MyListFragment
import br.com.belvizo.turmadamonica.homefragments.SearchFragment
import br.com.belvizo.turmadamonica.homefragments.ShowFragment
import br.com.belvizo.turmadamonica.homefragments.TurmaDaMonicaFragment

import com.belvizo.indicatortablayout.IFTabAdapter

class HomePagerAdapter(
    fm: FragmentManager,
    behaviour: Int,
    val onScroll: (Int) -> Unit) : FragmentPagerAdapter(fm, behaviour), IFTabAdapter {

    private var fragments: List<Fragment> = listOf(
        SearchFragment(),
        ShowFragment.newInstance(onScroll),
        TurmaDaMonicaFragment.newInstance(onScroll),
        MonicaToyFragment.newInstance(onScroll),
        BiduzidosFragment.newInstance(onScroll),
        MyListFragment(),
        GameFragment()
    )
    override fun isEnableBadge(position: Int): Boolean {
        return false
    }

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    /**
     * Zero means no drawable, and only position 0 yields one; getIconWhite returns the same
     * resource as this method.
     */
    override fun getIcon(position: Int): Int {
        return when(position) {
            0 -> R.drawable.search_white
            else -> 0
        }
    }

    override fun getIconBlack(position: Int): Int {
        return when(position) {
            0 -> R.drawable.search
            else -> 0
        }
    }

    override fun getIconWhite(position: Int): Int {
        return when(position) {
            0 -> R.drawable.search_white
            else -> 0
        }
    }

    /**
     * Position 0, and any position beyond 6, gets an empty string.
     */
    override fun getTitle(position: Int): String {
        return when(position) {
            1 -> "O SHOW"
            2 -> "TURMA DA MÔNICA"
            3 -> "MÔNICA TOY"
            4 -> "BIDUZIDOS"
            5 -> "MINHA LISTA"
            6 -> "GAME"
            else -> ""
        }
    }
}
