/*
 * Draws an agenda row with a banner image above optional title and time text. Binding loads the
 * banner from its URL and hides the image view if loading fails. The text container shows only
 * when there is a title or a time, and the title's left margin makes room for the times.
 */
package com.prirero.android.models.agenda;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.utils.image.ImageLoader;

public class BannerAgendaRowInfo extends BaseAgendaRowInfo{

    private static final long serialVersionUID = 7184085102234557863L;

    @JsonProperty("banner_url")
    private String bannerUrl;

    /**
     * True when any of title, start or end has text; this sets the text container's visibility.
     */
    private boolean hasElements(){
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(start) || !TextUtils.isEmpty(end);
    }

    /**
     * Chooses the title margin: 80 when there is a start or end time, 8 otherwise, each passed
     * through DeviceHelper.fromDensity.
     */
    private boolean hasTimes(){
        return !TextUtils.isEmpty(start) || !TextUtils.isEmpty(end);
    }

    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder genericViewHolder, int pos) {
        // Other holder types are left untouched.
        if(genericViewHolder instanceof AgendaDayRecyclerAdapter.BannerAgendaViewHolder){
            final AgendaDayRecyclerAdapter.BannerAgendaViewHolder holder = ((AgendaDayRecyclerAdapter.BannerAgendaViewHolder) genericViewHolder);
            // Made visible first, because a recycled holder may still be GONE after an earlier
            // failed load.
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(bannerUrl, holder.imageView, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingFailed(@Nullable Exception exception) {
                    holder.imageView.setVisibility(View.GONE);
                }
            });

            holder.containerLayout.setVisibility(hasElements() ? View.VISIBLE : View.GONE);
            holder.title.setText(title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            layoutParams.leftMargin = (int) DeviceHelper.fromDensity(hasTimes() ? 80F : 8F);
            holder.title.setLayoutParams(layoutParams);
            holder.start.setText(start);
            holder.end.setText(end);
            holder.title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
    }
}
