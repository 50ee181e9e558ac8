package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.prirero.android.utils.PrireRoLog;

/**
 * The function of a URI that names no known function: running it only logs the URI.
 */
public class EmptyFunction extends PrireRoFunction {

    public EmptyFunction() {
        super();
    }

    @Override
    public void execute(Fragment fragmentReference) {
        PrireRoLog.w(TAG, "No function to run for " + getUri());
    }
}
