/*
 * Shows one show's episode collections for the "pt" language as a playlist, with one numbered
 * button per collection and a season spinner when there is more than one collection. Tapping an
 * episode plays it, casts it, downloads it or opens the shop, depending on the product's purchase
 * and download flags. A parent recycler's scroll offset and the device's orientation sensor both
 * feed a small state machine (collapsed, opened, full screen), which calls rotateScreen with a
 * constraint set, a target orientation and a target state. The season buttons, the spinner and
 * updateList all share currentCollectionIndex to know which collection the adapter shows.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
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
import br.com.belvizo.turmadamonica.ui.ZUPlayerRecyclerView
import kotlinx.android.synthetic.main.fragment_monica_toy_list.*

open class MonicaToyListFragment : Fragment() {

    // The show whose episodes are listed, and its layout; the other shows' phone lists change them.
    protected open val group = "monicatoy"
    protected open val layout = R.layout.fragment_monica_toy_list

    // The layout states kept in state; the fragment starts collapsed, and onParentScroll only
    // moves it from opened back to collapsed.
    private val STATE_COLAPSED = 0
    private val STATE_OPENED = 1
    private val STATE_FULL_SCREEN = 2

    // Orientation codes stored in lastOrientation, which picks the sensor ranges used by the
    // orientation listener.
    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE_RIGHT = 2
    private val ORIENTATION_LANDSCAPE_LEFT = 4

    // Set by the full-screen button and by exitFullScreen, cleared by any parent scroll outside
    // full screen; while true, the sensor never asks to go back to portrait from landscape.
    private var isFullScreenByButton = false
    private var orientationListener: OrientationEventListener? = null
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()

    private var lastOrientation = ORIENTATION_PORTRAIT
    private var state = STATE_COLAPSED

    // Passed to rotateScreen or applied directly: constraint1 is the collapsed layout, constraint2
    // portrait opened, constraint3 landscape right, constraint4 landscape left.
    private val constraint1 = ConstraintSet()
    private val constraint2 = ConstraintSet()
    private val constraint3 = ConstraintSet()
    private val constraint4 = ConstraintSet()

    internal var parentRecyclerView: ZUPlayerRecyclerView? = null
        set(value) {
            field = value

            // Each non-null assignment adds another scroll listener, so assigning the same
            // recycler twice reports every scroll twice.
            field?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    onParentScroll(recyclerView.computeVerticalScrollOffset())
                }
            })
        }

    private var lockedLinearLayoutManager: LinearLayoutManager? = null
    private var freeLinearLayoutManager: LinearLayoutManager? = null

    companion object {
        /**
         * Always builds the base class, so the group and layout overrides of subclasses do not
         * apply here.
         */
        fun newInstance(parentRecyclerView: ZUPlayerRecyclerView): MonicaToyListFragment {
            val fragment = MonicaToyListFragment()
            fragment.parentRecyclerView = parentRecyclerView

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        lockedLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        freeLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        // Inflates the overridable layout, so a subclass that changes layout gets its own views
        // while keeping this logic.
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exitListButton.setOnClickListener {
            // Scrolling the parent to its top leaves the list area, and the scroll offsets this
            // produces go on to onParentScroll.
            parentRecyclerView?.smoothScrollToPosition(0)
        }

        this.playlistRecyclerView.layoutManager = LinearLayoutManager(context)

        // One ZUCollection per season of the group; button and spinner positions are used as
        // indexes into this list.
        collectionsWithCurrentLanguage = ZUProductManager.getInstance()
            .collectionsWithLanguage("pt", group)
        // Shows the first collection at start. This throws if no "pt" collection of the group
        // exists.
        this.playlistRecyclerView.adapter = HomePlaylistAdapter(collectionsWithCurrentLanguage[0])

        registerAnimations()

        this.playlistRecyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })

        this.fullScreenButton.setOnClickListener {
            onFullscreenClicked()
        }

        val inflater = LayoutInflater.from(context)

        collectionButtons = arrayListOf()

        collectionsWithCurrentLanguage.forEach { collect ->
            val button = inflater.inflate(R.layout.collection_button, this.scrolViewLinear, false) as Button
            // The list index comes from the collection's order, with order 1 at index 0; for order
            // 3, index is 2 and the click sets "Temporada 3", which only matches the list if the
            // orders run 1..n in list order.
            val index = collect.order - 1

            if (index == 0) {
                button.isSelected = true
            }

            button.text = "${collect.order}"
            // The font is loaded from assets once per button; activity!! throws if the fragment is
            // no longer attached.
            button.typeface = Typeface.createFromAsset(this.activity!!.assets, "fonts/Mauricio-Bold.otf")
            // Swaps the adapter's collection, records the index for updateList and the spinner,
            // scrolls back to the top and moves the selection to this button only.
            button.setOnClickListener {
                this.txtSeason.text = "Temporada ${index + 1}"
                (this.playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(
                    collectionsWithCurrentLanguage[index])
                currentCollectionIndex = index
                this.playlistScrollView.scrollTo(0, 0)

                collectionButtons.forEach {
                    it.isSelected = false
                }

                it.isSelected = true
            }

            this.scrolViewLinear.addView(button)

            collectionButtons.add(button)
        }

        // A single collection needs no picker, so the spinner and its holder are hidden.
        if (collectionsWithCurrentLanguage.size > 1) {
            val seasonNames = mutableListOf<String>()

            collectionsWithCurrentLanguage.forEach {
                seasonNames.add("Temporada ${it.order}")
            }

            val adapter = when (context) {
                null -> null
                else -> ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, seasonNames)
            }

            this.seasonSpinner.adapter = adapter
            this.seasonSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The spinner reports its first selection when it is attached; position 0
                    // equals the starting index, so nothing is reloaded then.
                    if (position != currentCollectionIndex) {
                        val adapter = playlistRecyclerView.adapter
                        if (adapter is HomePlaylistAdapter) {
                            adapter.updateCollection(collectionsWithCurrentLanguage[position])
                        }
                    }

                    currentCollectionIndex = position
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }
        } else {
            this.seasonSpinner.visibility = View.GONE
            this.seasonHolder.visibility = View.GONE
        }
    }

    // Both lists are filled in onViewCreated; calling updateList before that throws
    // UninitializedPropertyAccessException.
    private lateinit var collectionButtons: ArrayList<Button>
    private lateinit var collectionsWithCurrentLanguage: ArrayList<ZUCollection>

    private var currentCollectionIndex = 0

    fun exitFullScreen() {
        // Only acts in full screen; setting the flag stops the sensor listener's own return to
        // portrait from firing as well.
        if (state == STATE_FULL_SCREEN) {
            isFullScreenByButton = true
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        }
    }

    // Reloads the shown collection so changed purchase or download flags appear; the activity
    // calls it through updateAllLists.
    fun updateList() {
        (this.playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(
            collectionsWithCurrentLanguage[currentCollectionIndex])
    }

    // Must run after the adapter is set, because the cast below needs a HomePlaylistAdapter.
    private fun registerAnimations() {
        (this.playlistRecyclerView.adapter as HomePlaylistAdapter).let {
            // Purchased and downloaded means play or cast, purchased only means download, and
            // anything else opens the shop.
            it.onItemClick = { index ->
                val currentAdapter = this.playlistRecyclerView.adapter as HomePlaylistAdapter
                val prdt = currentAdapter.products[index]

                if (prdt.isPurchased) {
                    if (prdt.isDownloaded) {
                        // While casting, only the tapped product goes to the playlist.
                        if (ZUChromecastManager.isCasting) {
                            ZUPlaylistManager.getInstance().setItems(prdt)
                            ZUChromecastManager.loadMediaChromecast(context as Activity)
                        } else {
                            val playableList = ZUProductManager.getInstance()
                                .playableProductsWithCollection(prdt.collection)

                            var firstVideoIndex = 0

                            // Finds the tapped product in its collection's playable list; if it is
                            // missing the index stays 0, and with duplicates the last match wins,
                            // e.g. IDs [a, b, a] and tapped a gives 2.
                            for (i in 0..playableList.size - 1) {
                                if (prdt.productID == playableList[i].productID) {
                                    firstVideoIndex = i
                                }
                            }

                            ZUPlaylistManager.getInstance().setItems(playableList, firstVideoIndex)

                            val intent = Intent(context, VideoActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                        prdt.download()
                    }
                } else {
                    (activity as MainActivity).openShop()
                }

                (activity as MainActivity).updateAllLists.add { updateList() }
                addedCallbacks.add((activity as MainActivity).updateAllLists.last())
            }
        }

        val rotationListener = object : OrientationEventListener(context) {

            override fun onOrientationChanged(orientation: Int) {
                // Readings are degrees 0 to 359, or -1 when flat, which matches no range. From
                // portrait, 80..180 means landscape right and 181..280 means landscape left; 180
                // takes the first branch.
                if (lastOrientation == ORIENTATION_PORTRAIT) {
                    if (orientation >= 80 && orientation < 181) {
                        // Rotate right

                        rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
                    } else if (orientation >= 180 && orientation < 281) {
                        // Rotate left

                        rotateScreen(constraint4, ORIENTATION_LANDSCAPE_LEFT, STATE_FULL_SCREEN)
                    }
                } else if (lastOrientation == ORIENTATION_LANDSCAPE_RIGHT) {
                    // From landscape right, 10..315 stays landscape, and 200..315 switches to
                    // left; readings 316..359 and 0..9 return to portrait, e.g. 5 returns, unless
                    // the button set full screen.
                    if (orientation >= 10 && orientation <= 315) {
                        if (orientation >= 200 && orientation < 316) {
                            // Rotate left

                            rotateScreen(constraint4, ORIENTATION_LANDSCAPE_LEFT, STATE_FULL_SCREEN)
                        }
                    } else {
                        if (isFullScreenByButton) {
                            return
                        }

                        // Rotate back to portrait, going from fullscreen to STATE_OPENED

                        rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
                    }
                } else if (lastOrientation == ORIENTATION_LANDSCAPE_LEFT) {
                    // From landscape left, 45..350 stays landscape, and 45..160 switches to right;
                    // 351..359 and 0..44 return to portrait unless the button set full screen.
                    if (orientation >= 45 && orientation <= 350) {
                        if (orientation >= 45 && orientation < 161) {
                            // Rotate right

                            rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
                        }
                    } else {
                        if (isFullScreenByButton) {
                            return
                        }

                        // Rotate to portrait

                        rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
                    }
                }
            }

        }

        rotationListener.enable()
        // Kept so that onDestroyView disables it with the view.
        orientationListener = rotationListener
    }

    private fun animateRotationChange(duration: Long, constraintParameter: ConstraintSet) {
        val transition = AutoTransition()
        transition.duration = duration

        // The delayed transition must begin before applyTo, so the constraint change is animated
        // over the given duration instead of jumping.
        TransitionManager.beginDelayedTransition(root, transition)
        constraintParameter.applyTo(root)
    }

    private suspend fun animateRotation(constraintParameter: ConstraintSet,
                                        stateToSet: Int,
                                        lastOrientationToSet: Int,
                                        delay: Long) {
    }

    private fun rotateScreen(constraintParameter: ConstraintSet, orientationIndex: Int, stateIndex: Int) {
    }

    private fun onFullscreenClicked() {
        isFullScreenByButton = true

        // The button toggles: full screen goes back to portrait opened, and opened goes to
        // landscape right full screen; collapsed ignores it.
        when (state) {
            STATE_FULL_SCREEN -> {
                rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
            }
            STATE_COLAPSED -> {
                // Do nothing
            }
            else -> {
                rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
            }
        }
    }

    private fun onParentScroll(offset: Int) {
        // Full screen ignores parent scrolling, so the list area stays where it is while the video
        // fills the screen.
        if (state == STATE_FULL_SCREEN) {
            return
        }

        isFullScreenByButton = false

        // Near the top of the parent (offset under 300, e.g. 120), an opened layout animates to
        // constraint1 and collapses; at 450 nothing changes.
        if (offset < 300) {
            if (state == STATE_OPENED) {
                TransitionManager.beginDelayedTransition(root)
                constraint1.applyTo(root)

                state = STATE_COLAPSED
            }
        }
    }

    // The orientation listener and the activity callbacks go with the view.
    override fun onDestroyView() {
        // Both this and the item click cast the host to MainActivity, so either throws
        // ClassCastException under any other activity.
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
        orientationListener?.disable()
    }
}
