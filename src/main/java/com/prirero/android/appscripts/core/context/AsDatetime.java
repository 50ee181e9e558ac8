package com.prirero.android.appscripts.core.context;

/**
 * ctx.event.datetime: dates and times in the event's terms.
 */
public class AsDatetime extends JsAwareObject {
}
