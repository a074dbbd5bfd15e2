/*
 * Supplies a RecyclerView with up to two full pages that each host a fragment rather than bound
 * data. The view type equals the position, so position 0 builds the play page and position 1 the
 * playlist page. On tablets the count is 1, so only the play page exists. Each page's holder is
 * created once and cached in a field, and on that first creation the matching fragment is added
 * into the inflated container through the given FragmentManager. Binding does nothing, since the
 * fragments own the content.
 */
package br.com.belvizo.turmadamonica.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import br.com.belvizo.turmadamonica.R

class BiduzidosFragmentsAdapter(
    private val source: String,
    private val playFragment: Fragment,
    private val listFragment: Fragment?,
    private val fragmentManager: FragmentManager,
    private val isTablet: Boolean) : RecyclerView.Adapter<BiduzidosFragmentViewHolder>() {

    /**
     * Cached holders; once set, onCreateViewHolder returns them instead of inflating again, so
     * each fragment is added only once.
     */
    private var playViewHolder: BiduzidosFragmentViewHolder? = null
    private var listViewHolder: BiduzidosFragmentViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiduzidosFragmentViewHolder {
        return if (viewType == 0) {
            val vh = this.playViewHolder
            if (vh != null) return vh

            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.fragment_biduzidos_main_fragment_holder, parent, false)

            this.playViewHolder = BiduzidosFragmentViewHolder(view)

            fragmentManager.beginTransaction().run {
                add(R.id.biduzidosMainFragmentHolder, playFragment, "biduPlayFrag")
                commitAllowingStateLoss()
            }

            return this.playViewHolder!!

        } else {
            val vh = this.listViewHolder
            if (vh != null) return vh

            // The playlist page fills the whole screen height
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_biduzidos_playlist_fragment_holder, parent, false)
                .also {
                    it.layoutParams = it.layoutParams.apply {
                        // Screen height from system display metrics minus one pixel; for example,
                        // 1920 becomes 1919.
                        this.height = Resources.getSystem().displayMetrics.heightPixels - 1
                    }
                }

            this.listViewHolder = BiduzidosFragmentViewHolder(view)

            // With a null listFragment the transaction is committed with nothing added, so the
            // container stays empty.
            fragmentManager.beginTransaction().run {
                listFragment?.let {
                    add(R.id.biduzidosPlaylistFragmentHolder, it, "biduListFrag")
                }
                commitAllowingStateLoss()
            }

            return this.listViewHolder!!
        }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return if (isTablet) 1 else 2
    }

    override fun onBindViewHolder(holder: BiduzidosFragmentViewHolder, position: Int) { }
}
