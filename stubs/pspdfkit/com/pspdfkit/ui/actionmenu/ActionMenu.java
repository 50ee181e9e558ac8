// Stand-in for the PDF SDK's ActionMenu: a menu of actions shown over an activity.
package com.pspdfkit.ui.actionmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionMenu {
    @Nullable private FragmentActivity activity;
    @Nullable private AlertDialog dialog;
    @Nullable private String title;

    protected ActionMenu(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    /** The item labels, in order. */
    @NonNull
    protected abstract List<String> getItemLabels();

    protected abstract void onItemClicked(int position);

    public void onAttach(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        dismiss();
        activity = null;
    }

    /** Shows the menu as a list dialog; false when there is no activity or no item. */
    public boolean show() {
        List<String> labels = new ArrayList<>(getItemLabels());
        if (activity == null || labels.isEmpty()) return false;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), (DialogInterface d, int which) -> onItemClicked(which))
                .create();
        dialog.show();
        return true;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Nullable
    protected FragmentActivity getActivity() {
        return activity;
    }
}
