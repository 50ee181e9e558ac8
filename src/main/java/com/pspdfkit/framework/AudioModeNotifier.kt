package com.pspdfkit.framework

import com.pspdfkit.ui.audio.AudioModeListeners.AudioPlaybackModeChangeListener
import com.pspdfkit.ui.audio.AudioModeListeners.AudioRecordingModeChangeListener
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController

/**
 * Helper class to handle notifying listeners about changes in the audio playback and recording modes.
 * Listeners are always notified on the main thread.
 */
internal class AudioModeNotifier : AudioModeManager {


    /**
     * Playback and recording listeners are kept apart, so each kind only receives events of its
     * own mode.
     */
    private val playbackListeners: ListenerList<AudioPlaybackModeChangeListener> = ListenerList()
    private val recordingListeners: ListenerList<AudioRecordingModeChangeListener> = ListenerList()

    /**
     * Notifies all audio playback mode listeners about an audio mode exit event.
     */
    fun notifyExitPlaybackMode(controller:AudioPlaybackController) {
        // Listeners are called on the main thread, as for every notification here.
        DimensionUtils.runOnMainThread {
            for (listener in playbackListeners) {
                listener.onExitAudioPlaybackMode(controller)
            }
        }
    }

    /**
     * Notifies all audio playback mode listeners about an audio mode enter event.
     */
    fun notifyEnterPlaybackMode(controller:AudioPlaybackController) {
        DimensionUtils.runOnMainThread {
            for (listener in playbackListeners) {
                listener.onEnterAudioPlaybackMode(controller)
            }
        }
    }

    /**
     * Notifies all playback listeners about a mode change, on the main thread like the enter and
     * exit events.
     */
    fun notifyChangePlaybackMode(controller:AudioPlaybackController) {
        DimensionUtils.runOnMainThread {
            playbackListeners.forEach { it.onChangeAudioPlaybackMode(controller) }
        }
    }

    /**
     * Notifies all audio recording  mode listeners about an audio mode exit event.
     */
    fun notifyExitRecordingMode(controller:AudioRecordingController) {
        DimensionUtils.runOnMainThread {
            for (listener in recordingListeners) {
                listener.onExitAudioRecordingMode(controller)
            }
        }
    }

    /**
     * Notifies all recording listeners about a mode change, on the main thread.
     */
    fun notifyChangeRecordingMode(controller:AudioRecordingController) {
        DimensionUtils.runOnMainThread {
            recordingListeners.forEach { it.onChangeAudioRecordingMode(controller) }
        }
    }

    /**
     * Notifies all recording listeners about an enter event, on the main thread.
     */
    fun notifyEnterRecordingMode(controller:AudioRecordingController) {
        DimensionUtils.runOnMainThread {
            for (listener in recordingListeners) {
                listener.onEnterAudioRecordingMode(controller)
            }
        }
    }

    /**
     * Only playback listeners registered here get the playback notifications above.
     */
    override fun addAudioPlaybackModeChangeListener(listener: AudioPlaybackModeChangeListener) {
        playbackListeners.add(listener)
    }

    override fun removeAudioPlaybackModeChangeListener(listener: AudioPlaybackModeChangeListener) {
        playbackListeners.remove(listener)
    }

    /**
     * Only recording listeners registered here get the recording notifications above.
     */
    override fun addAudioRecordingModeChangeListener(listener: AudioRecordingModeChangeListener) {
        recordingListeners.add(listener)
    }

    override fun removeAudioRecordingModeChangeListener(listener: AudioRecordingModeChangeListener) {
        recordingListeners.remove(listener)
    }

}
