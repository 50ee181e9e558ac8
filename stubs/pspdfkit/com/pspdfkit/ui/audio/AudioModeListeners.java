// Stand-in for the PDF SDK's AudioModeListeners (audio playback/recording mode callbacks).
package com.pspdfkit.ui.audio;

import androidx.annotation.NonNull;

public final class AudioModeListeners {
    private AudioModeListeners() {
    }

    public interface AudioPlaybackModeChangeListener {
        void onEnterAudioPlaybackMode(@NonNull AudioPlaybackController controller);

        void onChangeAudioPlaybackMode(@NonNull AudioPlaybackController controller);

        void onExitAudioPlaybackMode(@NonNull AudioPlaybackController controller);
    }

    public interface AudioRecordingModeChangeListener {
        void onEnterAudioRecordingMode(@NonNull AudioRecordingController controller);

        void onChangeAudioRecordingMode(@NonNull AudioRecordingController controller);

        void onExitAudioRecordingMode(@NonNull AudioRecordingController controller);
    }
}
