/*
 * Checks, under Robolectric, which reload broadcasts an AppReloadFilter built from ReloadTriggers
 * lets through to an AppReloadReceiver. Each test registers one anonymous receiver with the
 * application's LocalBroadcastManager. It then sends intents made by BaseAppReloadReceiver's
 * factory methods with sendBroadcastSync and compares the ordered list of callbacks the receiver
 * recorded.
 */
package com.prirero.android.appreload;

import static org.junit.Assert.assertEquals;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.utils.ReloadTriggers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Reload broadcasts reach the receivers whose filter names the document or notification. */
@RunWith(RobolectricTestRunner.class)
public class AppReloadReceiverTest {

    /**
     * Holds the callbacks in arrival order. sendBroadcastSync delivers before it returns, so the
     * list is complete when it is asserted.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Both hooks are overridden so that a document change and a notify can be told apart in the
     * list.
     */
    private final AppReloadReceiver receiver = new AppReloadReceiver() {
        @Override
        protected void onNotify() {
            calls.add("notify");
        }

        @Override
        protected void onDocumentChanged(HashMap<String, Object> document) {
            // Records the payload's _id, so the assertion also shows the map passed with the
            // intent reached the receiver.
            calls.add("doc " + document.get("_id"));
        }
    };

    @Test
    public void onlyTheTriggersOfTheFilterReachTheReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Names only the document agenda and the notification blocks:insert as triggers; the other
        // named intents below must be filtered out.
        manager.registerReceiver(receiver, new AppReloadFilter(
                new ReloadTriggers(Arrays.asList("agenda"), Arrays.asList("blocks:insert"))));

        HashMap<String, Object> doc = new HashMap<>(Collections.singletonMap("_id", "agenda"));
        manager.sendBroadcastSync(BaseAppReloadReceiver.documentChangedIntent("agenda", doc));
        manager.sendBroadcastSync(BaseAppReloadReceiver.documentChangedIntent("speakers", new HashMap<>()));
        // Not overridden here: a notification reloads through onNotify.
        manager.sendBroadcastSync(BaseAppReloadReceiver.notificationIntent("blocks:insert", new HashMap<>()));
        manager.sendBroadcastSync(BaseAppReloadReceiver.notificationIntent("blocks:remove", new HashMap<>()));
        manager.sendBroadcastSync(BaseAppReloadReceiver.reloadIntent());

        // Expected trace: the agenda change calls onDocumentChanged, while blocks:insert and the
        // general reload each call onNotify. The speakers change and blocks:remove record nothing.
        assertEquals(Arrays.asList("doc agenda", "notify", "notify"), calls);
    }

    @Test
    public void withoutTriggersOnlyTheGeneralReloadArrives() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // A null triggers object still gives a filter, one that matches the general reload intent.
        manager.registerReceiver(receiver, new AppReloadFilter((ReloadTriggers) null));

        manager.sendBroadcastSync(BaseAppReloadReceiver.documentChangedIntent("agenda", new HashMap<>()));
        manager.sendBroadcastSync(BaseAppReloadReceiver.reloadIntent());

        // The agenda change is dropped because no document is named, so only reloadIntent reaches
        // onNotify.
        assertEquals(Collections.singletonList("notify"), calls);
    }
}
