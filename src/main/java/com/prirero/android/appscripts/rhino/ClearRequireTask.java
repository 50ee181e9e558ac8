package com.prirero.android.appscripts.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.concurrent.Callable;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

/**
 * Replaces the require of the event loop's scope by one with an empty module cache, so modules are
 * loaded again from the app scripts (changed ones compiled again).
 */
final class ClearRequireTask implements Callable<Void> {

    static final ClearRequireTask INSTANCE = new ClearRequireTask();

    private ClearRequireTask() {
    }

    @Override
    public Void call() {
        final Context context = Context.getCurrentContext();
        if (context == null) {
            return null;
        }
        // the field, not the synchronized getInstance(): re-init holds that lock while it waits for this task
        final ScriptableObject scope = RhinoAsExecutor.instance.getScope();
        final Object require = ScriptableObject.getProperty(scope, "require");
        if (require instanceof PatchedRequire) {
            final PatchedRequire fresh = ((PatchedRequire) require).withEmptyCache(context);
            fresh.setParentScope(scope);
            fresh.setPrototype(scope);
            fresh.install(scope);
        }
        return null;
    }
}
