/*
 * Provides a search screen over every product of every collection that the product manager returns
 * for language "pt". onViewCreated flattens those collections into allProductsWithLanguage. On
 * each text change, a TextWatcher rebuilds filteredProducts by substring match on the product or
 * collection name, hands it to the SearchPlaylistAdapter and picks a hint, no-result or hidden
 * message. A tap on a result plays the product, downloads it or opens the shop, depending on
 * purchase and download flags. A search-clearing lambda is added to the activity's
 * stopBackgroundVideos and handed back to the activity in onDestroyView.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager
import br.com.belvizo.balboa.models.entities.ZUCollection
import br.com.belvizo.balboa.models.entities.ZUProduct
import br.com.belvizo.balboa.models.managers.ZUProductManager
import br.com.belvizo.turmadamonica.MainActivity
import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.VideoActivity
import br.com.belvizo.turmadamonica.adapters.SearchPlaylistAdapter
import br.com.belvizo.turmadamonica.ui.SwitchViewPager
import br.com.belvizo.turmadamonica.utils.RemoveAccents
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()
    // Inflated without attaching; the synthetic view properties used in onViewCreated resolve
    // against this returned view.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning false leaves every editor action unconsumed, so the keyboard's default action
        // handling still runs.
        searchEditText.setOnEditorActionListener { _, _, _ -> false }

        backButton.setOnClickListener {
            // Clearing the text fires the TextWatcher registered below, which empties the results
            // and restores the hint before the pager moves to page 1.
            searchEditText.setText("", TextView.BufferType.EDITABLE)
            (activity as MainActivity).dismissKeyboard()
            (activity as MainActivity).findViewById<SwitchViewPager>(R.id.viewPager).currentItem = 1
        }

        playlistRecyclerView.layoutManager  = LinearLayoutManager(context)
        collectionsWithCurrentLanguage = ZUProductManager.getInstance().collectionsWithLanguage("pt")

        // allProductsWithLanguage is a fragment field, so it is emptied first when the view is
        // recreated.
        allProductsWithLanguage.clear()
        // Products are appended collection by collection, so a product returned for two
        // collections appears twice and can match twice.
        for(collection in collectionsWithCurrentLanguage){
            val products = ZUProductManager.getInstance().productsWithCollection(collection)
            products.forEach {
                allProductsWithLanguage.add(it)
            }
        }

        // filteredProducts is a field that is not reset here, so a recreated view starts with
        // whatever the last filter produced.
        playlistRecyclerView.adapter = SearchPlaylistAdapter(filteredProducts, true)

        // Must run after the adapter is set, because registerAnimations casts the adapter to
        // attach its item click handler.
        registerAnimations()

        fullScreenButton.setOnClickListener {
            onFullscreenClicked()
        }

        // Covers text restored into the field when the view is recreated: only an empty field
        // shows the search hint.
        if(searchEditText.text.toString() == ""){
            noVideosText.setText("Use a caixa acima para buscar\nseus episódios favoritos")
            noVideosText.visibility = View.VISIBLE
        } else {
            noVideosText.visibility = View.GONE
        }

        searchEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            // A fresh list is built on every keystroke rather than narrowed, so deleting
            // characters widens the results again.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if(text.toString().toLowerCase() == ""){
                    filteredProducts = arrayListOf()
                } else {
                    filteredProducts = arrayListOf()
                    allProductsWithLanguage.forEach {
                        // Both sides go through normalizeText, so a product named "Turma" matches
                        // the query "TUR" once both are lowercased.
                        if(normalizeText(it.name).contains(normalizeText(text.toString())) || normalizeText(it.collection.name).contains(normalizeText(text.toString())))
                            filteredProducts.add(it)
                    }
                }
                (playlistRecyclerView.adapter as SearchPlaylistAdapter).updateProducts(filteredProducts)

                // Message priority: empty query shows the hint, a non-empty query with zero
                // matches shows the no-result text, otherwise the text is hidden.
                if(text.toString().toLowerCase() == ""){
                    noVideosText.setText("Use a caixa acima para buscar\nseus episódios favoritos")
                    noVideosText.visibility = View.VISIBLE
                } else if (filteredProducts.size == 0){
                    noVideosText.setText("Sua busca não retornou nenhum resultado")
                    noVideosText.visibility = View.VISIBLE
                } else {
                    noVideosText.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        (activity as MainActivity).stopBackgroundVideos.add{
            searchEditText.setText("", TextView.BufferType.EDITABLE)
            (activity as MainActivity).dismissKeyboard()
        }
        // Takes last() on the assumption that the lambda just added is still the final entry, so
        // the stored reference is the one the activity can remove later.
        addedCallbacks.add((activity as MainActivity).stopBackgroundVideos.last())
    }

    // Applies RemoveAccents.remove, then lowercases; used on both query and names so comparisons
    // ignore case.
    fun normalizeText(text: String): String {
        return RemoveAccents.remove(text).toLowerCase()
    }

    private val STATE_OPENED = 1
    private val STATE_FULL_SCREEN = 2
    private var STATE_COLAPSED = 0
    private var isFullScreenByButton = false

    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE_RIGHT = 2
    private val ORIENTATION_LANDSCAPE_LEFT = 4
    private var lastOrientation = ORIENTATION_PORTRAIT
    private lateinit var collectionsWithCurrentLanguage: ArrayList<ZUCollection>

    private var currentCollectionIndex = 0

    // Starts collapsed, so onFullscreenClicked takes its empty branch until state changes.
    private var state = STATE_COLAPSED

    private val constraint1 = ConstraintSet()
    private val constraint2 = ConstraintSet()
    private val constraint3 = ConstraintSet()
    private val constraint4 = ConstraintSet()

    private fun registerAnimations(){
        // constraint1 captures the live root's current constraints; the other three come from
        // layout resources.
        constraint1.clone(root)
        constraint2.clone(context, R.layout.fragment_monica_toy_list_video)
        constraint3.clone(context, R.layout.fragment_monica_toy_list_video_full_right)
        constraint4.clone(context, R.layout.fragment_monica_toy_list_video_full_left)

        (playlistRecyclerView.adapter as SearchPlaylistAdapter).onItemClick = { position ->
            TransitionManager.beginDelayedTransition(root)
            val product = (playlistRecyclerView.adapter as SearchPlaylistAdapter).products[position]
            if(product.isPurchased){
                // Three outcomes: purchased and downloaded plays, purchased but not downloaded
                // starts a download, not purchased opens the shop.
                if(product.isDownloaded){
                    // When casting, only the tapped product goes into the playlist, not its whole
                    // group.
                    if (ZUChromecastManager.isCasting) {
                        ZUPlaylistManager.getInstance().setItems(product)
                        ZUChromecastManager.loadMediaChromecast(context as Activity)
                    } else {
                        // The playlist is every playable product of the tapped product's group, so
                        // playback can continue past the tapped one.
                        val items = ZUProductManager.getInstance().playableProducts(product.collection.group)
                        var playIndex = 0
                        // The scan does not stop early; if the ID occurs more than once the last
                        // index wins, and if it is absent playIndex stays 0.
                        for (i in 0 until items.size) {
                            if (product.productID == items[i].productID) {
                                playIndex = i
                            }
                        }
                        // The playlist manager is filled before VideoActivity starts.
                        ZUPlaylistManager.getInstance().setItems(items, playIndex)
                        val intent = Intent(context, VideoActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    product.download()
                }
            } else {
                (activity as MainActivity).openShop()
            }
        }
    }

    // Starts a delayed AutoTransition of the given duration on root, then applies the constraint
    // set, so the layout change animates.
    private fun animateRotationChange(duration: Long, constraint: ConstraintSet) {
        val autoTransition = AutoTransition()
        autoTransition.duration = duration
        TransitionManager.beginDelayedTransition(root, autoTransition)
        constraint.applyTo(root)
    }

    private suspend fun animateRotation(constraint: ConstraintSet, newState: Int, targetOrientation: Int, timeMillis: Long) {
    }

    // The flag is set before dispatching. Full screen goes back to portrait and opened, collapsed
    // is ignored, and any other state, such as opened, goes to landscape-right full screen.
    private fun onFullscreenClicked(){
        isFullScreenByButton = true

        when (state){
            STATE_FULL_SCREEN -> {
                rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
            }
            STATE_COLAPSED -> {

            }
            else -> {
                rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
            }
        }
    }

    private fun rotateScreen(constraint: ConstraintSet, orientation: Int, newState: Int){
    }

    // Only acts when the screen is in full screen, so calling it in any other state changes
    // nothing.
    fun exitFullScreen(){
        if(state == STATE_FULL_SCREEN){
            isFullScreenByButton = true
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        }
    }

    // Declared after onViewCreated but initialised at construction, so it already exists when that
    // method runs.
    private val allProductsWithLanguage = mutableListOf<ZUProduct>()
    private var filteredProducts: MutableList<ZUProduct> = mutableListOf()

    // Passes this view's stored callbacks to the activity so the search-clearing lambda does not
    // outlive the view.
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
    }
}
