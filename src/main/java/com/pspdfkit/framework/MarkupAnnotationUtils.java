/*
 * Finds an existing markup annotation on a page that has the given type, color and alpha and
 * overlaps any of the given rects, and merges new rects into such an annotation.
 * findMarkupAnnotation streams the page's annotations through matchesMarkupAnnotation and blocks
 * until it has the first match. mergeRects joins the old and new rects, drops each rect that lies
 * inside another, and writes them back with top above bottom.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Observable;

import java.util.EnumSet;
import java.util.List;

/** Helpers for finding markup annotations and merging their rects. */
public final class MarkupAnnotationUtils {

  private static final EnumSet<AnnotationType> MARKUP_TYPES =
      EnumSet.of(
          AnnotationType.REDACT,
          AnnotationType.HIGHLIGHT,
          AnnotationType.SQUIGGLY,
          AnnotationType.STRIKEOUT,
          AnnotationType.UNDERLINE);

  public static BaseRectsAnnotation findMarkupAnnotation(
      @NonNull PdfDocument document,
      @IntRange(from = 0) int pageIndex,
      @NonNull AnnotationType annotationType,
      @ColorInt int color,
      @FloatRange(from = 0.0f, to = 1.0f) float alpha,
      @NonNull List<RectF> rects) {
    // The type is checked up front, so the BaseRectsAnnotation cast in matchesMarkupAnnotation
    // only ever sees one of these markup types.
    if (!MARKUP_TYPES.contains(annotationType)) {
      throw new IllegalArgumentException(
          String.format(
              "The passed annotation type (%s) is not a markup annotation (%s)",
              annotationType.toString(), MARKUP_TYPES.toString()));
    }

    // blockingFirst(null) waits for the page's annotations and returns null when none of them
    // match.
    return document
        .getAnnotationProvider()
        .getAnnotationsAsync(pageIndex)
        .flatMap(Observable::fromIterable)
        .filter(annotation -> matchesMarkupAnnotation(annotationType, color, alpha, rects, annotation))
        .cast(BaseRectsAnnotation.class)
        .blockingFirst(null);
  }

  private static boolean matchesMarkupAnnotation(
      AnnotationType annotationType,
      int color,
      float alpha,
      List<RectF> rects,
      Annotation annotation)
      throws Exception {
    if (annotation.getType() != annotationType) {
      return false;
    }

    final BaseRectsAnnotation markup = (BaseRectsAnnotation) annotation;
    if (markup.getColor() != color) {
      return false;
    }

    if (markup.getAlpha() != alpha) {
      return false;
    }

    final RectF annotationBoundingBox = markup.getBoundingBox();
    // Normalize before checking for intersections.
    annotationBoundingBox.sort();

    final RectF eventRect = new RectF();

    // One overlapping rect is enough for a match, so an empty rects list never matches.
    for (RectF rect : rects) {
      eventRect.set(rect);
      eventRect.sort();

      if (RectF.intersects(eventRect, annotationBoundingBox)) {
        return true;
      }
    }

    return false;
  }

  public static void mergeRects(
      @NonNull BaseRectsAnnotation annotation, @NonNull List<RectF> rectsToMerge) {
    final List<RectF> rectList = annotation.getRects();
    // An annotation without rects is left as it is, and rectsToMerge is ignored.
    if (rectList == null) {
      return;
    }

    List<RectF> rects = CollectionUtils.copy(rectList);
    rects.addAll(rectsToMerge);

    // Normalize before the contains checks.
    for (RectF rect : rects) {
      rect.sort();
    }

    // When rect i lies inside a later rect, rect i is removed and i is stepped back so the next
    // element isn't skipped. When a later rect lies inside rect i, that later rect is removed and
    // k is stepped back. Two equal rects contain each other, so the earlier one is dropped.
    for (int i = 0; i < rects.size(); i++) {
      final RectF rect = rects.get(i);
      for (int k = i + 1; k < rects.size(); k++) {
        final RectF other = rects.get(k);
        if (other.contains(rect)) {
          rects.remove(i);
          i--;
          break;
        }
        if (rect.contains(other)) {
          rects.remove(k);
          k--;
        }
      }
    }

    // Convert back to PDF orientation, where top is greater than bottom.
    for (RectF rect : rects) {
      if (rect.left > rect.right) {
        final float left = rect.left;
        rect.left = rect.right;
        rect.right = left;
      }
      // After sort() top is not greater than bottom, so this swap flips them, e.g. top 10 and
      // bottom 50 become top 50 and bottom 10.
      if (rect.bottom > rect.top) {
        final float bottom = rect.bottom;
        rect.bottom = rect.top;
        rect.top = bottom;
      }
    }

    annotation.setRects(rects);
  }
}
