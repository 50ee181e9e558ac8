package com.prirero.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's only activity: it hosts every screen as a fragment in {@code R.id.activity_container}, starting with the
 * active event's home.
 */
public class PrireRoActivity extends AppCompatActivity {

    private static final String TAG = "PrireRoActivity";

    /**
     * A screen that wants Back first; true when it used it.
     */
    public interface BackPressedListener {
        boolean onBackPressed();
    }

    private final List<BackPressedListener> backPressedListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppHelper.INSTANCE.setActivityExists(true);
        if (savedInstanceState == null) {
            openHome();
        }
    }

    /**
     * Shows the active event's home nav doc as the root screen.
     */
    public void openHome() {
        final PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event == null) {
            return;
        }
        new AsyncTask<Void, Void, NavDoc>() {
            @Override
            protected NavDoc doInBackground(Void... voids) throws Exception {
                PrireRoDatabase database = event.getEventDatabase();
                NavDoc home = database.get(NavDoc.class, DocsId.BLOCKS_HOME);
                return home != null ? home : database.get(NavDoc.class, DocsId.ENUM_HOME);
            }

            @Override
            protected void onSuccess(NavDoc home) {
                if (home == null || isFinishing() || getSupportFragmentManager().isStateSaved()) {
                    return;
                }
                NavFragment.show(getSupportFragmentManager(), home, true);
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Cannot open the home of " + event, throwable);
            }
        }.execute();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppHelper.INSTANCE.notifyPostResume(getSupportFragmentManager());
    }

    public void registerBackPressedListener(BackPressedListener listener) {
        if (!backPressedListeners.contains(listener)) {
            backPressedListeners.add(listener);
        }
    }

    public void removeBackPressedListener(BackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        // The last registered screen is asked first.
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        // Then the back stack of screens, then the activity closes.
        super.onBackPressed();
    }
}
