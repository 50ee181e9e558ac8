package com.prirero.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.showpdf.ShowPdfContract;
import com.prirero.android.pdf.showpdf.ShowPdfPresenter;
import com.prirero.android.utils.ObjectMapperFactory;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

/** A note made in the viewer is stored with the app when the document saves, and shown again in a fresh copy of the PDF. */
@RunWith(RobolectricTestRunner.class)
public class ShowPdfAnnotationsTest {

    @Test
    public void savedNoteIsShownAgainWhenTheDocumentLoadsNextTime() throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId("E-notes");
        info.setPersonId("P-notes");
        PrireRoEvent event = new PrireRoEvent("CODE-NOTES", "https://node.example", info);
        MeDoc.getMeDocSync().addEvent(event);
        ((PrireRoApplication) RuntimeEnvironment.getApplication()).setActiveEvent(event);
        DocumentNavDoc navDoc = ObjectMapperFactory.getObjectMapper().readValue(
                "{\"_id\":\"nav_programme\",\"type\":\"document_nav\",\"text_annotations\":true}", DocumentNavDoc.class);

        List<Annotation> shown = new ArrayList<>();
        PdfDocument first = openCopy("first.pdf");
        ShowPdfPresenter presenter = new ShowPdfPresenter(view(shown), navDoc);
        presenter.initTasks();
        presenter.onDocumentLoaded(first);
        waitFor(() -> false, 1000);
        first.getAnnotationProvider().addAnnotationToPage(new NoteAnnotation(0, new RectF(10, 20, 30, 0), "Ask about the keynote", null));
        assertTrue(presenter.onDocumentSave(first, new DocumentSaveOptions(false)));
        waitFor(() -> stored(event), 5000);

        PdfDocument second = openCopy("second.pdf");
        ShowPdfPresenter next = new ShowPdfPresenter(view(shown), navDoc);
        next.initTasks();
        next.onDocumentLoaded(second);
        waitFor(() -> !shown.isEmpty(), 5000);

        List<Annotation> notes = second.getAnnotationProvider().getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE));
        assertEquals(1, notes.size());
        assertEquals("Ask about the keynote", notes.get(0).getContents());
        assertEquals(notes, shown);
    }

    /** The viewer: records the annotations it is told to show, answers false to every question. */
    private static ShowPdfContract.View view(List<Annotation> shown) {
        return (ShowPdfContract.View) Proxy.newProxyInstance(ShowPdfContract.View.class.getClassLoader(),
                new Class<?>[]{ShowPdfContract.View.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyAnnotationHasChanged")) {
                        shown.add((Annotation) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    private static PdfDocument openCopy(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = localserver.LocalServer.class.getResourceAsStream("sample.pdf")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
    }

    private static boolean stored(PrireRoEvent event) {
        try {
            return event.getDeviceDatabase().get(AnnotationsDocument.class, AnnotationsDocument.idFor("nav_programme")).getAnnotations().size() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
