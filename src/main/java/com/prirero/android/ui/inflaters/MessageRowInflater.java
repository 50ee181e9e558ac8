/*
 * Renders message rows, adding a body, a time, an unread orb and a level label to the base row.
 * createViewHolder maps the message layout's ids, putting the sender image in the base image slot
 * so the base setupViews loads it. setupViews runs the base setup and then fills the extra views,
 * and themeView runs the base theming and then colors the level label from the row info.
 */
package com.prirero.android.ui.inflaters;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.drawable.Circle;
import com.prirero.android.ui.inflaters.rowinfo.MessageRowInfo;

public class MessageRowInflater extends BaseRowInflater<MessageRowInflater.MessageRowViewHolder, MessageRowInfo> {

    /**
     * An empty level hides the label as INVISIBLE so it keeps its space; a present one also sets a
     * content description joining the title and level with a space.
     */
    private void setupLevel(MessageRowViewHolder viewHolder, MessageRowInfo rowInfo) {
        String level = rowInfo.level;
        if (viewHolder.level != null) {
            if (!TextUtils.isEmpty(level)) {
                viewHolder.level.setText(level);
                viewHolder.level.setContentDescription(rowInfo.title + " " + rowInfo.level);
                viewHolder.level.setVisibility(View.VISIBLE);
            } else {
                viewHolder.level.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void themeLevel(MessageRowViewHolder viewHolder, MessageRowInfo rowInfo) {
        if (viewHolder.level != null) {
            // Assumes the label's background is a GradientDrawable; any other background makes
            // this cast throw. Fill and text colors both come from the row info, not the theme
            // directives.
            GradientDrawable drawable = (GradientDrawable) viewHolder.level.getBackground();
            drawable.setColor(ColorStateList.valueOf(rowInfo.levelColor));
            viewHolder.level.setTextColor(ColorStateList.valueOf(rowInfo.textColor));
        }
    }

    @Override
    public MessageRowViewHolder createViewHolder(View view) {
        // The base holder constructor first looks up its standard ids; this then overrides the
        // image with image_sender and adds the message-only views, mapping level to R.id.label.
        MessageRowViewHolder holder = new MessageRowViewHolder(view);
        holder.itemView = view;
        holder.titleView = view.findViewById(R.id.title);
        holder.subtitleView = view.findViewById(R.id.subtitle);
        holder.imageView = view.findViewById(R.id.image_sender);
        holder.badgeView = view.findViewById(R.id.badge);
        holder.body = view.findViewById(R.id.body);
        holder.time = view.findViewById(R.id.time);
        holder.orbImage = view.findViewById(R.id.image_orb);
        holder.level = view.findViewById(R.id.label);
        return holder;
    }

    @Override
    public void setupViews(MessageRowViewHolder viewHolder, MessageRowInfo rowInfo) {
        super.setupViews(viewHolder, rowInfo);

        String body = rowInfo.body;
        // Empty body or time texts turn INVISIBLE, keeping their space in the row.
        if (viewHolder.body != null) {
            if (!TextUtils.isEmpty(body)) {
                viewHolder.body.setText(body);
                viewHolder.body.setVisibility(View.VISIBLE);
            } else {
                viewHolder.body.setVisibility(View.INVISIBLE);
            }
        }

        String time = rowInfo.time;
        if (viewHolder.time != null) {
            if (!TextUtils.isEmpty(time)) {
                viewHolder.time.setText(time);
                viewHolder.time.setVisibility(View.VISIBLE);
            } else {
                viewHolder.time.setVisibility(View.INVISIBLE);
            }
        }

        if (viewHolder.orbImage != null) {
            // Any status other than exactly "read", including null, shows the orb. The Circle is
            // created only when the view has no drawable, so a reused row keeps its existing one.
            if (!"read".equals(rowInfo.status)) {
                viewHolder.orbImage.setVisibility(View.VISIBLE);
                if (viewHolder.orbImage.getDrawable() == null) {
                    viewHolder.orbImage.setImageDrawable(new Circle());
                }
            } else {
                viewHolder.orbImage.setVisibility(View.GONE);
            }
        }

        setupLevel(viewHolder, rowInfo);

        // Runs after the base setup has shown the image, so a true hide_img template value
        // overrides it; a missing value defaults to false. imageView is assumed present when this
        // applies.
        if (CouchTyper.toBoolean(getNavDoc().getMustacheTemplates().get("hide_img"), false)) {
            viewHolder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void themeView(MessageRowViewHolder viewHolder, MessageRowInfo rowInfo) {
        super.themeView(viewHolder, rowInfo);
        themeLevel(viewHolder, rowInfo);
    }

    public static class MessageRowViewHolder extends BaseRowViewHolder {
        TextView body;
        TextView time;
        ImageView orbImage;
        TextView level;

        public MessageRowViewHolder(View view) {
            super(view);
        }
    }
}
