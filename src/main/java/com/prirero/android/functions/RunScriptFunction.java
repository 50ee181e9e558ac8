/*
 * Builds an app script request from the URI parameters and hands it to the shared script executor;
 * the outcome is only logged. The "path" parameter names the script. The "params" map is copied to
 * start the input, then each other top-level parameter is added, replacing a params entry with the
 * same key.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

/**
 * "prirero://runscript?{"path": "<module>/<function>", "params": {...}}": runs that app script of
 * the active event, its params as input record. Other parameters of the action (such as the
 * "_nav_id" a bottom bar item adds) join the input record.
 */
public class RunScriptFunction extends PrireRoFunction {

    public static final String PARAM_PATH = "path";
    public static final String PARAM_PARAMS = "params";

    @Override
    @SuppressWarnings("unchecked")
    public void execute(Fragment fragmentReference) {
        final Map<String, Object> parameters = getParameters();
        final String path = CouchTyper.toString(parameters.get(PARAM_PATH), null);
        // Without a path nothing runs; the URI is logged.
        if (path == null) {
            PrireRoLog.w(TAG, "No script to run for " + getUri());
            return;
        }
        // Copied so the function's parameter map is not changed. For example, {"path": "a/b",
        // "params": {"x": 1}, "_nav_id": "n"} gives the input {"x": 1, "_nav_id": "n"}.
        final Map<String, Object> input = new HashMap<>(CouchTyper.toMap(parameters.get(PARAM_PARAMS)));
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (!PARAM_PATH.equals(parameter.getKey()) && !PARAM_PARAMS.equals(parameter.getKey())) {
                input.put(parameter.getKey(), parameter.getValue());
            }
        }
        final AppScriptInfo scriptInfo = new AppScriptInfo();
        scriptInfo.setJsPath(path);
        scriptInfo.setParams(input);
        // Fire and forget: neither callback reaches the fragment or the user.
        AppScriptExecutor.getInstance().runScript(scriptInfo, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object result) {
                PrireRoLog.d(TAG, "Script of " + getUri() + " done: " + result);
            }

            @Override
            public void onErrorResult(Throwable throwable) {
                PrireRoLog.w(TAG, "Script of " + getUri() + " failed", throwable);
            }
        });
    }
}
