/*
 * Shows the user's favorite products in a list and handles taps on them, sending each tap to the
 * shop, a download, a cast session or the video player. When the view is created, the list is
 * filled from the favorites manager, and a callback is registered with the host activity that
 * reloads the list and shows or hides the empty-list text. The fragment expects to be hosted by
 * MainActivity. Full-screen requests pick a constraint set, orientation and state based on the
 * current state field.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager
import br.com.belvizo.balboa.models.entities.ZUProduct
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager
import br.com.belvizo.turmadamonica.MainActivity
import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.VideoActivity
import br.com.belvizo.turmadamonica.adapters.SearchPlaylistAdapter
import kotlinx.android.synthetic.main.fragment_my_list.view.*

class MyListFragment : Fragment()
{
    private var STATE_COLAPSED = 0
    private val STATE_OPENED = 1
    private val STATE_FULL_SCREEN = 2
    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE_RIGHT = 2
    private val ORIENTATION_LANDSCAPE_LEFT = 4
    private var lastOrientation = ORIENTATION_PORTRAIT
    // Starts collapsed; exitFullScreen and onFullscreenClicked both branch on this value.
    private var state = STATE_COLAPSED
    private var isFullScreenByButton = false

    private val constraint1 = ConstraintSet()
    private val constraint2 = ConstraintSet()
    private val constraint3 = ConstraintSet()
    private val constraint4 = ConstraintSet()

    private fun rotateScreen(constraint: ConstraintSet, orientation: Int, state: Int)
    {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val rootView = inflater.inflate(R.layout.fragment_my_list, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be MainActivity, or this cast throws ClassCastException.
        requireView().settingsButton.setOnClickListener {
            (activity!! as MainActivity).displayOptions()
        }

        requireView().playlistRecyclerView.layoutManager = LinearLayoutManager(context)
        requireView().playlistRecyclerView.adapter = SearchPlaylistAdapter(ZUFavoriteManager.getInstance().defaultProductList(), false)

        // Must run after the adapter is set above, because registerAnimations casts that adapter
        // to attach its click handler.
        registerAnimations()

        requireView().fullScreenButton.setOnClickListener { onFullscreenClicked() }

        // Reload the favorites and toggle the empty-list text
        (activity!! as MainActivity).playBackgroundVideos.put(5) {
            (requireView().playlistRecyclerView.adapter as SearchPlaylistAdapter).updateProducts(ZUFavoriteManager.getInstance().defaultProductList())

            // An empty favorites list shows the no-videos text; any other size hides it.
            if (ZUFavoriteManager.getInstance().defaultProductList().size == 0) requireView().noVideosText.visibility = View.VISIBLE
            else requireView().noVideosText.visibility = View.GONE
        }
    }

    fun exitFullScreen() {
        // Does nothing unless the state is full screen.
        if (state == STATE_FULL_SCREEN) {
            isFullScreenByButton = true
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        }
    }

    private fun registerAnimations()
    {
        (requireView().playlistRecyclerView.adapter as SearchPlaylistAdapter).onItemClick = setOnItemClick@{
            // The click handler receives the tapped row's index into the adapter's products.
            val product = (requireView().playlistRecyclerView.adapter as SearchPlaylistAdapter).products[it]

            // Unpurchased products open the shop and stop, so they are never downloaded or played.
            if (!product.isPurchased)
            {
                (activity!! as MainActivity).openShop()
                return@setOnItemClick
            }

            // A purchased product that is not downloaded is downloaded on tap.
            if (!product.isDownloaded)
            {
                product.download()
                return@setOnItemClick
            }

            // While casting, only the tapped product is handed to the playlist manager before the
            // cast media is loaded; context!! requires the fragment to be attached.
            if (ZUChromecastManager.isCasting)
            {
                ZUPlaylistManager.getInstance().setItems(product)
                ZUChromecastManager.loadMediaChromecast(context!! as Activity)
            }
            else
            {
                var position = 0
                // Copies the adapter's products so the player gets the whole list. The loop keeps
                // the last index whose productID matches, e.g. tapping B in [A, B, C] gives 1, and
                // the position stays 0 if nothing matches.
                val products = ArrayList<ZUProduct>((requireView().playlistRecyclerView.adapter as SearchPlaylistAdapter).products)
                products.forEachIndexed { index, zuProduct -> if (product.productID == zuProduct.productID) position = index }
                ZUPlaylistManager.getInstance().setItems(products, position)
                startActivity(Intent(context, VideoActivity::class.java))
            }
        }
    }

    private fun animateRotationChange(duration: Long, constraint: ConstraintSet)
    {
        val autoTransition = AutoTransition()
        autoTransition.duration = duration
        // The delayed transition must begin before applyTo so that the constraint change animates
        // over the given duration instead of jumping.
        TransitionManager.beginDelayedTransition(requireView().root, autoTransition)
        constraint.applyTo(requireView().root)
    }

    private suspend fun animateRotation(constraint: ConstraintSet, newState: Int, targetOrientation: Int, timeMillis: Long)
    {
    }

    private fun onFullscreenClicked()
    {
        isFullScreenByButton = true

        // Full screen goes back to portrait and opened, and the opened state goes to
        // landscape-right full screen. In the collapsed state the click only sets the flag.
        if (state == STATE_FULL_SCREEN) rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        else if (state != STATE_COLAPSED) rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
    }
}
