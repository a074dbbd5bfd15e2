/*
 * Drives the show's play page: it plays a looping background video, wires the episodes, store,
 * settings and play buttons, and hides the promo views when the product manager says no promo is
 * due. It registers lambdas with MainActivity for starting and stopping background video and for
 * list refreshes. It keeps the lambdas it appended in addedCallbacks and hands them to
 * removeCallbacks when the view is destroyed. onPause stops a playing video and onResume restarts
 * it, while the host calls onViewVisible and onViewHidden as the page scrolls in and out.
 */
package br.com.belvizo.turmadamonica.homefragments

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager
import br.com.belvizo.balboa.models.entities.ZUProduct
import br.com.belvizo.balboa.models.managers.ZUConfigManager
import br.com.belvizo.balboa.models.managers.ZUProductManager
import br.com.belvizo.turmadamonica.MainActivity
import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.VideoActivity
import kotlinx.android.synthetic.main.fragment_show_play.*

class ShowPlayFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()

    private lateinit var onPlayClicked: (Int) -> Unit
    private lateinit var onEpisodesClicked: () -> Unit
    // True only between an onPause that stopped a playing video and the next onResume.
    var shouldResume: Boolean = false

    companion object {
        /**
         * Both callbacks are lateinit and set only here, so the fragment must be made through this
         * method before its view is used.
         */
        fun newInstance(onPlayClicked: (Int) -> Unit, onEpisodesClicked: () -> Unit): ShowPlayFragment {
            val fragment = ShowPlayFragment()
            fragment.onPlayClicked = onPlayClicked
            fragment.onEpisodesClicked = onEpisodesClicked
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_show_play, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        val mainActivity = activity as MainActivity
        // Stored at index 1 rather than appended, so it replaces any earlier entry there and is
        // not tracked in addedCallbacks.
        mainActivity.playBackgroundVideos[1] = {
            if (resources.getBoolean(R.bool.is_tablet)) {
                sectionVideoView.setVideoURI(Uri.parse("android.resource://" + context!!.packageName + "/raw/${R.raw.section_playback_tablet}"))
            } else {
                sectionVideoView.setVideoURI(Uri.parse("android.resource://" + context!!.packageName + "/raw/${R.raw.section_playback}"))
            }
            sectionVideoView.setOnPreparedListener {
                it.isLooping = true
                it.setOnInfoListener { mp, what, extra ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // The placeholder stays opaque until the first frame renders, then fades
                        // out over 500 ms.
                        videoPlaceHolder.animate().alpha(0f).setDuration(500)
                    }
                    false
                }

            }

            val sharedPreferences = activity!!.getSharedPreferences(activity!!.packageName, Context.MODE_PRIVATE)
            if (sharedPreferences.getBoolean(activity!!.packageName + ".seenTutorial", false)) {
                sectionVideoView.start()
            }
        }

        mainActivity.stopBackgroundVideos.add {
            sectionVideoView?.stopPlayback()
        }
        // last() picks up the lambda appended just above, so this line must directly follow that
        // add.
        addedCallbacks.add(mainActivity.stopBackgroundVideos.last())

        episodesButton.setOnClickListener {
            if (resources.getBoolean(R.bool.is_tablet)) {
                (activity as MainActivity).openFragment(ShowTabletListFragment.newInstance() as Fragment, "showlist")
            } else {
                onEpisodesClicked()
            }
        }

        if (!ZUProductManager.getInstance().shouldShowPromo()) {
            storeButton.visibility = View.GONE
            premiumDesc.visibility = View.GONE
        }

        storeButton.setOnClickListener {
            (activity as MainActivity).openShop()
        }

        settingsButton.setOnClickListener {
            (activity as MainActivity).displayOptions()
        }

        playButton.setOnClickListener {
            val productList = ZUProductManager.getInstance().collectionsWithLanguage(ZUConfigManager.getInstance().currentLanguage, "aovivo")
            // Uses the first 'aovivo' collection for the current language, and an empty list
            // throws here. The playlist then starts at item 0.
            val products = ZUProductManager.getInstance().playableProductsWithCollection(productList[0])
            ZUPlaylistManager.getInstance().setItems(products as ArrayList<ZUProduct>, 0)
            startActivity(Intent(context, VideoActivity::class.java))
        }

        (activity as MainActivity).updateAllLists.add {
            if (!ZUProductManager.getInstance().shouldShowPromo()) {
                storeButton.visibility = View.GONE
                premiumDesc.visibility = View.GONE
            }
        }
        addedCallbacks.add((activity as MainActivity).updateAllLists.last())
    }

    override fun onPause() {
        super.onPause()
        // Stops only when the video is playing, so onResume restarts just what was stopped here.
        if (sectionVideoView?.isPlaying!!) {
            shouldResume = true
            sectionVideoView?.stopPlayback()
        }
        videoPlaceHolder?.alpha = 1f
    }

    override fun onResume() {
        super.onResume()
        if (shouldResume) {
            shouldResume = false
            // stopPlayback released the player, so resume opens the video again.
            sectionVideoView?.resume()
            sectionVideoView?.start()
        }
    }

    fun onViewVisible() {
        if (sectionVideoView != null) {
            sectionVideoView.resume()
            sectionVideoView.start()
        }
    }

    fun onViewHidden() {
        // Shows the still placeholder again so it covers the view until the next rendering-start
        // event fades it out.
        videoPlaceHolder.visibility = View.VISIBLE
        videoPlaceHolder.alpha = 1f
        sectionVideoView.stopPlayback()
    }

    // Drops exactly the lambdas this view appended, so the activity stops calling into views that
    // are gone.
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
    }
}
