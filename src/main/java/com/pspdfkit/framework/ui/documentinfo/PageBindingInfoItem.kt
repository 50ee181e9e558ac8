/*
 * Holds a document's page binding as a document info item that can travel through a Parcel. The
 * constructor gives the base class a localized title and the binding's toString as its value, and
 * getLabel turns the binding into localized text. writeToParcel and the Parcel constructor must
 * stay in step: base data first, then the binding's ordinal.
 */
package com.pspdfkit.framework.ui.documentinfo

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.framework.DimensionUtils

/**
 * DocumentInfoItem wrapper for page bindings.
 */
class PageBindingInfoItem : DocumentInfoItem, Parcelable {

    /** Current page binding of the document. */
    var pageBinding: PageBinding

    constructor(context: Context, currentPageBinding: PageBinding) : super(DocumentInfoItem.ItemType.PAGE_BINDING, DimensionUtils.getString(context, R.string.pspdf__page_binding), currentPageBinding.toString(), true) {
        pageBinding = currentPageBinding
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The enum is rebuilt from its ordinal, so writer and reader must share the same
        // PageBinding constant order.
        pageBinding = PageBinding.values()[parcel.readInt()]
    }

    override fun isUnknownBinding(): Boolean {
        return pageBinding == PageBinding.UNKNOWN
    }

    override fun getLabel(context: Context): String {
        val bindingText: String
        // UNKNOWN, and any binding other than the two edges, falls back to the unknown text.
        when (pageBinding) {
            PageBinding.LEFT_EDGE -> {
                bindingText = DimensionUtils.getString(context, R.string.pspdf__page_binding_left_edge)
            }
            PageBinding.RIGHT_EDGE -> {
                bindingText = DimensionUtils.getString(context, R.string.pspdf__page_binding_right_edge)
            }
            else -> {
                bindingText = DimensionUtils.getString(context, R.string.pspdf__page_binding_unknown)
            }
        }
        return bindingText
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(pageBinding.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so it is exposed as the static CREATOR field that Parcelable
     * reading looks for.
     */
    companion object CREATOR : Parcelable.Creator<PageBindingInfoItem> {
        override fun createFromParcel(parcel: Parcel): PageBindingInfoItem {
            return PageBindingInfoItem(parcel)
        }

        override fun newArray(size: Int): Array<PageBindingInfoItem?> {
            return arrayOfNulls(size)
        }
    }
}
