package com.prirero.android.models;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowRenderType;

import java.util.Iterator;
import java.util.Map;

/**
 * The theme of an event (or the bundled one): style directives (colours, fonts, images) read by
 * Themer. Layout of the JSON:
 * <pre>
 * { "default": { ...directives of every screen, incl. "blocks": { "block_text": {...} }, "list_row": {...} },
 *   "navs": { "agenda_nav": { ...directives of that screen kind, same keys as default } },
 *   "activation_screens": { ... } }
 * </pre>
 * Every lookup merges from general to specific (default, then the nav kind, then the document or
 * block's own override), so a screen only states what it changes. Results are fresh objects,
 * never null.
 */
public class EventTheme {

    public static final String DEFAULT = "default";
    public static final String NAVS = "navs";
    public static final String BLOCKS = "blocks";
    public static final String ACTIVATION_SCREENS = "activation_screens";

    private final JsonNode root;
    private final boolean bundled;

    public EventTheme(JsonNode root, boolean bundled) {
        this.root = root == null ? JsonNodeFactory.instance.objectNode() : root;
        this.bundled = bundled;
    }

    /** True for the theme shipped in the app's assets, whose images are assets too. */
    public boolean isBundled() {
        return bundled;
    }

    public JsonNode getRoot() {
        return root;
    }

    /** Directives every screen starts from. */
    @NonNull
    public JsonNode getDefault() {
        return merge(root.path(DEFAULT));
    }

    /** Directives of a kind of screen, by nav string ("sessionslist_nav"), over the defaults. */
    @NonNull
    public JsonNode getNav(String navString) {
        return merge(root.path(DEFAULT), root.path(NAVS).path(navString == null ? "" : navString));
    }

    /** Directives of a screen: its kind's directives with the document's own theme on top. */
    @NonNull
    public JsonNode getNav(NavDoc navDoc) {
        if (navDoc == null) {
            return getDefault();
        }
        return merge(getNav(navDoc.getNavType().getNavString()), navDoc.getThemeOverride());
    }

    /**
     * Directives of a block: the theme's block directives of that type, then the screen's ones,
     * then the block's own override.
     */
    @NonNull
    public JsonNode getBlock(BlockType blockType, JsonNode nav, JsonNode override) {
        final String type = blockType == null ? "" : blockType.getTypeString();
        return merge(root.path(DEFAULT).path(BLOCKS).path(type), nav == null ? null : nav.path(BLOCKS).path(type), override);
    }

    /** Directives of list rows or grid cells, from the screen's directives with the override on top. */
    @NonNull
    public JsonNode getRow(RowRenderType rowRenderType, JsonNode nav, JsonNode override) {
        final String key = rowRenderType == null ? RowRenderType.ROW_THEME_KEY : rowRenderType.getThemeKey();
        return merge(root.path(DEFAULT).path(key), nav == null ? null : nav.path(key), override);
    }

    /** Null when the theme has no activation screens (not annotated: Kotlin callers check it first). */
    public JsonNode getActivationScreens() {
        final JsonNode node = root.get(ACTIVATION_SCREENS);
        return node == null || node.isNull() ? null : node;
    }

    /** Deep merge of the object layers, later ones winning; non-object layers are skipped. */
    static ObjectNode merge(JsonNode... layers) {
        final ObjectNode result = JsonNodeFactory.instance.objectNode();
        for (JsonNode layer : layers) {
            if (layer != null && layer.isObject()) {
                mergeInto(result, layer);
            }
        }
        return result;
    }

    private static void mergeInto(ObjectNode target, JsonNode source) {
        final Iterator<Map.Entry<String, JsonNode>> fields = source.fields();
        while (fields.hasNext()) {
            final Map.Entry<String, JsonNode> field = fields.next();
            final JsonNode existing = target.get(field.getKey());
            if (existing != null && existing.isObject() && field.getValue().isObject()) {
                mergeInto((ObjectNode) existing, field.getValue());
            } else {
                target.set(field.getKey(), field.getValue().deepCopy());
            }
        }
    }
}
