// Stands in for the realtime signals service of the event's node: a web socket per app, each signal fanned out to the event's sockets.
package localserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sockets open at {@code /eid/{eid}/signals} (the node API redirects the app there). A text frame
 * a socket sends (a signal {"channel", "topic", "data"}) goes to every socket of the same event,
 * the sender's included; the node publishes its own signals (reaction counts) the same way.
 */
final class Signals extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);

    Signals() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts on a free port of 127.0.0.1 and answers it. */
    int open() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("Signals socket did not start");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return getPort();
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends the signal (JSON text) to every open socket of the event. */
    void publish(String eventId, String signal) {
        for (WebSocket socket : getConnections()) {
            if (eventId.equals(socket.getAttachment()) && socket.isOpen()) socket.send(signal);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String[] path = handshake.getResourceDescriptor().split("\\?")[0].split("/");
        if (path.length != 4 || !"eid".equals(path[1]) || !"signals".equals(path[3])) {
            socket.close(1008, "No signals at " + handshake.getResourceDescriptor());
            return;
        }
        socket.setAttachment(path[2]);
    }

    @Override
    public void onMessage(WebSocket socket, String signal) {
        String eventId = socket.getAttachment();
        if (eventId != null) publish(eventId, signal);
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        System.err.println("localserver: signals socket error: " + e);
    }
}
