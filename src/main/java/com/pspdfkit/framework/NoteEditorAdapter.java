package com.pspdfkit.framework;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;

/**
 * The note editor's list: the style box of the edited note. A tap on its header opens or closes
 * it; a colour or icon chosen there goes to the note (and becomes the tool's default).
 */
public class NoteEditorAdapter extends RecyclerView.Adapter<NoteStyleBoxViewHolder> implements StyleBoxListener {
    @NonNull private final NoteEditorController controller;
    @NonNull private final NoteState state;
    @NonNull private final StyleBoxItem styleBox;

    public NoteEditorAdapter(@NonNull NoteEditorController controller) {
        this.controller = controller;
        this.state = controller.getState();
        this.styleBox = new StyleBoxItem(state.getIconName(), controller.getColor(), controller.getAvailableColors(),
                controller.getAvailableIconNames());
    }

    @NonNull
    public StyleBoxItem getStyleBox() {
        return styleBox;
    }

    public void onStyleBoxHeaderClicked() {
        styleBox.setExpanded(!styleBox.isExpanded());
        notifyItemChanged(0);
    }

    @Override
    public void onStyleBoxColorSelected(@ColorInt int color) {
        controller.applyColor(state, color);
        controller.setColor(color);
        styleBox.setColor(color);
        notifyItemChanged(0);
    }

    @Override
    public void onStyleBoxIconSelected(@NonNull String iconName) {
        controller.applyIcon(state, iconName);
        controller.setIconName(iconName);
        styleBox.setIconName(iconName);
        notifyItemChanged(0);
    }

    /** The style box is shown only when the note can be styled. */
    @Override
    public int getItemCount() {
        return controller.supportsStyling() ? 1 : 0;
    }

    @NonNull
    @Override
    public NoteStyleBoxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoteStyleBoxViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pspdf__note_editor_style_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NoteStyleBoxViewHolder holder, int position) {
        holder.bind(styleBox, this);
    }
}
