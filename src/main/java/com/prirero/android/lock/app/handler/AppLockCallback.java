package com.prirero.android.lock.app.handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * The activity lifecycle moments at which the app lock decides whether to show itself.
 */
public interface AppLockCallback {

    void onActivityResult(int requestCode, int resultCode);

    void onActivityStarted(@NonNull FragmentManager fragmentManager);

    void onActivityStopped();

    void onMultiWindowModeChanged(@NonNull FragmentManager fragmentManager);
}
