/*
 * Wraps one ExoPlayer, picks a DASH, HLS or progressive source from the URI, and forwards
 * first-frame and loading events to registered listeners. play() prepares a new source only when
 * the URI differs from the current one; otherwise it only seeks and resumes. release() frees the
 * player and clears the URI, and the next play() builds a fresh player. The listener list, volume
 * and repeat settings are exposed as simple boolean and float accessors over the current player.
 */
package com.prirero.player.controller

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.TextView

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.DebugTextViewHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener

class PrireRoPlayerController(
    private val context: Context
) {

    // region Constructor

    private var uri: String? = null
    /**
     * Replaced with a new instance after release, so callers should not cache the reference across
     * a release/play cycle.
     */
    internal var exoPlayer: SimpleExoPlayer = buildSimpleExoPlayer(context)
        private set
    private var debugTextViewHelper: DebugTextViewHelper? = null
    /**
     * Shared by every media source factory in createMediaSource; the user agent is built from the
     * "PrireRo" tag.
     */
    private var dataSourceFactory: DataSource.Factory =
        DefaultDataSourceFactory(context, Util.getUserAgent(context, "PrireRo"))
    /**
     * Callbacks read this list only when they fire, so it being initialized after exoPlayer is
     * fine; it survives release and keeps serving the rebuilt player. Adding the same listener
     * twice means it is called twice, and removeListener removes one occurrence.
     */
    private val listeners: MutableList<PrireRoPlayerControllerListener> = mutableListOf()

    /**
     * Each new player gets its own pair of callbacks; only first frame and loading changes reach
     * listeners, while errors and discontinuities are only logged.
     */
    private fun buildSimpleExoPlayer(context: Context): SimpleExoPlayer {
        val player = SimpleExoPlayer.Builder(context).build()
        player.addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {

            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {

            }

            override fun onRenderedFirstFrame() {
                listeners.forEach { it.onRenderedFirstFrame() }
            }
        })
        player.addListener(object : Player.EventListener {
            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {

            }

            override fun onLoadingChanged(isLoading: Boolean) {
                listeners.forEach { it.onLoadingChanged(isLoading) }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                Log.e("PrireRoCtrl_log_error", error.toString(), error)
            }

            override fun onPositionDiscontinuity(@Player.DiscontinuityReason reason: Int) {
                Log.e("PrireRoCtrl_log_pos_dis", "Discontinuity: $reason")
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onSeekProcessed() {

            }

            override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {

            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            }

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }
        })
        return player
    }

    private fun createMediaSource(uri: Uri): MediaSource {
        // The type is inferred from the URI path: for example "live.m3u8" gives TYPE_HLS, "x.mpd"
        // gives TYPE_DASH, and "clip.mp4" gives TYPE_OTHER.
        return when (val type = Util.inferContentType(uri, null)) {
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            else -> {
                // Reached for types such as SmoothStreaming (".ism"), which has no branch here.
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    // endregion

    // region Actions

    private var released = false

    /**
     * Stops the debug helper, which reads from this player, and drops it before the player itself
     * is released.
     */
    private fun releaseInternal() {
        released = true
        debugTextViewHelper?.stop()
        debugTextViewHelper = null
        exoPlayer.release()
    }

    // endregion

    // region PlayerOptions

    fun play(uri: String, position: Long? = null) {
        // Example: calling play("a.m3u8") twice prepares only once; the second call just applies
        // the seek and resumes.
        if (this.uri != uri) {
            if (released) {
                // The rebuilt player gets fresh callbacks but no debug helper, so
                // setDebugViewHelper must be called again if it is wanted.
                exoPlayer = buildSimpleExoPlayer(context)
                released = false
            }
            this.uri = uri
            val mediaSource = createMediaSource(Uri.parse(uri))
            // Seeks within the default window before prepare, so playback of the new source starts
            // at that position in milliseconds.
            position?.let { exoPlayer.seekTo(it) }
            exoPlayer.playWhenReady = true
            exoPlayer.prepare(mediaSource)
        } else {
            position?.let { exoPlayer.seekTo(it) }
            exoPlayer.playWhenReady = true
        }
    }

    fun resume() {
        exoPlayer.playWhenReady = true
    }

    fun pause() {
        exoPlayer.playWhenReady = false
    }

    fun release() {
        // Clearing the URI makes the next play() take the rebuild path even for the same URI.
        uri = null
        releaseInternal()
    }

    // endregion

    // region Controller Properties
    fun getUri(): String? = uri

    fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    fun isLive(): Boolean {
        // Also true before any source is prepared, because an empty timeline reports TIME_UNSET as
        // duration.
        return exoPlayer.isCurrentWindowDynamic || exoPlayer.duration == C.TIME_UNSET
    }

    fun isLoading(): Boolean {
        return exoPlayer.isLoading
    }

    fun getMuted(): Boolean {
        // Counts as muted only when the volume is exactly 0.
        return exoPlayer.volume == 0F
    }

    fun setMuted(value: Boolean) {
        // Unmuting sets the volume to 1 rather than the previous level: setVolume(0.4),
        // setMuted(true), then setMuted(false) leaves it at 1.0.
        exoPlayer.volume = if (value) {
            0F
        } else {
            1F
        }
    }

    fun getVolume(): Float {
        return exoPlayer.volume
    }

    fun setVolume(value: Float) {
        exoPlayer.volume = value
    }

    fun getRepeatMode(): Boolean {
        // REPEAT_MODE_ALL also reads as on, even though the setter only ever uses REPEAT_MODE_ONE.
        return exoPlayer.repeatMode == Player.REPEAT_MODE_ALL ||
                exoPlayer.repeatMode == Player.REPEAT_MODE_ONE
    }

    fun setRepeatMode(value: Boolean) {
        exoPlayer.repeatMode = if (value) {
            Player.REPEAT_MODE_ONE
        } else {
            Player.REPEAT_MODE_OFF
        }
    }

    fun getReleased() = released

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    fun getPipMode() = pipMode
    fun setPipMode(value: Boolean) {
        pipMode = value
    }

    // endregion

    // region Controller Debug
    fun setDebugViewHelper(textView: TextView) {
        // Attached to the player current at call time; it is not carried over when play() rebuilds
        // the player.
        debugTextViewHelper = DebugTextViewHelper(exoPlayer, textView).also {
            it.start()
        }
    }

    fun addListener(listener: PrireRoPlayerControllerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PrireRoPlayerControllerListener) {
        listeners.remove(listener)
    }
    // endregion

    private var pipMode: Boolean = false

    companion object {
        const val EXT_TYPE_DASH = ".mpd"
        const val EXT_TYPE_HLS = ".m3u8"
    }
}
