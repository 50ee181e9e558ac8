package com.prirero.android.appscripts.core.context.cache;

import com.prirero.android.appscripts.core.context.JsAwareObject;

/**
 * ctx.event.caches: the event's caches.
 */
public class AsCaches extends JsAwareObject {
}
