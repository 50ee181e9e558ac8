/*
 * Runs one app script by building a small JavaScript caller that requires the module and calls
 * either the module itself or its named export with ctx, input and done. The run is labelled
 * scriptName, or scriptName/command, e.g. weather/refresh.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One script run on an event loop: the function the module exports (or its command) is called as
 * function(ctx, input, done).
 */
class RunScriptTask implements Callable<Void> {

    private final RhinoAsExecutor executor;
    private final Map<String, Object> input;
    private final JsDoneToJavaCallBack callback;
    private final String scriptName;
    private final String command;

    RunScriptTask(RhinoAsExecutor executor, Map<String, Object> input, JsDoneToJavaCallBack callback,
                  String scriptName, String command) {
        this.executor = executor;
        this.input = input;
        this.callback = callback;
        this.scriptName = scriptName;
        this.command = command;
    }

    @Override
    public Void call() throws Exception {
        executor.executeScript(input, callback, caller(), command == null ? scriptName : scriptName + "/" + command);
        return null;
    }

    private String caller() throws Exception {
        // Names are written as JSON strings, so quotes and backslashes in them stay inside valid
        // JavaScript string literals.
        final String name = ObjectMapperFactory.getObjectMapper().writeValueAsString(scriptName);
        // With command refresh the target is module["refresh"]; without a command, the module's
        // export must itself be the function.
        final String target = command == null
                ? "module"
                : "module[" + ObjectMapperFactory.getObjectMapper().writeValueAsString(command) + "]";
        return "function (ctx, input, done) {\n"
                + "  var module = require(" + name + ");\n"
                + "  var target = " + target + ";\n"
                + "  if (typeof target !== 'function') {\n"
                + "    throw new Error('App script ' + " + name + " + ' has no function " + (command == null ? "" : command) + "');\n"
                + "  }\n"
                + "  return target(ctx, input, done);\n"
                + "}";
    }
}
