/*
 * Holds the rows of the annotation list in one list that each change replaces or extends, and
 * refreshes the whole list through notifyDataSetChanged every time. Each row is a plain full-width
 * TextView showing its annotation's label, and it is drawn disabled when the row's state is not
 * enabled. The loading flag is only stored here for callers to set and read; the adapter itself
 * never consults it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the annotation list, each showing its annotation's label. The loading flag tells
 * the list whether more pages are still coming.
 */
public class AnnotationListAdapter extends RecyclerView.Adapter<AnnotationListAdapter.RowHolder> {
    private final Context context;
    private final List<AnnotationChangeState> items = new ArrayList<>();
    private boolean loading;

    public AnnotationListAdapter(@NonNull Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void addItems(@NonNull List<AnnotationChangeState> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Replaces the rows with the given ones. */
    public void updateItems(@NonNull List<AnnotationChangeState> newItems) {
        // Copying first keeps this working when newItems is the adapter's own list, because
        // clearing items before reading it would otherwise leave the list empty.
        List<AnnotationChangeState> copy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    @NonNull
    public List<AnnotationChangeState> getItems() {
        // Returns a copy, so callers cannot change the rows without the adapter refreshing.
        return new ArrayList<>(items);
    }

    /** The text of a row. */
    @NonNull
    public String getLabel(int position) {
        Annotation annotation = items.get(position).getAnnotation();
        // A row without an annotation gets an empty label instead of failing.
        return annotation == null ? "" : AnnotationUtils.getAnnotationLabel(context, annotation);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        holder.label.setText(getLabel(position));
        // Disabled rows keep their label but are shown disabled.
        holder.label.setEnabled(items.get(position).isEnabled());
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView label;

        RowHolder(@NonNull TextView label) {
            super(label);
            this.label = label;
        }
    }
}
