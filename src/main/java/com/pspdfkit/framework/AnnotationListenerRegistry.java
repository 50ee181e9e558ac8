/*
 * Declares paired add and remove methods for the listeners of the viewer's annotation events:
 * creation mode changes, creation settings changes, selection, deselection, editing mode changes
 * and annotation updates. Each remove method takes the same listener type as its add method.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * Where the viewer's annotation listeners are added and removed: mode changes, creation settings,
 * selection, deselection and annotation updates.
 */
public interface AnnotationListenerRegistry {

    /**
     * Creation listeners come in two kinds, one for the mode itself and one for its settings, and
     * each kind is registered through its own pair of methods.
     */
    void addOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

    void removeOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

    void addOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener);

    void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener);

    void addOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener);

    void removeOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener);

    void addOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

    void removeOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

    void addOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener);

    void removeOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener);

    /**
     * Unlike the others, this listener type belongs to AnnotationProvider rather than
     * AnnotationManager.
     */
    void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);
}
