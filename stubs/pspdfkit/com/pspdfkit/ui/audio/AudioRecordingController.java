// Stand-in for the PDF SDK's AudioRecordingController (recording into a sound annotation).
package com.pspdfkit.ui.audio;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.SoundAnnotation;

public interface AudioRecordingController {
    @NonNull
    SoundAnnotation getAudioAnnotation();

    boolean isRecording();

    void resume();

    void pause();

    void exitAudioRecordingMode();
}
