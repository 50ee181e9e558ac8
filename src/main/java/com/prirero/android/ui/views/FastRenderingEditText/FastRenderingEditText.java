/*
 * An edit field that shows one page of a longer text at a time. setText(String) builds a
 * PageSystem from the full text and puts its current page into the view. Before each draw, onDraw
 * asks LineUtils to rebuild its per-line newline data, but only when the page's starting line or
 * the layout's line count has changed. The field takes focus when it is built and shows the
 * keyboard once it is attached to a window.
 */
package com.prirero.android.ui.views.FastRenderingEditText;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.prirero.android.helpers.DeviceHelper;

public class FastRenderingEditText extends AppCompatEditText {

	private PageSystem pageSystem;
	private LineUtils lineUtils;

	/**
	 * Values from the last LineUtils refresh, so onDraw can tell whether the page or the line
	 * count has changed since then.
	 */
	private int startingLine;
	private int lineCount;
	private int firstVisibleIndex;
	private int lastVisibleIndex;

	public FastRenderingEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupEditor();
	}

	private void setupEditor() {
		requestFocus();
		lineUtils = new LineUtils();
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DeviceHelper.showKeyboard(getContext(), this);
	}

	@Override
	public void onDraw(@NonNull Canvas canvas) {
		if (pageSystem != null) {
			if (lineCount != getLineCount() || startingLine != pageSystem.getStartingLine()) {
				startingLine = pageSystem.getStartingLine();
				lineCount = getLineCount();
				lineUtils.updateHasNewLineArray(pageSystem.getStartingLine(), lineCount, getLayout(), getText().toString());
			}
		}

		// Has to occur after we process the text for updating the pages
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		return super.onTextContextMenuItem(id);
	}

	/**
	 * Replaces the shown text and then restores a cursor or selection. A non-null text resets the
	 * remembered selection to 0..0; a null text re-sets the current editable and keeps the current
	 * selection.
	 */
	public void replaceTextKeepCursor(String text) {
		int selectionStart;
		int selectionEnd;
		if (text != null) {
			selectionStart = 0;
			selectionEnd = 0;
		}
		else {
			selectionStart = getSelectionStart();
			selectionEnd = getSelectionEnd();
		}

		// The conditional mixes Editable and String, so its type is CharSequence and this call
		// goes to TextView's setText(CharSequence), not to setText(String) below.
		setText(text == null ? getEditableText() : text);

		// Keep the cursor only if it lies in the visible range
		int cursor = selectionStart;
		// A caret outside firstVisibleIndex..lastVisibleIndex moves to firstVisibleIndex; a start
		// of 50 with a range of 0..40 gives 0.
		if (selectionStart < firstVisibleIndex || selectionStart > lastVisibleIndex) cursor = firstVisibleIndex;

		// Skips the selection when the target lies outside 0..length() of the new text.
		if (cursor > -1 && cursor <= length()) {
			if (selectionEnd != selectionStart) setSelection(selectionStart, selectionEnd);
			else setSelection(cursor);
		}
	}

	/**
	 * Every call starts a new PageSystem, so any earlier paging state is dropped.
	 */
	public void setText(String text) {
		pageSystem = new PageSystem(text);
		replaceTextKeepCursor(pageSystem.getCurrentPageText());
	}
}
