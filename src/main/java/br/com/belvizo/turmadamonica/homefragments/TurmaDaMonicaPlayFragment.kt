/*
 * Runs a section's landing page with a looping background video and episodes, store, settings and
 * play buttons. On view creation it puts a starter into MainActivity.playBackgroundVideos slot 2
 * that loads the tablet or phone raw clip. It also adds a stop callback and a promo-refresh
 * callback, keeping both instances in addedCallbacks so onDestroyView can remove them. A
 * placeholder covers the video until its first frame renders and is restored whenever playback
 * stops. onPause stops a playing video and flags shouldResume so onResume reopens it once.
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
import kotlinx.android.synthetic.main.fragment_turma_da_monica_play.view.*

class TurmaDaMonicaPlayFragment : Fragment() {
    // What this view registered with the activity, dropped again with the view.
    private val addedCallbacks = mutableListOf<() -> Unit>()

    private lateinit var onPlayClicked: ((Int) -> Unit)
    private lateinit var onEpisodesClicked: (() -> Unit)
    // Set by onPause only when the video was playing; onResume clears it after restarting.
    var shouldResume: Boolean = false

    companion object {
        fun newInstance(onPlayClicked: ((Int) -> Unit), onEpisodesClicked: () -> Unit) : TurmaDaMonicaPlayFragment{
            val fragment = TurmaDaMonicaPlayFragment()
            fragment.onPlayClicked = onPlayClicked
            fragment.onEpisodesClicked = onEpisodesClicked
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_turma_da_monica_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).playBackgroundVideos[2] = {
            requireView().sectionVideoView.setVideoURI(if (resources.getBoolean(R.bool.is_tablet)) Uri.parse("android.resource://" + requireContext().packageName + "/raw/" + R.raw.turma_da_monica_tablet) else Uri.parse("android.resource://" + requireContext().packageName + "/raw/" + R.raw.turma_da_monica_efeitos))
            requireView().sectionVideoView.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.isLooping = true
                // Only the rendering-start event fades the placeholder out, and returning false
                // leaves the info event unhandled.
                mediaPlayer.setOnInfoListener { _: MediaPlayer, i: Int, i1: Int ->

                    if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // 500 ms fade to fully transparent; onPause and onViewHidden put alpha
                        // back to 1.
                        requireView().videoPlaceHolder.animate().alpha(0f).duration = 500
                    }

                    return@setOnInfoListener false
                }
            }

            if (requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE).getBoolean("${requireActivity().packageName}.seenTutorial", false)) {
                // Autoplay waits until "<package>.seenTutorial" in the package-named preferences
                // file is true; it defaults to false.
                requireView().sectionVideoView.start()
            }
        }

        (activity as MainActivity).stopBackgroundVideos.add {
            // Registered with the activity until this view is gone, as requireView would then
            // throw.
            requireView().sectionVideoView?.stopPlayback()
        }
        // last() is the lambda just added, so the same instance is kept for removeCallbacks.
        addedCallbacks.add((activity as MainActivity).stopBackgroundVideos.last())

        requireView().episodesButton.setOnClickListener {
            // Tablets open TurmaDaMonicaTabletListFragment through the activity with tag
            // "toylist"; phones call onEpisodesClicked, which TurmaDaMonicaFragment uses to scroll
            // to its list page.
            if (resources.getBoolean(R.bool.is_tablet)) {
                (activity as MainActivity).openFragment(TurmaDaMonicaTabletListFragment.newInstance(), "toylist")
            } else {
                onEpisodesClicked.invoke()
            }
        }

        // Promo UI is only hidden here and in the updateAllLists callback, never made visible
        // again.
        if (!ZUProductManager.getInstance().shouldShowPromo()) {
            requireView().storeButton.visibility = View.GONE
            requireView().premiumDesc.visibility = View.GONE
        }

        requireView().storeButton.setOnClickListener {
            (activity as MainActivity).openShop()
        }

        requireView().settingsButton.setOnClickListener {
            (activity as MainActivity).displayOptions()
        }

        requireView().playButton.setOnClickListener {
            // Queues the playable products of the first "turmadamonica" collection for the current
            // language, starting at index 0, then opens VideoActivity to play them.
            val collections = ZUProductManager.getInstance().collectionsWithLanguage(ZUConfigManager.getInstance().currentLanguage, "turmadamonica")
            val playables = ZUProductManager.getInstance().playableProductsWithCollection(collections[0])
            ZUPlaylistManager.getInstance().setItems(playables, 0)
            startActivity(Intent(context, VideoActivity::class.java))
        }

        (activity as MainActivity).updateAllLists.add {
            if (!ZUProductManager.getInstance().shouldShowPromo()) {
                requireView().storeButton.visibility = View.GONE
                requireView().premiumDesc.visibility = View.GONE
            }
        }
        // Same last() capture as the stop callback, so this listener goes away with the view.
        addedCallbacks.add((activity as MainActivity).updateAllLists.last())
    }

    override fun onPause() {
        super.onPause()
        if (requireView().sectionVideoView?.isPlaying!!) {
            shouldResume = true
            requireView().sectionVideoView?.stopPlayback()
        }

        // Restored even when nothing was playing, so the next rendering start fades it out again.
        requireView().videoPlaceHolder?.alpha = 1f
    }

    override fun onResume() {
        super.onResume()
        if (shouldResume) {
            shouldResume = false
            // stopPlayback released the player, so resume opens the video again.
            requireView().sectionVideoView?.resume()
            requireView().sectionVideoView?.start()
        }
    }

    // Unlike onResume, restarts regardless of shouldResume; resume reopens the video after an
    // earlier stopPlayback.
    fun onViewVisible() {
        requireView().sectionVideoView?.resume()
        requireView().sectionVideoView?.start()
    }

    fun onViewHidden() {
        requireView().videoPlaceHolder.visibility = View.VISIBLE
        requireView().videoPlaceHolder.alpha = 1f
        // stopPlayback releases the player, so onViewVisible must call resume before start.
        requireView().sectionVideoView.stopPlayback()
    }

    // Removes only the stop and list-update callbacks; the playBackgroundVideos slot 2 entry stays
    // until the next onViewCreated replaces it.
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).removeCallbacks(addedCallbacks)
    }
}
