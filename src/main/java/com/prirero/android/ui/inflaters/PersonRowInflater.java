/*
 * Renders person rows with an extra position line and per-row text colors. setupViews runs the
 * base setup, then shows or removes position and subtitle, using GONE so empty lines collapse.
 * themeView runs the base theming, then gives the position the "body" style and applies the title,
 * subtitle and position colors computed by PersonRowInfoCalculator.
 */
package com.prirero.android.ui.inflaters;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.inflaters.rowinfo.PersonRowInfo;

public class PersonRowInflater extends BaseRowInflater<PersonRowInflater.PersonRowViewHolder, PersonRowInfo> {

    private void showOrHidePersonPosition(PersonRowViewHolder viewHolder, PersonRowInfo rowInfo) {
        String position = rowInfo.position;
        if (viewHolder.position != null) {
            if (!TextUtils.isEmpty(position)) {
                viewHolder.position.setText(position);
                viewHolder.position.setVisibility(View.VISIBLE);
            } else {
                viewHolder.position.setVisibility(View.GONE);
            }
        }
    }

    private void showOrHidePersonSubtitle(PersonRowViewHolder viewHolder, PersonRowInfo rowInfo) {
        // The base setup already set the subtitle but hid it with INVISIBLE when empty; this pass
        // uses GONE so an empty subtitle leaves no gap.
        String subtitle = rowInfo.subtitle;
        if (viewHolder.subtitleView != null) {
            if (!TextUtils.isEmpty(subtitle)) {
                viewHolder.subtitleView.setText(subtitle);
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subtitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public PersonRowViewHolder createViewHolder(View view) {
        PersonRowViewHolder viewHolder = new PersonRowViewHolder(view);
        viewHolder.itemView = view;
        viewHolder.titleView = view.findViewById(R.id.title);
        viewHolder.subtitleView = view.findViewById(R.id.subtitle);
        // The cast requires the layout's image view to be a RoundedImageView; another type would
        // throw here.
        viewHolder.imageView = (RoundedImageView) view.findViewById(R.id.image);
        viewHolder.badgeView = view.findViewById(R.id.badge);

        viewHolder.position = view.findViewById(R.id.position);

        return viewHolder;
    }

    @Override
    public void setupViews(PersonRowViewHolder viewHolder, PersonRowInfo rowInfo) {
        super.setupViews(viewHolder, rowInfo);
        showOrHidePersonPosition(viewHolder, rowInfo);
        showOrHidePersonSubtitle(viewHolder, rowInfo);
    }

    @Override
    public void themeView(PersonRowViewHolder viewHolder, PersonRowInfo rowInfo) {
        super.themeView(viewHolder, rowInfo);
        JsonNode rowDirectives = getRowDirectives();

        // The per-row colors are applied only when the layout has a position view, and then
        // titleView and subtitleView are assumed present. They are set after super.themeView, so
        // they replace the theme's colors for those three views.
        if (viewHolder.position != null) {
            Themer.themeTextView("body", viewHolder.position, rowDirectives);
            viewHolder.titleView.setTextColor(ColorStateList.valueOf(rowInfo.titleFontColor));
            viewHolder.subtitleView.setTextColor(ColorStateList.valueOf(rowInfo.subTitleFontColor));
            viewHolder.position.setTextColor(ColorStateList.valueOf(rowInfo.positionFontColor));


        }
    }

    public static class PersonRowViewHolder extends BaseRowViewHolder {
        TextView position;

        public PersonRowViewHolder(View view) {
            super(view);
        }
    }

}
