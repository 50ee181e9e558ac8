/*
 * Loads the document's data source, converts the rows to conversation rows on a computation
 * thread, and hands them to the adapter on the main thread, then scrolls to the adapter's last
 * position. onCreateView builds the list and adapter before the first load, and a reload broadcast
 * runs the same load again. The rowsCalculation field holds the one conversion in flight: each new
 * load disposes the previous one, and onDestroyView disposes it before the list and adapter are
 * cleared.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.adapters.recyclerviews.ConversationRowInfoCalculator;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A conversation ("newmessage_nav"): the messages of the document's data source, as rows of a
 * {@link ConversationAdapter} in timestamp order, the list scrolled to the newest. A reload adds
 * new messages and replaces changed ones by id. Nothing names the conversation's participants, so
 * no sender names are given to the adapter.
 */
public class MessageNavFragment extends NavFragment<MessageNavDoc, CoreFragmentView> {

    private static final String TAG = MessageNavFragment.class.getSimpleName();

    private RecyclerView list;
    private ConversationAdapter adapter;
    private Disposable rowsCalculation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cast straight to RecyclerView, so the layout's root view must be
        // the list itself, or this line throws ClassCastException.
        list = (RecyclerView) inflateFragmentView(inflater, container, R.layout.fragment_message_nav);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new ConversationAdapter(getNavDoc(), Collections.<String, String>emptyMap());
        list.setAdapter(adapter);
        loadMessages();
        return list;
    }

    @Override
    public void onDestroyView() {
        if (rowsCalculation != null) {
            rowsCalculation.dispose();
        }
        super.onDestroyView();
        // The list and adapter are cleared after the superclass call; a delivery that still
        // arrives sees a null adapter and drops its rows.
        list = null;
        adapter = null;
    }

    @Override
    protected void onReloadTriggered() {
        loadMessages();
    }

    private void loadMessages() {
        trackDsLoadStart();
        try {
            getNavDoc().getSourceLoader().loadSource(this::onMessagesLoaded);
        } catch (IllegalStateException e) {
            // Only a warning is logged, and the conversation keeps the rows it already shows.
            PrireRoLog.w(TAG, "No messages for " + getNavDoc(), e);
        }
    }

    /** Turns the loaded messages into rows (off the main thread) and adds them to the conversation. */
    void onMessagesLoaded(List<Map<String, Object>> rows) {
        trackDsLoadFinished();
        // Only the latest load is delivered: a conversion still running from an earlier load is
        // disposed, so its rows are never added.
        if (rowsCalculation != null) {
            rowsCalculation.dispose();
        }
        final MessageNavDoc navDoc = getNavDoc();
        rowsCalculation = Observable.fromCallable(() -> new ConversationRowInfoCalculator().withNavDoc(navDoc).preCalculateRows(rows))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rowInfos -> {
                    // The view may be destroyed between the conversion and its delivery.
                    if (adapter == null) {
                        return;
                    }
                    for (ConversationRowInfo rowInfo : rowInfos) {
                        adapter.addMessage(rowInfo);
                    }
                    // Skipped on an empty conversation, where there is no last row to scroll to.
                    if (!adapter.isEmpty()) {
                        list.scrollToPosition(adapter.getLastPosition());
                    }
                }, error -> PrireRoLog.e(TAG, "Unable to show the messages of " + navDoc, error));
    }
}
