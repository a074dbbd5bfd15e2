/*
 * Shows a home screen with a looping background video and buttons for episodes, the store,
 * settings and playing a toy collection. In onViewCreated it registers lambdas with MainActivity:
 * it replaces slot 3 of playBackgroundVideos and appends to stopBackgroundVideos and
 * updateAllLists. The appended ones are recorded in addedCallbacks and handed back in
 * onDestroyView. The video starts only once the seenTutorial flag in shared preferences is true.
 * The onPause/onResume pair and the onViewHidden/onViewVisible pair stop the video and reopen it,
 * and the placeholder image covers it while it is stopped.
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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager
import br.com.belvizo.balboa.models.managers.ZUConfigManager
import br.com.belvizo.balboa.models.managers.ZUProductManager
import br.com.belvizo.balboa.support.ui.ZUTextView
import br.com.belvizo.turmadamonica.MainActivity
import br.com.belvizo.turmadamonica.R
import br.com.belvizo.turmadamonica.VideoActivity

class MonicaToyPlayFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()

    /**
     * Assigned only in newInstance, so the fragment must be built through it; reading either
     * lambda before that throws UninitializedPropertyAccessException.
     */
    private lateinit var onPlayClicked: (id: Int) -> Unit
    private lateinit var onEpisodesClicked: () -> Unit

    /**
     * Set by onPause only when the video was playing, and cleared by onResume once it restarts it,
     * so a paused, idle video is not started on resume.
     */
    var shouldResume = false

    companion object {
        fun newInstance(onPlayClicked: (id: Int) -> Unit, onEpisodesClicked: () -> Unit): MonicaToyPlayFragment {
            val frag = MonicaToyPlayFragment()
            frag.onPlayClicked = onPlayClicked
            frag.onEpisodesClicked = onEpisodesClicked
            return frag
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monica_toy_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(R.id.episodesButton).setOnClickListener {
            // On tablets the episode list opens inside MainActivity as a fragment tagged
            // "toylist"; on phones the caller's onEpisodesClicked lambda handles it.
            if (resources.getBoolean(R.bool.is_tablet)) {
                (activity as MainActivity).openFragment(MonicaToyTabletListFragment.newInstance(), "toylist")

            } else {
                onEpisodesClicked()
            }
        }

        // This only hides and never shows the views again; the updateAllLists callback below
        // repeats the same check when the lists refresh.
        if (!ZUProductManager.getInstance().shouldShowPromo()) {
            view.findViewById<ImageButton>(R.id.storeButton).visibility = View.GONE
            view.findViewById<ZUTextView>(R.id.premiumDesc).visibility = View.GONE
        }

        view.findViewById<ImageButton>(R.id.storeButton).setOnClickListener {
            (activity as MainActivity).openShop()
        }

        view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
            (activity as MainActivity).displayOptions()
        }

        view.findViewById<ImageButton>(R.id.playButton).setOnClickListener {
                // Takes the first "monicatoy" collection for the current language; if none exists,
                // the [0] throws.
                val toys = ZUProductManager.getInstance().collectionsWithLanguage(ZUConfigManager.getInstance().currentLanguage, "monicatoy")[0]

                    val playlistItems = ZUProductManager.getInstance().playableProductsWithCollection(toys)
                    // The playlist is stored in the shared ZUPlaylistManager starting at item 0
                    // before VideoActivity is launched.
                    ZUPlaylistManager.getInstance().setItems(playlistItems, 0)
                    startActivity(Intent(context, VideoActivity::class.java))

        }

        (activity as MainActivity).run {
            // Index 3 is assigned rather than appended, so it is not tracked in addedCallbacks and
            // keeps pointing at this fragment's startVideo.
            playBackgroundVideos[3] = {
                startVideo()
            }
            // These callbacks hold on to this fragment until onDestroyView removes them, as they
            // call view!! and activity!!.
            stopBackgroundVideos.add {
                val prefs = activity!!.getSharedPreferences(activity!!.packageName, Context.MODE_PRIVATE)
                val seenTutorial = prefs.getBoolean("${activity!!.packageName}.seenTutorial", false)

                // Before the tutorial is seen, the opaque placeholder stays over a hidden video;
                // afterwards only playback stops.
                if (!seenTutorial) {
                    this@MonicaToyPlayFragment.view!!.findViewById<ImageView>(R.id.videoPlaceHolder).alpha = 1f
                    this@MonicaToyPlayFragment.view!!.findViewById<VideoView>(R.id.sectionVideoView).visibility = View.GONE
                    this@MonicaToyPlayFragment.view!!.findViewById<VideoView>(R.id.sectionVideoView)?.stopPlayback()
                } else {
                    this@MonicaToyPlayFragment.view!!.findViewById<VideoView>(R.id.sectionVideoView)?.stopPlayback()
                }
            }
            // last() is the lambda appended just above; keeping that exact reference lets
            // removeCallbacks find it later.
            addedCallbacks.add(stopBackgroundVideos.last())

            startVideo()

            updateAllLists.add {
                if (!ZUProductManager.getInstance().shouldShowPromo()) {
                    this@MonicaToyPlayFragment.view!!.findViewById<ImageButton>(R.id.storeButton).visibility = View.GONE
                    this@MonicaToyPlayFragment.view!!.findViewById<ZUTextView>(R.id.premiumDesc).visibility = View.GONE
                }
            }
            addedCallbacks.add(updateAllLists.last())
        }
    }

    /**
     * Builds an android.resource URI from the package name and the raw id, which is the tablet or
     * the phone clip. It sets looping on prepare and starts playback only if the tutorial has been
     * seen; otherwise the view is visible but idle.
     */
    private fun startVideo() {
        view!!.findViewById<VideoView>(R.id.sectionVideoView).run {

            val uri = if(resources.getBoolean(R.bool.is_tablet)){
                Uri.parse("android.resource://${context!!.packageName}/raw/${R.raw.afabesalva_tablet}")

            }else{
                Uri.parse("android.resource://${context!!.packageName}/raw/${R.raw.alfabetosalva}")
            }

            setVideoURI(uri)
            view!!.findViewById<VideoView>(R.id.sectionVideoView).visibility = View.VISIBLE
            setOnPreparedListener {
                it.isLooping = true
                // Fade out the placeholder once the first video frame is rendered
                it.setOnInfoListener { mp, what, extra ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // Fades the placeholder out over 500 ms so the first rendered frame shows
                        // through.
                        view!!.findViewById<ImageView>(R.id.videoPlaceHolder).animate().alpha(0f).setDuration(500)
                    }
                    // Returning false reports the info as unhandled.
                    false
                }

            }

            // Same preferences file and key as the stop callback, so both agree on whether the
            // video may play.
            val prefs = activity!!.getSharedPreferences(activity!!.packageName, Context.MODE_PRIVATE)
            val seenTutorial = prefs.getBoolean("${activity!!.packageName}.seenTutorial", false)

            if (seenTutorial) {
                view!!.findViewById<VideoView>(R.id.sectionVideoView).start()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if(view!!.findViewById<VideoView>(R.id.sectionVideoView)?.isPlaying!!){
            shouldResume = true
            // stopPlayback releases the media player, so onResume opens the video again, and the
            // prepared listener from startVideo sets looping once more.
            view!!.findViewById<VideoView>(R.id.sectionVideoView)?.stopPlayback()
        }
        // Covers the video on every pause, playing or not.
        view!!.findViewById<ImageView>(R.id.videoPlaceHolder)?.alpha = 1f
    }

    override fun onResume() {
        super.onResume()
        if(shouldResume){
            shouldResume = false
            // stopPlayback released the player, so resume opens the video again.
            view!!.findViewById<VideoView>(R.id.sectionVideoView)?.resume()
            view!!.findViewById<VideoView>(R.id.sectionVideoView)?.start()
        }
    }

    /**
     * resume() reopens the released video, and start() plays it without checking the seenTutorial
     * flag.
     */
    fun onViewVisible() {
        if (view!!.findViewById<VideoView>(R.id.sectionVideoView) != null) {
            view!!.findViewById<VideoView>(R.id.sectionVideoView).resume()
            view!!.findViewById<VideoView>(R.id.sectionVideoView).start()
        }
    }

    fun onViewHidden() {
        // The placeholder is made visible and opaque before stopPlayback releases the player, so
        // no blank video area shows.
        view!!.findViewById<ImageView>(R.id.videoPlaceHolder).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.videoPlaceHolder).alpha = 1f
        view!!.findViewById<VideoView>(R.id.sectionVideoView).stopPlayback()
    }

    /**
     * Unregisters only the lambdas recorded in addedCallbacks; slot 3 of playBackgroundVideos is
     * left in place.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
    }
}
