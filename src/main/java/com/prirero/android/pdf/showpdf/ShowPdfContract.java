/*
 * Splits the PDF viewer into a passive view and a presenter. The presenter decides which panels
 * and toolbar actions are shown. The view only switches them and passes listeners and controllers
 * through to the SDK's viewer. ShowPdfFragment implements View and forwards its lifecycle steps,
 * Back and toolbar taps to UserActionsListener.
 */
package com.prirero.android.pdf.showpdf;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/**
 * The PDF viewer screen (View: toolbar, thumbnail bar, grid, search and annotation creation
 * panels over the SDK's viewer) and what it asks of its presenter (UserActionsListener).
 */
public interface ShowPdfContract {

    /**
     * Each panel has a show, a hide and an is-visible method, so the presenter can read the
     * current state before it toggles a panel.
     */
    interface View {
        void addToolbar();

        void removeToolbar();

        void showToolbar();

        void hideToolbar();

        boolean isToolbarVisible();

        void setToolbarTitle(String title);

        void showThumbnailBar();

        void hideThumbnailBar();

        boolean isThumbnailBarVisible();

        void showCreationView();

        void hideCreationView();

        boolean isCreationViewVisible();

        void showGridView();

        void hideGridView();

        boolean isGridViewVisible();

        void showSearchView();

        void hideSearchView();

        boolean isSearchViewVisible();

        /**
         * Enable and disable decide whether a toolbar action is offered. In ShowPdfFragment the
         * choice is stored, so it also applies to actions that addToolbar puts on the toolbar
         * later.
         */
        void enableGrid();

        void disableGrid();

        void enableSearch();

        void disableSearch();

        void enableSharing();

        void disableSharing();

        void enableEdit();

        void disableEdit();

        void enableTextHighlight();

        void disableTextHighlight();

        void disableQnA();

        void disableVoting();

        void lockScreenInPortraitMode();

        void clearScreenOrientationMode();

        void showToastMessage(String message);

        void showShareView(String title);

        /**
         * These hand the opened document to the page bar, the search panel and the page grid,
         * which need its page count or its page text.
         */
        void setThumbnailBarDocument(@NonNull PdfDocument pdfDocument);

        void setModularSearchViewDocument(@NonNull PdfDocument pdfDocument);

        void setThumbnailGridDocument(@NonNull PdfDocument pdfDocument);

        /**
         * Each bind has an unbind that undoes it. While a controller is bound, the view may read
         * its active tool or its selected annotation.
         */
        void bindAnnotationCreationController(@NonNull AnnotationCreationController controller);

        void unbindAnnotationCreationController();

        void bindAnnotationEditingController(@NonNull AnnotationEditingController controller);

        void unbindAnnotationEditingController();

        void bindTextSelectionController(@NonNull TextSelectionController controller);

        void unbindTextSelectionController();

        /** Redraws the annotation after it was added or changed. */
        void notifyAnnotationHasChanged(@NonNull Annotation annotation);

        /**
         * Listeners are registered through the view because only the view holds the SDK's viewer.
         * Each register needs a matching unregister with the same listener object.
         */
        void registerDocumentListener(@NonNull DocumentListener listener);

        void unregisterDocumentListener(@NonNull DocumentListener listener);

        void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

        void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

        void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

        void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

        void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);

        void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);
    }

    /**
     * ShowPdfFragment calls register and then restoreConfiguration in onStart, unregister in
     * onStop, and saveConfiguration when it saves its state. The four click methods come from its
     * toolbar actions.
     */
    interface UserActionsListener {
        /** True when Back closed a panel. */
        boolean backClicked();

        void editClicked();

        void gridClicked();

        void register();

        void restoreConfiguration();

        void saveConfiguration();

        void searchClicked();

        void shareClicked();

        void unregister();
    }
}
