/*
 * Runs the home screen: a paged set of tabs with a tab bar, plus full-screen fragments opened over
 * it. Fragments register playback, stop and refresh callbacks in the public collections, and the
 * activity runs them as pages change, fragments close, the activity resumes or the scroll offset
 * reported by the pager adapter changes. When a fragment transaction throws, the request is kept
 * in fields and retried in onPostResume. A parental-control fragment goes on the platform fragment
 * manager, in an overlay view added on top of the content, and Back pops it while it is visible.
 */
package br.com.belvizo.turmadamonica

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.belvizo.balboa.activities.ZUMainActivity
import br.com.belvizo.balboa.fragments.ZUParentalControl
import br.com.belvizo.balboa.models.managers.ZUConfigManager
import br.com.belvizo.balboa.models.managers.ZUProductManager
import br.com.belvizo.turmadamonica.adapters.HomePagerAdapter
import br.com.belvizo.turmadamonica.fragments.MonicaParentalControl
import br.com.belvizo.turmadamonica.fragments.OptionsFragment
import br.com.belvizo.turmadamonica.ui.SwitchViewPager

import com.belvizo.indicatortablayout.IndicatorTabLayout

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : ZUMainActivity() {

    // Pending fragment work saved when a commit threw; onPostResume retries it and then clears it.
    private var fragmentToRemove: Fragment? = null
    private var fragmentToReplace: Fragment? = null
    var initialTabTopMargin = 0
    var monicaParentalCtrl: MonicaParentalControl? = null
    private var shouldAddReplaceToBackstack = false
    // Set when either pending fragment is saved; onPostResume retries only while it is true.
    private var stateSaveFragment = false
    // One play callback per page index; putting a second one for the same page replaces the first.
    val playBackgroundVideos = mutableMapOf<Int, () -> Unit>()
    val stopBackgroundVideos = mutableListOf<() -> Unit>()
    val updateAllLists = mutableListOf<() -> Unit>()
    // Starts at 1, the page onCreate selects, and follows onPageSelected after that.
    var currentPage = 1
    private var replaceFragmentTag = ""
    // True only while the last reported scroll offset was 0; tab taps do nothing while it is
    // false.
    var isViewPagerEnable = true

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_main
    }

    override fun openFragment(fragment: Fragment?, tag: String, addToBackStack: Boolean) {
        // A null fragment does nothing.
        fragment ?: return

        try {
            val transaction = supportFragmentManager.beginTransaction()
            if (addToBackStack) {
                transaction.addToBackStack(tag)
            }

            // For "promo" the enter animations are 0, so it appears with no animation and leaves
            // by sliding down.
            if (tag == "promo") transaction.setCustomAnimations(0, R.anim.slide_down, 0, R.anim.slide_down)
            else transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)

            transaction.replace(R.id.fragContainer, fragment, tag)
            transaction.commit()

        } catch (e: Exception) {
            // Only the latest failed open is kept, because a later failure overwrites these
            // fields.
            stateSaveFragment = true
            fragmentToReplace = fragment
            replaceFragmentTag = tag
            shouldAddReplaceToBackstack = addToBackStack
        }

    }

    fun closeFragment(fragment: Fragment?) {
        fragment ?: return
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commit()
        } catch (e: Exception) {
            stateSaveFragment = true
            fragmentToRemove = fragment
        }
        // Runs even when the removal was deferred, so the current page's video restarts right
        // away.
        startBackgroundVideoOnPageIfExists(currentPage)
    }

    override fun closeFragments() {
        super.closeFragments()
        startBackgroundVideoOnPageIfExists(currentPage)
    }

    override fun openShopOnResume() {
        // Buying from the offer screen ends here, in the shop.
        if (Application.openShopFromOffer) {
            Application.openShopFromOffer = false
            openShop()
        }
    }

    override fun onPostResume() {
        super.onPostResume()

        // Copied to a local so the null check smart-casts the mutable field.
        val fragToReplace = fragmentToReplace
        if (stateSaveFragment && fragToReplace != null) {
            openFragment(fragToReplace, replaceFragmentTag, shouldAddReplaceToBackstack)
            fragmentToReplace = null
            replaceFragmentTag = ""
            shouldAddReplaceToBackstack = false
            stateSaveFragment = false
        }

        val fragToRemove = fragmentToRemove
        if (stateSaveFragment && fragToRemove != null) {
            closeFragment(fragToRemove)
            fragmentToRemove = null
            stateSaveFragment = false
        }
    }

    override fun getAssets(): AssetManager {
        return resources.assets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Tablets are locked to landscape that follows the sensor; every other device is locked to
        // portrait.
        requestedOrientation = if (resources.getBoolean(R.bool.is_tablet)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The adapter passes an offset to this callback, and it drives paging, video and the tab
        // bar position below.
        val adapter = HomePagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) { notifyCurrentRecyclerViewPosition(it) }
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 7
        tabLayout.setOnClickTabListener { position ->
            if (isViewPagerEnable) {
                viewPager.setCurrentItem(position)
                // Tapping page 1 makes the tab text grey and asks the tab layout to jump to its
                // start; other pages get black text.
                if (position == 1) {
                    tabLayout.setTabTextColor(R.color.tab_grey)
                    tabLayout.setShouldJumpToStart(true)
                } else {
                    tabLayout.setTabTextColor(R.color.tab_black)
                }
            }
        }
        tabLayout.setViewPager(viewPager, adapter)
        // false selects page 1 without a smooth-scroll animation.
        viewPager.setCurrentItem(currentPage, false)
        val params = tabLayout.layoutParams as RelativeLayout.LayoutParams
        // The base margin that notifyCurrentRecyclerViewPosition subtracts the offset from.
        initialTabTopMargin = params.topMargin
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // While paging, pages 0 and 1 get grey tab text and every later page gets black
                // text.
                if (position <= 1)
                    tabLayout.setTabTextColor(R.color.tab_grey)
                else
                    tabLayout.setTabTextColor(R.color.tab_black)
            }

            override fun onPageSelected(position: Int) {
                // Gets the new position directly, because currentPage still holds the old page at
                // this point.
                startBackgroundVideoOnPageIfExists(position)
                currentPage = position
            }
        })
    }

    fun dismissKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isAcceptingText) {
            // With no focused view the token is null.
            inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        startBackgroundVideoOnPageIfExists(currentPage)
    }

    fun startBackgroundVideoOnPageIfExists(page: Int) {
        // Stops every video first, so at most the given page's video plays; a page with no entry
        // is left silent.
        stopAllBackgroundVideos()
        if (playBackgroundVideos.containsKey(page)) {
            playBackgroundVideos[page]?.invoke()
        }

    }

    fun stopAllBackgroundVideos() {
        stopBackgroundVideos.forEach {
            try {
                // Each stop callback has its own try, so one that throws doesn't prevent the rest
                // from running.
                it()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    private fun notifyCurrentRecyclerViewPosition(px: Int) {
        // Paging is enabled only at offset 0. For example, 0 enables paging and restarts the
        // current page's video; 300 disables paging and leaves the videos as they are; 700
        // disables paging and stops all videos.
        isViewPagerEnable = px == 0
        viewPager.enableScroll(isViewPagerEnable)
        if (px > 600) {
            stopAllBackgroundVideos()
        } else if (isViewPagerEnable) {
            startBackgroundVideoOnPageIfExists(currentPage)
        }
        val params = tabLayout.layoutParams as RelativeLayout.LayoutParams
        // Moves the tab bar up with the content: a base margin of 40 at offset 300 gives a top
        // margin of -260.
        params.topMargin = initialTabTopMargin - px
        tabLayout.layoutParams = params
    }

    fun openShop() {
        val products = ZUProductManager.getInstance().playableProductsWithLanguage(ZUConfigManager.getInstance().currentLanguage)
        // The first playable product of the current language, or none if it has no playable product.
        val product = products.firstOrNull()
        openShop(product)
    }

    fun displayMoreApps() {
        showParentalControl(object : ZUParentalControl.ParentalControlListenerSuccess() {
            override fun onParentalControlSuccess() {
                // Runs only after the parental check succeeds and opens the more-apps address from
                // the config in a viewer.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ZUConfigManager.getInstance().moreAppsURLPrefix))
                startActivity(intent)
            }
        })
    }

    fun displayOptions() {
        openFragment(OptionsFragment(), "options", true)
    }

    fun openFragment(fragment: Fragment, tag: String) {
        stopAllBackgroundVideos()
        // Unlike the three-argument form, this stops videos before opening and always adds the
        // fragment to the back stack.
        openFragment(fragment, tag, true)
    }

    override fun onBackPressed() {
        // While the parental control is showing, Back pops it from the platform fragment manager
        // instead of the support one; otherwise Back closes fragments or leaves.
        monicaParentalCtrl?.takeIf { it.visible }?.run {
            this@MainActivity.getFragmentManager().popBackStack()
            monicaParentalCtrl = null
        } ?: run {
            // closeFragments then restarts the current page's video.
            if (supportFragmentManager.backStackEntryCount > 0) {
                closeFragments()
            } else {
                super.onBackPressed()
            }
        }
    }

    // A restore or a change of collection refreshes the home's lists and store buttons.
    override fun loadCollection() = updateAllLists()

    // Drops what a fragment's view added to the lists above, when that view goes.
    fun removeCallbacks(callbacks: MutableList<() -> Unit>) {
        // Removes the given callbacks from both lists and then empties the caller's list, so the
        // same list can be filled again; playBackgroundVideos is not changed.
        stopBackgroundVideos.removeAll(callbacks)
        updateAllLists.removeAll(callbacks)
        callbacks.clear()
    }

    fun updateAllLists() {
        // Runs every refresh callback and ignores any that throw, so the rest still run.
        updateAllLists.forEach {
            try {
                it()
            } catch (e: Exception) {
            }
        }
    }

    override fun showParentalControl(parentalControlListener: ZUParentalControl.ParentalControlListenerSuccess?) {
        // Create the overlay
        val fl = FrameLayout(this)
        // Each call adds a new full-screen container; the transaction below puts the fragment into
        // it by this id.
        fl.id = 666
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.addContentView(fl, params)

        // Add the parental control fragment
        fragmentManager = getFragmentManager()
        // The fail listener pops the platform back stack and clears the reference, just as Back
        // does.
        monicaParentalCtrl = MonicaParentalControl().also {
            it.visible = true
            it.setParentalControlListenerSuccess(parentalControlListener)
            it.setParentalControlListenerFail(object : ZUParentalControl.ParentalControlListenerFail() {
                override fun onParentalControlFail() {
                    this@MainActivity.fragmentManager.popBackStack()
                    this@MainActivity.monicaParentalCtrl = null
                }

            })

        }
        val transaction = fragmentManager.beginTransaction()
        transaction.add(fl.id, monicaParentalCtrl, "br.com.belvizo.turmadamonica.parentalcontrol")
        // Putting the fragment on the back stack lets popBackStack remove it on failure or on
        // Back.
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
