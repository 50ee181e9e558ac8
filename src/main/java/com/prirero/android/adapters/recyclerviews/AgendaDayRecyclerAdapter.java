/*
 * Shows agenda rows in a RecyclerView, where each row's type string picks both its view type and
 * its view holder through AgendaRowType. getItemViewType maps a position to a view type,
 * onCreateViewHolder turns that type back into a holder, and onBindViewHolder lets the row fill
 * the holder itself before attaching a click listener. A null entry at the end of the list,
 * tracked by the loading flag, stands for a progress spinner. The flag only matches the list's
 * last entry while setLoading(true) and setLoading(false) alternate and nothing else changes the
 * end of the list between them.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.AgendaRowType;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.MasterAgendaRowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaDayRecyclerAdapter extends RecyclerView.Adapter<AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> {


	/**
	 * View type returned for the trailing spinner row; onCreateViewHolder checks it before it asks
	 * AgendaRowType.
	 */
	public static final int LOADING_VIEW_ID = -100;
	/**
	 * Backing rows, shared with subclasses and handed out by getList; while loading, the last
	 * entry is null.
	 */
	protected ArrayList<BaseAgendaRowInfo> list = new ArrayList<>();
	/**
	 * True while the null spinner entry is expected at the end of list.
	 */
	private boolean loading = false;

	public void setLoading(boolean loading) {
		if (loading) {
			this.loading = true;
			list.add(null);
			notifyItemInserted(list.size() - 1);
		} else {
			this.loading = false;
			// Removes the last entry whatever it holds; after removal list.size() equals that
			// entry's old index, e.g. 5 rows plus spinner gives size 6, index 5 is removed, size
			// becomes 5 and position 5 is notified.
			list.remove(list.size() - 1);
			notifyItemRemoved(list.size());
		}
	}

	/**
	 * Replaces every row and rebinds everything; the loading flag is left as it was.
	 */
	public void setList(List<BaseAgendaRowInfo> newList) {
		list.clear();
		list.addAll(newList);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes made by the caller show up only after some later
	 * notification.
	 */
	public ArrayList<BaseAgendaRowInfo> getList() {
		return list;
	}

	public void addAll(List<BaseAgendaRowInfo> newList) {
		// Null or empty input is ignored, which also skips a needless full rebind.
		if (newList != null && !newList.isEmpty()) {
			list.addAll(newList);
			notifyDataSetChanged();
		}
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}


	@Override
	public int getItemViewType(int position) {
		// This check must come before the list lookup, because the entry at the last position is
		// null while loading.
		if (loading && position == list.size() - 1) {
			return LOADING_VIEW_ID;
		}
		// Row type string to AgendaRowType to an int; onCreateViewHolder reverses the mapping with
		// fromViewType.
		return AgendaRowType.fromTypeString(list.get(position).getRowType()).getViewType();
	}

	@Override
	public void onBindViewHolder(BaseAgendaRowViewHolder holder, int position) {
		// The spinner holds no row data, so binding only tints it with the theme's primary colour.
		if (holder instanceof LoadingViewHolder) {
			((LoadingViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter
					(Themer.getColorPrimary(),
							PorterDuff.Mode.SRC_ATOP);
			return;
		}
		final BaseAgendaRowInfo agendaRowInfo = list.get(position);
		agendaRowInfo.bindToViewholder(holder, position);

		// The listener is set again on every bind, so a recycled view never keeps the previous
		// row's click behaviour.
		holder.itemView
				.setOnClickListener(v -> {
					// Master rows pass the click to MasterAgendaRowInfo.onClick; the cast relies
					// on master holders being created only for master rows.
					if (holder instanceof MasterAgendaViewHolder) {
						((MasterAgendaRowInfo) agendaRowInfo).onClick((MasterAgendaViewHolder) holder);
					} else {
						if (agendaRowInfo.getActions() != null) {
							for (Map<String, Object> action : agendaRowInfo.getActions()) {
								// Each action runs in list order, on a fresh HashMap copy of its
								// map, so the row's stored actions are not the maps handed to
								// runEvent.
								NavEventsUtils.runEvent(new HashMap<>(action));
							}
						}
					}
				});
	}

	@Override
	public BaseAgendaRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AgendaRowType agendaRowType;
		// The spinner uses its own layout; every other view type is built by the matching
		// AgendaRowType.
		if (viewType == LOADING_VIEW_ID) {
			return new LoadingViewHolder((ViewGroup) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.loading_view, parent, false));
		} else {
			agendaRowType = AgendaRowType.fromViewType(viewType);
		}
		return agendaRowType.createViewHolder(parent);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Common holder type, so one adapter can return both spinner and agenda holders.
	 */
	public static class BaseAgendaRowViewHolder extends RecyclerView.ViewHolder {
		public BaseAgendaRowViewHolder(View itemView) {
			super(itemView);
		}
	}

	static class LoadingViewHolder extends BaseAgendaRowViewHolder {

		public ProgressBar progressBar;

		public LoadingViewHolder(ViewGroup itemView) {
			super(itemView);
			progressBar = itemView.findViewById(R.id.progress);
		}
	}

	public interface AgendaBinder {
		public void bindToViewholder(BaseAgendaRowViewHolder displayView, int position);
	}

	public static class RegularAgendaViewHolder extends BaseAgendaRowViewHolder {

		public TextView startTime;
		public TextView endTime;
		public TextView title;
		public TextView subtitle;
		public ImageView registeredCheck;
		public FlexboxLayout tagsLayout;
		public FlexboxLayout imagesLayout;

		/**
		 * Looks up each child view once, so later binds do not search the view tree.
		 */
		public RegularAgendaViewHolder(View itemView) {
			super(itemView);
			startTime = itemView.findViewById(R.id.startTime);
			endTime = itemView.findViewById(R.id.endTime);
			title = itemView.findViewById(R.id.title);
			subtitle = itemView.findViewById(R.id.subtitle);
			registeredCheck = itemView.findViewById(R.id.registeredCheck);
			tagsLayout = itemView.findViewById(R.id.tagsLayout);
			imagesLayout = itemView.findViewById(R.id.imagesLayout);
		}
	}


	public static class MasterAgendaViewHolder extends BaseAgendaRowViewHolder {

		public TextView startTime;
		public TextView endTime;
		public TextView title;
		public TextView subtitle;
		public ImageView expandCollapse;
		public ProgressBar progressBar;
		public LinearLayout innerLayouts;

		public MasterAgendaViewHolder(View itemView) {
			super(itemView);
			startTime = itemView.findViewById(R.id.startTime);
			endTime = itemView.findViewById(R.id.endTime);
			title = itemView.findViewById(R.id.title);
			subtitle = itemView.findViewById(R.id.subtitle);
			expandCollapse = itemView.findViewById(R.id.expandCollapse);
			progressBar = itemView.findViewById(R.id.slotsProgress);
			innerLayouts = itemView.findViewById(R.id.list);
		}
	}

	public static class BannerAgendaViewHolder extends BaseAgendaRowViewHolder {

		public ImageView imageView;
		public TextView start;
		public TextView end;
		public TextView title;
		public RelativeLayout containerLayout;

		public BannerAgendaViewHolder(View itemView) {
			super(itemView);
			containerLayout = itemView.findViewById(R.id.bannerInfoLayout);
			imageView = itemView.findViewById(R.id.image);
			title = itemView.findViewById(R.id.title);
			start = itemView.findViewById(R.id.startTime);
			end = itemView.findViewById(R.id.endTime);
		}
	}
}
