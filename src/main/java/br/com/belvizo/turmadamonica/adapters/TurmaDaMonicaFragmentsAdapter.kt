/*
 * Shows two fragments as pages of a RecyclerView, with the item view type equal to the position:
 * page 0 hosts the play fragment and page 1 the list fragment. onCreateViewHolder inflates one
 * holder per type and returns the cached one on every later call. onBindViewHolder then adds the
 * page's fragment into that holder's container through the given FragmentManager. On tablets only
 * the play page is counted.
 */
package br.com.belvizo.turmadamonica.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.turmadamonica.R

class TurmaDaMonicaFragmentsAdapter(
    private val source: String,
    private val playFragment: Fragment,
    private val listFragment: Fragment?,
    private val fragmentManager: FragmentManager,
    private val isTablet: Boolean
) :
    RecyclerView.Adapter<TurmaDaMonicaFragmentViewHolder>() {

    /**
     * Cached holders, so each container layout is inflated at most once for the adapter's
     * lifetime.
     */
    private var listViewHolder: TurmaDaMonicaFragmentViewHolder? = null
    private var playViewHolder: TurmaDaMonicaFragmentViewHolder? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TurmaDaMonicaFragmentViewHolder {
        // Because getItemViewType returns the position, 0 means the play page and any other value
        // the list page.
        return when (viewType) {
            0 -> {
                if (playViewHolder != null) playViewHolder!!
                else {
                    val vh = TurmaDaMonicaFragmentViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.fragment_turma_da_monica_main_fragment_holder, parent, false)
                    )
                    playViewHolder = vh
                    vh
                }
            }
            else -> {
                if (listViewHolder != null) listViewHolder!!
                else {
                    val view =
                        LayoutInflater.from(parent.context)
                            .inflate(
                                R.layout.fragment_turma_da_monica_playlist_fragment_holder,
                                parent,
                                false
                            )
                    val params = view.layoutParams
                    // Resources.getSystem() gives the whole display's metrics, so a 1920 px tall
                    // display makes this page 1919 px tall.
                    params.height = Resources.getSystem().displayMetrics.heightPixels - 1
                    view.layoutParams = params
                    val vh = TurmaDaMonicaFragmentViewHolder(
                        view
                    )
                    listViewHolder = vh
                    vh
                }
            }
        }
    }

    override fun onBindViewHolder(holder: TurmaDaMonicaFragmentViewHolder, position: Int) {
        // The first bind adds the fragment, a later bind finds it added; the transaction runs after
        // the holder's container view is in place.
        val transaction = fragmentManager.beginTransaction()
        // A position-1 bind with a null list fragment queues nothing, but the empty transaction is
        // still committed.
        when (position) {
            0 -> {
                if (!playFragment.isAdded) transaction.add(R.id.turmaDamonicaMainFragmentHolder, playFragment, "turmaPlayFrag")
            }
            1 -> {
                if (listFragment != null && !listFragment.isAdded) {
                    transaction.add(R.id.turmaDaMonicaPlaylistFragmentHolder, listFragment, "turmaListFrag")
                }
            }
        }
        // This commits even after the manager has saved its state, so that the add is not rejected
        // then.
        transaction.commitAllowingStateLoss()
    }

    override fun getItemCount(): Int {
        // With a count of 1, position 1 is never bound, so a null listFragment is never used.
        return if (isTablet) 1 else 2
    }
    override fun getItemViewType(position: Int) = position
}
