/*
 * Shows a looping background video behind the Play, Episodes, Store and Settings buttons, with a
 * placeholder image covering the video until its first frame renders. In onViewCreated it hands
 * closures to the host MainActivity: a start-video closure stored at index 4 of
 * playBackgroundVideos, plus a stop closure and a content-refresh closure. The last two are kept
 * in addedCallbacks so that onDestroyView can pass them to removeCallbacks. onPause/onResume and
 * onViewHidden/onViewVisible stop and restart playback. Build it through newInstance, which sets
 * the lateinit callbacks.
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
import br.com.belvizo.balboa.models.managers.ZUConfigManager
import br.com.belvizo.balboa.models.managers.ZUProductManager
import br.com.belvizo.turmadamonica.MainActivity
import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.VideoActivity
import kotlinx.android.synthetic.main.fragment_biduzidos_play.*

class BiduzidosPlayFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()
    private lateinit var onPlayClicked: (Int) -> Unit
    // Set only by newInstance; a fragment built with the plain constructor throws
    // UninitializedPropertyAccessException when Episodes is tapped on a phone.
    private lateinit var onEpisodesClicked: () -> Unit
    // Set by onPause only when the video was playing, and cleared by the next onResume so playback
    // restarts once.
    var shouldResume: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_biduzidos_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Register the background video player:

        (activity as MainActivity).playBackgroundVideos[4] = {
            sectionVideoView.setVideoURI(
                if(resources.getBoolean(R.bool.is_tablet)) {
                    // R.bool.is_tablet picks the tablet or the mobile raw video, addressed by
                    // package name and resource id.
                    Uri.parse("android.resource://" + context!!.getPackageName() + "/raw/" + R.raw.mascara_tablet)
                } else {
                    Uri.parse("android.resource://" + context!!.getPackageName() + "/raw/" + R.raw.mascara_mobile)
                }
            )
            sectionVideoView.setOnPreparedListener(fun(mp: MediaPlayer) {
                mp.isLooping = true
                mp.setOnInfoListener(fun(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                    if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // Fades the placeholder out over 500 ms to reveal the video; onPause and
                        // onViewHidden set it back to opaque.
                        videoPlaceHolder.animate().alpha(0.0f).setDuration(500)
                    }
                    // Returning false reports the info event as unhandled.
                    return false
                })
            })
            if(activity!!.getSharedPreferences(activity!!.getPackageName(), Context.MODE_PRIVATE).getBoolean(activity!!.getPackageName() + ".seenTutorial", false)) {
                // Playback starts only after the seenTutorial preference is true; until then the
                // video is loaded but stays behind the placeholder.
                sectionVideoView.start()
            }
        }

        (activity as MainActivity).stopBackgroundVideos.add {
            // The ?. skips the call when the synthetic lookup gives null because the view is
            // already gone.
            sectionVideoView?.stopPlayback()
        }
        // last() is the closure just added, kept so that onDestroyView can unregister that same
        // object.
        addedCallbacks.add((activity as MainActivity).stopBackgroundVideos.last())

        // Handle Episodes button:

        episodesButton.setOnClickListener {
            // Tablets open the list fragment under the tag "toylist"; phones hand off to the
            // owner's callback.
            if(resources.getBoolean(R.bool.is_tablet)) {
                (activity as MainActivity).openFragment(
                    BiduzidosTabletListFragment.newInstance(),
                    "toylist"
                )
            } else {
                onEpisodesClicked()
            }
        }

        // Handle Store button:

        if(!ZUProductManager.getInstance().shouldShowPromo()) {
            // The promo controls are only hidden here, never shown again, and the same holds for
            // the update closure below.
            storeButton.visibility = View.GONE
            premiumDesc.visibility = View.GONE
        }

        storeButton.setOnClickListener {
            (activity as MainActivity).openShop()
        }

        // Handle Settings button:

        settingsButton.setOnClickListener {
            (activity as MainActivity).displayOptions()
        }

        // Handle Play Button:

        playButton.setOnClickListener {
            // Takes the first "biduzidos" collection for the current language; [0] throws if there
            // is none.
            val collection =
                ZUProductManager.getInstance().collectionsWithLanguage(ZUConfigManager.getInstance().currentLanguage, "biduzidos")[0]
            val toys = ZUProductManager.getInstance().playableProductsWithCollection(collection)
            // The playlist is filled from index 0 before VideoActivity starts.
            ZUPlaylistManager.getInstance().setItems(toys, 0)

            val intent = Intent(context, VideoActivity::class.java)
            startActivity(intent)
        }

        // Handle Update content:

        (activity as MainActivity).updateAllLists.add {
            // Reruns the promo check each time the activity refreshes its lists.
            if(!ZUProductManager.getInstance().shouldShowPromo()) {
                storeButton.visibility = View.GONE
                premiumDesc.visibility = View.GONE
            }
        }
        addedCallbacks.add((activity as MainActivity).updateAllLists.last())
    }

    override fun onPause() {
        super.onPause()

        // Only a video that is playing is stopped and flagged for resume.
        if(sectionVideoView?.isPlaying!!) {
            shouldResume = true
            sectionVideoView?.stopPlayback()
        }
        // Restores the cover so it hides the stopped video until rendering starts again.
        videoPlaceHolder?.alpha = 1f
    }

    override fun onResume() {
        super.onResume()

        if(shouldResume) {
            shouldResume = false
            // stopPlayback released the player, so resume opens the video again.
            sectionVideoView?.resume()
            sectionVideoView?.start()
        }
    }

    companion object {
        fun newInstance(onPlayClicked: (Int) -> Unit, onEpisodesClicked: () -> Unit): BiduzidosPlayFragment {
            val fragment = BiduzidosPlayFragment()
            fragment.onPlayClicked = onPlayClicked
            fragment.onEpisodesClicked = onEpisodesClicked
            return fragment
        }
    }

    fun onViewVisible() {
        // Guards against being called before the view exists.
        if(sectionVideoView != null) {
            sectionVideoView.resume()
            sectionVideoView.start()
        }
    }

    fun onViewHidden() {
        videoPlaceHolder.visibility = View.VISIBLE
        videoPlaceHolder.alpha = 1f
        // Also releases the player, so the next start needs resume() first.
        sectionVideoView.stopPlayback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
    }
}
