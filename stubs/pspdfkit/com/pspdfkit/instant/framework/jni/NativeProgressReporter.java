// Stand-in for the collaboration client's native progress reporter (no native download engine here).
package com.pspdfkit.instant.framework.jni;

public class NativeProgressReporter {
    private long currentProgress;
    private boolean finalState;
    private boolean cancelled;

    public long getCurrentProgress() {
        return currentProgress;
    }

    public boolean isInFinalState() {
        return finalState;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void update(long progress, boolean finalState) {
        this.currentProgress = progress;
        this.finalState = finalState;
    }
}
