package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;

/**
 * Base of every fragment of the app. A fragment that owns the toolbar (the default; child
 * fragments call setOwnToolbar(false) before they are attached) sets the title and options menu of
 * the activity. Fragments that handle the back key call registerBackPressedListener().
 */
public abstract class CoreFragment extends Fragment implements PrireRoActivity.BackPressedListener {

    protected static final String TAG = "CoreFragment";

    protected static PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static TrHelper mTrHelper;

    private boolean ownToolbar = true;
    private boolean backPressedListenerRegistered;
    private boolean clearMenuRequested;
    protected Menu optionsMenu;

    public CoreFragment() {
        super();
        if (mApp == null) {
            mApp = PrireRoApplication.getInstance();
        }
        if (mTrHelper == null) {
            mTrHelper = TrHelper.getInstance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, savedInstanceState != null);
    }

    /**
     * The creation step of subclasses, told whether the fragment is recreated from saved state.
     */
    public void onCreate(Bundle savedInstanceState, boolean isRecreating) {
        setHasOptionsMenu(ownToolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ownToolbar) {
            setTitle();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        optionsMenu = menu;
        if (clearMenuRequested) {
            clearMenuRequested = false;
            menu.clear();
        }
    }

    @Override
    public void onDestroy() {
        if (backPressedListenerRegistered && getActivity() instanceof PrireRoActivity) {
            ((PrireRoActivity) getActivity()).removeBackPressedListener(this);
            backPressedListenerRegistered = false;
        }
        super.onDestroy();
    }

    public TrHelper getTrHelper() {
        if (mTrHelper == null) {
            mTrHelper = TrHelper.getInstance();
        }
        return mTrHelper;
    }

    /** The hosting activity, or null when detached or hosted elsewhere. */
    public PrireRoActivity getPrireRoActivity() {
        final FragmentActivity activity = getActivity();
        return activity instanceof PrireRoActivity ? (PrireRoActivity) activity : null;
    }

    public ServiceManager getServiceManager() {
        return ServiceManager.getInstance();
    }

    /** The root view of the fragment, not yet attached to the container. */
    public View inflateFragmentView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutId) {
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * Theme directives of this fragment: a child fragment uses its parent's, any other fragment
     * the theme's defaults.
     */
    public JsonNode getNavThemeDirectives() {
        final Fragment parent = getParentFragment();
        if (parent instanceof CoreFragment) {
            return ((CoreFragment) parent).getNavThemeDirectives();
        }
        return ThemeHelper.getInstance().getEventTheme().getDefault();
    }

    /** Whether this fragment sets the activity's title and menu; set before attaching. */
    public void setOwnToolbar(boolean ownToolbar) {
        this.ownToolbar = ownToolbar;
    }

    public boolean isOwnToolbar() {
        return ownToolbar;
    }

    /** Sets this screen's title; called when the fragment resumes and owns the toolbar. */
    public void setTitle() {
    }

    public void setTitle(String title) {
        if (!ownToolbar || getActivity() == null) {
            return;
        }
        getActivity().setTitle(title);
        final ActionBar actionBar = getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Removes every item of the options menu: at once when this fragment saw the menu, otherwise
     * when the menu is next prepared.
     */
    public void clearMenu() {
        if (optionsMenu != null) {
            optionsMenu.clear();
        } else {
            clearMenuRequested = true;
        }
    }

    /** Makes {@link #onBackPressed()} receive the back key while this fragment exists. */
    public void registerBackPressedListener() {
        final PrireRoActivity activity = getPrireRoActivity();
        if (activity != null && !backPressedListenerRegistered) {
            activity.registerBackPressedListener(this);
            backPressedListenerRegistered = true;
        }
    }

    /** True when the back key was handled here; false lets the activity handle it. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Runs the events of the given type: each target is rendered with the values, parsed as a
     * prirero:// URI and its function run for this fragment, after this fragment added its parameters
     * for the URI's method (see {@link #addParamsToNavigationAction}). A failing target is logged
     * and the next one still runs.
     */
    public void executeEvents(List<NavEvent> events, NavEvent.NavEventType type, RenderValues values) {
        if (events == null) {
            return;
        }
        for (NavEvent event : events) {
            if (event.getType() != type || event.getTarget() == null) {
                continue;
            }
            try {
                final PrireRoUri uri = PrireRoUri.parse(MustacheHelper.execute(event.getTarget(), values));
                final PrireRoFunction function = uri.getFunction();
                if (uri.getAuthority() != null) {
                    addParamsToNavigationAction(uri.getAuthority(), function.getParameters());
                }
                function.execute(this);
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to execute event " + event, e);
            }
        }
    }

    /**
     * Lets a fragment add its own values (form inputs, the edited item) to the parameters of an
     * action it triggers, by the action's method name; nothing by default.
     */
    protected void addParamsToNavigationAction(@NonNull String navAction, Map<String, Object> params) {
    }

}
