package com.prirero.android.appscripts.core.context;

/**
 * ctx.device: the device the script runs on.
 */
public class AsDevice extends JsAwareObject {
}
