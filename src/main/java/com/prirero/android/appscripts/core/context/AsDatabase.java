package com.prirero.android.appscripts.core.context;

/**
 * ctx.event.db: the event's database.
 */
public class AsDatabase extends JsAwareObject {
}
