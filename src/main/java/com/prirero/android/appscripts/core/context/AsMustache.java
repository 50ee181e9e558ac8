package com.prirero.android.appscripts.core.context;

/**
 * ctx.event.mustache: rendering of the event's templates.
 */
public class AsMustache extends JsAwareObject {
}
