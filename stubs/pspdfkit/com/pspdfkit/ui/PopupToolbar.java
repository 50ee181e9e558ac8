// Stand-in for the PDF SDK's PopupToolbar: a small menu shown at a point of a page.
package com.pspdfkit.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem;

import java.util.ArrayList;
import java.util.List;

public class PopupToolbar {

    public interface OnPopupToolbarItemClickedListener {
        boolean onItemClicked(@NonNull PopupToolbarMenuItem item);
    }

    @NonNull protected final PdfFragment fragment;
    private List<PopupToolbarMenuItem> menuItems = new ArrayList<>();
    @Nullable private OnPopupToolbarItemClickedListener listener;
    private boolean showing;
    @Nullable private PopupWindow popup;
    private int pageIndex = -1;
    private float x;
    private float y;

    public PopupToolbar(@NonNull PdfFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    public List<PopupToolbarMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(@NonNull List<PopupToolbarMenuItem> menuItems) {
        this.menuItems = new ArrayList<>(menuItems);
    }

    @Nullable
    public OnPopupToolbarItemClickedListener getOnPopupToolbarItemClickedListener() {
        return listener;
    }

    public void setOnPopupToolbarItemClickedListener(@Nullable OnPopupToolbarItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the toolbar at a point (PDF coordinates) of a page: a popup over the viewer with a
     * button per menu item, when the viewer's view is there.
     */
    public void show(int pageIndex, float x, float y) {
        this.pageIndex = pageIndex;
        this.x = x;
        this.y = y;
        showing = !menuItems.isEmpty();
        if (popup != null) popup.dismiss();
        popup = null;
        View anchor = fragment.getView();
        if (!showing || anchor == null || anchor.getWindowToken() == null) return;
        LinearLayout bar = new LinearLayout(anchor.getContext());
        for (PopupToolbarMenuItem item : menuItems) {
            Button button = new Button(anchor.getContext());
            button.setId(item.getId());
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(v -> clickItem(item));
            bar.addView(button);
        }
        popup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    /** Shows the toolbar again where it was last shown. */
    public void showAgain() {
        if (pageIndex >= 0) show(pageIndex, x, y);
    }

    public void dismiss() {
        showing = false;
        if (popup != null) popup.dismiss();
        popup = null;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Reports a click on an item to the listener; true when it handled it. */
    public boolean clickItem(@NonNull PopupToolbarMenuItem item) {
        return listener != null && item.isEnabled() && listener.onItemClicked(item);
    }
}
