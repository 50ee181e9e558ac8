package com.prirero.android.models.block;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.EnumMap;
import java.util.Map;

/**
 * The kinds of blocks, by their "block_type" name. Each kind has a recycler view type and says
 * whether its card is elevated by default; the view holder of each kind is made by the factory its
 * creator registered (BlockType.registerViewHolderFactory).
 */
public enum BlockType {
    TEXT("block_text", true),
    IMAGE("block_image", true),
    BANNER_IMAGE("block_banner", false),
    LIST("block_list", true),
    LIST_ROW("block_list_row", true),
    FEED_TOPIC("block_feed_topic", true),
    FEED_COMMENT("block_feed_comment", true),
    FEED_REPLY("block_feed_reply", false),
    EDIT_TEXT("block_common_edit_text", false),
    TOGGLE("block_toggle", false),
    LIST_HEADER("block_list_header", false),
    SEPARATOR("block_separator", false),
    ATTACH_IMAGE_PREVIEW("block_common_attach_image_preview", false),
    EMPTY_STATE("block_empty_state", false),
    SLIDER("block_slider", true),
    CARD("block_card", true),
    MEETING("block_meeting", true),
    EDIT_SELECT("block_common_edit_select", false);

    /** Makes the view holder of one kind of block. */
    public interface ViewHolderFactory {
        RecyclerView.ViewHolder create(ViewGroup parent, boolean elevated);
    }

    private static final Map<BlockType, ViewHolderFactory> FACTORIES = new EnumMap<>(BlockType.class);

    private final String typeString;
    private final boolean defaultElevation;

    BlockType(String typeString, boolean defaultElevation) {
        this.typeString = typeString;
        this.defaultElevation = defaultElevation;
    }

    /** The kind of a "block_type" name; null for names no block kind has. */
    public static BlockType fromTypeString(String typeString) {
        for (BlockType type : values()) {
            if (type.typeString.equals(typeString)) {
                return type;
            }
        }
        return null;
    }

    /** @throws IllegalArgumentException for a view type no block kind has */
    public static BlockType fromViewType(int viewType) {
        if (viewType < 0 || viewType >= values().length) {
            throw new IllegalArgumentException("Unknown block view type " + viewType);
        }
        return values()[viewType];
    }

    public static synchronized void registerViewHolderFactory(BlockType type, ViewHolderFactory factory) {
        FACTORIES.put(type, factory);
    }

    public String getTypeString() {
        return typeString;
    }

    public int getViewType() {
        return ordinal();
    }

    public boolean isDefaultElevation() {
        return defaultElevation;
    }

    /**
     * The view holder (a BlockCreator.BlockViewHolder) of a new block view of this kind. Typed as a
     * plain ViewHolder so that the block kinds do not depend on the block creators.
     *
     * @throws IllegalStateException when no creator registered this kind's view holder
     */
    public RecyclerView.ViewHolder createBlockViewHolder(ViewGroup parent, boolean elevated) {
        final ViewHolderFactory factory;
        synchronized (BlockType.class) {
            factory = FACTORIES.get(this);
        }
        if (factory == null) {
            throw new IllegalStateException("No view holder registered for " + typeString);
        }
        return factory.create(parent, elevated);
    }
}
