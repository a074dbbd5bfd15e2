/*
 * Shows a tablet screen listing the episodes of one season at a time, with season buttons and,
 * when there is more than one season, a spinner to switch between them. Each switch loads the
 * chosen collection into the shared HomePlaylistAdapter and records it in currentCollectionIndex,
 * which updateList and the activity's update callbacks reuse. Tapping an episode plays it, casts
 * it, downloads it or opens the shop, depending on the product. Device rotation, the full-screen
 * button and parent scrolling choose among the layout states by comparing `state`,
 * `lastOrientation` and `isFullScreenByButton`. onViewCreated must run after onCreateView, and
 * onDestroyView undoes what it registered.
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
import kotlinx.android.synthetic.main.fragment_turma_da_monica_list.*

class TurmaDaMonicaTabletListFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()

    // The three layout states 0, 1 and 2 are distinct; `state` starts at STATE_COLAPSED, from
    // which onFullscreenClicked changes nothing.
    private var STATE_COLAPSED = 0
    private var orientationListener: OrientationEventListener? = null
    private val STATE_OPENED = 1
    private val STATE_FULL_SCREEN = 2
    // These codes go in lastOrientation and pick which branch of onOrientationChanged runs;
    // animateRotation maps them to video angles 0, 90 and 270.
    private val ORIENTATION_PORTRAIT = 1
    private val ORIENTATION_LANDSCAPE_RIGHT = 2
    private val ORIENTATION_LANDSCAPE_LEFT = 4

    private var lastOrientation: Int = ORIENTATION_PORTRAIT
    private var state = STATE_COLAPSED
    // constraint1 is applied when onParentScroll collapses the view; the other three are the
    // targets passed for portrait opened, landscape right and landscape left.
    private val constraint1 = ConstraintSet()
    private val constraint2 = ConstraintSet()
    private val constraint3 = ConstraintSet()
    private val constraint4 = ConstraintSet()
    // Set in onViewCreated; reading it earlier, for example through updateList, throws
    // UninitializedPropertyAccessException.
    private lateinit var collectionsWithCurrentLanguage: ArrayList<ZUCollection>
    private lateinit var collectionButtons: ArrayList<Button>
    // Shared by the season buttons, the spinner listener and updateList, so whichever changed last
    // decides what updateList reloads.
    private var currentCollectionIndex = 0
    private var freeLinearLayoutManager: LinearLayoutManager? = null
    private var lockedLinearLayoutManager: LinearLayoutManager? = null
    // Set by the full-screen button and exitFullScreen and cleared by any non-full-screen parent
    // scroll; while true, turning the device back upright does not return the layout to portrait.
    private var isFullScreenByButton = false

    companion object {
        fun newInstance(): TurmaDaMonicaTabletListFragment = TurmaDaMonicaTabletListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The locked manager refuses vertical scrolling and the free one allows it; both are
        // rebuilt each time the view is created.
        lockedLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        freeLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = true
        }
        return inflater.inflate(R.layout.fragment_turma_da_monica_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The casts to MainActivity here and below assume that activity hosts this fragment; any
        // other host throws ClassCastException.
        exitListButton.setOnClickListener {
            (activity as MainActivity).closeFragments()
        }
        playlistRecyclerView.layoutManager =
            LinearLayoutManager(context)

        // Element 0 is read on the next statement, so an empty result throws
        // IndexOutOfBoundsException.
        collectionsWithCurrentLanguage = ZUProductManager.getInstance().collectionsWithLanguage(
            "pt",
            "turmadamonica"
        )

        // The adapter must exist before registerAnimations, which casts it to attach the item
        // click handler.
        playlistRecyclerView.adapter =
            HomePlaylistAdapter(collectionsWithCurrentLanguage[0])
        registerAnimations()
        playlistRecyclerView
            .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // Returning false intercepts nothing, so touches still reach the rows.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = false

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
            })
        fullScreenButton.setOnClickListener {
            onFullscreenClicked()
        }

        val inflater = LayoutInflater.from(context)

        collectionButtons = ArrayList()
        for (collection in collectionsWithCurrentLanguage) {
            val b = inflater.inflate(
                R.layout.collection_button,
                scrolViewLinear,
                false
            ) as Button
            // The list position is taken from the 1-based order: a collection with order 3 gets i
            // = 2, label "3", and its click shows "Temporada 3" and loads element 2.
            val i = collection.order - 1
            if (i == 0) {
                b.isSelected = true
            }
            b.text = "${collection.order}"
            // activity!! throws if the fragment is detached; the font is loaded once per button.
            b.typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Mauricio-Bold.otf")
            b.setOnClickListener { clickedView ->
                txtSeason.text = "Temporada ${i + 1}"
                (playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(collectionsWithCurrentLanguage[i])
                currentCollectionIndex = i
                playlistScrollView.scrollTo(0, 0)
                // Clearing every button before selecting the clicked one leaves exactly one
                // selected.
                for (button in collectionButtons) {
                    button.isSelected = false
                }
                clickedView.isSelected = true
            }
            scrolViewLinear.addView(b)
            collectionButtons.add(b)
        }

        // With a single season, the spinner and its holder are hidden instead.
        if (collectionsWithCurrentLanguage.size > 1) {
            val collections = ArrayList<String>()
            for (collection in collectionsWithCurrentLanguage) {
                collections.add("Temporada ${collection.order}")
            }
            // If context is null the spinner gets no adapter.
            seasonSpinner.adapter = context?.let {
                ArrayAdapter<String>(
                    it,
                    android.R.layout.simple_spinner_dropdown_item,
                    collections
                )
            }
            seasonSpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    try {
                        // A position equal to the current index skips the reload, for example the
                        // initial selection at 0.
                        if (position != currentCollectionIndex) {
                            if (playlistRecyclerView.adapter is HomePlaylistAdapter) {
                                (playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(
                                    collectionsWithCurrentLanguage[position]
                                )
                            }
                        }
                        currentCollectionIndex = position
                    } catch (e: Exception) {
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {
                }
            }
        } else {
            seasonSpinner.visibility = View.GONE
            seasonHolder.visibility = View.GONE
        }
        (activity as MainActivity).updateAllLists.add {
            updateList()
        }
        // last() returns the lambda just appended, so addedCallbacks holds the same objects that
        // removeCallbacks receives in onDestroyView.
        addedCallbacks.add((activity as MainActivity).updateAllLists.last())
        (activity as MainActivity).updateAllLists.add {
            updateList()
        }
        addedCallbacks.add((activity as MainActivity).updateAllLists.last())
    }

    // Acts only in full screen; the flag is set first so the orientation listener does not undo
    // the return to portrait.
    fun exitFullScreen() {
        if (state == STATE_FULL_SCREEN) {
            isFullScreenByButton = true
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        }
    }

    // Reloads the current season into the adapter; it needs the view and the collection list to
    // exist.
    fun updateList() {
        (playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(
            collectionsWithCurrentLanguage[currentCollectionIndex]
        )
    }

    // Tapping an episode follows this order: purchased and downloaded while casting sends that
    // single product to the cast session; purchased and downloaded otherwise builds its season
    // playlist and opens VideoActivity; purchased but not downloaded starts a download; not
    // purchased opens the shop.
    private fun registerAnimations() {
        (playlistRecyclerView.adapter as HomePlaylistAdapter).onItemClick = {
            val product = (playlistRecyclerView.adapter as HomePlaylistAdapter).products[it]
            if (product.isPurchased) {
                if (product.isDownloaded) {
                    if (ZUChromecastManager.isCasting) {
                        ZUPlaylistManager.getInstance().setItems(product)
                        ZUChromecastManager.loadMediaChromecast(context as Activity)
                    } else {
                        // The playlist is the tapped episode's own season; if the product is
                        // absent, currentIndex stays 0 and playback starts at the first item.
                        val sortedList =
                            ZUProductManager.getInstance().playableProductsWithCollection(product.collection)
                        // The loop has no break, so the last matching ID wins: a product at index
                        // 2 of 5 gives currentIndex 2.
                        var currentIndex = 0
                        for (index in 0 until sortedList.size) {
                            if (product.productID == sortedList[index].productID) {
                                currentIndex = index
                            }
                        }
                        ZUPlaylistManager.getInstance().setItems(sortedList, currentIndex)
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

        // The listener is kept in a field, so onDestroyView disables it with the view.
        orientationListener = object : OrientationEventListener(context) {
            // The listener reports degrees from 0 to 359 and -1 when the orientation is unknown;
            // the branch taken depends on lastOrientation.
            override fun onOrientationChanged(orientation: Int) {
                if (lastOrientation == ORIENTATION_PORTRAIT) {
                    // The ranges share 180, which goes to landscape right because that test comes
                    // first; 120 gives landscape right and 250 gives landscape left.
                    if ((orientation in 80..180)) {
                        rotateScreen(
                            constraint3,
                            ORIENTATION_LANDSCAPE_RIGHT,
                            STATE_FULL_SCREEN
                        )
                    } else if (orientation in 180..280) {
                        rotateScreen(
                            constraint4,
                            ORIENTATION_LANDSCAPE_LEFT,
                            STATE_FULL_SCREEN
                        )
                    }
                } else if (lastOrientation == ORIENTATION_LANDSCAPE_RIGHT) {
                    // From landscape right, 200 to 315 switches to left, 10 to 199 stays, and
                    // anything else, including -1, goes back to portrait unless the button chose
                    // full screen.
                    if (orientation in 10..315) {
                        if (orientation in 200..315) {
                            rotateScreen(
                                constraint4,
                                ORIENTATION_LANDSCAPE_LEFT,
                                STATE_FULL_SCREEN
                            )
                        }
                    } else {
                        if (!isFullScreenByButton) {
                            rotateScreen(
                                constraint2,
                                ORIENTATION_PORTRAIT,
                                STATE_OPENED
                            )
                        }
                    }
                } else if (lastOrientation == ORIENTATION_LANDSCAPE_LEFT) {
                    // From landscape left, 45 to 160 switches to right, 161 to 350 stays, and
                    // other values, -1 included, return to portrait unless the button chose full
                    // screen.
                    if (orientation in 45..350) {
                        if (orientation in 45..160) {
                            rotateScreen(
                                constraint3,
                                ORIENTATION_LANDSCAPE_RIGHT,
                                STATE_FULL_SCREEN
                            )
                        }
                    } else {
                        if (!isFullScreenByButton) {
                            rotateScreen(
                                constraint2,
                                ORIENTATION_PORTRAIT,
                                STATE_OPENED
                            )
                        }
                    }
                }
            }
        }.apply { enable() }
    }

    private fun animateRotationChange(duration: Long, constraint: ConstraintSet) {
        val transition = AutoTransition()
        transition.duration = duration

        // The transition has to begin before applyTo, so the constraint change animates over
        // `duration` instead of jumping.
        TransitionManager.beginDelayedTransition(
            root,
            transition
        )
        constraint.applyTo(root)
    }

    // Applies the layout over 200 ms, then records the new state and orientation and turns the
    // video holder to the matching angle.
    private suspend fun animateRotation(
        constraint: ConstraintSet,
        newState: Int,
        targetOrientation: Int,
        timeMillis: Long
    ) {
        animateRotationChange(200L, constraint)
        state = newState
        if (targetOrientation == ORIENTATION_PORTRAIT) {
            videoHolder.setAngle(0)
        } else if (targetOrientation == ORIENTATION_LANDSCAPE_RIGHT) {
            videoHolder.setAngle(90)
        } else if (targetOrientation == ORIENTATION_LANDSCAPE_LEFT) {
            videoHolder.setAngle(270)
        }
        lastOrientation = targetOrientation
    }

    // Currently does nothing.
    private fun rotateScreen(
        constraint: ConstraintSet,
        orientation: Int,
        newState: Int
    ) {
    }

    // The button toggles between full screen and opened landscape right; from the collapsed state
    // it only sets the flag.
    private fun onFullscreenClicked() {
        isFullScreenByButton = true
        if (state == STATE_FULL_SCREEN) {
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        } else if (state != STATE_COLAPSED) {
            rotateScreen(
                constraint3,
                ORIENTATION_LANDSCAPE_RIGHT,
                STATE_FULL_SCREEN
            )
        }
    }

    // Ignored in full screen; otherwise every call clears the button flag, and when opened, a dy
    // below 300 collapses to constraint1: dy 120 collapses, dy 300 does not.
    private fun onParentScroll(dy: Int) {
        if (state == STATE_FULL_SCREEN) {
            return
        }
        isFullScreenByButton = false
        if (dy < 300) {
            if (state == STATE_OPENED) {
                TransitionManager.beginDelayedTransition(root)
                constraint1.applyTo(root)
                state =
                    STATE_COLAPSED
            }
        }
    }

    // The orientation listener and the activity callbacks go with the view.
    override fun onDestroyView() {
        // The listener is disabled after the callbacks are removed, so rotation no longer reaches
        // this view.
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
        orientationListener?.disable()
    }
}
