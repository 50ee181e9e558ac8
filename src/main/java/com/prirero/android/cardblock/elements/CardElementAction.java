/*
 * Holds a tap action read from JSON: a script path and params of any JSON shape. One object serves
 * both the media-text side title and the carousel detail label through their action interfaces.
 * The params are kept as Jackson built them and are written back to JSON text on every call.
 */
package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.prirero.android.cardblock.elements.carousel.CarouselElementContract;
import com.prirero.android.cardblock.elements.mediatext.MediaTextElementContract;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;

/**
 * An app script a tap on a card element runs: {"path": ..., "params": any JSON}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardElementAction implements MediaTextElementContract.MediaTextSideTitleAction,
        CarouselElementContract.CarouselDetailAction, Serializable {

    private static final long serialVersionUID = -1874520931853049187L;

    @JsonProperty("path")
    private String path;

    @JsonProperty("params")
    private Object params;

    @Override
    public String getActionPath() {
        // May be null; the carousel presenter enables its detail action only when this path is
        // non-empty.
        return path;
    }

    /** The params as JSON text; "{}" when there are none. */
    @Override
    public String getActionParams() {
        if (params == null) {
            return "{}";
        }
        // A serialisation error gives the same "{}" as missing params, so this method does not
        // throw a checked exception or return null.
        try {
            return ObjectMapperFactory.getObjectMapper().writeValueAsString(params);
        } catch (JsonProcessingException e) {
            return "{}";
        }
    }
}
