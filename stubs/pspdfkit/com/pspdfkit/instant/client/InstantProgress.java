// Stand-in for the collaboration client's InstantProgress: download progress in percent and whether it is final.
package com.pspdfkit.instant.client;

public class InstantProgress {
    private final int currentProgress;
    private final boolean inFinalState;

    public InstantProgress(int currentProgress, boolean inFinalState) {
        this.currentProgress = currentProgress;
        this.inFinalState = inFinalState;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public boolean isInFinalState() {
        return inFinalState;
    }
}
