package com.prirero.android.ui.views.FastRenderingEditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a long text into pages so that FastRenderingEditText only lays out one page at a time. A
 * page holds at most {@link #MAX_CHARS_PER_PAGE} characters and ends after a line break when one
 * is found in its second half, so that lines are not split between pages.
 */
public class PageSystem {

    static final int MAX_CHARS_PER_PAGE = 20000;

    private final List<String> pages = new ArrayList<>();
    /** For each page, the number of text lines (line breaks) before it. */
    private final List<Integer> startingLines = new ArrayList<>();
    private int currentPage = 0;

    public PageSystem(@Nullable String text) {
        final String fullText = text == null ? "" : text;
        int start = 0;
        int lines = 0;
        do {
            int end = Math.min(fullText.length(), start + MAX_CHARS_PER_PAGE);
            if (end < fullText.length()) {
                final int lastBreak = fullText.lastIndexOf('\n', end - 1);
                if (lastBreak >= start + MAX_CHARS_PER_PAGE / 2) {
                    end = lastBreak + 1;
                }
            }
            final String page = fullText.substring(start, end);
            pages.add(page);
            startingLines.add(lines);
            lines += countLineBreaks(page);
            start = end;
        } while (start < fullText.length());
    }

    private static int countLineBreaks(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    @NonNull
    public String getCurrentPageText() {
        return pages.get(currentPage);
    }

    /** The number of text lines before the current page. */
    public int getStartingLine() {
        return startingLines.get(currentPage);
    }
}
