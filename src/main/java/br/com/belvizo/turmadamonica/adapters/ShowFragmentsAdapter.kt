/*
 * Hosts a play fragment and an optional list fragment as rows 0 and 1 of a RecyclerView; tablets
 * get only row 0. The first call for each view type inflates its holder layout, stores the view in
 * playView or listView, caches the holder, and adds the fragment through the FragmentManager.
 * Later calls return the cached holder. Reading playView or listView before its row is created
 * throws UninitializedPropertyAccessException.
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

class ShowFragmentsAdapter(
    private val source: String,
    private val playFragment: Fragment,
    private val listFragment: Fragment?,
    private val fragmentManager: FragmentManager,
    private val isTablet: Boolean
) : RecyclerView.Adapter<ShowFragmentViewHolder>() {

    lateinit var listView : View
    private var listViewHolder : ShowFragmentViewHolder? = null
    lateinit var playView : View
    private var playViewHolder : ShowFragmentViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowFragmentViewHolder {
        if (viewType == 0) {
            // A cached holder is returned without adding the play fragment again.
            if (playViewHolder != null) return playViewHolder as ShowFragmentViewHolder

            playView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_show_main_fragment_holder, parent, false)
            playViewHolder = ShowFragmentViewHolder(playView)

            val playFragmentTransaction = fragmentManager.beginTransaction()
            playFragmentTransaction.add(R.id.showMainFragmentHolder, playFragment, "showPlayFrag")
            playFragmentTransaction.commitAllowingStateLoss()
            return playViewHolder as ShowFragmentViewHolder
        }

        if (listViewHolder != null) return listViewHolder as ShowFragmentViewHolder

        listView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_show_playlist_fragment_holder, parent, false)
        val params = listView.layoutParams
        // Uses the whole display height minus one pixel, so a 2400-pixel screen gives 2399.
        params.height = Resources.getSystem().displayMetrics.heightPixels - 1;
        listView.layoutParams = params
        listViewHolder = ShowFragmentViewHolder(listView)
        // With no list fragment, the row is left as an empty holder layout.
        listFragment?.let {
            val listFragmentTransaction = fragmentManager.beginTransaction()
            listFragmentTransaction.add(R.id.showPlaylistFragmentHolder, listFragment, "showListFrag")
            listFragmentTransaction.commitAllowingStateLoss()
        }
        return listViewHolder as ShowFragmentViewHolder
    }

    /**
     * One row on tablets, two otherwise.
     */
    override fun getItemCount() = if (isTablet) 1 else 2

    /**
     * The position is the view type, so type 0 is the play row and any other type is the list row.
     */
    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(holder: ShowFragmentViewHolder, position: Int) = Unit

}
