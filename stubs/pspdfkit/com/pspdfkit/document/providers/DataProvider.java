// Stand-in for the PDF SDK's DataProvider (random access to document or image bytes).
package com.pspdfkit.document.providers;

import androidx.annotation.NonNull;

public interface DataProvider {
    long getSize();

    @NonNull
    byte[] read(long size, long offset);
}
