/*
 * Clipboard entry for a stamp annotation, held either as an annotation or as a content URI of an
 * image. copyAnnotation puts a JPEG ClipData with the URI on the clipboard. When only the
 * annotation exists, it writes the stamp bitmap to a shareable file on a background scheduler,
 * then stores the resulting URI and copies it on the main thread. createAnnotation goes the other
 * way and decodes the URI's image into a new stamp annotation when the parent holds none. release
 * cancels a pending write and deletes the file behind the URI.
 */
package com.pspdfkit.framework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.document.sharing.DocumentSharingProvider;
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

class StampClipboardItem extends ShareableItem {
    /**
     * Either passed in or filled in once the bitmap file has been written; release deletes the
     * file it points to.
     */
    @Nullable private Uri contentUri;
    /**
     * The pending bitmap write, disposed before each new copy so that an earlier write cannot
     * replace the clipboard later.
     */
    @Nullable private Disposable sharingDisposable;

    StampClipboardItem(@NonNull StampAnnotation stampAnnotation) {
        setAnnotation(stampAnnotation);
    }

    StampClipboardItem(@NonNull Uri contentUri) {
        super();
        this.contentUri = contentUri;
    }

    private void disposeSubscription() {
        DisposableUtils.dispose(sharingDisposable);
        sharingDisposable = null;
    }

    @Override
    public boolean copyAnnotation(@NonNull ClipboardManager clipboardManager) {
        // For an item built from a URI, this may decode the image to get the stamp annotation.
        final Annotation annotation = createAnnotation();
        if (annotation instanceof StampAnnotation) {
            if (contentUri != null) {
                disposeSubscription();
                copyToClipboard(clipboardManager, annotation, contentUri);
                return true;
            } else {
                final Context context = Modules.getApplicationContext();
                if (context == null) return false;
                final Bitmap stampAnnotationBitmap = ((StampAnnotation) annotation).getBitmap();
                if (stampAnnotationBitmap == null) return false;

                disposeSubscription();
                // Write the bitmap to a shareable file in the background, then copy its URI.
                sharingDisposable =
                        DocumentSharingProviderProcessor.prepareBitmapForSharing(context, stampAnnotationBitmap)
                                .subscribeOn(Modules.getSchedulerProvider().getBackgroundScheduler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(uri -> setUriAndCopy(clipboardManager, annotation, uri), throwable -> { });
                // True is returned before the file exists; the clipboard is set only when the
                // write succeeds, and a failed write leaves it unchanged.
                return true;
            }
        }
        return false;
    }

    private void setUriAndCopy(ClipboardManager clipboardManager, Annotation annotation, Uri uri) throws Exception {
        contentUri = uri;
        copyToClipboard(clipboardManager, annotation, uri);
    }

    private void copyToClipboard(@NonNull ClipboardManager clipboardManager, @NonNull Annotation annotation, @NonNull Uri uri) {
        // The clip is labelled with the annotation name, declared as image/jpeg, and holds one
        // item with the URI.
        ClipData clipData = new ClipData(annotation.getName(), new String[]{"image/jpeg"}, new ClipData.Item(uri));
        clipboardManager.setPrimaryClip(clipData);
    }

    @Nullable
    @Override
    public Annotation createAnnotation() {
        final Annotation annotation = super.createAnnotation();
        // The parent's annotation takes priority; the URI is decoded only when there is none.
        if (annotation != null) return annotation;

        if (contentUri != null) {
            final Context context = Modules.getApplicationContext();
            if (context == null) return null;
            // try-with-resources closes the stream; an IOException or an undecodable image falls
            // through and returns the null annotation.
            try (InputStream inputStream = context.getContentResolver().openInputStream(contentUri)) {
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    final Annotation stampAnnotation = StampPickerItem.fromBitmap(bitmap).build()
                            .createStampAnnotation(0);
                    // Stored with setAnnotation, the same store the annotation constructor fills.
                    setAnnotation(stampAnnotation);
                    return stampAnnotation;
                }
            } catch (IOException ignored) {
            }
        }
        return annotation;
    }

    @Override
    public boolean hasContent() {
        // A URI counts as content before its image has been decoded.
        return super.hasContent() || contentUri != null;
    }

    @Override
    public void release() {
        super.release();
        disposeSubscription();
        // After the file is deleted and the URI cleared, hasContent depends only on the parent.
        if (contentUri != null) {
            Context context = Modules.getApplicationContext();
            if (context != null) DocumentSharingProvider.deleteFile(context, contentUri);
            this.contentUri = null;
        }
    }

    @Nullable
    public Uri getUri() {
        return contentUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StampClipboardItem)) return false;
        StampClipboardItem that = (StampClipboardItem) o;
        // Only the URI is compared, so two items without a URI are equal whatever annotation they
        // hold.
        return Objects.equals(contentUri, that.contentUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contentUri);
    }
}
