package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.audio.AudioModeListeners.AudioPlaybackModeChangeListener;
import com.pspdfkit.ui.audio.AudioModeListeners.AudioRecordingModeChangeListener;

/**
 * Registration of the listeners told when audio playback or recording mode starts, changes or ends.
 */
public interface AudioModeManager {
    void addAudioPlaybackModeChangeListener(@NonNull AudioPlaybackModeChangeListener listener);

    void removeAudioPlaybackModeChangeListener(@NonNull AudioPlaybackModeChangeListener listener);

    void addAudioRecordingModeChangeListener(@NonNull AudioRecordingModeChangeListener listener);

    void removeAudioRecordingModeChangeListener(@NonNull AudioRecordingModeChangeListener listener);
}
