/*
 * Helpers for moving between Rhino and Java: defining script classes without checked exceptions,
 * and deep-converting script values to plain Java lists, maps and strings for app code.
 */
package com.prirero.android.appscripts.rhino.utils;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RhinoJsUtils {

    private RhinoJsUtils() {
    }

    /**
     * ScriptableObject.defineClass with its checked exceptions as RuntimeException.
     */
    public static <T extends Scriptable> void defineClass(Scriptable scope, Class<T> clazz) {
        try {
            ScriptableObject.defineClass(scope, clazz);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            throw new RuntimeException("Unable to define " + clazz.getName() + " for scripts", e);
        }
    }

    /**
     * A script value as plain Java: arrays as lists, objects as maps (recursively), undefined as
     * null, wrapped Java objects unwrapped, script strings as String. Functions stay as they are.
     */
    public static Object toJava(Object value) {
        // Undefined and null both become null, so a missing script property reads as null in Java.
        if (value == null || value instanceof Undefined) {
            return null;
        }
        // ConsString is Rhino's concatenated string; it is flattened here so callers get a String.
        if (value instanceof ConsString) {
            return value.toString();
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        // Elements are converted one by one up to the array length, so ['a', ['b']] becomes a list
        // of 'a' and a nested list of 'b'.
        if (value instanceof NativeArray) {
            final NativeArray array = (NativeArray) value;
            final List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.getLength(); i++) {
                list.add(toJava(array.get(i, array)));
            }
            return list;
        }
        // Only plain objects (class name Object) become maps; functions, dates and other script
        // classes fall through and come back unchanged.
        if (value instanceof ScriptableObject && !(value instanceof org.mozilla.javascript.Function)
                && "Object".equals(((ScriptableObject) value).getClassName())) {
            final ScriptableObject object = (ScriptableObject) value;
            final Map<String, Object> map = new LinkedHashMap<>();
            for (Object id : object.getIds()) {
                final String key = String.valueOf(id);
                // Index-like keys come from getIds as Integers and must be read by index: {0: 'x',
                // a: 'y'} gives the map keys '0' and 'a'.
                final Object property = id instanceof Integer
                        ? ScriptableObject.getProperty(object, ((Integer) id).intValue())
                        : ScriptableObject.getProperty(object, key);
                map.put(key, toJava(property));
            }
            return map;
        }
        return value;
    }
}
