/*
 * Each test builds one framework helper directly and checks it only through its public calls.
 * State that the recent-colour store persists is read back through a second instance, and
 * callbacks posted to the main thread are run by idling Robolectric's main looper. Most tests need
 * only the application context. The action test also opens a one-page PDF from the temporary
 * folder, and the audio test passes reflective proxies that record each callback's name and
 * thread.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.text.InputFilter;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.actions.HideAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.audio.AudioModeListeners.AudioPlaybackModeChangeListener;
import com.pspdfkit.ui.audio.AudioModeListeners.AudioRecordingModeChangeListener;
import com.pspdfkit.ui.audio.AudioPlaybackController;
import com.pspdfkit.ui.audio.AudioRecordingController;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Framework helpers called as the library calls they are: locks, text fitting, styles, colours, audio modes, PDF actions, tool configurations. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkHelpersTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNamedLockIsSharedByNameAndWhileReadKeepsWritersOut() {
        // The store creates a lock on the first getLock for a name and returns that same lock for
        // later calls with the name.
        LockStore store = new LockStore();
        // lockRead returns the lock itself, now holding a read lock.
        NamedReadWriteLock lock = store.getLock("page-1").lockRead();

        assertSame(lock, store.getLock("page-1"));
        // While the read lock is held, tryLock on the write lock returns false at once instead of
        // waiting.
        assertFalse(store.getLock("page-1").writeLock().tryLock());
        lock.unlockRead();
        // After the read is released the write lock is free; it is released again so the lock ends
        // up unheld.
        assertTrue(lock.writeLock().tryLock());
        lock.unlockWrite();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedTextIsCutToWhatFitsTheSingleLineBox() {
        AutoSizeTextView view = new AutoSizeTextView(context);
        view.setMaxLines(1);
        // With minimum and maximum both 40 the text size cannot shrink, so the filter has to cut
        // the text instead.
        view.setTextSizeRange(40f, 40f);
        // Width 200 minus 10 padding on each side leaves 180 pixels for text, the limit checked at
        // the end.
        view.setPadding(10, 0, 10, 0);
        // Laid out by hand because the view is never attached to a window; this gives it a 200 by
        // 60 box.
        view.layout(0, 0, 200, 60);
        view.setFilters(new InputFilter[]{new TextFitInputFilter(view)});
        // 300 W characters, far wider than 180 pixels at size 40.
        String typed = String.join("", Collections.nCopies(300, "W"));

        view.setText(typed);

        String kept = view.getText().toString();
        // Part of the text, but not all of it, must survive.
        assertTrue("kept " + kept.length(), kept.length() > 0 && kept.length() < typed.length());
        // A copy of the view's paint set to the same size 40, so the view's own paint is left
        // untouched.
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(40f);
        Rect bounds = new Rect();
        paint.getTextBounds(kept, 0, kept.length(), bounds);
        // The kept text must fit within the 180-pixel content width.
        assertTrue(bounds.width() < 180);
    }

    @Test
    public void formSelectionColoursComeFromTheFormSelectionStyle() {
        FormSelectionStyle style = new FormSelectionStyle(context);

        assertEquals(0x4D2196F3, style.highlightColor);
        assertEquals(0xFFF44336, style.requiredTextBorderColor);
    }

    @Test
    public void recentColoursAreKeptNewestFirstOnceEachAtMostEighteenWithoutTransparent() {
        RecentColorStore store = new RecentColorStore(context);
        // Twenty distinct reds, rgb(0..19, 0, 0), added oldest first.
        for (int i = 0; i < 20; i++) store.addRecentlyUsedColor(Color.rgb(i, 0, 0));
        // Re-adding red 5 moves it to the front instead of storing it twice.
        store.addRecentlyUsedColor(Color.rgb(5, 0, 0));
        // Transparent is never stored.
        store.addRecentlyUsedColor(Color.TRANSPARENT);

        // A second store over the same context reads back what the first one wrote, so the list is
        // persisted rather than held per instance.
        List<Integer> colors = new RecentColorStore(context).getRecentlyUsedColors();
        // Twenty distinct colours are capped at 18 entries. Red 5, re-added last, comes first, and
        // red 19, the loop's last colour, comes second.
        assertEquals(18, colors.size());
        assertEquals(Color.rgb(5, 0, 0), (int) colors.get(0));
        assertEquals(Color.rgb(19, 0, 0), (int) colors.get(1));
        assertEquals(1, Collections.frequency(colors, Color.rgb(5, 0, 0)));
    }

    @Test
    public void aGreyPaletteStepsOnlyTheLightnessAColouredOneAlsoTheHue() {
        ColorPaletteGenerator generator = new ColorPaletteGenerator();

        // A grey base with two steps yields just black and white, because only lightness is
        // stepped.
        assertEquals(Arrays.asList(Color.BLACK, Color.WHITE), generator.generatePalette(Color.GRAY, 2));
        // A red base with 4 steps yields 8 colours, as hue is stepped as well as lightness.
        assertEquals(8, generator.generatePalette(Color.RED, 4).size());
    }

    @Test
    public void aDashedBorderDashesTheStrokeAndATwoPointLineMovesOnlyItsEnd() {
        // The trailing braces create an anonymous subclass that overrides nothing.
        PresetBorderAppearance appearance = new PresetBorderAppearance(0, Color.BLUE, 2f, 1f, BorderStylePreset.DASHED_3_3) { };
        Paint stroke = new Paint();
        // applyPaint writes the preset's stroke settings into the given paint.
        appearance.applyPaint(stroke, null, new Matrix(), 1f);
        assertTrue(stroke.getPathEffect() instanceof DashPathEffect);
        // The dashed stroke uses butt caps.
        assertEquals(Paint.Cap.BUTT, stroke.getStrokeCap());
        // Switching to SOLID and applying again to the same paint removes the dash effect.
        appearance.applyPreset(BorderStylePreset.SOLID);
        appearance.applyPaint(stroke, null, new Matrix(), 1f);
        assertNull(stroke.getPathEffect());

        TwoPointLineAnnotation line = new TwoPointLineAnnotation();
        line.setPoints(0, 0, 10, 10);
        // Only the end point moves; the start stays at 0,0 while the end goes from 10,10 to 30,40.
        line.setEndPoint(new PointF(30, 40), new Matrix(), 5f);
        assertEquals(Arrays.asList(new PointF(0, 0), new PointF(30, 40)), line.getPoints());
    }

    @Test
    public void audioModeListenersHearOnlyTheirModeOnTheMainThread() throws Exception {
        AudioModeNotifier notifier = new AudioModeNotifier();
        List<String> heard = new ArrayList<>();
        AudioPlaybackModeChangeListener playback = proxy(AudioPlaybackModeChangeListener.class, heard);
        notifier.addAudioPlaybackModeChangeListener(playback);
        notifier.addAudioRecordingModeChangeListener(proxy(AudioRecordingModeChangeListener.class, heard));

        // Notifications come from a background thread with no looper; the notifier posts the
        // callbacks to the main looper instead of calling them on that thread.
        Thread player = new Thread(() -> {
            notifier.notifyEnterPlaybackMode(proxy(AudioPlaybackController.class, null));
            notifier.notifyExitRecordingMode(proxy(AudioRecordingController.class, null));
        });
        player.start();
        player.join();
        // Nothing has run yet, because the posted callbacks are still waiting on the main looper.
        assertTrue(heard.isEmpty());
        // Idling runs both posted callbacks on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        notifier.removeAudioPlaybackModeChangeListener(playback);
        notifier.notifyChangePlaybackMode(proxy(AudioPlaybackController.class, null));

        // Each entry is the method name followed by its thread, and both callbacks ran on the main
        // thread.
        assertEquals(Arrays.asList("onEnterAudioPlaybackMode on main", "onExitAudioRecordingMode on main"), heard);
    }

    @Test
    public void aHideActionHidesTheNamedAnnotationAndRichMediaGoesToThePagePlayer() throws Exception {
        File file = folder.newFile("actions.pdf");
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        PdfDocument document = PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        NoteAnnotation note = new NoteAnnotation(0, new RectF(10, 40, 40, 10), "Answers", null);
        // Named so that the hide action, which lists annotations by name, can find it.
        note.setName("answers");
        RichMediaAnnotation video = new RichMediaAnnotation(0, new RectF(100, 300, 300, 100));
        video.setName("video");
        document.getAnnotationProvider().addAnnotationToPage(note);
        document.getAnnotationProvider().addAnnotationToPage(video);
        DocumentView documentView = new DocumentView(context);
        // Before a document is set, the executor cannot find the annotation and returns false.
        assertFalse(new HideActionExecutor(documentView).executeAction(new HideAction(Collections.singletonList("answers"), true), null));
        documentView.setDocument(document);
        // Targets the annotation named video on page 0.
        RichMediaExecuteAction play = new RichMediaExecuteAction(0, "video");

        // With the document set, the named note is found and the action is handled.
        assertTrue(new HideActionExecutor(documentView).executeAction(new HideAction(Collections.singletonList("answers"), true), null));
        assertTrue(new DocumentViewActionHandler(documentView).executeAction(play, null));
        // Idled so that any work the actions posted to the main looper runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(note.hasFlag(AnnotationFlags.HIDDEN));
        // The page's media player must have received this very action object.
        assertSame(play, documentView.getPageLayout(0).getMediaPlayer().getLastAction());
    }

    @Test
    public void aLineToolTakesThePickerColoursAndStampsTheDefaultStampsUnlessOthersAreSet() {
        LineAnnotationBuilder line = new LineAnnotationBuilder(context, AnnotationTool.LINE);
        // invoke copies the picker's default colour list into the builder.
        new AnnotationPickerColorsProvider(line).invoke();
        AnnotationConfigurationBase lineConfiguration = (AnnotationConfigurationBase) line.build();
        assertEquals(PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS, lineConfiguration.getProperties().get(PropertyKey.colorList));
        // The line tool's configuration must also support line ends.
        assertTrue(lineConfiguration.getSupportedProperties().contains(AnnotationProperty.LINE_ENDS));

        StampAnnotationConfigurationBuilder stamps = new StampAnnotationConfigurationBuilder(context);
        // With no items set, the stamp picker offers every default stamp item.
        assertEquals(StampPickerItem.getDefaultStampPickerItems(context).size(),
                ((AnnotationConfigurationBase) stamps.build()).getProperties().get(PropertyKey.stampPickerItems).size());
        // An explicitly empty list is kept empty rather than being replaced by the defaults.
        stamps.setAvailableStampPickerItems(Collections.emptyList());
        assertTrue(((AnnotationConfigurationBase) stamps.build()).getProperties().get(PropertyKey.stampPickerItems).isEmpty());
    }

    /** A listener or controller that only notes which callback ran and on which thread. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, List<String> heard) {
        // The handler records every call except equals and hashCode, provided heard is non-null,
        // and returns false for boolean methods and null for everything else.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            // Identity equality lets the notifier find and remove this very proxy.
            if (method.getName().equals("equals")) return self == args[0];
            // Identity hash code, consistent with the identity equals above.
            if (method.getName().equals("hashCode")) return System.identityHashCode(self);
            if (heard != null) {
                // Looper.myLooper() is null on a plain thread, so calls made there are recorded as
                // off main.
                heard.add(method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
            }
            // A null return from a method declared to return a primitive boolean would fail on
            // unboxing, so boolean methods get false.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }
}
