/*
 * Fans out annotation events to registered UI listeners, with one list per event kind. Callers
 * push mode, selection and deselection notifications through the notify and prepare methods, which
 * check for the UI thread first. Document changes arrive because the dispatcher registers itself
 * on the current document's annotation provider, but only while the updated-listener list is
 * non-empty. setDocument reruns this check, and so does the callback given to that list. Provider
 * callbacks from other threads are reposted to the main looper, so updated listeners run on the
 * main thread in every case.
 */
package com.pspdfkit.framework.views.document;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationListenerRegistry;
import com.pspdfkit.framework.FeatureFlags;
import com.pspdfkit.framework.ListenerList;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.List;

/**
 * Helper class to dispatch annotation events from the document to UI listeners.
 */
public class AnnotationListenerDispatcher
        implements AnnotationListenerRegistry, AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * The callback given here reruns updateDocumentListener, which adds or removes this dispatcher
     * on the provider depending on whether the list is empty.
     */
    @NonNull private final ListenerList<AnnotationProvider.OnAnnotationUpdatedListener> updatedListeners = new ListenerList<>(
            listeners -> updateDocumentListener());
    @NonNull private final ListenerList<AnnotationManager.OnAnnotationCreationModeChangeListener> creationModeListeners = new ListenerList<>();
    @NonNull private final ListenerList<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener> creationSettingsListeners = new ListenerList<>();
    @NonNull private final ListenerList<AnnotationManager.OnAnnotationEditingModeChangeListener> editingModeListeners = new ListenerList<>();
    @NonNull private final ListenerList<AnnotationManager.OnAnnotationSelectedListener> selectedListeners = new ListenerList<>();
    @NonNull private final ListenerList<AnnotationManager.OnAnnotationDeselectedListener> deselectedListeners = new ListenerList<>();
    /**
     * Bound to the main looper, so provider events posted from other threads are delivered on the
     * main thread; clearAllListeners drops any still queued.
     */
    @NonNull private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Current document we are listening to. */
    @Nullable private PdfDocument document;

    /**
     * Each add and remove method only forwards to its list; only the updated-listener list carries
     * a side effect, through the callback above.
     */
    @Override
    public void addOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.add(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        creationSettingsListeners.add(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(
            @NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        deselectedListeners.add(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.add(listener);
    }

    @Override
    public void addOnAnnotationSelectedListener(
            @NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        selectedListeners.add(listener);
    }

    @Override
    public void addOnAnnotationUpdatedListener(
            @NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        updatedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        creationSettingsListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(
            @NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        deselectedListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(
            @NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(
            @NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        updatedListeners.remove(listener);
    }

    /**
     * Like every notify method, this first checks for the UI thread through
     * FeatureFlags.ensureUiThread; what happens off that thread is decided there.
     */
    public void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean deleting) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationDeselectedListener listener : deselectedListeners) {
            listener.onAnnotationDeselected(annotation, deleting);
        }
    }

    public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUser) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : selectedListeners) {
            listener.onAnnotationSelected(annotation, fromUser);
        }
    }

    /**
     * Asks the selected listeners in turn whether the selection may proceed. The first false ends
     * the loop, so later listeners are not asked, and the method returns false. With no listeners,
     * or all returning true, the result is true. For example, with three listeners where the
     * second returns false, the third is never called.
     */
    public boolean prepareAnnotationSelection(@NonNull AnnotationSelectionController controller,
            @NonNull Annotation annotation, boolean exitCurrentModeOnDeselection) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationSelectedListener listener : selectedListeners) {
            boolean result = listener.onPrepareAnnotationSelection(controller, annotation,
                    exitCurrentModeOnDeselection);
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Enter, change and exit all go to the same creation-mode list; only the callback method
     * differs.
     */
    public void notifyEnterCreationMode(@NonNull AnnotationCreationController controller) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onEnterAnnotationCreationMode(controller);
        }
    }

    /**
     * Settings changes use a separate list from mode changes, so a listener must be registered
     * there to receive them.
     */
    public void notifyCreationSettingsChanged(@NonNull AnnotationCreationController controller) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener : creationSettingsListeners) {
            listener.onAnnotationCreationModeSettingsChange(controller);
        }
    }

    public void notifyChangeCreationMode(@NonNull AnnotationCreationController controller) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onChangeAnnotationCreationMode(controller);
        }
    }

    public void notifyExitCreationMode(@NonNull AnnotationCreationController controller) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onExitAnnotationCreationMode(controller);
        }
    }

    /**
     * Editing-mode events mirror the creation-mode ones but use their own list.
     */
    public void notifyEnterEditingMode(@NonNull AnnotationEditingController controller) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onEnterAnnotationEditingMode(controller);
        }
    }

    public void notifyChangeEditingMode(@NonNull AnnotationEditingController controller) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onChangeAnnotationEditingMode(controller);
        }
    }

    public void notifyExitEditingMode(@NonNull AnnotationEditingController controller) {
        assertUiThread();
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onExitAnnotationEditingMode(controller);
        }
    }

    /**
     * Shared guard for the notify and prepare methods; the provider callbacks don't call it
     * because they switch to the main thread themselves.
     */
    private void assertUiThread() {
        FeatureFlags.ensureUiThread("Annotation listeners touched on non ui thread.");
    }

    /**
     * Called by the document's annotation provider. Off the main thread, the event is posted to
     * the main handler; on the main thread, listeners are called synchronously. Either way,
     * listeners run on the main thread.
     */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        if (!FeatureFlags.isMainThread()) {
            // The loop inside dispatchAnnotationCreated reads the list when the post runs, so
            // listeners added or removed before then decide who receives the event.
            mainHandler.post(() -> {
                dispatchAnnotationCreated(annotation);
            });
        } else {
            // Already on the main thread, dispatch immediately.
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
                listener.onAnnotationCreated(annotation);
            }
        }
    }

    private void dispatchAnnotationCreated(@NonNull Annotation annotation) {
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
            listener.onAnnotationCreated(annotation);
        }
    }

    /**
     * Same main-thread hand-off as onAnnotationCreated, for removals.
     */
    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        if (!FeatureFlags.isMainThread()) {
            mainHandler.post(() -> {
                dispatchAnnotationRemoved(annotation);
            });
        } else {
            // Already on the main thread, dispatch immediately.
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
                listener.onAnnotationRemoved(annotation);
            }
        }
    }

    private void dispatchAnnotationRemoved(@NonNull Annotation annotation) {
        // Send events to all listeners.
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
            listener.onAnnotationRemoved(annotation);
        }
    }

    /**
     * Same main-thread hand-off as the other provider callbacks, for updates.
     */
    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        if (!FeatureFlags.isMainThread()) {
            mainHandler.post(() -> {
                dispatchAnnotationUpdated(annotation);
            });
        } else {
            // Already on the main thread, dispatch immediately.
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
                listener.onAnnotationUpdated(annotation);
            }
        }
    }

    private void dispatchAnnotationUpdated(@NonNull Annotation annotation) {
        // Send events to all listeners.
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    /**
     * The lambda captures the old and new order list references, so a posted dispatch hands
     * listeners those same objects, as they stand when the post runs.
     */
    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder,
            @NonNull List<Annotation> newOrder) {
        if (!FeatureFlags.isMainThread()) {
            mainHandler.post(() -> {
                dispatchZOrderChanged(pageIndex, oldOrder, newOrder);
            });
        } else {
            // Already on the main thread, dispatch immediately.
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
                listener.onAnnotationZOrderChanged(pageIndex, oldOrder, newOrder);
            }
        }
    }

    private void dispatchZOrderChanged(int pageIndex, List<Annotation> oldOrder, List<Annotation> newOrder) {
        // Send events to all listeners.
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
            listener.onAnnotationZOrderChanged(pageIndex, oldOrder, newOrder);
        }
    }

    /**
     * Sets the current document.
     */
    public void setDocument(@NonNull PdfDocument document) {
        // Detaches from the previous document's provider only when the document really changes;
        // passing the same document again keeps the registration and just reruns the check below.
        if (this.document != null && this.document != document) {
            this.document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        }
        this.document = document;
        // Registers on the new provider only if updated listeners exist; otherwise makes sure this
        // dispatcher is removed.
        updateDocumentListener();
    }

    private void updateDocumentListener() {
        // Before any document is set, list changes have nothing to attach to; the next setDocument
        // catches up.
        if (document == null) {
            return;
        }

        // An empty list means no one needs document events, so the dispatcher unregisters from the
        // provider.
        if (updatedListeners.isEmpty()) {
            document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        } else {
            document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
        }
    }

    /**
     * Removes all listeners and pending callbacks.
     */
    public void clearAllListeners() {
        updatedListeners.clear();
        creationModeListeners.clear();
        creationSettingsListeners.clear();
        editingModeListeners.clear();
        selectedListeners.clear();
        deselectedListeners.clear();
        // A null token removes every pending callback and message on this handler, so provider
        // events posted earlier are never delivered to the now-cleared lists.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
