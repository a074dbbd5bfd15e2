/*
 * Hosts up to two fragments as rows of a RecyclerView. Row 0 holds the play fragment, and row 1
 * holds the list fragment; row 1 appears only when isTablet is false. For each view type, the
 * first call inflates a holder layout, caches the holder, and adds that row's fragment to the
 * layout's container through the given FragmentManager. Later calls for the same type return the
 * cached holder without adding the fragment again. Binding does nothing, so the rows' content
 * comes only from the added fragments.
 */
package br.com.belvizo.turmadamonica.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.turmadamonica.R

class MonicaToyFragmentsAdapter(
    private val source: String,
    private val playFragment: Fragment,
    private val listFragment: Fragment?,
    private val fragmentManager: FragmentManager,
    private val isTablet: Boolean
) : RecyclerView.Adapter<MonicaToyFragmentViewHolder>() {

    private var playViewHolder : MonicaToyFragmentViewHolder? = null
    private var listViewHolder : MonicaToyFragmentViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonicaToyFragmentViewHolder {
        if (viewType == 0) {
            var view : View
            // The play holder is created once, so the play fragment is added in only one
            // transaction.
            if (playViewHolder != null) return playViewHolder as MonicaToyFragmentViewHolder

            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_monica_toy_main_fragment_holder, parent, false)
            playViewHolder = MonicaToyFragmentViewHolder(view)

            val playFragmentTransaction = fragmentManager.beginTransaction()
            playFragmentTransaction.add(R.id.toyMainFragmentHolder, playFragment, "toyPlayFrag")
            // With commitAllowingStateLoss the commit is still accepted after the host's state was
            // saved, but the change may be lost if that state is restored.
            playFragmentTransaction.commitAllowingStateLoss()
            return playViewHolder as MonicaToyFragmentViewHolder
        }

        var view : View
        // Any view type other than 0 falls through to this list branch.
        if (listViewHolder != null) return listViewHolder as MonicaToyFragmentViewHolder

        view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_monica_toy_playlist_fragment_holder, parent, false)
        val params = view.layoutParams
        // The height comes from the whole display, not the parent. On a 1920-pixel-high screen
        // this gives 1919.
        params.height = Resources.getSystem().displayMetrics.heightPixels - 1;
        view.layoutParams = params
        listViewHolder = MonicaToyFragmentViewHolder(view)
        // When listFragment is null, the row stays an empty holder layout.
        listFragment?.let {
            val listFragmentTransaction = fragmentManager.beginTransaction()
            listFragmentTransaction.add(R.id.toyPlaylistFragmentHolder, listFragment, "toyListFrag")
            listFragmentTransaction.commitAllowingStateLoss()
        }
        return listViewHolder as MonicaToyFragmentViewHolder
    }

    /**
     * On tablets only the play row (position 0) exists.
     */
    override fun getItemCount() = if (isTablet) 1 else 2

    /**
     * Type equals position, so onCreateViewHolder gets type 0 for the play row and 1 for the list
     * row.
     */
    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(holder: MonicaToyFragmentViewHolder, position: Int) = Unit

}
