/*
 * Sends the client's requests to the server in the order they are given, from its own thread, so
 * callers never block on the socket. The thread starts with the first request and runs until
 * running is set to false. A request taken while the session is not open is dropped, like one
 * sent with no dispatcher at all.
 */
package app.client.net.socket;

import android.util.Log;

import app.client.net.socket.packet.ServerRequest;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Dispatcher {
    public volatile SocketSession session;
    public volatile boolean running;

    private final LinkedBlockingQueue<ServerRequest> queue = new LinkedBlockingQueue<>();
    private Thread worker;

    public void send(ServerRequest request) {
        queue.add(request);
        startIfStopped();
    }

    public void sendRequest(ServerRequest request) {
        send(request);
    }

    private synchronized void startIfStopped() {
        running = true;
        if (worker != null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "request-dispatcher");
        thread.setDaemon(true);
        worker = thread;
        thread.start();
    }

    private synchronized boolean keepRunning() {
        if (running) {
            return true;
        }
        worker = null;
        return false;
    }

    private void sendLoop() {
        while (keepRunning()) {
            ServerRequest request;
            try {
                request = queue.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                synchronized (this) {
                    if (worker == Thread.currentThread()) {
                        worker = null;
                    }
                }
                return;
            }
            if (request == null) {
                continue;
            }
            SocketSession current = session;
            if (current == null || !current.isOpen()) {
                Log.w("Dispatcher", "Not connected, request " + request.type + " dropped");
                continue;
            }
            try {
                current.write(request);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
