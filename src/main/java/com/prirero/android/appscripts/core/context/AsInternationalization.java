package com.prirero.android.appscripts.core.context;

/**
 * ctx.event.i18n: the event's translations.
 */
public class AsInternationalization extends JsAwareObject {
}
