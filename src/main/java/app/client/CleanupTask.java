/*
 * Tears down a client's connection state. It clears five collections reached through the client,
 * then, while holding SharedState.cleanupLock, sets running to false on the socket client, the
 * dispatcher and the session's message handler, closes the session if it is open, and nulls each
 * reference so the next ConnectTask builds new ones. Finally it passes false to StringeeClient.a
 * and StringeeClient.b.
 */
package app.client;

import app.client.common.SharedState;
import app.client.net.socket.Dispatcher;
import app.client.net.socket.MessageHandler;
import app.client.net.socket.SocketClient;
import app.client.net.socket.SocketSession;

import com.stringee.StringeeClient;

public class CleanupTask implements Runnable {
    public final StringeeClient client;

    public CleanupTask(StringeeClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        StringeeClient.o(client).clear();

        StringeeClient.b(client).clear();
        StringeeClient.c(client).clear();

        StringeeClient.a_4.clear();
        StringeeClient.d(client).clear();

        // Every object is null-checked first, so running cleanup twice, or before any connect,
        // only clears the collections and resets the two booleans.
        synchronized (SharedState.cleanupLock) {
            if (StringeeClient.j(client) != null) {
                StringeeClient.j(client).running = false;
                StringeeClient.a(client, (SocketClient) null);
            }
            if (StringeeClient.k(client) != null) {
                StringeeClient.k(client).running = false;
                StringeeClient.a(client, (Dispatcher) null);
            }
            if (StringeeClient.l(client) != null) {
                MessageHandler handler = StringeeClient.l(client).handler;
                if (handler != null) {
                    handler.running = false;
                }
                // close is called only on a session that reports itself open.
                if (StringeeClient.l(client).isOpen()) {
                    StringeeClient.l(client).close();
                }
                StringeeClient.a(client, (SocketSession) null);
            }
        }

        StringeeClient.a(client, false);
        StringeeClient.b(client, false);
    }
}
