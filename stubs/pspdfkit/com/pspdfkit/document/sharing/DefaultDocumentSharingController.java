// Stand-in for the PDF SDK's DefaultDocumentSharingController: sends the prepared file to the chosen target app.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class DefaultDocumentSharingController implements DocumentSharingController {
    private final ShareTarget target;
    @Nullable private Context context;
    private boolean cancelled;

    public DefaultDocumentSharingController(@NonNull FragmentActivity activity, @NonNull ShareTarget target) {
        this.context = activity;
        this.target = target;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onDetach() {
        context = null;
    }

    @Override
    public void cancelSharing() {
        cancelled = true;
    }

    @Override
    public void onSharingPrepared(@NonNull Uri shareUri, @NonNull String mimeType) {
        if (cancelled || context == null) return;
        Intent intent = new Intent(target.getShareIntent().getAction());
        intent.setDataAndType(shareUri, mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(target.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void onSharingError(@NonNull Throwable error) {
        Log.w("PSPDFKit.Sharing", "Sharing failed", error);
    }
}
