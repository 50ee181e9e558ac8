// Stand-in for the PDF SDK's DocumentSharingIntentHelper: builds view/send intents for a file name or a text.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DocumentSharingIntentHelper {
    private DocumentSharingIntentHelper() {
    }

    /** An intent to view or send a file of this name; its MIME type comes from the extension. Null without a known type. */
    @Nullable
    public static Intent getShareIntent(@NonNull Context context, @NonNull ShareAction action, @NonNull String fileName) {
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) return null;
        Intent intent = new Intent(action == ShareAction.VIEW ? Intent.ACTION_VIEW : Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        return intent;
    }

    @NonNull
    public static Intent getShareTextIntent(@NonNull String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
