package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.utils.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * An opened PDF file. Pages (count and sizes) come from the file itself; annotations live in a
 * JSON side file next to it ("name.pdf.annotations.json"), read when opening and written when
 * saving, so the PDF itself is never rewritten. Page rendering needs the native engine, which
 * this build does not have: pages render as blank paper of the configured colour.
 */
public class DocumentHandle implements PdfDocument {
    static final String ANNOTATIONS_SUFFIX = ".annotations.json";
    private static final int SIDE_FILE_VERSION = 1;

    private final List<DocumentSource> documentSources;
    private final File file;
    private final PdfFileInfo info;
    @Nullable private final ImageDocument imageDocument;
    private final DefaultAnnotationProvider annotationProvider;

    private DocumentHandle(@NonNull List<DocumentSource> sources, @NonNull File file, @NonNull PdfFileInfo info) {
        this.documentSources = Collections.unmodifiableList(new ArrayList<>(sources));
        this.file = file;
        this.info = info;
        this.imageDocument = null;
        this.annotationProvider = new DefaultAnnotationProvider(this);
    }

    /** Opens the first source (a file Uri) and reads back its saved annotations. */
    @NonNull
    public static DocumentHandle open(@NonNull List<DocumentSource> sources) throws IOException {
        if (sources.isEmpty()) throw new IllegalArgumentException("No document source given");
        Uri uri = sources.get(0).getFileUri();
        if (uri.getPath() == null || (uri.getScheme() != null && !"file".equals(uri.getScheme()))) {
            throw new IOException("Only file Uris can be opened: " + uri);
        }
        File file = new File(uri.getPath());
        DocumentHandle handle = new DocumentHandle(sources, file, PdfFileInfo.read(file));
        handle.loadAnnotations();
        return handle;
    }

    @NonNull
    public File getFile() {
        return file;
    }

    @NonNull
    File getAnnotationsFile() {
        return new File(file.getPath() + ANNOTATIONS_SUFFIX);
    }

    private void loadAnnotations() throws IOException {
        File side = getAnnotationsFile();
        if (!side.exists()) return;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(side.toPath()), StandardCharsets.UTF_8));
            JSONArray array = json.getJSONArray("annotations");
            List<Annotation> saved = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                saved.add(Annotation.fromJson(array.getJSONObject(i)));
            }
            annotationProvider.restore(saved);
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Damaged annotation file " + side, e);
        }
    }

    /** The image this document was made from; null for a PDF file. */
    @Nullable
    public ImageDocument getImageDocument() {
        return imageDocument;
    }

    @NonNull
    public List<DocumentSource> getDocumentSources() {
        return documentSources;
    }

    @NonNull
    @Override
    public DocumentSource getDocumentSource() {
        return documentSources.get(0);
    }

    @NonNull
    @Override
    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    @Override
    public int getPageCount() {
        return info.pageSizes.size();
    }

    @NonNull
    @Override
    public Size getPageSize(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex);
        }
        return info.pageSizes.get(pageIndex);
    }

    /** Text extraction needs the native engine: pages have no text here. */
    @NonNull
    @Override
    public String getPageText(int pageIndex) {
        getPageSize(pageIndex);
        return "";
    }

    @Nullable
    @Override
    public String getTitle() {
        return info.title;
    }

    @Override
    public boolean wasModified() {
        return annotationProvider.isModified();
    }

    @NonNull
    public DocumentSaveOptions getDefaultDocumentSaveOptions(boolean applyRedactions) {
        return new DocumentSaveOptions(applyRedactions);
    }

    @Override
    public boolean saveIfModified() throws IOException {
        return saveIfModified(getDefaultDocumentSaveOptions(false));
    }

    /**
     * Writes the annotation side file when something changed and the licence grants annotation
     * editing (else InvalidPSPDFKitLicenseException). Redactions cannot be applied without the
     * native engine, so applyRedactions is refused.
     */
    @Override
    public boolean saveIfModified(@NonNull DocumentSaveOptions options) throws IOException {
        if (options.getApplyRedactions()) {
            throw new IOException("Applying redactions needs the native PDF engine");
        }
        if (!wasModified()) return false;
        if (!FeatureChecker.licensedFeatures().contains(FeatureChecker.ANNOTATION_EDITING)) {
            throw new InvalidPSPDFKitLicenseException("Saving annotations needs a licence with annotation editing");
        }
        JSONArray array = new JSONArray();
        try {
            for (Annotation a : annotationProvider.allAnnotations()) {
                array.put(a.toJson());
            }
            JSONObject json = new JSONObject().put("version", SIDE_FILE_VERSION).put("annotations", array);
            File side = getAnnotationsFile();
            File tmp = new File(side.getPath() + ".tmp");
            Files.write(tmp.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(side)) {
                Files.write(side.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
                tmp.delete();
            }
        } catch (JSONException e) {
            throw new IOException("Could not write annotations", e);
        }
        annotationProvider.clearModified();
        return true;
    }

    /**
     * Writes the PDF to the stream (annotations stay in the side file of this document).
     * Redactions cannot be applied without the native engine, so applyRedactions is refused.
     */
    public void save(@NonNull OutputStream output, @NonNull DocumentSaveOptions options) throws IOException {
        if (options.getApplyRedactions()) {
            throw new IOException("Applying redactions needs the native PDF engine");
        }
        Files.copy(file.toPath(), output);
    }

    @NonNull
    @Override
    public Single<Boolean> saveIfModifiedAsync() {
        return Single.fromCallable(this::saveIfModified).subscribeOn(Schedulers.io());
    }

    @NonNull
    public Single<Boolean> saveAsync(@NonNull DocumentSaveOptions options) {
        return Single.fromCallable(() -> saveIfModified(options)).subscribeOn(Schedulers.io());
    }

    // ---- rendering -------------------------------------------------------------------------------

    @NonNull
    public Scheduler getRenderScheduler(int priority) {
        return Schedulers.computation();
    }

    /** Fills the bitmap with the paper colour (white when none is set). */
    public boolean renderPage(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config, int requestId) {
        getPageSize(pageIndex);
        bitmap.eraseColor(paper(config));
        return true;
    }

    public boolean renderPageWithRenderer(int pageIndex, @NonNull Bitmap bitmap, @NonNull PageBitmapRenderer renderer,
                                          @NonNull NativePageRenderingConfig config, int requestId) {
        return renderer.renderToBitmap(bitmap, this, pageIndex, config);
    }

    /** The region of a page rendered at full size fullWidth x fullHeight: blank paper as well. */
    public boolean renderPageRegion(int pageIndex, @NonNull Bitmap bitmap, int offsetX, int offsetY, int fullWidth, int fullHeight,
                                    @NonNull NativePageRenderingConfig config, int requestId) {
        if (fullWidth <= 0 || fullHeight <= 0) return false;
        return renderPage(pageIndex, bitmap, config, requestId);
    }

    /** Rendering here is immediate, so nothing is ever left to cancel. */
    public boolean cancelRendering(int pageIndex, int requestId) {
        return false;
    }

    private static int paper(NativePageRenderingConfig config) {
        int color = config.paperColor == 0 ? Color.WHITE : config.paperColor;
        if (config.invertColors) {
            color = Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
        }
        if (config.grayscale) {
            int grey = (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
            color = Color.argb(Color.alpha(color), grey, grey, grey);
        }
        return color;
    }
}
