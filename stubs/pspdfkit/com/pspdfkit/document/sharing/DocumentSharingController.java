// Stand-in for the PDF SDK's DocumentSharingController: receives the prepared file and shares it.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

public interface DocumentSharingController {
    void onAttach(@NonNull Context context);

    void onDetach();

    void cancelSharing();

    void onSharingPrepared(@NonNull Uri shareUri, @NonNull String mimeType);

    void onSharingError(@NonNull Throwable error);
}
