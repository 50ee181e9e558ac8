/*
 * Holds an image element's raw settings as read from JSON, with margins inherited from
 * CardElementConfig. Every number is boxed and every text is a String, so a missing key reads as
 * null. Any default, colour parsing or range check is left to whoever reads the getters, and
 * unknown keys are skipped.
 */
package com.prirero.android.cardblock.elements.image;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

/**
 * Configuration of an image element: the image ("url", sizes in dp, "corner_radius") and the
 * overlay strip's texts, their colours, sizes (sp) and styles, and the strip's colour and opacity
 * (0 to 1). Everything is optional.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageElementConfig extends CardElementConfig {

    private static final long serialVersionUID = -4402474170306536412L;

    @JsonProperty("url")
    private String url;
    @JsonProperty("height")
    private Integer height;
    @JsonProperty("width")
    private Integer width;
    /**
     * Upper bound on the image width in dp, kept apart from the fixed "width".
     */
    @JsonProperty("max_width")
    private Integer maxWidth;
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
     * Line limit for the overlay title; the view contract treats 0 as no limit.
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
    /**
     * Colour text for the overlay strip, parsed by the reader.
     */
    @JsonProperty("overlay_color")
    private String overlayColor;
    /**
     * A fraction from 0 to 1. Together with overlay_color it ends up as the single
     * colour-with-alpha int passed to ImageElementView.setOverlayColorAndOpacity.
     */
    @JsonProperty("overlay_opacity")
    private Float overlayOpacity;

    /**
     * Each getter returns the value exactly as read, null when the key was absent.
     */
    public String getUrl() {
        return url;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public Integer getCornerRadius() {
        return cornerRadius;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public Integer getTitleSize() {
        return titleSize;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public Integer getTitleMaxLines() {
        return titleMaxLines;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public Integer getSubtitleSize() {
        return subtitleSize;
    }

    public String getSubtitleStyle() {
        return subtitleStyle;
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public Float getOverlayOpacity() {
        return overlayOpacity;
    }
}
