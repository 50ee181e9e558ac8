package com.prirero.android.ui.views.FastRenderingEditText;

import android.text.Layout;

import androidx.annotation.Nullable;

/**
 * Keeps, for each visual line of the shown page, whether it starts a new text line (true) or
 * continues a wrapped one (false), and the number of the text line it belongs to in the full text.
 */
public class LineUtils {

    private boolean[] hasNewLineArray = new boolean[0];
    private int[] realLines = new int[0];

    /**
     * @param startingLine the number of text lines before the shown page
     * @param lineCount    the visual line count of the layout
     * @param layout       the layout of the shown page; nothing is computed before there is one
     * @param text         the shown page's text
     */
    public void updateHasNewLineArray(int startingLine, int lineCount, @Nullable Layout layout, String text) {
        if (layout == null || lineCount <= 0) {
            hasNewLineArray = new boolean[0];
            realLines = new int[0];
            return;
        }
        hasNewLineArray = new boolean[lineCount];
        realLines = new int[lineCount];
        int realLine = startingLine;
        for (int i = 0; i < lineCount; i++) {
            final int lineStart = layout.getLineStart(i);
            // The first visual line, and each one that follows a line break, starts a text line.
            hasNewLineArray[i] = i == 0 || (lineStart > 0 && lineStart <= text.length() && text.charAt(lineStart - 1) == '\n');
            if (hasNewLineArray[i]) {
                realLine++;
            }
            realLines[i] = realLine;
        }
    }
}
