// Stand-in for the PDF SDK's PopupToolbarMenuItem: one item of a popup toolbar.
package com.pspdfkit.ui.toolbar.popup;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

public class PopupToolbarMenuItem {
    private final int id;
    private final int title;
    private boolean enabled = true;

    public PopupToolbarMenuItem(@IdRes int id, @StringRes int title) {
        this.id = id;
        this.title = title;
    }

    @IdRes
    public int getId() {
        return id;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
