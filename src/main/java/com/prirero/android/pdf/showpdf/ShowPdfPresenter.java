/*
 * Presenter for a PDF viewing screen that links the view contract, PSPDFKit document and
 * mode-change callbacks, and two background annotation tasks. register() prepares the tasks and
 * the annotation creator name, subscribes this object as a listener, sets up the toolbar from the
 * DocumentNavDoc flags, and may lock orientation. When PSPDFKit reports the loaded document, the
 * presenter stores it, builds a ShowAnnotationsTask and starts LoadAnnotationDocumentTask. A
 * successful load feeds the stored annotations document into that show task, and each note or
 * highlight it reports is displayed only if that kind is allowed. On save, note and highlight
 * annotations are handed to SaveAnnotationsTask, the PDF is saved, and every save outcome ends in
 * unregister().
 */
package com.prirero.android.pdf.showpdf;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.task.LoadAnnotationDocumentTask;
import com.prirero.android.pdf.task.SaveAnnotationsTask;
import com.prirero.android.pdf.task.ShowAnnotationsTask;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ShareDocumentEvent;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

/**
 * Implements the view's user-action contract and several PSPDFKit listener interfaces, plus the
 * load and show task callbacks, so one instance receives all events for the screen.
 */
public class ShowPdfPresenter implements ShowPdfContract.UserActionsListener, DocumentListener,
                                         AnnotationManager.OnAnnotationCreationModeChangeListener,
                                         AnnotationManager.OnAnnotationEditingModeChangeListener,
                                         TextSelectionManager.OnTextSelectionModeChangeListener,
                                         LoadAnnotationDocumentTask.LoadAnnotationCallback,
                                         ShowAnnotationsTask.ShowAnnotationsCallback {

    /**
     * Page count at which the thumbnail bar is hidden, compared against
     * PdfDocument.getPageCount().
     */
    private static int ONE_PDF_PAGE = 1;

    /**
     * Set by saveConfiguration when the grid was showing; restoreConfiguration reopens the grid
     * and clears the flag.
     */
    private boolean restoreGridView;
    /**
     * Search-view counterpart of restoreGridView, with the same set-then-clear cycle.
     */
    private boolean restoreSearchView;
    private DocumentNavDoc navDocument;
    private AnnotationsDocument annotationsDocument;
    /**
     * Null until onDocumentLoaded or setPdfDocument runs, which is why pageContainsText,
     * shareClicked, unregister and the one-page check test it first.
     */
    private PdfDocument pdfDocument;
    private ShowPdfContract.View showPdfView;
    /**
     * Created by initTasks during register(); loadAnnotations dereferences it, so register() must
     * run before the document finishes loading.
     */
    private LoadAnnotationDocumentTask loadAnnotationDocumentTask;
    /**
     * Created in onDocumentLoaded before annotation loading starts, because the load-success path
     * executes it.
     */
    private ShowAnnotationsTask showAnnotationsTask;
    private TrHelper trHelper;
    private PrireRoApplication prireRoApplication;
    /**
     * Zero-based page index kept current by onPageChanged; pageContainsText reads the text of this
     * page.
     */
    private int currentPagePosition = 0;
    /**
     * Fetched lazily in initAnnotationCreator when no instance was injected through
     * setPspdfKitPreferences.
     */
    private PSPDFKitPreferences pspdfKitPreferences;

    public ShowPdfPresenter(@NonNull ShowPdfContract.View showPdfView, @NonNull DocumentNavDoc navDocument) {
        trHelper = TrHelper.getInstance();
        prireRoApplication = PrireRoApplication.getInstance();

        if (navDocument == null) {
            throw new RuntimeException("NavDocument is NULL!");
        }
        this.showPdfView = showPdfView;
        this.navDocument = navDocument;
    }

    @Override
    public boolean backClicked() {
        if (showPdfView.isCreationViewVisible()) {
            showPdfView.hideCreationView();
            return true;
        } else if (showPdfView.isGridViewVisible()) {
            showPdfView.hideGridView();
            return true;
        } else if (showPdfView.isSearchViewVisible()) {
            showPdfView.hideSearchView();
            return true;
        } else {
            return false;
        }
    }

    @VisibleForTesting
    public void clearScreenOrientation() {
        showPdfView.clearScreenOrientationMode();
    }

    @Override
    public void editClicked() {
        showPdfView.hideSearchView();
        showPdfView.hideGridView();
        showPdfView.hideToolbar();
        showPdfView.showCreationView();

        if (pageContainsText()) {
            showPdfView.enableTextHighlight();
        } else {
            showPdfView.disableTextHighlight();
        }
    }

    @VisibleForTesting
    public void getAllAnnotationsAndStoreThem(PdfDocument pdfDocument) {
        // getAllAnnotationsOfType collects every note and highlight annotation from the document's
        // annotation provider. That list is handed to a new SaveAnnotationsTask, which runs
        // against annotationsDocument; that field stays null unless loading succeeded or the
        // setter was used.
        EnumSet<AnnotationType> annotationTypes = EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT);
        List<Annotation> annotations = pdfDocument.getAnnotationProvider().getAllAnnotationsOfType(annotationTypes);

        new SaveAnnotationsTask(annotations).execute(annotationsDocument);
    }

    @VisibleForTesting
    public LoadAnnotationDocumentTask getLoadAnnotationDocumentTask() {
        return loadAnnotationDocumentTask;
    }

    @VisibleForTesting
    public PdfDocument getPdfDocument() {
        return pdfDocument;
    }

    @VisibleForTesting
    public boolean getRestoreGridView() {
        return restoreGridView;
    }

    @VisibleForTesting
    public boolean getRestoreSearchView() {
        return restoreSearchView;
    }

    @Override
    public void gridClicked() {
        showPdfView.hideSearchView();
        showPdfView.hideCreationView();

        if (showPdfView.isGridViewVisible()) {
            showPdfView.hideGridView();
        } else {
            showPdfView.showGridView();
        }
    }

    @VisibleForTesting
    public void hideThumbnailBarWhenDisabled() {
        // Only the page-bar flag of the navigation document decides this; page count is checked
        // separately.
        if (!navDocument.isPageBarEnabled()) {
            showPdfView.hideThumbnailBar();
        }
    }

    @VisibleForTesting
    public void hideThumbnailBarWhenPdfHasOnePage() {
        // If there is only one page the thumbnail bar is not needed
        if (pdfDocument != null && pdfDocument.getPageCount() == ONE_PDF_PAGE) {
            showPdfView.hideThumbnailBar();
        }
    }

    @VisibleForTesting
    public void initAnnotationCreator() {
        if (pspdfKitPreferences == null) {
            initPsPdfKitPreferences();
        }

        if (!pspdfKitPreferences.isAnnotationCreatorSet()) {
            String firstName = prireRoApplication.getActiveEvent().getActivatedPerson().getFName();
            String lastName = prireRoApplication.getActiveEvent().getActivatedPerson().getLName();
            pspdfKitPreferences.setAnnotationCreator(firstName + " " + lastName);
        }
    }

    @VisibleForTesting
    public ShowAnnotationsTask initAnnotationsTask(PdfDocument pdfDocument) {
        // Passes this presenter as the callback, so loaded annotations come back through
        // onTextAnnotationLoaded and onHighlightAnnotationLoaded.
        return new ShowAnnotationsTask(this, pdfDocument);
    }

    @VisibleForTesting
    public void initPsPdfKitPreferences() {
        pspdfKitPreferences = PSPDFKitPreferences.get(prireRoApplication);
    }

    @VisibleForTesting
    public void initTasks() {
        loadAnnotationDocumentTask = new LoadAnnotationDocumentTask(this);
    }

    @VisibleForTesting
    public void loadAnnotations() {
        // Runs asynchronously with the navigation document as input; the result arrives in
        // onAnnotationLoaderSuccess or onAnnotationLoaderError.
        loadAnnotationDocumentTask.execute(navDocument);
    }

    @VisibleForTesting
    public void loadToolbars() {
        showPdfView.addToolbar();
        showOrHideToolbarGrid();
        showOrHideSearch();
        showOrHideSharing();
        showOrHideEdit();

        hideThumbnailBarWhenDisabled();
        disableQnA();
        disableVoting();
        setToolbarTitle(); // Title should not be missing
    }

    @Override
    public void onAnnotationLoaderError(Throwable throwable) {
        // The toast text is a translation looked up by key, using the document's navigation type
        // string and its i18n data.
        String msg = trHelper.findNative("annotations_loading_error",
                                         navDocument.getNavType().getNavString(),
                                         navDocument.getI18n());
        showPdfView.showToastMessage(msg);
    }

    @Override
    public void onAnnotationLoaderSuccess(AnnotationsDocument annotationsDocument) {
        // The field must be assigned before showAnnotations, which passes this field to the show
        // task.
        this.annotationsDocument = annotationsDocument;

        showAnnotations();
    }

    @Override
    public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        // no-op
    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        // no-op
    }

    @Override
    public boolean onDocumentClick() {
        // do nothing
        return false;
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument pdfDocument) {
        showPdfView.setThumbnailBarDocument(pdfDocument);
        showPdfView.setModularSearchViewDocument(pdfDocument);
        showPdfView.setThumbnailGridDocument(pdfDocument);
        // We store a reference to the PdfDocument to have access to the annotations later and save them.
        this.pdfDocument = pdfDocument;

        showAnnotationsTask = initAnnotationsTask(pdfDocument);

        loadAnnotations();
        // If there is only one page the thumbnail bar is not needed
        hideThumbnailBarWhenPdfHasOnePage();
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable throwable) {
        // no-op
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument pdfDocument, @NonNull DocumentSaveOptions documentSaveOptions) {
        if (!navDocument.isAnyAnnotationsAllowed()) {
            showPdfView.showToastMessage("Cannot save document, annotations are not allowed!");
        } else if (pdfDocument.wasModified()) {
            getAllAnnotationsAndStoreThem(pdfDocument);
            savePdfDocumentAnnotations(pdfDocument);
            return true;
        }
        return false;
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument pdfDocument) {
        unregister();
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument pdfDocument, @NonNull Throwable throwable) {
        // Failures are only logged as a warning; no message reaches the user.
        showWarningLog("onDocumentSaveFailed: " + throwable.getMessage());
        unregister();
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument pdfDocument) {
        unregister();
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument pdfDocument, @IntRange(from = 0L) int i, float v) {
        // no-op
    }

    @Override
    public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        // The controller is bound to the view for the duration of the mode, and the toolbar is
        // hidden to make room.
        showPdfView.bindAnnotationCreationController(annotationCreationController);
        showPdfView.hideToolbar();
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        // Unlike creation mode, editing also brings back the thumbnail bar.
        showPdfView.bindAnnotationEditingController(annotationEditingController);
        showPdfView.hideToolbar();
        showPdfView.showThumbnailBar();
    }

    @Override
    public void onEnterTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        // Same pattern as editing mode: bind controller, hide toolbar, show thumbnail bar.
        showPdfView.bindTextSelectionController(textSelectionController);
        showPdfView.hideToolbar();
        showPdfView.showThumbnailBar();
    }

    @Override
    public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        // Reverses onEnterAnnotationCreationMode by unbinding the controller and showing the
        // toolbar again.
        showPdfView.unbindAnnotationCreationController();
        showPdfView.showToolbar();
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        showPdfView.unbindAnnotationEditingController();
        showPdfView.showToolbar();
    }

    @Override
    public void onExitTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        showPdfView.unbindTextSelectionController();
        showPdfView.showToolbar();
    }

    @Override
    public void onHighlightAnnotationLoaded(@NonNull HighlightAnnotation highlightAnnotation) {
        if (highlightAnnotation == null) {
            throw new RuntimeException("HighlightAnnotation is NULL!");
        }

        if (navDocument.isHighlightAnnotationsAllowed()) {
            // Only show the highlight annotation if highlight annotations are allowed
            showPdfView.notifyAnnotationHasChanged(highlightAnnotation);
        } else {
            showPdfView.showToastMessage("HighlightAnnotations not allowed!");
        }
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument pdfDocument, @IntRange(from = 0L) int pagePosition) {
        currentPagePosition = pagePosition;
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument pdfDocument, int i) {
        // no-op
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0L) int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        // While the creation view is open, the click is consumed by returning true. Otherwise the
        // toolbar and thumbnail bar each toggle, and false is returned.
        if (showPdfView.isCreationViewVisible()) {
            // Consume the click while the creation view is visible
            return true;
        } else {
            // Toggle the visibility of the toolbar and thumbnail bar
            showOrHideToolbar();
            showOrHideThumbnailBar();
            return false;
        }
    }

    @Override
    public void onShowAnnotationsError(String message) {
        // The message comes from ShowAnnotationsTask and is shown unchanged.
        showPdfView.showToastMessage(message);
    }

    @Override
    public void onTextAnnotationLoaded(@NonNull NoteAnnotation noteAnnotation) {
        // Mirrors onHighlightAnnotationLoaded, but gated by the text-annotation permission
        // instead.
        if (noteAnnotation == null) {
            throw new RuntimeException("NoteAnnotation is NULL!");
        }

        if (navDocument.isTextAnnotationsAllowed()) {
            // Only show the note annotation if text annotations are allowed
            showPdfView.notifyAnnotationHasChanged(noteAnnotation);
        } else {
            showPdfView.showToastMessage("TextAnnotations not allowed!");
        }
    }

    @VisibleForTesting
    public boolean pageContainsText() {
        // False when no document is loaded. Otherwise true only if the current page's text is
        // non-empty, so a page with an empty text string counts as textless.
        return pdfDocument != null && pdfDocument.getPageText(currentPagePosition).length() != 0;
    }

    @Override
    public void register() {
        // setup() must come first so that loadAnnotationDocumentTask exists before registered
        // listeners can deliver onDocumentLoaded.
        setup();
        registerListeners();
        loadToolbars();

        setScreenOrientation();
    }

    @VisibleForTesting
    public void registerListeners() {
        // Subscribes to four listener types; unregisterListeners removes exactly the same four.
        showPdfView.registerDocumentListener(this);
        showPdfView.registerAnnotationCreationModeChangeListener(this);
        showPdfView.registerAnnotationEditingModeChangeListener(this);
        showPdfView.registerTextSelectionModeChangeListener(this);
    }

    @Override
    public void restoreConfiguration() {
        // Each flag is cleared as it is used, so a saved overlay is reopened only once per save.
        if (restoreGridView) {
            restoreGridView = false;
            showPdfView.showGridView();
        }

        if (restoreSearchView) {
            restoreSearchView = false;
            showPdfView.showSearchView();
        }
    }

    @Override
    public void saveConfiguration() {
        // Flags are only ever set to true here; restoreConfiguration is what resets them.
        if (showPdfView.isGridViewVisible()) { // if the grid view is showing
            restoreGridView = true;             // return back to this view on configuration change
        }

        if (showPdfView.isSearchViewVisible()) { // if the search view is showing
            restoreSearchView = true;             // return back to this view on configuration change
        }

        // The creation view is closed rather than remembered, so it does not come back after the
        // configuration change.
        if (showPdfView.isCreationViewVisible()) {
            showPdfView.hideCreationView();
        }
    }

    @VisibleForTesting
    public void savePdfDocumentAnnotations(@NonNull PdfDocument pdfDocument) {
        try {
            pdfDocument.saveIfModified();
        } catch (IOException iOException) {
            showErrorLog(iOException.getMessage());
        } catch (InvalidPSPDFKitLicenseException invalidPSPDFKitLicenseException) {
            showErrorLog(invalidPSPDFKitLicenseException.getMessage());
        }
    }

    @Override
    public void searchClicked() {
        showPdfView.hideGridView();
        showPdfView.hideCreationView();

        if (showPdfView.isSearchViewVisible()) {
            showPdfView.hideSearchView();
        } else {
            showPdfView.showSearchView();
        }
    }

    @VisibleForTesting
    public void setAnnotationsDocument(AnnotationsDocument annotationsDocument) {
        this.annotationsDocument = annotationsDocument;
    }

    @VisibleForTesting
    public void setLoadAnnotationDocumentTask(LoadAnnotationDocumentTask loadAnnotationDocumentTask) {
        this.loadAnnotationDocumentTask = loadAnnotationDocumentTask;
    }

    @VisibleForTesting
    public void setPdfDocument(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    @VisibleForTesting
    public void setPspdfKitPreferences(PSPDFKitPreferences pSPDFKitPreferences) {
        this.pspdfKitPreferences = pSPDFKitPreferences;
    }

    @VisibleForTesting
    public void setRestoreGridView(boolean restoreGridView) {
        this.restoreGridView = restoreGridView;
    }

    @VisibleForTesting
    public void setRestoreSearchView(boolean restoreSearchView) {
        this.restoreSearchView = restoreSearchView;
    }

    @VisibleForTesting
    public void setScreenOrientation() {
        // Orientation is locked only for portrait-only documents; clearScreenOrientation in
        // unregister lifts the lock.
        if (navDocument.isPortraitOnly()) {
            showPdfView.lockScreenInPortraitMode();
        }
    }

    @VisibleForTesting
    public void setShowAnnotationsTask(ShowAnnotationsTask showAnnotationsTask) {
        this.showAnnotationsTask = showAnnotationsTask;
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

    @VisibleForTesting
    public void setup() {
        initTasks();
        initAnnotationCreator();
    }

    @Override
    public void shareClicked() {
        // Pending changes are written before sharing when a document is loaded. The share event is
        // then recorded, and the share view opens with the document title.
        if (pdfDocument != null) {
            savePdfDocumentAnnotations(pdfDocument);
        }
        trackShare();

        showPdfView.showShareView(navDocument.getTitle());
    }

    @VisibleForTesting
    public void showAnnotations() {
        // Passes annotationsDocument to the show task when any annotations are allowed; otherwise
        // only a toast appears.
        if (navDocument.isAnyAnnotationsAllowed()) {
            showAnnotationsTask.execute(annotationsDocument);
        } else {
            showPdfView.showToastMessage("Annotations not allowed");
        }
    }

    @VisibleForTesting
    public void showErrorLog(String message) {
        Timber.e(message);
    }

    @VisibleForTesting
    public void showOrHideThumbnailBar() {
        // Toggles only when the page bar is enabled, so a disabled bar hidden by loadToolbars
        // stays hidden on page clicks.
        if (navDocument.isPageBarEnabled()) {
            if (showPdfView.isThumbnailBarVisible()) {
                showPdfView.hideThumbnailBar();
            } else {
                showPdfView.showThumbnailBar();
            }
        }
    }

    @VisibleForTesting
    public void showOrHideToolbar() {
        // Plain toggle based on the view's current toolbar visibility.
        if (showPdfView.isToolbarVisible()) {
            showPdfView.hideToolbar();
        } else {
            showPdfView.showToolbar();
        }
    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        Timber.w(message);
    }

    @VisibleForTesting
    public void trackShare() {
        // The event is queued on the AnalyticManager singleton and carries the navigation
        // document.
        AnalyticManager.getInstance().add(new ShareDocumentEvent(navDocument));
    }

    @VisibleForTesting
    public void unbindControllers() {
        // All three mode controllers are unbound, whichever mode is active.
        showPdfView.unbindAnnotationEditingController();
        showPdfView.unbindAnnotationCreationController();
        showPdfView.unbindTextSelectionController();
    }

    @VisibleForTesting
    public void unloadToolbars() {
        // Counterpart of addToolbar in loadToolbars.
        showPdfView.removeToolbar();
    }

    @Override
    public void unregister() {
        // No need to clear the controllers and toolbars when we are saving changes to the document.
        if (pdfDocument != null && !pdfDocument.wasModified()) {
            // When no document has been loaded yet, nothing is unbound and the listeners stay
            // registered.
            unbindControllers();
            unloadToolbars();

            unregisterListeners();
        }

        // Runs in every case, even when the teardown above is skipped.
        clearScreenOrientation();
    }

    @VisibleForTesting
    public void unregisterListeners() {
        // Must mirror registerListeners so this presenter receives no further callbacks.
        showPdfView.unregisterDocumentListener(this);
        showPdfView.unregisterAnnotationCreationModeChangeListener(this);
        showPdfView.unregisterAnnotationEditingModeChangeListener(this);
        showPdfView.unregisterTextSelectionModeChangeListener(this);
    }

    private void disableQnA() {
        // Q&A is turned off unconditionally when the toolbar is built.
        showPdfView.disableQnA();
    }

    private void disableVoting() {
        showPdfView.disableVoting();
    }

    private void setToolbarTitle() {
        // Uses the same title that shareClicked passes to the share view.
        showPdfView.setToolbarTitle(navDocument.getTitle());
    }

    private void showOrHideEdit() {
        // Edit stays available if any annotation kind is allowed, matching the gate in
        // showAnnotations and onDocumentSave.
        if (navDocument.isAnyAnnotationsAllowed()) {
            showPdfView.enableEdit();
        } else {
            showPdfView.disableEdit();
        }
    }

    private void showOrHideSearch() {
        if (navDocument.isTextSearchEnabled()) {
            showPdfView.enableSearch();
        } else {
            showPdfView.disableSearch();
        }
    }

    private void showOrHideSharing() {
        if (navDocument.isFileSharingEnabled()) {
            showPdfView.enableSharing();
        } else {
            showPdfView.disableSharing();
        }
    }

    private void showOrHideToolbarGrid() {
        // The grid is enabled only when live slides and live voting are both off.
        if (navDocument.isLiveSlidesEnabled() || navDocument.isLiveVotingEnabled()) {
            showPdfView.disableGrid();
        } else {
            showPdfView.enableGrid();
        }
    }
}
