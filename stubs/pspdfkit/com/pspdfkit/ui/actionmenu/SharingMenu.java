// Stand-in for the PDF SDK's SharingMenu: lists the apps that handle the share intents and reports the chosen one.
package com.pspdfkit.ui.actionmenu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.sharing.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class SharingMenu extends ActionMenu {

    public interface SharingMenuListener {
        void performShare(@NonNull ShareTarget shareTarget);
    }

    private final SharingMenuListener listener;
    private final List<ShareTarget> targets = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    @Nullable private String sharedFileName;

    public SharingMenu(@NonNull FragmentActivity activity, @NonNull SharingMenuListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setSharedFileName(@Nullable String sharedFileName) {
        this.sharedFileName = sharedFileName;
    }

    @Nullable
    public String getSharedFileName() {
        return sharedFileName;
    }

    /** Resolves each (non-null) intent to its handling apps; each app is listed once. */
    public void setShareIntents(@NonNull List<Intent> intents) {
        targets.clear();
        labels.clear();
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        PackageManager pm = activity.getPackageManager();
        List<String> seen = new ArrayList<>();
        for (Intent intent : intents) {
            if (intent == null) continue;
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                String pkg = info.activityInfo.packageName;
                if (seen.contains(pkg)) continue;
                seen.add(pkg);
                targets.add(new ShareTarget(pkg, intent));
                labels.add(String.valueOf(info.loadLabel(pm)));
            }
        }
    }

    @NonNull
    public List<ShareTarget> getShareTargets() {
        return new ArrayList<>(targets);
    }

    @NonNull
    @Override
    protected List<String> getItemLabels() {
        return labels;
    }

    @Override
    protected void onItemClicked(int position) {
        listener.performShare(targets.get(position));
    }
}
