// Stand-in for the PDF SDK's UnitSelectionEditText: a number field shown with a unit label, clamped to a range.
package com.pspdfkit.ui.editor;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class UnitSelectionEditText extends AppCompatEditText {

    public interface UnitSelectionListener {
        void onValueSet(@NonNull UnitSelectionEditText editText, int value);
    }

    private String format = "%d";
    private int min;
    private int max = Integer.MAX_VALUE;
    private int value;
    @Nullable private UnitSelectionListener listener;

    public UnitSelectionEditText(@NonNull Context context) {
        this(context, null);
    }

    public UnitSelectionEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine(true);
    }

    public void setUnitLabel(@NonNull String format, int value, int min, int max, @Nullable UnitSelectionListener listener) {
        this.format = format;
        this.min = min;
        this.max = max;
        this.listener = listener;
        setTextToFormat(value);
    }

    /** Shows the value (clamped to the range) in the label format. */
    public void setTextToFormat(int value) {
        this.value = Math.max(min, Math.min(max, value));
        setText(String.format(format, this.value));
    }

    /** While the field has focus: takes the typed number, reports it (clamped), shows it formatted and gives up focus. */
    public void focusCheck() {
        if (!isFocused()) return;
        String digits = String.valueOf(getText()).replaceAll("[^0-9-]", "");
        int typed;
        try {
            typed = digits.isEmpty() ? value : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            typed = value;
        }
        setTextToFormat(typed);
        clearFocus();
        if (listener != null) listener.onValueSet(this, this.value);
    }
}
