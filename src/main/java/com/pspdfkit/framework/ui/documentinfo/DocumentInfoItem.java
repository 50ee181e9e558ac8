package com.pspdfkit.framework.ui.documentinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One row of the document info screen: what it is (its type), its title, its value and whether the
 * user may edit it. Subclasses with a typed value write it after these fields when parcelled.
 */
public class DocumentInfoItem implements Parcelable {

    public enum ItemType {
        TITLE, AUTHOR, SUBJECT, KEYWORDS, CREATION_DATE, MODIFICATION_DATE, CREATOR, PRODUCER, PAGE_COUNT, PAGE_BINDING
    }

    @NonNull private final ItemType itemType;
    @NonNull private final String title;
    @Nullable private String value;
    private final boolean editable;

    public DocumentInfoItem(@NonNull ItemType itemType, @NonNull String title, @Nullable String value, boolean editable) {
        this.itemType = itemType;
        this.title = title;
        this.value = value;
        this.editable = editable;
    }

    protected DocumentInfoItem(@NonNull Parcel parcel) {
        itemType = ItemType.values()[parcel.readInt()];
        String readTitle = parcel.readString();
        title = readTitle == null ? "" : readTitle;
        value = parcel.readString();
        editable = parcel.readInt() != 0;
    }

    @NonNull
    public ItemType getItemType() {
        return itemType;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setValue(@Nullable String value) {
        this.value = value;
    }

    public boolean isEditable() {
        return editable;
    }

    /** The text shown for the value; the value itself unless a subclass words it. */
    @NonNull
    public String getLabel(@NonNull Context context) {
        return value == null ? "" : value;
    }

    /** Only page-binding items can have an unknown binding. */
    public boolean isUnknownBinding() {
        return false;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(itemType.ordinal());
        dest.writeString(title);
        dest.writeString(value);
        dest.writeInt(editable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentInfoItem> CREATOR = new Creator<DocumentInfoItem>() {
        @Override
        public DocumentInfoItem createFromParcel(Parcel parcel) {
            return new DocumentInfoItem(parcel);
        }

        @Override
        public DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };
}
