/*
 * Shows the episodes of one show's seasons on a tablet, in a RecyclerView backed by
 * HomePlaylistAdapter, and lets the user switch season with generated number buttons or, when
 * there are several seasons, a spinner. Both switches swap the adapter's collection and record the
 * position in currentCollectionIndex, which updateList reloads when MainActivity runs its
 * updateAllLists callbacks. Tapping an episode plays, casts, downloads or opens the shop,
 * depending on the product's flags. An orientation listener, the fullscreen button and
 * exitFullScreen share state, lastOrientation and isFullScreenByButton, and all rotate the video
 * holder through rotateScreen. Activity callbacks and the listener are released together in
 * onDestroyView.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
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
import kotlinx.android.synthetic.main.fragment_monica_toy_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Open so that a subclass can override group and list another show with the same screen.
 */
open class MonicaToyTabletListFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()

    // The show whose episodes are listed; the show tab's tablet list changes it.
    protected open val group = "monicatoy"

    /**
     * Seasons of group in the fixed language "pt"; spinner positions index this list directly,
     * while buttons index it by collection.order - 1.
     */
    private lateinit var collectionsWithCurrentLanguage: ArrayList<ZUCollection>
    /**
     * Filled in the same loop as the season buttons, so a click can clear the highlight on all of
     * them.
     */
    private lateinit var collectionButtons: ArrayList<Button>
    private lateinit var lockedLinearLayoutManager: LinearLayoutManager
    private lateinit var freeLinearLayoutManager: LinearLayoutManager

    /**
     * state holds one of these three values: collapsed at start, opened after any return to
     * portrait, and full screen after any landscape rotation.
     */
    private var STATE_COLAPSED: Int = 0
    private var orientationListener: OrientationEventListener? = null
    private val STATE_OPENED: Int = 1
    private val STATE_FULL_SCREEN: Int = 2

    /**
     * Codes of this class kept in lastOrientation, not degrees; the listener maps degree ranges
     * from the sensor onto them.
     */
    private val ORIENTATION_PORTRAIT: Int = 1
    private val ORIENTATION_LANDSCAPE_RIGHT: Int = 2
    private val ORIENTATION_LANDSCAPE_LEFT: Int = 4

    /**
     * Starts in portrait, so the first tilt is judged by the portrait branch of the listener.
     */
    private var lastOrientation: Int = ORIENTATION_PORTRAIT

    private var state: Int = STATE_COLAPSED

    /**
     * Layouts passed to animateRotationChange: constraint2 for portrait, constraint3 for landscape
     * right, constraint4 for landscape left.
     */
    private val constraint1= ConstraintSet()
    private val constraint2= ConstraintSet()
    private val constraint3= ConstraintSet()
    private val constraint4= ConstraintSet()

    /**
     * True after the fullscreen button or exitFullScreen; while set, tilting a landscape device
     * back upright does not return it to portrait.
     */
    private var isFullScreenByButton = false


    /**
     * Position in collectionsWithCurrentLanguage of the season on screen; the spinner compares
     * against it to skip reloading the same season.
     */
    private var currentCollectionIndex = 0


    /**
     * Always builds the base class, so group stays "monicatoy".
     */
    companion object {
        fun newInstance() =
            MonicaToyTabletListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Layout manager that does not scroll vertically
        lockedLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        // Layout manager that scrolls freely
        freeLinearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = true
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_monica_toy_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "as MainActivity" cast throws ClassCastException if the fragment is hosted by any
        // other activity.
        exitListButton.setOnClickListener {
            (activity as MainActivity).closeFragments()
        }

        playlistRecyclerView.layoutManager = LinearLayoutManager(context)
        collectionsWithCurrentLanguage = ZUProductManager.getInstance().collectionsWithLanguage("pt", group)

        // Index 0 is read unconditionally, so an empty collection list for ("pt", group)
        // throws here. The collections are looked up with the fixed language "pt".
        playlistRecyclerView.adapter = collectionsWithCurrentLanguage[0].let { HomePlaylistAdapter(it) }

        // Must follow the adapter assignment, since registerAnimations casts
        // playlistRecyclerView.adapter to HomePlaylistAdapter.
        registerAnimations()
        // onInterceptTouchEvent returns false, so touches pass on to the rows and the list handles
        // them as usual.
        playlistRecyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = false

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
        fullScreenButton.setOnClickListener { onFullscreenClicked() }


        val inflater: LayoutInflater = LayoutInflater.from(context)

        collectionButtons = arrayListOf()
        for (collection in collectionsWithCurrentLanguage) {
            // Inflated with attachToRoot false so it takes layout params from scrolViewLinear; it
            // is attached only by addView below.
            val button = inflater.inflate(R.layout.collection_button, scrolViewLinear, false) as Button
            // Assumes seasons are numbered 1..n in list order: order 3 gives i = 2, so its button
            // shows "3", sets "Temporada 3" and loads collectionsWithCurrentLanguage[2]; order 1
            // gives i = 0 and starts selected.
            val i = collection.order - 1
            if (i == 0)
            {
                button.isSelected = true
            }
            button.text = "${collection.order}"
            // activity!! throws if the fragment is detached; the font file is read from assets
            // once per button.
            button.typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Mauricio-Bold.otf")
            button.setOnClickListener {
                txtSeason.text = "Temporada " + (i + 1)
                (playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(collectionsWithCurrentLanguage[i])
                currentCollectionIndex = i
                playlistScrollView.scrollTo(0, 0)
                // The loop variable shadows the outer button; every button is cleared, then the
                // clicked view it is selected.
                for (button in collectionButtons) {
                    button.isSelected = false
                }
                it.isSelected = true
            }
            scrolViewLinear.addView(button)
            collectionButtons.add(button)
        }


        // For example, two seasons with orders 1 and 2 give spinner items "Temporada 1" and
        // "Temporada 2"; with one season the spinner and its holder are hidden.
        if (collectionsWithCurrentLanguage.size > 1) {
            val items = ArrayList<String>()
            for (collection in collectionsWithCurrentLanguage) {
                items.add("Temporada " + collection.order)
            }

            // A null context leaves the spinner with a null adapter.
            val adapter = context?.let { ArrayAdapter<String>(it, android.R.layout.simple_spinner_dropdown_item, items) }
            seasonSpinner.adapter = adapter

            seasonSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Any exception, an out-of-range position included, is swallowed, leaving the
                    // list and index unchanged.
                    try{
                        // Setting the adapter fires this for position 0; since
                        // currentCollectionIndex starts at 0, no reload happens then.
                        if (position != currentCollectionIndex && playlistRecyclerView.adapter is HomePlaylistAdapter) {
                            (playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(collectionsWithCurrentLanguage[position])
                        }
                        currentCollectionIndex = position
                    }
                    catch (e: Exception){}

                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }
        } else {
            seasonSpinner.visibility = View.GONE
            seasonHolder.visibility = View.GONE
        }

        (activity as MainActivity).updateAllLists.add(fun() { updateList() })
        // last() takes the lambda just appended, so removeCallbacks later receives that exact
        // instance.
        addedCallbacks.add((activity as MainActivity).updateAllLists.last())
    }

    /**
     * Only acts in full screen; setting the flag first keeps a landscape tilt from being undone by
     * the listener's upright branch before the rotation lands.
     */
    fun exitFullScreen(){
        if (state == STATE_FULL_SCREEN)
        {
            isFullScreenByButton = true
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        }
    }

    /**
     * Reloads whichever season currentCollectionIndex points at, for example after a purchase or
     * download changes product state.
     */
    fun updateList(){
        (playlistRecyclerView.adapter as HomePlaylistAdapter).updateCollection(collectionsWithCurrentLanguage[currentCollectionIndex])
    }

    private fun registerAnimations(){
        (playlistRecyclerView.adapter as HomePlaylistAdapter).onItemClick = { index ->
            (playlistRecyclerView.adapter as HomePlaylistAdapter).products.get(index).let {
                // Not purchased opens the shop; purchased but not downloaded starts a download;
                // downloaded plays on Chromecast if casting, else locally.
                if (it.isPurchased) {
                    if (it.isDownloaded) {
                        if (ZUChromecastManager.isCasting) {
                            ZUPlaylistManager.getInstance().setItems(it)
                            ZUChromecastManager.loadMediaChromecast(context as Activity)
                        } else {
                            // Playback builds its playlist from the tapped product's own
                            // collection.
                            val products = ZUProductManager.getInstance().playableProductsWithCollection(it.collection)
                            // Finds the tapped product in its collection's playable list; IDs [a,
                            // b, c] with b tapped give position 1, and no match leaves 0.
                            var productPosition = 0
                            for (i in products.indices) {
                                if (it.productID == products[i].productID) {
                                    productPosition = i
                                }
                            }
                            ZUPlaylistManager.getInstance().setItems(products, productPosition)
                            val intent = Intent(context, VideoActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                        it.download()


                    }

                } else {
                    (activity as MainActivity).openShop()
                }
                (activity as MainActivity).updateAllLists.add(fun() { updateList() })
                // Each tap appends one more updateList callback; addedCallbacks tracks every one
                // so onDestroyView can remove them.
                addedCallbacks.add((activity as MainActivity).updateAllLists.last())
            }
        }

        // This listener is kept in a field, so onDestroyView disables it with the view.
        orientationListener = object : OrientationEventListener(context) {
            // From portrait, 80..180 degrees goes to landscape right (180 matches the first range)
            // and 180..280 to landscape left; other values, such as 30, 300 or -1 when the device
            // lies flat, change nothing.
            override fun onOrientationChanged(orientation: Int) {
                if (lastOrientation == ORIENTATION_PORTRAIT)
                {
                    if (orientation in 80..180)
                    {
                        //Gira para a direita
                        rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
                    }
                    else if (orientation in 180..280)
                    {
                        //Gira para a esquerda
                        rotateScreen(constraint4, ORIENTATION_LANDSCAPE_LEFT, STATE_FULL_SCREEN)
                    }
                }
                else if (lastOrientation == ORIENTATION_LANDSCAPE_RIGHT)
                {
                    // From landscape right, 200..315 switches to landscape left and 10..199 keeps
                    // the state; below 10 or above 315, e.g. 5, 340 or -1, means upright.
                    if (orientation in 10..315){

                        if (orientation in 200..315)
                        {
                            //Rodou de um lado para o outro - para a esquerda
                            rotateScreen(constraint4, ORIENTATION_LANDSCAPE_LEFT, STATE_FULL_SCREEN)
                        }
                    }
                    else
                    {
                        if (!isFullScreenByButton){
                            //Volta pro estado normal
                            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
                        }
                    }
                }
                else if (lastOrientation == ORIENTATION_LANDSCAPE_LEFT)
                {
                    // From landscape left, 45..160 switches to landscape right and 161..350 keeps
                    // the state; below 45, e.g. 20 or -1, means upright.
                    if (orientation in 45..350) {

                        if (orientation in 45..160) {
                            //Rodou de um lado para o outro - para a direita
                            rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
                        }
                    }
                    else
                    {
                        if (!isFullScreenByButton){
                            //Volta pro estado normal
                            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
                        }
                    }
                }
            }
        }.apply { enable() }
    }

    /**
     * The listener, the fullscreen button and exitFullScreen all come through here; launching on
     * Dispatchers.Main keeps the view changes on the UI thread.
     */
    private fun rotateScreen(constraintLayout: ConstraintSet, orientation: Int, state: Int){
        // Runs the rotation on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            animateRotation(constraintLayout, state, orientation, 4500000L)
        }
    }

    /**
     * Order matters: state is set before lastOrientation, and updating lastOrientation last makes
     * the listener judge the next reading from the new orientation.
     */
    private suspend fun animateRotation(constraint: ConstraintSet, newState: Int,  targetOrientation: Int, duration: Long)
    {
        animateRotationChange(200L, constraint)

        state = newState

        // Target codes map to video holder angles: portrait 0, landscape right 90, landscape left
        // 270.
        if (targetOrientation == ORIENTATION_PORTRAIT)
        {
            videoHolder.angle = 0
        }
        else if (targetOrientation == ORIENTATION_LANDSCAPE_RIGHT)
        {

            videoHolder.angle = 90
        }
        else if (targetOrientation == ORIENTATION_LANDSCAPE_LEFT)
        {
            videoHolder.angle = 270
        }

        lastOrientation = targetOrientation
    }

    /**
     * Toggles full screen: full screen goes to portrait and opened, opened goes to landscape right
     * and full screen, and collapsed only sets the flag.
     */
    private fun onFullscreenClicked()
    {
        isFullScreenByButton = true
        if (state == STATE_FULL_SCREEN)
        {
            rotateScreen(constraint2, ORIENTATION_PORTRAIT, STATE_OPENED)
        }
        else if (state == STATE_COLAPSED)
        {

        }
        else
        {
            rotateScreen(constraint3, ORIENTATION_LANDSCAPE_RIGHT, STATE_FULL_SCREEN)
        }
    }

    private fun onParentScroll(dy: Int) {
        if (state == STATE_FULL_SCREEN)
        {
            return
        }

        isFullScreenByButton = false

        if (dy < 300 && state == STATE_OPENED) {
            TransitionManager.beginDelayedTransition(root)
            constraint1.applyTo(root)
            state = STATE_COLAPSED
        }
    }

    private fun animateRotationChange(duration: Long, constraint: ConstraintSet)
    {

    }

    // The orientation listener and the activity callbacks go with the view.
    override fun onDestroyView() {
        // removeCallbacks receives every callback this view added; disabling the listener stops
        // tilts from rotating views that no longer exist.
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
        orientationListener?.disable()
    }
}
