package com.evvivo.common.compatibility;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * default ApiCompat implementation
 */
public class ApiCompat {

    /**
     * return table which contains all the features which are being tracked to api level and checked if they are available
     */
    private static Map<String, Integer> createApiLevelTable() {
        Map<String, Integer> currentApiLevelTable = new HashMap<>();

        // Keys take the form simple class name, "::", method name, as built by buildMethodKeys.
        // The value is the lowest SDK_INT at which the call is allowed.
        currentApiLevelTable.put("WebSettings::setMediaPlaybackRequiresUserGesture", 17);

        return currentApiLevelTable;
    }

    private static final Map<String, Integer> apiLevels;

    static {
        apiLevels = createApiLevelTable();
    }

    public static boolean isGlassAvailable() {
        try {
            // Only whether this class can be loaded is tested. No instance is created.
            Class.forName("com.google.android.glass.app.Card");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * aligns the camera preview with the current display rotation
     */
    public static void setCameraDisplayOrientation(final Activity activity, final int cameraId, final Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // An unknown rotation is logged and handled as 0 degrees.
            default:
                Log.w("Architect", "Don't know how to handle orientation " + rotation);
                break;
        }
        int result;
        // Adding 360 keeps the dividend non-negative, so the result is always 0..359. For example,
        // sensor 90 and display 270 give (90 - 270 + 360) % 360 = 180.
        result = (info.orientation - degrees + 360) % 360;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera preview is mirrored, so its rotation is taken the other way round.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }


    /**
     * Invokes the method if the API level table allows it; boxed argument types are looked up as primitives.
     */
    public static void invokeMethodIfAvailable(final Object someObject, final String methodName, final Object... args) {
        String[] methodKeys = buildMethodKeys(someObject, methodName);

        //check this specific API level
        if (isApiAvailable(methodKeys)) {
            final List<Class<?>> typeArgsList = new ArrayList<>();
            for (Object argument : args) {
                // Wrappers become primitives, so a parameter declared as boolean matches a Boolean
                // argument, but a parameter declared as Boolean then does not. A null argument
                // throws here, outside the try.
                typeArgsList.add(toPrimitiveClass(argument.getClass()));
            }
            try {
                // getMethod finds only public methods with exactly these parameter types, so a
                // subclass argument does not match a supertype parameter. Any failure, including
                // an exception thrown by the method itself, is only logged.
                final Method method = someObject.getClass().getMethod(methodName, typeArgsList.toArray(new Class[typeArgsList.size()]));
                method.invoke(someObject, args);
            } catch (final Exception e) {
                Log.w("CapsuleAPI", "could not invoke method " + methodName + " of class " + someObject.getClass().getCanonicalName());
            }
        } else {
            Log.i("CapsuleAPI", "Method " + methodKeys[0] + " not available in this android version");
        }
    }

    /**
     * Set auto focus mode.
     * Prefers camera parameter 'FOCUS_MODE_CONTINUOUS_VIDEO', falls back to 'FOCUS_MODE_AUTO'
     *
     * @param cameraParams The Parameters of the camera.
     */
    public static void setAutoFocusMode(final Camera.Parameters cameraParams) {
        final List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
        // If neither mode is supported, the focus mode is left unchanged.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    /**
     * checks the first key found in the api level table; unknown keys count as available
     */
    private static boolean isApiAvailable(final String... methodKeys) {
        // Keys are checked in order, so an entry for the concrete class wins over entries for its
        // interfaces and superclasses.
        for (final String methodKey : methodKeys) {
            if (apiLevels.containsKey(methodKey)) {
                return Build.VERSION.SDK_INT >= apiLevels.get(methodKey);
            }
        }

        Log.w("CapsuleAPI", "Method " + methodKeys + " not found, return TRUE, please check the API level table.");
        return true;
    }

    /**
     * Invokes the method if available and returns its result, or null.
     */
    public static <T> T invokeMethod(final Object someObject, final String methodName, final Object... args) {
        String[] methodKeys = buildMethodKeys(someObject, methodName);

        //check this specific API level
        if (isApiAvailable(methodKeys)) {
            final List<Class<?>> typeArgsList = new ArrayList<>();
            for (Object argument : args) {
                // Argument classes are used as they are here, so a method with primitive
                // parameters is not found for boxed arguments.
                typeArgsList.add(argument.getClass());
            }
            try {
                final Method method = someObject.getClass().getMethod(methodName, typeArgsList.toArray(new Class[typeArgsList.size()]));
                @SuppressWarnings("unchecked")
                T result = (T) method.invoke(someObject, args);
                return result;
            } catch (final Exception e) {
                Log.w("CapsuleAPI", "could not invoke method " + methodName + " of class " + someObject.getClass().getCanonicalName());
            }
        } else {
            Log.i("CapsuleAPI", "Method " + methodKeys[0] + " not available in this android version");
        }
        // Null is returned for an unavailable API, for a failed call, and for a method that
        // returns null or void.
        return null;
    }

    /**
     * build the keys to check via the api level table
     */
    private static String[] buildMethodKeys(final Object someObject, final String methodName) {
        final List<String> methodKeys = new ArrayList<>();
        //class without package name first
        methodKeys.add(someObject.getClass().getSimpleName() + "::" + methodName);
        //construct interface methods
        for (Class<?> interfaceClazz : someObject.getClass().getInterfaces()) {
            // Only interfaces declared directly on the class are included, not those of its
            // superclasses.
            methodKeys.add(interfaceClazz.getSimpleName() + "::" + methodName);
        }
        //construct superclass methods
        Class<?> superClass = someObject.getClass().getSuperclass();
        // The walk stops before Object, so no "Object::" key is ever built.
        while (superClass != null && !superClass.equals(Object.class)) {
            methodKeys.add(superClass.getSimpleName() + "::" + methodName);
            superClass = superClass.getSuperclass();
        }
        return methodKeys.toArray(new String[methodKeys.size()]);
    }




    /**
     * The eight wrapper types map to their primitives. Any other class is returned unchanged.
     */
    private static Class<?> toPrimitiveClass(final Class<? extends Object> clazz) {
        if (clazz==Boolean.class) { return boolean.class; }
        if (clazz==Byte.class) { return byte.class; }
        if (clazz==Character.class) { return char.class; }
        if (clazz==Double.class) { return double.class; }
        if (clazz==Float.class) { return float.class; }
        if (clazz==Integer.class) { return int.class; }
        if (clazz==Long.class) { return long.class; }
        if (clazz==Short.class) { return short.class; }
        return clazz;
    }
}
