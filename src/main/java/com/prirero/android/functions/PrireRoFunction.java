package com.prirero.android.functions;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A command of a prirero:// URI ("prirero://method?{json params}"), run for the fragment that
 * triggered it (a toolbar button, a row tap, a bottom bar item).
 */
public abstract class PrireRoFunction {

    protected static final String TAG = "PrireRoFunction";
    public static final String PARAMS_KEY = "params";

    /**
     * The URI methods with a function class. Classes are named, not referenced, so a function whose
     * class is not in the build gives the EmptyFunction.
     */
    public enum PrireRoFunctionType {
        OpenNav("opennav", "com.prirero.android.functions.OpenNavFunction"),
        Logout("logout", "com.prirero.android.functions.LogoutFunction"),
        PictureInPicture("pip", "com.prirero.android.functions.PictureInPictureFunction"),
        RunScript("runscript", "com.prirero.android.functions.RunScriptFunction");

        private final String stringValue;
        private final String className;

        PrireRoFunctionType(String stringValue, String className) {
            this.stringValue = stringValue;
            this.className = className;
        }

        public String getStringValue() {
            return stringValue;
        }

        /** The type of a URI method, ignoring case; null for other methods. */
        public static PrireRoFunctionType fromStringValue(String method) {
            if (method == null) {
                return null;
            }
            final String lower = method.toLowerCase(Locale.US);
            for (PrireRoFunctionType type : values()) {
                if (type.stringValue.equals(lower)) {
                    return type;
                }
            }
            return null;
        }

        PrireRoFunction newFunction() {
            try {
                final Class<?> cls = Class.forName(className);
                if (PrireRoFunction.class.isAssignableFrom(cls)) {
                    return (PrireRoFunction) cls.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                PrireRoLog.w(TAG, "No function for " + stringValue, e);
            }
            return null;
        }
    }

    private PrireRoUri uri;
    private Map<String, Object> parameters;

    public PrireRoFunction() {
        super();
    }

    /**
     * The function of the URI's method, holding the URI; an EmptyFunction for a null URI, an
     * unknown method or a function class that is not in the build.
     */
    public static PrireRoFunction create(PrireRoUri uri) {
        final PrireRoFunctionType type = uri == null ? null : PrireRoFunctionType.fromStringValue(uri.getAuthority());
        PrireRoFunction function = type == null ? null : type.newFunction();
        if (function == null) {
            function = new EmptyFunction();
        }
        function.setUri(uri);
        return function;
    }

    /**
     * Puts one parameter into an action map ({"method": ..., "params": {...}}), creating or copying
     * its "params" map so the action's own map is never shared.
     */
    @SuppressWarnings("unchecked")
    public static void addParam(Map<String, Object> action, Pair<String, String> param) {
        final Object current = action.get(PARAMS_KEY);
        final Map<String, Object> params = current instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) current) : new LinkedHashMap<>();
        params.put(param.first, param.second);
        action.put(PARAMS_KEY, params);
    }

    public abstract void execute(Fragment fragmentReference);

    public PrireRoUri getUri() {
        return uri;
    }

    public void setUri(PrireRoUri uri) {
        this.uri = uri;
        this.parameters = null;
    }

    /**
     * The URI's parameters: its parameter map, or else the JSON object after its "?". Never null;
     * unreadable JSON gives no parameters. The map is kept, so callers may add to it.
     */
    public Map<String, Object> getParameters() {
        if (parameters == null) {
            parameters = readParameters();
        }
        return parameters;
    }

    private Map<String, Object> readParameters() {
        if (uri == null) {
            return new HashMap<>();
        }
        if (uri.getParams() != null) {
            return new HashMap<>(uri.getParams());
        }
        final String query = uri.getQueryParams();
        if (query == null || query.isEmpty()) {
            return new HashMap<>();
        }
        try {
            final Map<String, Object> read = ObjectMapperFactory.getObjectMapper()
                    .readValue(query, new TypeReference<Map<String, Object>>() {
                    });
            return read == null ? new HashMap<>() : read;
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unreadable parameters: " + query, e);
            return new HashMap<>(Collections.<String, Object>emptyMap());
        }
    }
}
