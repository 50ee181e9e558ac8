// Stands in for the app's patched copy of Rhino's CommonJS Require (org.mozilla.javascript.commonjs.module.Require).
package patched.org.mozilla.javascript.commonjs.module;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.Require;

/**
 * Rhino's Require, keeping what it was built with so that a require with an empty module cache can
 * replace it in the same scope (Require's own cache of exported modules can't be cleared).
 */
public class PatchedRequire extends Require {

    private static final long serialVersionUID = 1L;

    private final Scriptable nativeScope;
    private final ModuleScriptProvider moduleScriptProvider;
    private final Script preExec;
    private final Script postExec;
    private final boolean sandboxed;

    public PatchedRequire(Context cx, Scriptable nativeScope, ModuleScriptProvider moduleScriptProvider,
                          Script preExec, Script postExec, boolean sandboxed) {
        super(cx, nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
        this.nativeScope = nativeScope;
        this.moduleScriptProvider = moduleScriptProvider;
        this.preExec = preExec;
        this.postExec = postExec;
        this.sandboxed = sandboxed;
    }

    /**
     * A require over the same scope and module provider whose cache of loaded modules is empty.
     */
    public PatchedRequire withEmptyCache(Context cx) {
        return new PatchedRequire(cx, nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
    }
}
