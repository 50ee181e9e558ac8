package com.prirero.android.appscripts.core.context;

/**
 * ctx.event.lock: the event's lock (a new object on each access).
 */
public class AsLock extends JsAwareObject {
}
