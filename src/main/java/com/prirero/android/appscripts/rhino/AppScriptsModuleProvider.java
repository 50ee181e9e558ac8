package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.AppScripts;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;

import java.io.StringReader;
import java.net.URI;

/**
 * Gives require the modules of the event's app scripts: module "a/b" is the script "a/b" of the
 * app-scripts document, under the URI appscripts:/a/b (so "./c" inside it is "a/c"). The source is
 * its own validator: an unchanged script is not compiled again.
 */
public class AppScriptsModuleProvider implements ModuleSourceProvider {

    static final URI BASE = URI.create("appscripts:/");

    private final AppScripts appScripts;

    public AppScriptsModuleProvider(AppScripts appScripts) {
        this.appScripts = appScripts;
    }

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) {
        return load(moduleId, validator);
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) {
        final String path = uri.getPath();
        return path == null ? null : load(path.startsWith("/") ? path.substring(1) : path, validator);
    }

    private ModuleSource load(String moduleId, Object validator) {
        final String source = appScripts.getSource(moduleId);
        if (source == null) {
            return null;
        }
        if (source.equals(validator)) {
            return NOT_MODIFIED;
        }
        return new ModuleSource(new StringReader(source), null, BASE.resolve(moduleId), BASE, source);
    }
}
