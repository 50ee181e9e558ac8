package com.prirero.android.appreload.receivers.delayed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A delayed reload receiver for which each batch of broadcasts means one reload. */
public abstract class SimpleDelayedAppReloadReceiver extends DelayedAppReloadReceiver {

    public abstract void onReloadTriggered();

    /** One reload per batch, whatever it holds. */
    @Override
    protected void onBatch(List<HashMap<String, Object>> docs, Map<String, ArrayList<HashMap<String, Object>>> data,
                           boolean notify) {
        onReloadTriggered();
    }

    @Override
    protected void onNotify() {
        onReloadTriggered();
    }
}
