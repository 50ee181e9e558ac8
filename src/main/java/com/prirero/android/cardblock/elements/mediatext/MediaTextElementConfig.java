/*
 * Holds a media-text element's raw settings as read from JSON: image, title, subtitle and
 * side-title groups, plus inherited margins. Texts and choice values stay Strings and numbers stay
 * boxed, so a missing key reads as null. The shape and position names match those of
 * CardElementShape and CardElementPosition, whose fromString methods turn unmatched text into
 * SQUARE and UNKNOWN.
 */
package com.prirero.android.cardblock.elements.mediatext;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementAction;
import com.prirero.android.cardblock.elements.CardElementConfig;

/**
 * Configuration of a media-text element: the image ("image_url", sizes in dp, "image_shape",
 * "image_position", "corner_radius"), the title and subtitle (text, colour, size in sp, style,
 * max lines) and the side title (text, colour, size, style, position, and "side_title_action"
 * {"path", "params"}, an app script run on tap). Everything is optional.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaTextElementConfig extends CardElementConfig {

    private static final long serialVersionUID = 4020613417787095012L;

    @JsonProperty("image_url")
    private String imageUrl;
    @JsonProperty("image_width")
    private Integer imageWidth;
    @JsonProperty("image_height")
    private Integer imageHeight;
    /**
     * One of "square", "circle" or "rounded", in any case; CardElementShape.fromString maps
     * anything else to SQUARE.
     */
    @JsonProperty("image_shape")
    private String imageShape;
    /**
     * Position names "left", "right" or "center"; CardElementPosition.fromString maps anything
     * else to UNKNOWN.
     */
    @JsonProperty("image_position")
    private String imagePosition;
    @JsonProperty("corner_radius")
    private Integer cornerRadius;
    @JsonProperty("title")
    private String title;
    @JsonProperty("title_color")
    private String titleColor;
    @JsonProperty("title_size")
    private Integer titleSize;
    @JsonProperty("title_style")
    private String titleStyle;
    /**
     * Line limits are boxed, so an absent limit stays null rather than 0.
     */
    @JsonProperty("title_max_lines")
    private Integer titleMaxLines;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("subtitle_color")
    private String subtitleColor;
    @JsonProperty("subtitle_size")
    private Integer subtitleSize;
    @JsonProperty("subtitle_style")
    private String subtitleStyle;
    @JsonProperty("subtitle_max_lines")
    private Integer subtitleMaxLines;
    @JsonProperty("side_title")
    private String sideTitle;
    @JsonProperty("side_title_color")
    private String sideTitleColor;
    @JsonProperty("side_title_size")
    private Integer sideTitleSize;
    @JsonProperty("side_title_style")
    private String sideTitleStyle;
    /**
     * Uses the same position names as image_position.
     */
    @JsonProperty("side_title_position")
    private String sideTitlePosition;
    /**
     * The same action type as the carousel's detail action: a path plus params of any JSON shape,
     * with getActionParams answering "{}" when none are given.
     */
    @JsonProperty("side_title_action")
    private CardElementAction sideTitleAction;

    /**
     * Each getter returns the stored value unchanged, with no defaults filled in.
     */
    public String getImageUrl() { return imageUrl; }
    public Integer getImageWidth() { return imageWidth; }
    public Integer getImageHeight() { return imageHeight; }
    public String getImageShape() { return imageShape; }
    public String getImagePosition() { return imagePosition; }
    public Integer getCornerRadius() { return cornerRadius; }
    public String getTitle() { return title; }
    public String getTitleColor() { return titleColor; }
    public Integer getTitleSize() { return titleSize; }
    public String getTitleStyle() { return titleStyle; }
    public Integer getTitleMaxLines() { return titleMaxLines; }
    public String getSubtitle() { return subtitle; }
    public String getSubtitleColor() { return subtitleColor; }
    public Integer getSubtitleSize() { return subtitleSize; }
    public String getSubtitleStyle() { return subtitleStyle; }
    public Integer getSubtitleMaxLines() { return subtitleMaxLines; }
    public String getSideTitle() { return sideTitle; }
    public String getSideTitleColor() { return sideTitleColor; }
    public Integer getSideTitleSize() { return sideTitleSize; }
    public String getSideTitleStyle() { return sideTitleStyle; }
    public String getSideTitlePosition() { return sideTitlePosition; }
    public CardElementAction getSideTitleAction() { return sideTitleAction; }
}
