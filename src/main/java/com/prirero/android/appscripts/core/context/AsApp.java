package com.prirero.android.appscripts.core.context;

import com.prirero.android.activation.EventActivator;

/**
 * ctx.asApp: the app around the scripts.
 */
public class AsApp extends JsAwareObject {

    /**
     * Activates the event of the activation code (an installed one again, else through the
     * directory service); it becomes the active event. Blocking: call it on a worker.
     */
    public static void activate(String actcode) throws Exception {
        new EventActivator().activate(actcode);
    }
}
