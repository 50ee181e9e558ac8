package com.prirero.android.appscripts.core.jscallback;

/**
 * A script function registered as a listener (addEventListener): it may be called many times.
 */
public interface AsFunctionListener extends AsFunction {
}
