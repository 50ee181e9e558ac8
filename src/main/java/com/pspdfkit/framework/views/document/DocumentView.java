/*
 * Shows a document as a vertical stack of page views at this view's width. A page layout is made
 * for each page only when the document is a DocumentHandle; each is bound to a page state and kept
 * by page index. Measuring and layout both walk the pages in index order, giving each a height
 * scaled from its page size to the view's width, and stack them from the top. Annotation edits are
 * routed to the page layout of the annotation's page, and touch interception only records whether
 * a gesture is in progress.
 */
package com.pspdfkit.framework.views.document;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.DocumentHandle;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * The view of a document: one PageLayout per page, stacked vertically at the view's width.
 */
public class DocumentView extends ViewGroup {
    /**
     * The document last set, kept even when it is not a DocumentHandle and so shows no pages.
     */
    @Nullable private PdfDocument document;
    /**
     * Filled with indices 0 to n-1 in order, so valueAt order is page order, which the stacking in
     * onMeasure and onLayout depends on.
     */
    private final SparseArray<PageLayout> pageLayouts = new SparseArray<>();
    private boolean interacting;

    public DocumentView(@NonNull Context context) {
        super(context);
    }

    /** Shows the document: a page layout for each page. */
    public void setDocument(@Nullable PdfDocument document) {
        this.document = document;
        // Old pages go first, so a null or non-handle document leaves the view empty.
        removeAllViews();
        pageLayouts.clear();
        if (document instanceof DocumentHandle) {
            for (int i = 0; i < document.getPageCount(); i++) {
                PageLayout page = new PageLayout(getContext());
                // Every page starts unrotated, at zoom 1, on white, with the short State
                // constructor's defaults.
                page.setState(new PageLayout.State((DocumentHandle) document, i, 0, 1f, Color.WHITE));
                pageLayouts.put(i, page);
                addView(page);
            }
        }
        // The page count, and so the measured height, may have changed.
        requestLayout();
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @Nullable
    public PageLayout getPageLayout(int pageIndex) {
        // Null for an index with no page, including any index before a handle document is set.
        return pageLayouts.get(pageIndex);
    }

    /** Redraws the page of an edited annotation. */
    public void notifyAnnotationEdited(@NonNull Annotation annotation) {
        PageLayout page = getPageLayout(annotation.getPageIndex());
        // An annotation on a page that has no layout is ignored.
        if (page != null) page.getPageEditor().refresh();
    }

    /** Whether the user is touching the document (a scroll or zoom is going on). */
    public boolean isInteracting() {
        return interacting;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The masked action drops the pointer index, so extra-pointer downs and ups fall through
        // both branches and leave the flag as it is.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            interacting = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            interacting = false;
        }
        // The default answer is returned, so recording the gesture never takes events away from
        // the pages.
        return super.onInterceptTouchEvent(event);
    }

    /** As wide as offered; as high as its pages, each scaled to that width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < pageLayouts.size(); i++) {
            PageLayout page = pageLayouts.valueAt(i);
            int pageHeight = pageHeight(page, width);
            // Each page gets an exact width and height, the same height counted into this view's
            // total.
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
            height += pageHeight;
        }
        // resolveSize respects the parent's limit: an exact spec wins, an at-most spec caps the
        // sum of page heights.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private static int pageHeight(PageLayout page, int width) {
        PageLayout.State state = page.getState();
        // An unbound page or a zero page width counts as height 0, which also avoids dividing by
        // zero. For example, a 612 by 792 page at width 1080 gives 1080 * 792 / 612 = 1397.
        return state == null || state.getPageSize().width == 0 ? 0
                : (int) (width * state.getPageSize().height / state.getPageSize().width);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, starting at the top-left.
        int width = r - l;
        int top = 0;
        for (int i = 0; i < pageLayouts.size(); i++) {
            PageLayout page = pageLayouts.valueAt(i);
            PageLayout.State state = page.getState();
            // Same formula as pageHeight; both must agree or pages are laid out at heights other
            // than the ones they were measured at.
            int height = state == null || state.getPageSize().width == 0 ? 0
                    : (int) (width * state.getPageSize().height / state.getPageSize().width);
            page.layout(0, top, width, top + height);
            top += height;
        }
    }
}
