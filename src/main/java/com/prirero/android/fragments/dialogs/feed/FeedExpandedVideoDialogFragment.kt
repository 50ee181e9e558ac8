/*
 * Shows a full-screen dialog that plays one video URL on a loop, starting muted, with buttons to
 * toggle sound. The URL arrives through the argument bundle built by newInstance and is read in
 * onCreateView along with the views. onStart then plays on the controller and attaches it to the
 * player view, and onStop detaches and releases it. A controller listener hides the progress bar
 * once the first frame renders.
 */
package com.prirero.android.fragments.dialogs.feed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

import com.prirero.android.R
import com.prirero.player.controller.PrireRoPlayerController
import com.prirero.player.controller.PrireRoPlayerControllerListener
import com.prirero.player.controller.findMainController
import com.prirero.player.view.PrireRoPlayerView

import kotlin.jvm.JvmStatic

class FeedExpandedVideoDialogFragment : DialogFragment() {

    private lateinit var progressBar: ProgressBar
    private lateinit var videoUrl: String

    private lateinit var playerView: PrireRoPlayerView
    private lateinit var volumeOn: ImageView
    private lateinit var volumeOff: ImageView
    /**
     * Obtained once at construction, so every start plays on this same instance, which
     * releaseVideoPlayer releases on each stop.
     */
    private val controller: PrireRoPlayerController = findMainController()

    private fun initListeners() {
        // The visible icon shows the current state: tapping volume-on mutes, tapping volume-off
        // unmutes.
        volumeOn.setOnClickListener { mute() }
        volumeOff.setOnClickListener { unMute() }
    }

    private fun initVideoPlayer() {
        controller.play(videoUrl, null)
        // Muting right after play sets volume 0 and shows the volume-off icon, so each start
        // begins silent.
        mute()
        controller.setRepeatMode(true)
        controller.addListener(videoListener)
        playerView.controller = controller
    }

    private val videoListener = object : PrireRoPlayerControllerListener {
        override fun onRenderedFirstFrame() {
            progressBar.visibility = View.GONE
        }
    }

    private fun mute() {
        controller.setVolume(0f)
        volumeOn.visibility = View.GONE
        volumeOff.visibility = View.VISIBLE
    }

    private fun releaseVideoPlayer() {
        // Undoes initVideoPlayer's listener and view attachment before the controller itself is
        // released.
        controller.removeListener(videoListener)
        playerView.controller = null
        controller.release()
    }

    private fun unMute() {
        controller.setVolume(1f)
        volumeOn.visibility = View.VISIBLE
        volumeOff.visibility = View.GONE
    }

    companion object {

        @JvmStatic
        fun newInstance(videoUrl: String) = FeedExpandedVideoDialogFragment().apply {
            arguments = Bundle().apply { putString(ARGS_VIDEO_URL, videoUrl) }
        }

        const val ARGS_VIDEO_URL = "videoUrl"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frameless style with the fullscreen theme, together with the match-parent window
        // layout set in onCreateDialog, makes the dialog fill the screen.
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_feed_video_fullscreen, container, true) as ViewGroup
        progressBar = view.findViewById(R.id.progressBar)

        videoUrl = arguments?.getString(ARGS_VIDEO_URL) ?: ""
        playerView = view.findViewById(R.id.pvFullScreen)
        volumeOn = view.findViewById(R.id.volumeOn)
        volumeOff = view.findViewById(R.id.volumeOff)

        initListeners()

        return view
    }

    override fun onStart() {
        super.onStart()
        // Playback is tied to onStart and onStop, so it restarts muted from the beginning each
        // time the dialog returns to the foreground.
        initVideoPlayer()
    }

    override fun onStop() {
        super.onStop()
        releaseVideoPlayer()
    }
}
