package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.framework.DocumentHandle;
import com.pspdfkit.utils.Size;

/**
 * The view of one page of a DocumentView, with its layout state, its media player and its
 * annotation editor.
 */
public class PageLayout extends FrameLayout {
    @Nullable private State state;
    private final PageEditor pageEditor = new PageEditor();
    @Nullable private MediaPlayer mediaPlayer;

    public PageLayout(@NonNull Context context) {
        super(context);
    }

    /** Binds the page (its document, index and zoom). */
    public void setState(@NonNull State state) {
        this.state = state;
        this.mediaPlayer = new MediaPlayer(state.getPageIndex());
        requestLayout();
        invalidate();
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

        public State(@NonNull DocumentHandle document, int pageIndex, int rotation, float zoomScale, int backgroundColor) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.rotation = rotation;
            this.zoomScale = zoomScale;
            this.backgroundColor = backgroundColor;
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
