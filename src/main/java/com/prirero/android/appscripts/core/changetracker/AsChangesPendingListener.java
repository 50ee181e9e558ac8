package com.prirero.android.appscripts.core.changetracker;

import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener;

/**
 * A script listener of the changes of one document; triggered with the changed document.
 */
public interface AsChangesPendingListener extends AsPendingListener {

    String getDocId();
}
