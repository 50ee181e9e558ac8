package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementAction;
import com.prirero.android.cardblock.elements.CardElementConfig;

import java.util.List;

/**
 * Configuration of a carousel element: the title and the detail label (text, colour, size in sp,
 * style; "detail_action" {"path", "params"} is an app script run on tap of the label), the cards
 * ("cards": card blocks, each with "block_type": "block_card"), their height ("card_height", dp)
 * and the part of the width each takes ("card_weight"). Everything is optional.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarouselElementConfig extends CardElementConfig {

    private static final long serialVersionUID = -8838297330530262807L;

    @JsonProperty("title")
    private String title;
    @JsonProperty("title_color")
    private String titleColor;
    @JsonProperty("title_size")
    private Integer titleSize;
    @JsonProperty("title_style")
    private String titleStyle;
    @JsonProperty("detail_label")
    private String detailLabel;
    @JsonProperty("detail_color")
    private String detailColor;
    @JsonProperty("detail_size")
    private Integer detailSize;
    @JsonProperty("detail_style")
    private String detailStyle;
    @JsonProperty("detail_action")
    private CardElementAction detailAction;
    @JsonProperty("cards")
    private List<CardBlockInfo> cards;
    @JsonProperty("card_height")
    private Integer cardHeight;
    @JsonProperty("card_weight")
    private Double cardWeight;

    public String getTitle() { return title; }
    public String getTitleColor() { return titleColor; }
    public Integer getTitleSize() { return titleSize; }
    public String getTitleStyle() { return titleStyle; }
    public String getDetailLabel() { return detailLabel; }
    public String getDetailColor() { return detailColor; }
    public Integer getDetailSize() { return detailSize; }
    public String getDetailStyle() { return detailStyle; }
    public CardElementAction getDetailAction() { return detailAction; }
    public List<CardBlockInfo> getCards() { return cards; }
    public Integer getCardHeight() { return cardHeight; }
    public Double getCardWeight() { return cardWeight; }
}
