/*
 * Builds the licences dialog in code on the current activity and serves as its presenter's view: a
 * title, a component list and a scrollable text pane, shown or hidden as the presenter asks. show
 * must run first, since every view method uses the views it creates. However the dialog closes,
 * the analytics event started at opening is stopped and recorded.
 */
package com.prirero.android.attributions;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.attributions.data.Component;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.OpenSourceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The open-source licences, over the current screen: the list of components, and a component's
 * licence, copyright and notice texts once picked. Back goes from the texts to the list, then
 * closes.
 */
public class OpenSourceDialog implements OpenSourceContract.OpenSourceView {

    private Dialog dialog;
    private TextView titleView;
    private ListView listView;
    private ScrollView detailScroll;
    private TextView detailView;
    private OpenSourceContract.OpenSourcePresenter presenter;

    public OpenSourceDialog() {
    }

    /** Shows the dialog on the current activity (nothing when there is none). */
    public void show() {
        // A dialog needs an activity, not the application context; without one nothing is built
        // and the fields stay as they were.
        Context context = PrireRoApplication.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setPadding(32, 32, 32, 32);
        root.addView(titleView);
        listView = new ListView(context);
        // Zero height with weight 1 each splits the space below the title between the list and the
        // text pane, whichever are visible.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        detailScroll = new ScrollView(context);
        detailView = new TextView(context);
        detailView.setPadding(32, 0, 32, 32);
        detailScroll.addView(detailView);
        root.addView(detailScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Back acts on release only, and its press is consumed too, so one press calls
            // backButtonClicked once and the dialog does not close by itself.
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                presenter.backButtonClicked();
                return true;
            }
            return keyCode == android.view.KeyEvent.KEYCODE_BACK;
        });
        // The presenter is made only after every view exists, since its calls land on those views.
        presenter = new OpenSourcePresenterImpl(context, this);
        presenter.viewReady();
        // The licences screen is a timed "open_source_info" nav event, told once it closes.
        OpenSourceEvent openSourceEvent = new OpenSourceEvent();
        // The listener is set before show, so a dismiss from back, the presenter or the system
        // still stops and records the event.
        dialog.setOnDismissListener(d -> {
            openSourceEvent.stop();
            AnalyticManager.getInstance().add(openSourceEvent);
        });
        openSourceEvent.start();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void hideFossDetail() {
        detailScroll.setVisibility(android.view.View.GONE);
    }

    @Override
    public void hideFossList() {
        listView.setVisibility(android.view.View.GONE);
    }

    @Override
    public void displayFossList() {
        listView.setVisibility(android.view.View.VISIBLE);
        detailScroll.setVisibility(android.view.View.GONE);
    }

    @Override
    public void displayFossDetail(@NonNull String html) {
        // Renders the licence text as HTML into the scroll pane and makes it visible; the list's
        // visibility is left as it is.
        detailView.setText(Html.fromHtml(html));
        detailScroll.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void displayToolbarTitle(@NonNull String title) {
        titleView.setText(title);
    }

    @Override
    public void dismissView() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void initAdapter(@NonNull List<Component> components) {
        List<String> names = new ArrayList<>();
        for (Component component : components) {
            // Rows show project names in the components' order, so a clicked position indexes
            // straight back into components.
            names.add(component.getProjectName());
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> presenter.fossItemClicked(components.get(position)));
    }
}
