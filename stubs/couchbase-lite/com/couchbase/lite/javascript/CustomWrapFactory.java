// Stands in for Couchbase Lite (fork) com.couchbase.lite.javascript.CustomWrapFactory, the Rhino wrap factory of its JS engine.
package com.couchbase.lite.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

import java.util.List;
import java.util.Map;

/**
 * Hands Java maps and lists to scripts as plain JS objects and arrays (copied, recursively) and
 * strings, numbers and booleans as JS primitives; other Java objects are wrapped as usual.
 */
public class CustomWrapFactory extends WrapFactory {

    private final Scriptable scope;

    public CustomWrapFactory(Scriptable scope) {
        this.scope = scope;
        setJavaPrimitiveWrap(false);
    }

    @Override
    public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
        if (obj instanceof Map && !(obj instanceof Scriptable)) {
            return toJsObject(cx, (Map<?, ?>) obj);
        }
        if (obj instanceof List && !(obj instanceof Scriptable)) {
            return toJsArray(cx, (List<?>) obj);
        }
        return super.wrap(cx, scope, obj, staticType);
    }

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
        if (javaObject instanceof Map) {
            return toJsObject(cx, (Map<?, ?>) javaObject);
        }
        if (javaObject instanceof List) {
            return toJsArray(cx, (List<?>) javaObject);
        }
        return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
    }

    private Scriptable toJsObject(Context cx, Map<?, ?> map) {
        NativeObject object = (NativeObject) cx.newObject(scope);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            ScriptableObject.putProperty(object, String.valueOf(entry.getKey()), toJs(cx, entry.getValue()));
        }
        return object;
    }

    private Scriptable toJsArray(Context cx, List<?> list) {
        Object[] elements = new Object[list.size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = toJs(cx, list.get(i));
        }
        NativeArray array = (NativeArray) cx.newArray(scope, elements);
        return array;
    }

    private Object toJs(Context cx, Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Scriptable) {
            return value;
        }
        return wrap(cx, scope, value, null);
    }
}
