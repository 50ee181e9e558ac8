// Stand-in for the PDF SDK's AudioPlaybackController (playback of a sound annotation).
package com.pspdfkit.ui.audio;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.SoundAnnotation;

public interface AudioPlaybackController {
    @NonNull
    SoundAnnotation getAudioAnnotation();

    boolean isReady();

    void resume();

    void pause();

    void exitAudioPlaybackMode();
}
