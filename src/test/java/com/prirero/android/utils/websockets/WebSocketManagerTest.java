/*
 * Feeds raw JSON strings straight into a new WebSocketManager's onMessageReceived and checks which
 * registered listeners hear each one, with no socket involved. ChannelListener is keyed by a bare
 * channel and records through the four-argument callback. PathListener is keyed by a channel/topic
 * path and keeps the map from the map callback. The tests cover routing by key, removal through a
 * newly built listener with the same id and key, and dropping of input that is not JSON or has no
 * channel.
 */
package com.prirero.android.utils.websockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {

    /** Registered like AsEvent does: key = the namespace (channel). */
    private static class ChannelListener extends WebSocketManager.AppWebSocketListener {
        /**
         * Each entry is channel/topic, so the assertions can tell which message arrived and how
         * many.
         */
        final List<String> received = new ArrayList<>();

        ChannelListener(String id, String channel) {
            super(id, channel);
        }

        @Override
        public void onSignalReceived(String s, String channel, String topic, Object data) {
            received.add(channel + "/" + topic);
        }
    }

    /** Registered like ClappingView does: key = the full channel/topic path. */
    private static class PathListener extends WebSocketManager.AppWebSocketListener {
        /**
         * Stays null until a signal reaches this listener; the last test relies on that.
         */
        Map<Object, Object> lastSignal;

        PathListener(String id, String path) {
            super(id, path);
        }

        @Override
        public void onSignalReceived(Map<Object, Object> signal) {
            lastSignal = signal;
        }
    }

    @Test
    public void signalGoesOnlyToListenersOfItsChannelOrPath() {
        // Each test builds its own manager instead of using getInstance(), so listeners do not
        // carry over between tests.
        WebSocketManager manager = new WebSocketManager();
        ChannelListener chat = new ChannelListener("chat/new", "chat");
        PathListener claps = new PathListener("42", "liveStream/42/reactions");
        manager.addAppWebSocketListener(chat);
        manager.addAppWebSocketListener(claps);

        // Channel liveStream/42 plus topic reactions forms the path liveStream/42/reactions that
        // claps is keyed on; chat is keyed on chat alone, so it must not receive this message.
        manager.onMessageReceived("{\"channel\":\"liveStream/42\",\"topic\":\"reactions\",\"data\":{\"claps\":3}}");
        manager.onMessageReceived("{\"channel\":\"chat\",\"topic\":\"new\",\"data\":\"hello\"}");

        // The data object arrives as a map, and its claps value must equal the boxed Integer 3.
        assertEquals(3, claps.lastSignal.get("claps"));
        assertEquals(1, chat.received.size());
        assertEquals("chat/new", chat.received.get(0));
    }

    @Test
    public void freshListenerWithSameIdAndChannelRemovesTheRegisteredOne() {
        WebSocketManager manager = new WebSocketManager();
        ChannelListener registered = new ChannelListener("chat/new", "chat");
        ChannelListener otherId = new ChannelListener("chat/old", "chat");
        manager.addAppWebSocketListener(registered);
        manager.addAppWebSocketListener(otherId);

        // Removal goes by id and key rather than identity: the new listener matches registered
        // (chat/new, chat) but not otherId (chat/old, chat), which stays subscribed to the same
        // channel.
        manager.removeAppWebSocketListener(new WebSocketManager.AppWebSocketListener("chat/new", "chat"));
        manager.onMessageReceived("{\"channel\":\"chat\",\"topic\":\"new\"}");

        assertEquals(0, registered.received.size());
        assertEquals(1, otherId.received.size());
    }

    @Test
    public void messageWithoutChannelIsIgnored() {
        WebSocketManager manager = new WebSocketManager();
        PathListener claps = new PathListener("42", "liveStream/42/reactions");
        manager.addAppWebSocketListener(claps);

        // Unparseable text must be dropped without an exception reaching the caller.
        manager.onMessageReceived("not json");
        // Valid JSON with a topic and data but no channel must still deliver nothing, even though
        // reactions is the tail of the claps path.
        manager.onMessageReceived("{\"topic\":\"reactions\",\"data\":{\"claps\":3}}");

        assertNull(claps.lastSignal);
    }
}
