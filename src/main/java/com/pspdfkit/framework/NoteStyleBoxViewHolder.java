/*
 * Binds a style-box item in the note editor: a clickable header with a colored icon preview and
 * style name, and an expandable details panel of color and icon choices. The constructor looks up
 * all views once; bind then fills them from a StyleBoxItem and routes header clicks and option
 * choices to the callbacks, animating the chevron and panel to match the item's expanded state.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.framework.annotations.note.ui.NoteEditorStyleBoxDetailsView;

public class NoteStyleBoxViewHolder extends BaseViewHolder<StyleBoxItem> {

    private final LinearLayout styleBoxCard;
    private final View styleBoxHeader;
    private final LinearLayout detailViewRoot;
    private final ImageView previewImage;
    private final TextView currentStyleText;
    private final ImageView chevron;
    private final NoteEditorStyleBoxDetailsView detailsView;

    public NoteStyleBoxViewHolder(View itemView) {
        super(itemView);

        styleBoxCard = itemView.findViewById(R.id.pspdf__style_box_card);
        styleBoxHeader = itemView.findViewById(R.id.pspdf__note_item_style_box_header);
        detailViewRoot = itemView.findViewById(R.id.pspdf__note_item_style_box_detail_view_root);
        previewImage = itemView.findViewById(R.id.pspdf__note_item_style_box_preview_image);
        currentStyleText = itemView.findViewById(R.id.pspdf__note_item_style_box_current_style);
        chevron = itemView.findViewById(R.id.pspdf__note_item_style_box_chevron);
        detailsView = itemView.findViewById(R.id.pspdf__note_item_style_box_details);
    }

    @Override
    public void bind(@NonNull StyleBoxItem item, @Nullable StyleBoxListener callbacks) {
        // Header clicks are forwarded only when callbacks is a NoteEditorAdapter; a different
        // non-null StyleBoxListener would fail this cast.
        styleBoxHeader.setOnClickListener(v -> {
            if (callbacks != null) {
                ((NoteEditorAdapter) callbacks).onStyleBoxHeaderClicked();
            }
        });
        String icon = item.getIconName();
        // With no icon name, or no drawable or color below, the preview keeps whatever a previous
        // bind set.
        if (icon != null) {
            Context context = previewImage.getContext();
            int iconRes = AnnotationUtils.getNoteIconResource(icon);
            Drawable preview = DimensionUtils.loadDrawable(context, iconRes);
            Integer color = item.getColor();
            if (preview != null && color != null) {
                ColorDrawable colorDrawable = new ColorDrawable(color);
                int overlayColor = ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_icon_tint);
                // The tint overlay is composited over the item color, and SRC_ATOP applies the
                // result only where the icon is opaque, while the background fades to the plain
                // color over 300 ms.
                preview.setColorFilter(ColorUtils.compositeColors(overlayColor, color), PorterDuff.Mode.SRC_ATOP);
                previewImage.setImageDrawable(preview);
                DimensionUtils.animateBackground(previewImage, colorDrawable, 300);
            }
        }
        currentStyleText.setText(item.getCurrentStyleName());

        // Clearing first keeps repeated binds of this holder from stacking old option views.
        detailsView.removeAllViews();
        detailsView.setStyleOptions(item.getAvailableColors(), item.getAvailableIcons());
        detailsView.setAdapterCallbacks(callbacks);
        detailsView.setSelectedIconItem(icon);

        ViewCompat.animate(chevron)
                  .rotation(item.isExpanded() ? 180 : 0);

        // The transition must start before the visibility change so the card animates it; GONE
        // also frees the panel's space.
        TransitionManager.beginDelayedTransition(styleBoxCard);
        if (item.isExpanded()) {
            detailViewRoot.setVisibility(View.VISIBLE);
        } else {
            detailViewRoot.setVisibility(View.GONE);
        }
    }
}
