package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.ColorMode;
import com.pspdfkit.framework.DocumentHandle;
import com.pspdfkit.framework.PageRenderConfiguration;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view of one page of a DocumentView, with its layout state, its media player and its
 * annotation editor.
 */
public class PageLayout extends FrameLayout {
    @Nullable private State state;
    private final PageEditor pageEditor = new PageEditor();
    @Nullable private MediaPlayer mediaPlayer;
    @Nullable private PageView pageView;

    public PageLayout(@NonNull Context context) {
        super(context);
    }

    /** Binds the page (its document, index and zoom). */
    public void setState(@NonNull State state) {
        this.state = state;
        this.mediaPlayer = new MediaPlayer(state.getPageIndex());
        if (pageView == null) {
            pageView = new PageView(this, new PdfConfiguration.Builder().build());
            addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        pageView.bind(state);
        requestLayout();
        invalidate();
    }

    /** The view that draws the page; null until a page is bound. */
    @Nullable
    public PageView getPageView() {
        return pageView;
    }

    /** Whether some of the page is on screen. */
    public boolean isPageVisibleToUser() {
        return isShown() && getGlobalVisibleRect(new Rect());
    }

    /** The document view this page belongs to, null while it belongs to none. */
    @Nullable
    public DocumentView getParentView() {
        return getParent() instanceof DocumentView ? (DocumentView) getParent() : null;
    }

    @Nullable
    public State getState() {
        return state;
    }

    /** Null until a page is bound. */
    @Nullable
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @NonNull
    public PageEditor getPageEditor() {
        return pageEditor;
    }

    /** The layout state of a bound page. */
    public static class State {
        private final DocumentHandle document;
        private final int pageIndex;
        private final int rotation;
        private final float zoomScale;
        private final int backgroundColor;

        @NonNull private final ColorMode colorMode;
        @NonNull private final PageRenderConfiguration renderConfiguration;
        private final int renderFlags;
        @NonNull private final List<Annotation> excludedAnnotations;

        /** A page rendered as it is: normal colours, no render flags, every annotation drawn. */
        public State(@NonNull DocumentHandle document, int pageIndex, int rotation, float zoomScale, int backgroundColor) {
            this(document, pageIndex, rotation, zoomScale, backgroundColor, ColorMode.NORMAL, PageRenderConfiguration.defaults(), 0,
                    Collections.<Annotation>emptyList());
        }

        public State(@NonNull DocumentHandle document, int pageIndex, int rotation, float zoomScale, int backgroundColor,
                     @NonNull ColorMode colorMode, @NonNull PageRenderConfiguration renderConfiguration, int renderFlags,
                     @NonNull List<Annotation> excludedAnnotations) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.rotation = rotation;
            this.zoomScale = zoomScale;
            this.backgroundColor = backgroundColor;
            this.colorMode = colorMode;
            this.renderConfiguration = renderConfiguration;
            this.renderFlags = renderFlags;
            this.excludedAnnotations = Collections.unmodifiableList(new ArrayList<>(excludedAnnotations));
        }

        @NonNull
        public ColorMode getColorMode() {
            return colorMode;
        }

        @NonNull
        public PageRenderConfiguration getRenderConfiguration() {
            return renderConfiguration;
        }

        public int getRenderFlags() {
            return renderFlags;
        }

        /** Annotations not to draw in the page image (e.g. one being edited over it). */
        @NonNull
        public List<Annotation> getExcludedAnnotations() {
            return excludedAnnotations;
        }

        @NonNull
        public DocumentHandle getDocument() {
            return document;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        @NonNull
        public Size getPageSize() {
            return document.getPageSize(pageIndex);
        }

        public int getRotation() {
            return rotation;
        }

        public float getZoomScale() {
            return zoomScale;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }
    }

    /** Redraws the page's annotations after they were edited. */
    public class PageEditor {
        public void refresh() {
            invalidate();
        }
    }

    /**
     * Plays the rich media annotations of the page. Media playback needs the native engine; the
     * player keeps which annotation was last commanded so the page can show its state.
     */
    public static class MediaPlayer {
        private final int pageIndex;
        @Nullable private RichMediaExecuteAction lastAction;

        MediaPlayer(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        /** Takes the action for this page's media. */
        public boolean executeRichMediaAction(@NonNull RichMediaExecuteAction action) {
            lastAction = action;
            return true;
        }

        @Nullable
        public RichMediaExecuteAction getLastAction() {
            return lastAction;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }
}
