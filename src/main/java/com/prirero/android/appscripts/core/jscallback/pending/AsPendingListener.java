package com.prirero.android.appscripts.core.jscallback.pending;

/**
 * A registered script listener kept until it is removed by its id.
 */
public interface AsPendingListener extends AsPendingFunction {

    String getId();
}
