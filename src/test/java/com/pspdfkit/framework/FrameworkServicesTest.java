/*
 * Drives six framework services from the outside, and each test builds its own objects so nothing
 * carries over from one test to the next. The services are a stamp image put on the system
 * clipboard, download progress pushed through an Rx emitter, the licence dialog, a file-picker
 * fragment with no view, a note's sharing menu, and the encoding chosen when a bitmap goes to the
 * native image factory. Where UI is involved, the tests let Robolectric's main looper or its
 * shadows settle the work before reading dialogs, started activities or fragments.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.framework.jni.NativeImage;
import com.pspdfkit.framework.jni.NativeImageEncoding;
import com.pspdfkit.framework.jni.NativeImageFactory;
import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantDownloadException;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.framework.jni.NativeProgressReporter;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;
import kotlin.Unit;

/** Framework services: stamp clipboard, download progress, licence info, file picker, annotation sharing, native images. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkServicesTest {

    @Test
    public void aStampImageOnTheClipboardPastesAsAStamp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Modules.initialize(context);
        // An 8 by 8 PNG written to the app's cache directory gives the clipboard item a real file
        // URI to point at.
        File file = new File(context.getCacheDir(), "stamp.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same file URI is later compared against the URI stored in the clip.
        StampClipboardItem item = new StampClipboardItem(Uri.fromFile(file));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        assertTrue(item.createAnnotation() instanceof StampAnnotation);
        // Copying reports success and leaves a clip whose first MIME type is expected to be
        // image/jpeg and whose first item carries the file URI.
        assertTrue(item.copyAnnotation(clipboard));
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals("image/jpeg", clip.getDescription().getMimeType(0));
        assertEquals(Uri.fromFile(file), clip.getItemAt(0).getUri());
    }

    @Test
    public void downloadProgressGoesOutUntilTheNativeSideCancels() {
        InstantDownloader downloader = new InstantDownloader();
        NativeProgressReporter reporter = new NativeProgressReporter();
        // Flowable.create runs this body when test() subscribes, on the calling thread, so the
        // subscriber already holds the progress value and the error by the time test() returns.
        TestSubscriber<Object> subscriber = Flowable.create(emitter -> {
            DownloadProgressObserver observer = new DownloadProgressObserver(downloader, emitter);
            // The reporter is set to 40 before the observer reads it, so the first emitted value
            // must report 40.
            reporter.update(40, false);
            observer.onProgress(reporter);
            // A cancellation from the native side must end the stream with a USER_CANCELLED
            // download error and leave the downloader stopped, with getSucceeded giving
            // Boolean.FALSE.
            observer.onCancellation(reporter);
        }, BackpressureStrategy.BUFFER).test();

        assertEquals(40, ((InstantProgress) subscriber.values().get(0)).getCurrentProgress());
        subscriber.assertError(e -> e instanceof InstantDownloadException
                && ((InstantDownloadException) e).getErrorCode() == InstantErrorCode.USER_CANCELLED);
        assertFalse(downloader.isDownloading());
        assertEquals(Boolean.FALSE, downloader.getSucceeded());
    }

    @Test
    public void licenceInfoShowsTheEmptyNativeLicence() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Modules.initialize(activity);

        // The call reports that a dialog is shown, and idling the main looper lets any work it
        // posted run before the latest alert dialog is read.
        assertTrue(LicenseInfoDialog.showLicenseDialog());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PSPDFKit for Android 6.1.1", shadowOf(dialog).getTitle().toString());
        // A message of "{}" is what the empty native licence is expected to render as.
        assertEquals("{}", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theFilePickerIsAttachedOnceAndReportsToTheLatestCallback() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<String> heard = new ArrayList<>();
        FilePickerFragmentProvider provider = new FilePickerFragmentProvider();

        // Both attach calls go to the same fragment manager, and the first callback is never
        // expected to hear anything.
        Fragment first = provider.attachFilePickerFragment(activity.getSupportFragmentManager(), (request, result, data) -> {
            heard.add("first");
            return Unit.INSTANCE;
        });
        Fragment second = provider.attachFilePickerFragment(activity.getSupportFragmentManager(), (request, result, data) -> {
            heard.add("second " + request + " " + result);
            return Unit.INSTANCE;
        });
        // Request code 7 with RESULT_OK (-1) goes straight to the fragment, so the only recorded
        // entry must read "second 7 -1".
        second.onActivityResult(7, Activity.RESULT_OK, new Intent());

        // Attaching again returns the fragment already in place and only swaps its callback, which
        // leaves a single fragment in the manager.
        assertSame(first, second);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(List.of("second 7 " + Activity.RESULT_OK), heard);
    }

    @Test
    public void aNotesTextGoesToTheTargetPickedInItsSharingMenu() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PdfFragment pdfFragment = new PdfFragment();
        // commitNow attaches the PDF fragment synchronously, so a sharing menu can be attached to
        // it at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pdfFragment).commitNow();
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sendsText = new IntentFilter(Intent.ACTION_SEND);
        sendsText.addCategory(Intent.CATEGORY_DEFAULT);
        sendsText.addDataType("text/plain");
        // Registering a fake activity that accepts ACTION_SEND of text/plain in the default
        // category gives the package manager exactly one sharing target to list.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, sendsText);

        // A note with empty contents is expected to show no menu.
        assertFalse(AnnotationSharingMenuFragment.attachTo(pdfFragment, new NoteAnnotation(0, new RectF(0, 0, 32, 32), "", null)).showSharingMenu());
        // With text, the menu appears as an alert dialog, and clicking item 0 picks the only
        // registered target.
        assertTrue(AnnotationSharingMenuFragment.attachTo(pdfFragment, new NoteAnnotation(0, new RectF(0, 0, 32, 32), "Stand 12", null)).showSharingMenu());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The started intent must be aimed at the target's package and carry the note's contents
        // as EXTRA_TEXT.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.mail", sent.getPackage());
        assertEquals("Stand 12", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bitmapsWithAlphaBecomePngAndOpaqueOnesJpeg() throws Exception {
        // A new ARGB_8888 bitmap reports alpha, and setHasAlpha(false) marks the second bitmap
        // opaque; both are 4 by 3, so the alpha flag is the only difference.
        Bitmap translucent = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        Bitmap opaque = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        opaque.setHasAlpha(false);

        // Both bitmaps go through the factory at quality 80, so the PNG or JPEG choice seen below
        // can come only from the alpha flag.
        Pair<NativeImage, Size> png = NativeImageFactory.fromBitmap(translucent, 80);
        Pair<NativeImage, Size> jpeg = NativeImageFactory.fromBitmap(opaque, 80);

        assertEquals(NativeImageEncoding.PNG, png.first.getEncoding());
        assertEquals(NativeImageEncoding.JPEG, jpeg.first.getEncoding());
        // The second half of the pair is the source size, 4 wide by 3 high.
        assertEquals(new Size(4, 3), jpeg.second);
    }
}
