/*
 * Renders one carousel page: an image plus a title and three captions, all taken from the fragment
 * arguments. Only non-empty texts are set, and hideData and showData toggle only those same views.
 * After the image loads, its parent is resized to the image and the golden caption is pushed down
 * to a fixed fraction of the image height. Directives given through setDirectives before the view
 * is created style the texts and can align each caption left or right. addOnTapAction wires image
 * taps to the nav document's LastPageTap events.
 */
package com.prirero.android.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.image.ImageLoader;

public class CarouselPageFragment extends Fragment {

    protected static final String TAG = CarouselPageFragment.class.getSimpleName();
    private ImageView imageView;
    private TextView title;
    private TextView captionTop;
    private TextView captionGolden;
    private TextView captionBottom;
    private String imageTitle;
    private String imageCaptionTop;
    private String imageCaptionGolden;
    private String imageCaptionBottom;
    private String imgPath;

    /**
     * Theming directives. They must be set before onCreateView to take effect, because that is the
     * only place themeViews is called here.
     */
    private JsonNode mDirectives;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater
                .inflate(R.layout.fragment_carousel_page, container, false);

        imageView = view.findViewById(R.id.image);

        title = view.findViewById(R.id.title);
        captionTop = view.findViewById(R.id.caption_top);
        captionGolden = view.findViewById(R.id.caption_golden);
        captionBottom = view.findViewById(R.id.caption_bottom);

        // The arguments bundle must be present. A missing key yields null, which the isEmpty
        // checks below treat as no text.
        imageTitle = getArguments().getString("title");
        imageCaptionTop = getArguments().getString("caption_top");
        imageCaptionGolden = getArguments().getString("caption_golden");
        imageCaptionBottom = getArguments().getString("caption_bottom");
        imgPath = getArguments().getString("img");

        // Text is set only for non-empty values, so the other views keep their layout defaults.
        // hideData and showData test the same values.
        if (!TextUtils.isEmpty(imageTitle)) {
            title.setText(imageTitle);
        }
        if (!TextUtils.isEmpty(imageCaptionTop)) {
            captionTop.setText(imageCaptionTop);
        }

        if (!TextUtils.isEmpty(imageCaptionGolden)) {
            captionGolden.setText(imageCaptionGolden);
        }

        if (!TextUtils.isEmpty(imageCaptionBottom)) {
            captionBottom.setText(imageCaptionBottom);
        }

        // imgPath is passed through unchanged, even when the img argument is absent.
        ImageLoader.displayImage(imgPath, imageView, new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(@Nullable Drawable loadedImage) {
                // Posting to the image view reads its width and height on a later turn of the UI
                // thread rather than inside the load callback. Those sizes then become the
                // parent's layout size.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((View) imageView.getParent()).getLayoutParams().width = imageView.getWidth();
                        ((View) imageView.getParent()).getLayoutParams().height = imageView.getHeight();
                        if (!TextUtils.isEmpty(imageCaptionGolden)) {
                            RelativeLayout.LayoutParams captionLayoutParams = (RelativeLayout.LayoutParams) captionGolden.getLayoutParams();
                            // The top margin is 62% of the image height, truncated: a 500 px tall
                            // image gives 310 px. The other margins are set to 0.
                            captionLayoutParams.setMargins(0, (int) ((double) imageView.getHeight() * 0.62), 0, 0);
                            captionGolden.setLayoutParams(captionLayoutParams);
                        }
                    }
                });
            }
        });

        // Directives set after this point are not applied unless themeViews is called again.
        if (mDirectives != null) {
            themeViews(mDirectives);
        }

        return view;
    }

    public JsonNode getDirectives() {
        return mDirectives;
    }

    public void setDirectives(JsonNode directives) {
        mDirectives = directives;
    }

    /**
     * Requires onCreateView to have run, since imageView is assigned there. A tap runs the
     * document's LastPageTap events on the given fragment with empty render values.
     */
    public void addOnTapAction(final NavFragment fragment, final NavDoc navDocument) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.executeEvents(navDocument.getNavEventSpecs(), NavEvent.NavEventType.LastPageTap, new RenderValues());
            }
        });

    }

    /**
     * Only views whose text was set are toggled. The title becomes INVISIBLE and keeps its space,
     * while captions become GONE and free theirs. showData makes all of them VISIBLE again.
     */
    public void hideData() {
        if (!TextUtils.isEmpty(imageTitle)) {
            title.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(imageCaptionTop)) {
            captionTop.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(imageCaptionGolden)) {
            captionGolden.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(imageCaptionBottom)) {
            captionBottom.setVisibility(View.GONE);
        }
    }

    public void showData() {
        if (!TextUtils.isEmpty(imageTitle)) {
            title.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(imageCaptionTop)) {
            captionTop.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(imageCaptionGolden)) {
            captionGolden.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(imageCaptionBottom)) {
            captionBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title is themed from the root directives and each caption from its own sub-node, all
     * under the title style key. An absent sub-node is passed on as null, since JsonNode.get
     * returns null for a missing field.
     */
    protected void themeViews(JsonNode directives) {
        Themer.themeTextView("title", title, directives);
        Themer.themeTextView("title", captionTop, directives.get("header_view"));
        Themer.themeTextView("title", captionGolden, directives.get("content_view"));
        Themer.themeTextView("title", captionBottom, directives.get("footer_view"));

        // Text alignment
        try {
            // If any step of this path is missing, get returns null and the next call throws, and
            // the catch turns that into a verbose log line. Values other than left or right add no
            // rule. The two blocks below work the same way for the golden and bottom captions.
            String alignment = directives.get("header_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captionTop.getLayoutParams();
            if (alignment.equals("left")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (alignment.equals("right")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            captionTop.setLayoutParams(layoutParams);
        } catch (Exception ex) {
            PrireRoLog.v(TAG, "No alignment for top caption");
        }

        try {
            String alignment = directives.get("content_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captionGolden.getLayoutParams();
            if (alignment.equals("left")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (alignment.equals("right")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            captionGolden.setLayoutParams(layoutParams);
        } catch (Exception ex) {
            PrireRoLog.v(TAG, "No alignment for golden caption");
        }

        try {
            String alignment = directives.get("footer_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captionBottom.getLayoutParams();
            if (alignment.equals("left")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (alignment.equals("right")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            captionBottom.setLayoutParams(layoutParams);
        } catch (Exception ex) {
            PrireRoLog.v(TAG, "No alignment for bottom caption");
        }
    }

}
