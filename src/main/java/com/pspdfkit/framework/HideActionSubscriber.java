package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.actions.HideAction;

import java.util.EnumSet;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Hides or shows the annotations a hide action names by setting or clearing their HIDDEN flag.
 */
final class HideActionSubscriber implements Consumer<List<Annotation>> {
    @NonNull private final HideActionExecutor executor;
    @NonNull private final HideAction action;

    HideActionSubscriber(@NonNull HideActionExecutor executor, @NonNull HideAction action) {
        this.executor = executor;
        this.action = action;
    }

    @Override
    public void accept(@NonNull List<Annotation> annotations) {
        for (Annotation annotation : annotations) {
            EnumSet<AnnotationFlags> flags = annotation.getFlags();
            boolean changed = action.shouldHide() ? flags.add(AnnotationFlags.HIDDEN) : flags.remove(AnnotationFlags.HIDDEN);
            if (changed) {
                annotation.setFlags(flags);
            }
        }
    }
}
