/*
 * Holds one toolbar item read from JSON (a button, an image button, a segmented control or a
 * space) together with the navigation events it fires. The item's kind is not stored; it is
 * derived on each call from the type string and the title. List getters return an empty list
 * instead of null. Segmented controls carry their own elements, each with a title and events.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolbarItem implements Serializable {

    private static final long serialVersionUID = -4816910585520922847L;

    public enum ToolbarItemType {
        Button,
        ImageButton,
        SegmentedControl,
        Space,
        Unknown;

        /**
         * Matching ignores case: "button" gives Button when there is a title and ImageButton when
         * there is none; "segmentd" gives SegmentedControl; "flexiblespace" or "fixedspace" gives
         * Space; null or anything else gives Unknown.
         */
        public static ToolbarItemType fromItem(ToolbarItem item) {
            ToolbarItemType retVal = Unknown;
            String itemType = item.getType();

            if (itemType == null)
                retVal = Unknown;
            else if ("button".equalsIgnoreCase(itemType))
                retVal = item.getTitle() != null ? Button : ImageButton;
            else if ("segmentd".equalsIgnoreCase(itemType))
                retVal = SegmentedControl;
            else if ("flexiblespace".equalsIgnoreCase(itemType) || "fixedspace".equalsIgnoreCase(itemType))
                retVal = Space;
            else
                retVal = Unknown;

            return retVal;
        }
    }

    @JsonProperty("el")
    protected List<ToolbarItem.SegmentedControlElement> mElements;

    @JsonProperty("_id")
    protected String mId;

    @JsonProperty("img")
    protected String mImage;

    @JsonProperty("on")
    protected List<NavEvent> mEvents;

    @JsonProperty("title")
    protected String mTitle;

    @JsonProperty("type")
    protected String mType;

    /**
     * Kept as a string; getWidth parses it.
     */
    @JsonProperty("width")
    protected String mWidth;

    public ToolbarItem() {
        super();
    }

    /**
     * Returns a new empty list when the field is null, so anything added to that list is not kept
     * on the item.
     */
    public List<ToolbarItem.SegmentedControlElement> getElements() {
        return mElements == null ? new ArrayList<ToolbarItem.SegmentedControlElement>() : mElements;
    }

    public List<NavEvent> getEvents() {
        return mEvents == null ? new ArrayList<NavEvent>() : mEvents;
    }

    public String getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public ToolbarItemType getItemType() {
        return ToolbarItemType.fromItem(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns -1 when the width is missing or not an integer; e.g. "44" gives 44, while "44px" or
     * "4.5" gives -1 because the parse exception is swallowed.
     */
    public int getWidth() {
        int retVal = -1;

        if (mWidth == null)
            return retVal;

        try {
            Integer val = Integer.valueOf(mWidth);

            if (val != null)
                retVal = val;
        } catch (Exception e) {
        }

        return retVal;
    }


    @Override
    public String toString() {
        return "ToolbarItem{" +
                "mElements=" + mElements +
                ", mId='" + mId + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mEvents=" + mEvents +
                ", mTitle='" + mTitle + '\'' +
                ", mType='" + mType + '\'' +
                ", mWidth='" + mWidth + '\'' +
                '}';
    }

    /**
     * One segment of a segmented control, read from the item's el list.
     */
    public static class SegmentedControlElement implements Serializable {

        private static final long serialVersionUID = 5852286339128427995L;

        @JsonProperty("on")
        protected List<NavEvent> mEvents;

        @JsonProperty("title")
        protected String mTitle;

        public SegmentedControlElement() {
            super();
        }

        /**
         * Like the outer getters, returns a new empty list when no events were read.
         */
        public List<NavEvent> getEvents() {
            return mEvents == null ? new ArrayList<NavEvent>() : mEvents;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
