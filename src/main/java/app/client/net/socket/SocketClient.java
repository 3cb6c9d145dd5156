/*
 * Keeps a client's connection alive while running: from its own thread it pings an open,
 * authenticated session every 30 seconds, and when the session has dropped and no attempt is
 * under way it runs ConnectTask again with the client's access token, checking every 10 seconds.
 */
package app.client.net.socket;

import app.client.ConnectTask;
import app.client.net.socket.packet.RequestType;
import app.client.net.socket.packet.ServerRequest;

import com.stringee.StringeeClient;

public class SocketClient {
    private static final long CHECK_INTERVAL_MS = 10000;
    private static final long PING_INTERVAL_MS = 30000;

    public volatile SocketSession session;
    public volatile boolean running;

    private final StringeeClient client;

    public SocketClient(StringeeClient client) {
        this.client = client;
    }

    public void start() {
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "socket-client");
        thread.setDaemon(true);
        thread.start();
    }

    private void watch() {
        long lastPing = System.currentTimeMillis();
        while (running) {
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (!running) {
                return;
            }
            SocketSession current = session;
            if (current != null && current.isOpen()) {
                long now = System.currentTimeMillis();
                if (StringeeClient.h(client) && now - lastPing >= PING_INTERVAL_MS && client.n() != null) {
                    client.n().send(new ServerRequest(RequestType.PING));
                    lastPing = now;
                }
            } else if (!StringeeClient.a(client) && client.u() != null) {
                client.l().execute(new ConnectTask(client, client.u()));
            }
        }
    }
}
