package com.prirero.android.utils.websockets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Real-time signals of the app: signals are JSON objects {"channel": ..., "topic": ..., "data": ...}
 * sent and received over one web socket (OkHttp): the active event's, on its node (EventHelper connects it).
 * Listeners register under an id and a key; a received signal goes to every listener whose key is
 * the signal's channel or its full "channel/topic" path. Listeners are called on the socket's
 * thread.
 */
public class WebSocketManager {

    private static final String TAG = "WebSocketManager";

    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_DATA = "data";

    private static final int NORMAL_CLOSURE = 1000;

    private static WebSocketManager instance;

    private final List<AppWebSocketListener> listeners = new CopyOnWriteArrayList<>();
    private OkHttpClient httpClient;
    private WebSocket webSocket;
    private boolean connected;

    @VisibleForTesting
    WebSocketManager() {
    }

    public static synchronized WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    /**
     * Opens the socket to the given URL (ws, wss, http or https), closing any socket opened before.
     */
    public synchronized void connect(@NonNull String url) {
        disconnect();
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        }
        webSocket = httpClient.newWebSocket(new Request.Builder().url(url).build(), new SocketListener());
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(NORMAL_CLOSURE, null);
            webSocket = null;
        }
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Sends the signal as JSON. Returns false (and drops the signal) when the socket is not open
     * or the signal cannot be written as JSON.
     */
    public synchronized boolean sendSignal(Map signal) {
        if (webSocket == null || !connected) {
            PrireRoLog.w(TAG, "Not connected, signal dropped: " + signal);
            return false;
        }
        try {
            return webSocket.send(ObjectMapperFactory.getObjectMapper().writeValueAsString(signal));
        } catch (JsonProcessingException e) {
            PrireRoLog.w(TAG, "Unable to write signal as JSON", e);
            return false;
        }
    }

    /**
     * A listener with the same id and key as one already registered replaces it.
     */
    public void addAppWebSocketListener(AppWebSocketListener listener) {
        if (listener == null) {
            return;
        }
        removeAppWebSocketListener(listener);
        listeners.add(listener);
    }

    /**
     * Removes the registered listeners with the same id and key as the given one (it need not be
     * the registered instance).
     */
    public void removeAppWebSocketListener(AppWebSocketListener listener) {
        if (listener == null) {
            return;
        }
        for (AppWebSocketListener registered : listeners) {
            if (registered.hasSameIdentity(listener)) {
                listeners.remove(registered);
            }
        }
    }

    /**
     * Parses one received message and hands it to the matching listeners. A message that is not
     * a JSON object with a channel is logged and ignored.
     */
    @VisibleForTesting
    void onMessageReceived(String text) {
        final Map<?, ?> message;
        try {
            message = ObjectMapperFactory.getObjectMapper().readValue(text, Map.class);
        } catch (IOException e) {
            PrireRoLog.w(TAG, "Signal is not a JSON object: " + text, e);
            return;
        }
        final Object channel = message == null ? null : message.get(KEY_CHANNEL);
        if (!(channel instanceof String)) {
            PrireRoLog.w(TAG, "Signal without channel: " + text);
            return;
        }
        final Object topic = message.get(KEY_TOPIC);
        dispatchSignal(text, (String) channel, topic == null ? null : topic.toString(), message.get(KEY_DATA));
    }

    @SuppressWarnings("unchecked")
    private void dispatchSignal(String raw, String channel, @Nullable String topic, Object data) {
        final Map<Object, Object> dataMap = data instanceof Map ? (Map<Object, Object>) data : null;
        for (AppWebSocketListener listener : listeners) {
            if (!listener.matches(channel, topic)) {
                continue;
            }
            try {
                listener.onSignalReceived(dataMap);
                listener.onSignalReceived(raw, channel, topic, data);
            } catch (RuntimeException e) {
                // One failing listener must not keep the signal from the others.
                PrireRoLog.e(TAG, "Signal listener " + listener.getId() + " failed", e);
            }
        }
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (WebSocketManager.this) {
                connected = socket == webSocket;
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            onMessageReceived(text);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            onSocketGone(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, @Nullable Response response) {
            PrireRoLog.w(TAG, "Web socket failed", t);
            onSocketGone(socket);
        }

        private void onSocketGone(WebSocket socket) {
            synchronized (WebSocketManager.this) {
                if (socket == webSocket) {
                    webSocket = null;
                    connected = false;
                }
            }
        }
    }

    /**
     * Receives the signals of one channel, or of one "channel/topic" path. Identified by its id and
     * that key: removal matches on both, so a fresh instance removes a registered one.
     * Subclasses override the form they need; both are called for every matching signal.
     */
    public static class AppWebSocketListener {

        private final String id;
        private final String channelOrTopic;

        public AppWebSocketListener(String id, String channelOrTopic) {
            this.id = id;
            this.channelOrTopic = channelOrTopic;
        }

        public String getId() {
            return id;
        }

        public String getChannelOrTopic() {
            return channelOrTopic;
        }

        /**
         * @param signal the signal's data when it is an object, else null
         */
        public void onSignalReceived(Map<Object, Object> signal) {
        }

        /**
         * @param s       the signal as received (JSON text)
         * @param channel the signal's channel
         * @param topic   the signal's topic (may be null)
         * @param data    the signal's data (may be null)
         */
        public void onSignalReceived(String s, String channel, String topic, Object data) {
        }

        boolean matches(String channel, @Nullable String topic) {
            if (channelOrTopic == null) {
                return false;
            }
            return channelOrTopic.equals(channel)
                    || (topic != null && channelOrTopic.equals(channel + "/" + topic));
        }

        boolean hasSameIdentity(AppWebSocketListener other) {
            return equalOrBothNull(id, other.id) && equalOrBothNull(channelOrTopic, other.channelOrTopic);
        }

        private static boolean equalOrBothNull(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
