/*
 * Describes one block of a server screen schema: what kind of block it is, where it sits in the
 * layout and where its content comes from. Jackson reads the block_type property to choose a
 * subclass from the subtype table, then fills fields only through annotated members, because
 * automatic detection of fields and getters is turned off. Each subclass supplies its creator, the
 * type of its lazily loaded data and its embedded data. The id either comes from JSON or is
 * derived from a hash and cached the first time it is read. That id feeds getSourceLoader, equals
 * and hashCode. UiInfo turns layout strings into enums and falls back to a default for unknown
 * strings.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.block.common.AttachmentBlockInfo;
import com.prirero.android.models.block.common.HintEditTextBlockInfo;
import com.prirero.android.models.block.common.ListHeaderBlockInfo;
import com.prirero.android.models.block.common.SeparatorBlockInfo;
import com.prirero.android.models.block.common.ToggleBlockInfo;
import com.prirero.android.models.block.common.select.data.SelectBlockInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.modules.feed.CommentBlockInfo;
import com.prirero.android.modules.feed.InlineBlockInfo;
import com.prirero.android.modules.feed.TopicBlockInfo;
import com.prirero.android.modules.meeting.MeetingBlockInfo;
import com.prirero.android.utils.Objects;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * This is a block defined in the JSON as returned by the server, ie. it describes a block,
 * rather than being content returned by the server *for* that block.  This description includes the
 * type of the block (eg. text block), it's id within the screen schema list of blocks, it's size in
 * the layout (eg. "double"), the data source to obtain the content, etc.
 *
 * TODO: move out persistence-specific code.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
		getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSubTypes({
		// Each name is a value of the block_type property, and Jackson uses it to pick which
		// subclass to instantiate.
		@JsonSubTypes.Type(value = TextBlockInfo.class, name = "block_text"),
		@JsonSubTypes.Type(value = ImageBlockInfo.class, name = "block_image"),
		@JsonSubTypes.Type(value = BannerBlockInfo.class, name = "block_banner"),
		@JsonSubTypes.Type(value = ListBlockInfo.class, name = "block_list"),
		@JsonSubTypes.Type(value = ListRowBlockInfo.class, name = "block_list_row"),
		@JsonSubTypes.Type(value = TopicBlockInfo.class, name = "block_feed_topic"),
		@JsonSubTypes.Type(value = CommentBlockInfo.class, name = "block_feed_comment"),
		@JsonSubTypes.Type(value = InlineBlockInfo.class, name = "block_feed_reply"),
		@JsonSubTypes.Type(value = HintEditTextBlockInfo.class, name = "block_common_edit_text"),
		@JsonSubTypes.Type(value = ToggleBlockInfo.class, name = "block_toggle"),
		@JsonSubTypes.Type(value = ListHeaderBlockInfo.class, name = "block_list_header"),
		@JsonSubTypes.Type(value = SeparatorBlockInfo.class, name = "block_separator"),
		@JsonSubTypes.Type(value = AttachmentBlockInfo.class, name = "block_common_attach_image_preview"),
		@JsonSubTypes.Type(value = EmptyStateBlockInfo.class, name = "block_empty_state"),
		@JsonSubTypes.Type(value = SliderBlockInfo.class, name = "block_slider"),
		@JsonSubTypes.Type(value = CardBlockInfo.class, name = "block_card"),
		@JsonSubTypes.Type(value = MeetingBlockInfo.class, name = "block_meeting"),
		@JsonSubTypes.Type(value = SelectBlockInfo.class, name = "block_common_edit_select"),
})
@JsonTypeInfo(visible = true, include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = BlockInfo.BLOCK_TYPE_PROPERTY_NAME)
public abstract class BlockInfo<C extends BlockContent, A> implements Serializable {

	// Changing this value makes instances written earlier by Java serialization unreadable.
	private static final long serialVersionUID = -7494836538367480332L;

	protected static final String TAG = BlockInfo.class.getSimpleName();

	// The type info is declared visible, so the type id also reaches setBlockTypePersistent and
	// blockType is filled as well as being used to choose the subclass.
	static final String BLOCK_TYPE_PROPERTY_NAME = "block_type";

	// Stays null until it is set from the JSON "id" or derived on the first call to getId.
	private String id;
	private UiInfo uiInfo;
	private String blockInputKey;
	// Written only through setBlockTypePersistent, which maps the raw string to a BlockType.
	private BlockType blockType;
	// These two maps have no setter, so Jackson fills them through the field annotations. That
	// works even with field visibility set to NONE, because explicit annotations take precedence.
	@JsonProperty("next_page")
	private Map<String, Object> nextPage;
	@JsonProperty("reload_on")
	private Map<String, Object> reloadOn;
	private DataSource dataSource;

	public String getBlockInputKey() {
		return blockInputKey;
	}

	@JsonProperty("input_key")
	public void setBlockInputKey(String blockInputKey) {
		this.blockInputKey = blockInputKey;
	}

	@JsonIgnore
	public BlockType getBlockType() {
		return blockType;
	}

	@JsonProperty(BLOCK_TYPE_PROPERTY_NAME)
	void setBlockTypePersistent(String typeString) {
		this.blockType = BlockType.fromTypeString(typeString);
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	@JsonProperty("ds")
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	// The id is derived once and then cached, so changes made later to the layout, the data source
	// or the embedded data never change it. Blocks whose four hashed values are equal get the same
	// id.
	public String getId() {
		if (id == null) {
			// Arrays.hashCode starts at 1 and computes 31*result plus each element's hash, where
			// null counts as 0. For example, if all four values are null the id is "923521" (31 to
			// the fourth power).
			id = String.valueOf(Arrays.hashCode(new Object[]{blockType, getUiInfo(), dataSource, getEmbeddedBlockData()}));
		}

		return id;
	}

	@JsonProperty("id")
	void setId(String id) {
		this.id = id;
	}

	public UiInfo getUiInfo() {
		return uiInfo;
	}

	@JsonProperty("layout")
	void setUiInfo(UiInfo uiInfo) {
		this.uiInfo = uiInfo;
	}

	public Map<String, Object> getNextPage() {
		return nextPage;
	}


	public Map<String, Object> getReloadOn() {
		return reloadOn;
	}

	// Subclasses return the creator for their block kind. Callers should go through
	// getNewBlockCreator so that this info gets attached.
	protected abstract BlockCreator<C, A, ?> getBlockCreatorInner();

	// Hands this info to the creator through initInfo and returns whatever initInfo returns.
	public BlockCreator<C, A, ?> getNewBlockCreator() {
		return getBlockCreatorInner().initInfo(this);
	}

	// A Jackson type token for the BlockData shape of this block kind, covering data that is not
	// embedded in the schema.
	public abstract TypeReference<? extends BlockData<C, A>> getLazyDataType();

	// Used both in id derivation and in equality, so it should return the same value for the same
	// block each time it is called.
	public abstract BlockData<C, A> getEmbeddedBlockData();

	// Because this calls getId, it may derive and cache the id as a side effect.
	public SourceLoader getSourceLoader() {
		return SourceLoader.forDataSource(getDataSource(), getId());
	}

	// Hashes the same four values that equals compares. The data source, input key, nextPage and
	// reloadOn play no part in identity.
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{getId(), getEmbeddedBlockData(), blockType, uiInfo});
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The check uses instanceof, so instances of different subclasses can still compare equal
		// when these four values match.
		if (!(o instanceof BlockInfo)) return false;

		BlockInfo<?, ?> info = (BlockInfo<?, ?>) o;

		return Objects.equal(getId(), info.getId()) &&
				Objects.equal(getEmbeddedBlockData(), info.getEmbeddedBlockData()) &&
				Objects.equal(blockType, info.blockType) &&
				Objects.equal(uiInfo, info.uiInfo);
	}

	@Override
	public String toString() {
		// Prints the raw id field rather than calling getId, so it shows null before any
		// derivation and never triggers it.
		return "BlockInfo{" +
				"reloadOn=" + reloadOn +
				", id='" + id + '\'' +
				", uiInfo=" + uiInfo +
				", blockType=" + blockType +
				", nextPage=" + nextPage +
				", blockInputKey='" + blockInputKey + '\'' +
				", dataSource=" + dataSource +
				'}';
	}

	// Layout info read from the block's "layout" object. Every field that JSON omits keeps its
	// Java default: null for height and width, false for grouping.
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
			getterVisibility = JsonAutoDetect.Visibility.NONE,
			isGetterVisibility = JsonAutoDetect.Visibility.NONE)
	// TODO: refactor DTO and persistent DO
	public static class UiInfo implements Serializable {

		private static final long serialVersionUID = 8300585176718348173L;

		Height height;
		Width width;
		/**
		 * Filled from "group_with_next".
		 */
		boolean nextBlockBelowRequired;

		public Height getHeight() {
			return height;
		}

		public void setHeight(Height height) {
			this.height = height;
		}

		@JsonProperty("height")
		void setHeightPersistent(String heightString) {
			// A null or unrecognised string gives SINGLE, but a JSON object with no "height" key
			// leaves height null.
			this.height = Height.fromHeightString(heightString);
		}

		public Width getWidth() {
			return width;
		}

		public void setWidth(Width width) {
			this.width = width;
		}

		@JsonProperty("width")
		void setWidthPersistent(String widthString) {
			// A null or unrecognised string gives FULL.
			this.width = Width.fromWidthString(widthString);
		}

		public boolean isNextBlockBelowRequired() {
			return nextBlockBelowRequired;
		}

		@JsonProperty("group_with_next")
		void setNextBlockBelowRequired(boolean nextBlockBelowRequired) {
			this.nextBlockBelowRequired = nextBlockBelowRequired;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof UiInfo)) return false;

			UiInfo uiInfo = (UiInfo) o;

			return Objects.equal(height, uiInfo.height) &&
					Objects.equal(width, uiInfo.width) &&
					Objects.equal(nextBlockBelowRequired, uiInfo.nextBlockBelowRequired);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(new Object[]{height, width, nextBlockBelowRequired});
		}

		/**
		 * The multiplier scales the block's height in whole units, and BANNER counts as one unit
		 * just like SINGLE.
		 */
		public enum Height {
			SINGLE("single", 1),
			DOUBLE("double", 2),
			TRIPLE("triple", 3),
			BANNER("banner", 1),;

			private final String heightString;

			private final int heightMultiplier;

			Height(String heightString, int heightMultiplier) {
				this.heightString = heightString;
				this.heightMultiplier = heightMultiplier;
			}

			/**
			 * Matching is exact and case-sensitive, so "Double" is not recognised and falls
			 * through to SINGLE.
			 */
			public static Height fromHeightString(String heightString) {
				for (Height h : values()) {
					if (h.heightString.equals(heightString)) {
						return h;
					}
				}
				return SINGLE;
			}

			public int getHeightMultiplier() {
				return heightMultiplier;
			}
		}

		public enum Width {
			HALF("half"),
			FULL("full"),;

			private final String widthString;

			Width(String widthString) {
				this.widthString = widthString;
			}

			/**
			 * Only "half" maps to HALF; every other string, including null, gives FULL.
			 */
			public static Width fromWidthString(String widthString) {
				for (Width w : values()) {
					if (w.widthString.equals(widthString)) {
						return w;
					}
				}
				return FULL;
			}
		}

		@Override
		public String toString() {
			return "UiInfo{" +
					"height=" + height +
					", width=" + width +
					", nextBlockBelowRequired=" + nextBlockBelowRequired +
					'}';
		}
	}

}
