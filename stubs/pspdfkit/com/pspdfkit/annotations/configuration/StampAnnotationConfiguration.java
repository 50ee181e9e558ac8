// Stand-in for the PDF SDK's StampAnnotationConfiguration.
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

public interface StampAnnotationConfiguration {
    interface Builder {
        @NonNull
        Builder setAvailableStampPickerItems(@NonNull List<StampPickerItem> items);

        @NonNull
        StampAnnotationConfiguration build();
    }
}
