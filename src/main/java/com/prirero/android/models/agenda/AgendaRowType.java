package com.prirero.android.models.agenda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;

/**
 * The kinds of agenda rows ("row_type"): each has its RecyclerView view type, its layout and its
 * view holder. An unknown or missing row type is shown as a regular row.
 */
public enum AgendaRowType {
    REGULAR("regular", 1, R.layout.row_agenda_regular),
    MASTER(BaseAgendaRowInfo.ROW_TYPE_MASTER, 2, R.layout.row_agenda_master),
    BANNER("banner", 3, R.layout.row_agenda_banner);

    private final String typeString;
    private final int viewType;
    @LayoutRes
    private final int layout;

    AgendaRowType(String typeString, int viewType, @LayoutRes int layout) {
        this.typeString = typeString;
        this.viewType = viewType;
        this.layout = layout;
    }

    public static AgendaRowType fromTypeString(@Nullable String typeString) {
        for (AgendaRowType type : values()) {
            if (type.typeString.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        return REGULAR;
    }

    /**
     * @throws IllegalArgumentException for a view type no row type has (such as the adapter's
     *                                  loading row)
     */
    public static AgendaRowType fromViewType(int viewType) {
        for (AgendaRowType type : values()) {
            if (type.viewType == viewType) {
                return type;
            }
        }
        throw new IllegalArgumentException("No agenda row type for view type " + viewType);
    }

    /** Never AgendaDayRecyclerAdapter.LOADING_VIEW_ID. */
    public int getViewType() {
        return viewType;
    }

    /** Inflates the row's layout into a holder of its kind (not attached to the parent). */
    public AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder createViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        switch (this) {
            case MASTER:
                return new AgendaDayRecyclerAdapter.MasterAgendaViewHolder(view);
            case BANNER:
                return new AgendaDayRecyclerAdapter.BannerAgendaViewHolder(view);
            default:
                return new AgendaDayRecyclerAdapter.RegularAgendaViewHolder(view);
        }
    }
}
