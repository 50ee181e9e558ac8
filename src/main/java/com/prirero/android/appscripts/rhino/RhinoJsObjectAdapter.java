/*
 * Wraps an app object as a Rhino Java object. On lookup, its Java method members are swapped for
 * functions that turn any script function argument into a RhinoAsFunction for the executor of the
 * moment, then call the real Java method. Each wrapper is made once per member name and reused, so
 * repeated lookups of the same method give the same function.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.JsObjectAdapter;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaMethod;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

import java.util.HashMap;
import java.util.Map;

/**
 * An app object handed to scripts as it is: its getters read as properties (ctx.env is getEnv()),
 * its methods are callable, and script functions passed to them arrive as AsFunctions.
 */
public class RhinoJsObjectAdapter<T> extends NativeJavaObject implements JsObjectAdapter<T> {

    private static final long serialVersionUID = 5092843012348977362L;
    /**
     * One wrapper per method name, filled lazily by get.
     */
    private final transient Map<String, Function> methods = new HashMap<>();

    public RhinoJsObjectAdapter(Scriptable scope, T adaptee) {
        super(scope, adaptee, adaptee.getClass());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getAdaptee() {
        return (T) javaObject;
    }

    @Override
    public Object get(String name, Scriptable start) {
        final Object member = super.get(name, start);
        // Anything but a Java method, such as a field or getter value or a missing member, passes
        // through unchanged.
        if (!(member instanceof NativeJavaMethod)) {
            return member;
        }
        Function method = methods.get(name);
        if (method == null) {
            method = new FunctionsConvertingMethod((NativeJavaMethod) member);
            methods.put(name, method);
        }
        return method;
    }

    private final class FunctionsConvertingMethod extends BaseFunction {
        private static final long serialVersionUID = 1L;
        private final NativeJavaMethod method;

        FunctionsConvertingMethod(NativeJavaMethod method) {
            this.method = method;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            final Object[] converted = new Object[args.length];
            // Only Function arguments are converted; strings, numbers and objects reach the Java
            // method exactly as Rhino passed them.
            for (int i = 0; i < args.length; i++) {
                final Object arg = args[i];
                converted[i] = arg instanceof Function
                        ? new RhinoAsFunction((Function) arg, RhinoAsExecutor.getInstance())
                        : arg;
            }
            // The adapter, not the caller's thisObj, is passed as this, so NativeJavaMethod finds
            // the wrapped Java object to invoke on.
            return method.call(cx, scope, RhinoJsObjectAdapter.this, converted);
        }
    }
}
