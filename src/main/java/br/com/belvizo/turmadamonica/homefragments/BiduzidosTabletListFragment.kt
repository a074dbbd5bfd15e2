/*
 * Shows a playlist of products taken from the collections the product manager returns for "pt" and
 * "biduzidos", with a season spinner when there is more than one collection. A tap on a row plays
 * the product (on Chromecast or in VideoActivity), starts its download or opens the shop,
 * depending on whether it is purchased and downloaded. An OrientationEventListener and the
 * fullscreen button choose among the four constraint sets and move between the collapsed, opened
 * and full-screen states, with lastOrientation, state and isFullScreenByButton shared across those
 * handlers. Callbacks pushed into MainActivity.updateAllLists are recorded in addedCallbacks so
 * onDestroyView can remove them together with disabling the orientation listener.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.app.Activity
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager
import br.com.belvizo.balboa.models.entities.ZUCollection
import br.com.belvizo.balboa.models.managers.ZUProductManager
import br.com.belvizo.turmadamonica.MainActivity
import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.VideoActivity
import br.com.belvizo.turmadamonica.adapters.HomePlaylistAdapter
import com.github.rongi.rotate_layout.layout.RotateLayout
import android.content.Intent

/**
 * Assumes its host activity is MainActivity: several handlers cast activity to it, and that cast
 * throws otherwise.
 */
class BiduzidosTabletListFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()

    // Layout Controls
    private var currentCollectionIndex: Int = 0
    /**
     * Set once in onViewCreated; currentCollectionIndex indexes into it, so both must stay in the
     * order the spinner labels were built from.
     */
    private lateinit var collectionsWithCurrentLanguage: ArrayList<ZUCollection>
    private var  freeLinearLayoutManager: LinearLayoutManager? = null
    private var  lockedLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Set to true by the fullscreen button and by exitFullScreen, and reset to false in
     * onParentScroll; while true, the orientation listener does not drop back to portrait from
     * either landscape.
     */
    private var  isFullScreenByButton: Boolean = false
    private var orientationListener: OrientationEventListener? = null

    /**
     * These codes are only compared with each other and never converted to degrees; they just need
     * to be distinct.
     */
    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE_RIGHT = 2
    private val ORIENTATION_LANDSCAPE_LEFT = 4

    /**
     * Written at the end of animateRotation; the orientation listener uses it to decide which
     * degree bands mean a change.
     */
    private var  lastOrientation: Int = ORIENTATION_PORTRAIT

    // Layout States
    private val STATE_OPENED = 1
    /**
     * Full screen is left by the button, exitFullScreen or the orientation listener;
     * onParentScroll does nothing while in it.
     */
    private val STATE_FULL_SCREEN = 2
    private var STATE_COLAPSED = 0
    private var state = STATE_COLAPSED

    // Constraint Sets
    private val constraint1 = ConstraintSet()
    /**
     * constraint2 is always paired with portrait and STATE_OPENED, constraint3 with landscape
     * right, constraint4 with landscape left, and constraint1 with collapsing.
     */
    private val constraint2 = ConstraintSet()
    private val constraint3 = ConstraintSet()
    private val constraint4 = ConstraintSet()

    companion object {
        // Takes no arguments, so there is no Bundle state to restore.
        fun newInstance() : BiduzidosTabletListFragment = BiduzidosTabletListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        lockedLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        freeLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_biduzidos_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing is delegated to MainActivity rather than popped here.
        requireView().findViewById<ImageButton>(R.id.exitListButton).setOnClickListener {
            (activity as MainActivity).closeFragments()
        }


        // HomePlaylistAdapter starts with the first collection of the list
        requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView).layoutManager = LinearLayoutManager(context)
        // Index 0 is read on the very next line, so an empty result throws
        // IndexOutOfBoundsException before anything else runs.
        collectionsWithCurrentLanguage = ZUProductManager.getInstance().collectionsWithLanguage("pt", "biduzidos")
        // We start with the first collection
        requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView).adapter = HomePlaylistAdapter(collectionsWithCurrentLanguage[0])
        // Must come after the adapter is set, because registerAnimations casts the RecyclerView's
        // adapter to HomePlaylistAdapter.
        registerAnimations()

        requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })

        requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView)

        // The button toggles between opened and full screen; see onFullscreenClicked.
        requireView().findViewById<ImageButton>(R.id.fullScreenButton).setOnClickListener { onFullscreenClicked() }

        // Verify if there's more than one collection to show the season spinner
        if(collectionsWithCurrentLanguage.size > 1) {
            // Labels are added in list order, so spinner position n is also the index of
            // collection n in collectionsWithCurrentLanguage.
            var parameters = ArrayList<String>()
            for (collection in collectionsWithCurrentLanguage) {
                parameters.add("Temporada ${collection.order}")
            }

            // Evaluates to null when the fragment has no context, and the spinner then gets a null
            // adapter.
            val adapter = context?.let {
                ArrayAdapter(
                        it,
                        android.R.layout.simple_spinner_dropdown_item,
                        parameters)
            }
            requireView().findViewById<Spinner>(R.id.seasonSpinner).adapter = adapter

            requireView().findViewById<Spinner>(R.id.seasonSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    try {
                        // The spinner reports its initial selection, position 0, once the adapter
                        // is set; that equals currentCollectionIndex's starting 0, so the adapter
                        // already showing collection 0 is not reloaded.
                        if (position != currentCollectionIndex) {
                            // Update adapter
                            val adapter = requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView).adapter
                            if (adapter is HomePlaylistAdapter) {
                                adapter.updateCollection(collectionsWithCurrentLanguage[position])
                            }
                        }
                        currentCollectionIndex = position
                    } catch (ignored: Exception) {
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        } else {
            // With one or no collection there is nothing to choose, so the spinner and its holder
            // are hidden.
            requireView().findViewById<Spinner>(R.id.seasonSpinner).visibility = View.GONE
            requireView().findViewById<View>(R.id.seasonHolder).visibility = View.GONE
        }


        (activity as MainActivity).updateAllLists.add {
            updateList()
        }
        // last() returns the lambda just added, because add appends; keeping that same instance
        // lets onDestroyView remove exactly what this view registered.
        addedCallbacks.add((activity as MainActivity).updateAllLists.last())
    }

    /**
     * Despite the name, it installs the row click handler and creates and enables the orientation
     * listener; onDestroyView disables that listener.
     */
    private fun registerAnimations() {
        // Setup custom view click
        // Get HomePlaylistAdapter
        val adapter = requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView).adapter as HomePlaylistAdapter
        // The lambda's argument is the clicked adapter position, used to index the adapter's
        // current products.
        adapter.onItemClick = {
            // Product at the clicked position
            val product = (requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView).adapter as HomePlaylistAdapter).products[it]
            // Check if product is purchased or not
            if (product.isPurchased) {
                // Check if product is downloaded or not
                if (product.isDownloaded) {
                    // Load
                    if (ZUChromecastManager.isCasting) {
                        // When casting, the queue holds only the tapped product, and it is handed
                        // to the Chromecast manager instead of opening VideoActivity.
                        ZUPlaylistManager.getInstance().setItems(product)
                        ZUChromecastManager.loadMediaChromecast(context as Activity)
                    } else {
                        // Set Playlist from the tapped product's own season
                        val playlist = ZUProductManager.getInstance().playableProductsWithCollection(product.collection)
                        // Search for the required position
                        var index = 0
                        // Finds the tapped product in its season's playable list by productID; a
                        // later duplicate ID wins, and no match leaves index 0. For IDs [A, B, C]
                        // and a tap on B, index becomes 1.
                        for(i in playlist.indices) {
                            if (product.productID == playlist[i].productID) {
                                index = i
                            }
                        }
                        // The playlist manager is filled before VideoActivity starts, so the
                        // activity does not receive the items through the Intent.
                        ZUPlaylistManager.getInstance().setItems(playlist, index)
                        // Present the Activity
                        val intent = Intent(context, VideoActivity::class.java)

                        startActivity(intent)
                    }
                } else {
                    // Perform download
                    product.download()
                }
            } else {
                // Open Shop
                (activity as MainActivity).openShop()
            }
            (activity as MainActivity).updateAllLists.add(this@BiduzidosTabletListFragment::updateList)
            addedCallbacks.add((activity as MainActivity).updateAllLists.last())
        }

        // Add orientation change listener, disabled in onDestroyView
        orientationListener = object: OrientationEventListener(context) {
            // Bands depend on where the screen last was, so small wobbles near a boundary do not
            // flip it back and forth.
            override fun onOrientationChanged(orientationDegrees: Int) {
                if (lastOrientation == ORIENTATION_PORTRAIT) {
                    // 180 lies in both ranges; the first check wins, so 180 degrees counts as
                    // landscape right.
                    if (orientationDegrees in 80..180) {
                        rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
                    } else if (orientationDegrees in 180..280) {
                        rotateScreen(constraint4, ORIENTATION_LANDSCAPE_LEFT, STATE_FULL_SCREEN)
                    }
                } else if (lastOrientation == ORIENTATION_LANDSCAPE_RIGHT) {
                    // From landscape right, 200..315 switches to landscape left and 10..199 keeps
                    // the current layout; only 0..9, 316..359 or ORIENTATION_UNKNOWN (-1) reach
                    // the portrait branch.
                    if (orientationDegrees in 10..315) {
                        if (orientationDegrees in 200..315) {
                            rotateScreen(constraint4, ORIENTATION_LANDSCAPE_LEFT, STATE_FULL_SCREEN)
                        }
                    } else {
                        // A fullscreen chosen with the button stays landscape even when the device
                        // is turned upright.
                        if (isFullScreenByButton) {
                            return
                        }
                        rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
                    }
                } else if (lastOrientation == ORIENTATION_LANDSCAPE_LEFT) {
                    // From landscape left, 45..160 switches to landscape right and 161..350 keeps
                    // the current layout; 0..44, 351..359 or -1 reach the portrait branch.
                    if (orientationDegrees in 45..350) {
                        if (orientationDegrees in 45..160) {
                            rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
                        }
                    } else {
                        if (isFullScreenByButton) {
                            return
                        }
                        rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
                    }
                }
            }

        }.apply { enable() }
    }

    /**
     * beginDelayedTransition has to run before applyTo so the constraint change is recorded and
     * animated over the given duration rather than applied at once.
     */
    private fun animateRotationChange(duration: Long, constraint: ConstraintSet) {
        val transition: Transition = AutoTransition()
        transition.duration = duration
        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root), transition)
        constraint.applyTo(requireView().findViewById(R.id.root))
    }

    suspend private fun animateRotation(constraint: ConstraintSet, newState: Int, targetOrientation: Int, timeMillis: Long) {

        animateRotationChange(200, constraint)
        state = newState

        if (targetOrientation == ORIENTATION_PORTRAIT) {
            requireView().findViewById<RotateLayout>(R.id.videoHolder).angle = 0
        } else if (targetOrientation == ORIENTATION_LANDSCAPE_RIGHT) {
            requireView().findViewById<RotateLayout>(R.id.videoHolder).angle = 90
        } else if (targetOrientation == ORIENTATION_LANDSCAPE_LEFT) {
            requireView().findViewById<RotateLayout>(R.id.videoHolder).angle = 270
        }

        lastOrientation = targetOrientation
    }

    /**
     * The flag is set before the state check, so even a tap while collapsed, which changes nothing
     * else, still blocks the listener's return to portrait.
     */
    private fun onFullscreenClicked() {
        isFullScreenByButton = true
        // Change screen
        if (state == STATE_FULL_SCREEN) {
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        } else if (state == STATE_COLAPSED) {

        } else {
            rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
        }
    }

    private fun onParentScroll(dy: Int) {
        if (state == STATE_FULL_SCREEN) {
            return
        }

        isFullScreenByButton = false

        if (dy < 300) {
            if (state == STATE_OPENED) {
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root))
                constraint1.applyTo(requireView().findViewById(R.id.root))
                state = STATE_COLAPSED
            }
        }
    }

    private fun rotateScreen(constraint: ConstraintSet, orientation: Int, newState: Int) {
    }

    /**
     * Called from outside the fragment; it does nothing unless the view is in full screen, and it
     * sets the same flag as the button.
     */
    fun exitFullScreen() {
        if (state == STATE_FULL_SCREEN) {
            isFullScreenByButton = true
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        }
    }

    /**
     * Reloads the adapter with the collection the spinner currently points at; MainActivity calls
     * it through updateAllLists, so it needs the view to exist.
     */
    fun updateList() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.playlistRecyclerView).adapter as HomePlaylistAdapter
        adapter.updateCollection(collectionsWithCurrentLanguage[currentCollectionIndex])
    }

    // The orientation listener and the activity callbacks go with the view.
    override fun onDestroyView() {
        // The callbacks call requireView, which would throw once the view is gone, so they are
        // removed here together with stopping the sensor listener.
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
        orientationListener?.disable()
    }
}
