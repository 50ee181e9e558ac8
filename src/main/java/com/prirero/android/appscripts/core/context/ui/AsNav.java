package com.prirero.android.appscripts.core.context.ui;

import com.prirero.android.appscripts.core.context.JsAwareObject;

/**
 * ctx.event.ui.getNav(id): one screen (nav doc) of the event.
 */
public class AsNav extends JsAwareObject {

    private String navId;

    public String getId() {
        return navId;
    }

    public void setId(String navId) {
        this.navId = navId;
    }
}
