/*
 * Backs a note editor for one annotation and its replies. It derives permissions from the PDF
 * configuration, the feature checker and the annotation's locks, builds NoteState view models, and
 * applies edits to the underlying annotations. Mutating calls first make the edited annotation
 * active through setActiveAnnotation, so an AnnotationChangeRecorder captures the change into the
 * edit history. saveAll ends recording and commits the provider's changes, while createReply and
 * remove record their own added or removed snapshots. The root state is cached after first use,
 * but replies are rebuilt on each request.
 */
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class NoteEditorController implements NoteEditorModel {

    @NonNull
    private final Annotation annotation;

    @NonNull
    private final ManagedAnnotationProvider annotationProvider;

    @NonNull
    private List<String> availableIconNames;

    @NonNull
    private final EditHistory editHistory;

    @Nullable
    private Annotation currentAnnotation;

    @NonNull
    private final PdfConfiguration configuration;

    @ColorInt
    private final int defaultColor;

    @NonNull
    private final AnnotationPreferencesManager preferences;

    @Nullable
    private AnnotationChangeRecorder changeRecorder;

    @Nullable
    private final AnnotationColorConfiguration colorConfiguration;

    @Nullable
    private final AnnotationNoteIconConfiguration iconConfiguration;

    @ColorInt
    @NonNull
    private final List<Integer> availableColors;

    @Nullable
    private NoteState cachedState;

    @NonNull
    private final AnnotationToolVariant variant;

    public NoteEditorController(@NonNull Context context, @NonNull Annotation annotation, @NonNull AnnotationToolVariant annotationToolVariant, @NonNull PdfConfiguration configuration, @NonNull AnnotationPreferencesManager annotationPreferences, @NonNull ManagedAnnotationProvider annotationProvider, @NonNull EditHistory editHistory, @NonNull AnnotationConfigurationRegistry annotationConfiguration) {
        CollectionUtils.checkArgumentNotNull(context, "context");
        CollectionUtils.checkArgumentNotNull(annotation, "editedAnnotation");
        CollectionUtils.checkArgumentNotNull(configuration, "pdfConfiguration");
        CollectionUtils.checkArgumentNotNull(annotationPreferences, "annotationPreferences");
        CollectionUtils.checkArgumentNotNull(annotationProvider, "annotationProvider");
        CollectionUtils.checkArgumentNotNull(annotationConfiguration, "annotationConfiguration");
        this.annotation = annotation;
        this.configuration = configuration;
        this.preferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        this.editHistory = editHistory;
        this.variant = annotationToolVariant;
        // Colors and icons come from the note tool's configuration for this variant. Without a
        // color configuration the color list stays empty and the default comes from
        // AnnotationUtils. Without an icon configuration the icon list stays empty.
        this.colorConfiguration = annotationConfiguration.get(AnnotationTool.NOTE, annotationToolVariant, AnnotationColorConfiguration.class);
        this.iconConfiguration = annotationConfiguration.get(AnnotationTool.NOTE, annotationToolVariant, AnnotationNoteIconConfiguration.class);
        this.availableColors = new ArrayList<>();
        if (this.colorConfiguration != null) {
            this.availableColors.addAll(this.colorConfiguration.getAvailableColors());
            this.defaultColor = this.colorConfiguration.getDefaultColor();
        } else {
            this.defaultColor = AnnotationUtils.getDefaultColorForVariant(context, AnnotationTool.NOTE, annotationToolVariant);
        }
        this.availableIconNames = new ArrayList<>();
        if (this.iconConfiguration != null) {
            this.availableIconNames.addAll(this.iconConfiguration.getAvailableIconNames());
        }
    }

    /**
     * Maps each reply to a state in list order; an empty list gives an empty list.
     */
    private List<NoteState> createStates(List<Annotation> list) throws Exception {
        ArrayList<NoteState> states = new ArrayList<>(list.size());
        for (Annotation reply : list) {
            states.add(createState(reply));
        }
        return states;
    }

    /**
     * Any one of these makes the editor read-only: reply features other than ENABLED, locked
     * contents, replying not permitted, or the annotation not editable.
     */
    public boolean isReadOnly() {
        return this.configuration.getAnnotationReplyFeatures() != AnnotationReplyFeatures.ENABLED || this.annotation.hasLockedContents() || !canReply() || !isEditable();
    }

    /**
     * Free-text and locked annotations cannot be edited here, even when isEditable holds.
     */
    public boolean canEdit() {
        return isEditable() && this.annotation.getType() != AnnotationType.FREETEXT && !this.annotation.isLocked();
    }

    @NonNull
    public String getCreator() {
        // A missing creator name in the preferences becomes an empty string, so createReply never
        // sets a null creator.
        String annotationCreator = this.preferences.getAnnotationCreator();
        return annotationCreator == null ? "" : annotationCreator;
    }

    @NonNull
    public NoteState getState() {
        // Built once and then reused, so later permission or review changes show only through the
        // state's own setters.
        if (this.cachedState == null) {
            this.cachedState = createState(this.annotation);
        }
        return this.cachedState;
    }

    @NonNull
    public Single<List<NoteState>> getRepliesAsync() {
        // Replies come flattened from the provider and are turned into fresh states on every call.
        return this.annotationProvider.getFlattenedAnnotationRepliesAsync(this.annotation).map(list -> createStates(list));
    }

    @ColorInt
    public int getColor() {
        int annotationColor = AnnotationUtils.getAnnotationColor(this.annotation);
        // A color of 0 counts as unset, so the configured default or the variant default is
        // returned instead.
        return annotationColor == 0 ? this.defaultColor : annotationColor;
    }

    @ColorInt
    public List<Integer> getAvailableColors() {
        return this.availableColors;
    }

    public List<String> getAvailableIconNames() {
        return this.availableIconNames;
    }

    public boolean canShareContents() {
        return this.configuration.getEnabledShareFeatures().contains(ShareFeatures.NOTE_EDITOR_CONTENT_SHARING);
    }

    public boolean isEditable() {
        // All three checks must pass: editing this annotation type, editing annotations in
        // general, and the annotation's own editability.
        return AppServices.getFeatureChecker().canEditAnnotationType(this.configuration, this.annotation.getType()) && AppServices.getFeatureChecker().canEditAnnotations(this.configuration) && AnnotationUtils.isEditable(this.annotation);
    }

    public boolean canReply() {
        return AppServices.getFeatureChecker().canReplyToAnnotations(this.configuration);
    }

    public boolean supportsColor() {
        return this.colorConfiguration != null && this.colorConfiguration.getSupportedProperties().contains(AnnotationProperty.COLOR);
    }

    public boolean supportsStyling() {
        // Styling is offered only for editable NOTE annotations with unlocked contents, and only
        // when color or icon is supported.
        return isEditable() && this.annotation.getType() == AnnotationType.NOTE && !this.annotation.hasLockedContents() && (supportsColor() || supportsIcon());
    }

    public boolean supportsIcon() {
        return this.iconConfiguration != null && this.iconConfiguration.getSupportedProperties().contains(AnnotationProperty.NOTE_ICON);
    }

    public void applyIcon(@NonNull NoteState noteState, @NonNull String iconName) {
        Annotation stateAnnotation = noteState.getAnnotation();
        // Activating first starts the recorder before the icon changes, so the edit enters the
        // history. Non-note annotations keep their icon, while the state still takes the new name.
        setActiveAnnotation(stateAnnotation);
        if (stateAnnotation instanceof NoteAnnotation) {
            ((NoteAnnotation) stateAnnotation).setIconName(iconName);
        }
        noteState.setIconName(iconName);
    }

    @NonNull
    public NoteState createReply() {
        // The reply copies the parent's page and bounding box and starts with empty contents. It
        // is hidden by adding HIDDEN to the flag set and writing that set back with setFlags.
        NoteAnnotation noteAnnotation = new NoteAnnotation(this.annotation.getPageIndex(), this.annotation.getBoundingBox(), "", null);
        noteAnnotation.setInReplyTo(this.annotation);
        noteAnnotation.setCreator(getCreator());
        noteAnnotation.setCreatedDate(Calendar.getInstance().getTime());
        EnumSet<AnnotationFlags> flags = noteAnnotation.getFlags();
        flags.add(AnnotationFlags.HIDDEN);
        noteAnnotation.setFlags(flags);
        noteAnnotation.getInternal().setVariant(this.variant);
        // The reply is added to the page before recording starts, and its creation goes into the
        // history as a separate added snapshot.
        this.annotationProvider.addAnnotationToPage(noteAnnotation);
        setActiveAnnotation(noteAnnotation);
        ((DefaultEditHistory) this.editHistory).record(NoteSnapshot.forAdded(noteAnnotation));
        return createState(noteAnnotation);
    }

    public void setColor(@ColorInt int color) {
        // Changes only the stored preference for this variant, not any existing annotation;
        // applyColor is what changes an annotation.
        this.preferences.setColor(AnnotationTool.NOTE, this.variant, color);
    }

    public void setIconName(@NonNull String iconName) {
        this.preferences.setNoteAnnotationIcon(AnnotationTool.NOTE, this.variant, iconName);
    }

    public void appendState(@NonNull NoteState noteState, @NonNull AnnotationStateChange annotationStateChange) {
        Annotation stateAnnotation = noteState.getAnnotation();
        setActiveAnnotation(stateAnnotation);
        // After the state change is appended, the review summary is recomputed for the current
        // creator, so the state shows the new review.
        this.annotationProvider.appendAnnotationState(stateAnnotation, annotationStateChange);
        noteState.setReviewSummary(this.annotationProvider.getReviewSummary(stateAnnotation, this.preferences.getAnnotationCreator()));
    }

    public void delete(@NonNull NoteState noteState) {
        Annotation stateAnnotation = noteState.getAnnotation();
        // No scheduler is given, so the replies are fetched and each one is removed from the page
        // on the calling thread.
        Single.fromCallable(() -> getReplies(stateAnnotation)).subscribe(list -> deleteAll(list));
    }

    public void setContents(@NonNull NoteState noteState, @Nullable String contents) {
        Annotation stateAnnotation = noteState.getAnnotation();
        setActiveAnnotation(stateAnnotation);
        // The contents go both to the annotation, under the active recorder, and to the state, so
        // the view model matches without being rebuilt.
        stateAnnotation.setContents(contents);
        noteState.setContents(contents);
    }

    private List<Annotation> getReplies(Annotation annotation) throws Exception {
        // Requires the provider to be a DefaultAnnotationProvider, because of the cast.
        return ((DefaultAnnotationProvider) this.annotationProvider).getFlattenedReplies(annotation, true);
    }

    private void deleteAll(List<Annotation> list) throws Exception {
        for (Annotation reply : list) {
            this.annotationProvider.removeAnnotationFromPage(reply);
        }
    }

    public void applyColor(@NonNull NoteState noteState, @ColorInt int color) {
        Annotation stateAnnotation = noteState.getAnnotation();
        setActiveAnnotation(stateAnnotation);
        stateAnnotation.setColor(color);
        noteState.setColor(color);
    }

    /**
     * Passing the same annotation does nothing, so recording continues. Before the old recorder
     * stops, its annotation gets the variant back. Passing null only stops recording.
     * changeRecorder is non-null only when currentAnnotation is.
     */
    private void setActiveAnnotation(@Nullable Annotation annotation) {
        if (this.currentAnnotation == annotation) {
            return;
        }
        if (this.changeRecorder != null) {
            this.currentAnnotation.getInternal().setVariant(this.variant);
            this.changeRecorder.stopRecording();
            this.changeRecorder = null;
        }
        this.currentAnnotation = annotation;
        if (annotation != null) {
            this.changeRecorder = AnnotationChangeRecorder.create(annotation, this.editHistory);
            this.changeRecorder.startRecording();
        }
    }

    public void saveAll(@NonNull List<NoteState> list) {
        // Activating each annotation in turn stops the previous recorder after restoring that
        // annotation's variant. Then the contents, variant, color and icon are copied from the
        // state. Color is written only when it differs.
        for (NoteState noteState : list) {
            Annotation stateAnnotation = noteState.getAnnotation();
            setActiveAnnotation(stateAnnotation);
            stateAnnotation.setContents(noteState.getContents());
            stateAnnotation.getInternal().setVariant(this.variant);
            if (stateAnnotation.getColor() != noteState.getColor()) {
                stateAnnotation.setColor(noteState.getColor());
            }
            if (stateAnnotation instanceof NoteAnnotation) {
                ((NoteAnnotation) stateAnnotation).setIconName(noteState.getIconName());
            }
        }
        // The last annotation's recorder is still running after the loop, and stopping it here
        // ends the session before the commit. With an empty list, a recorder left running by an
        // earlier edit is stopped instead.
        if (this.changeRecorder != null) {
            this.changeRecorder.stopRecording();
            this.changeRecorder = null;
            this.currentAnnotation = null;
        }
        this.annotationProvider.commitChanges();
    }

    public void save(@NonNull NoteState noteState) {
        saveAll(Collections.singletonList(noteState));
    }

    public void remove(@NonNull NoteState noteState) {
        Annotation stateAnnotation = noteState.getAnnotation();
        // The annotation leaves the page, any running recorder is stopped, and only then is the
        // removal recorded as its own snapshot.
        this.annotationProvider.removeAnnotationFromPage(stateAnnotation);
        setActiveAnnotation(null);
        ((DefaultEditHistory) this.editHistory).record(NoteSnapshot.forRemoved(stateAnnotation));
    }

    @NonNull
    private NoteState createState(@NonNull Annotation annotation) {
        // The review summary is computed only when replying is permitted, otherwise it is null.
        // The editable flag excludes free-text annotations and locked contents.
        return new NoteState(annotation, canReply() ? this.annotationProvider.getReviewSummary(annotation, this.preferences.getAnnotationCreator()) : null,
                isEditable() && annotation.getType() != AnnotationType.FREETEXT && !annotation.hasLockedContents());
    }
}
