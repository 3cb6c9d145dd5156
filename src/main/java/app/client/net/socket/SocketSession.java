/*
 * One connection to the socket server. start opens it on its own thread (over TLS when secure),
 * tells the MessageHandler it is open, then hands it every line read, each one packet. write sends
 * one packet. When the connection ends without close having been called, the handler is told.
 */
package app.client.net.socket;

import app.client.net.socket.packet.ServerRequest;
import app.net.async.http.ClientUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketSession {
    private static final int CONNECT_TIMEOUT_MS = 10000;

    public final MessageHandler handler;
    private final String host;
    private final String serverName;
    private final int port;
    private final boolean secure;
    private final SSLSocketFactory socketFactory;

    private volatile Socket socket;
    private volatile BufferedWriter writer;
    private volatile boolean closed;

    public SocketSession(MessageHandler handler, String host, String serverName, int port, boolean secure, SSLSocketFactory socketFactory) {
        this.handler = handler;
        this.host = host;
        this.serverName = serverName;
        this.port = port;
        this.secure = secure;
        this.socketFactory = socketFactory;
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "socket-session");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isOpen() {
        Socket current = socket;
        return !closed && writer != null && current != null && current.isConnected() && !current.isClosed();
    }

    public void close() {
        closed = true;
        ClientUtils.closeQuietly(socket);
    }

    /** Writes one packet; packets from several threads never interleave. */
    public synchronized void write(ServerRequest request) throws IOException {
        BufferedWriter out = writer;
        if (out == null) {
            throw new IOException("The session is not open.");
        }
        out.write(request.toPacket());
        out.write('\n');
        out.flush();
    }

    private void readLoop() {
        try {
            Socket plain = new Socket();
            socket = plain;
            plain.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            Socket connected = secure ? socketFactory.createSocket(plain, serverName, port, true) : plain;
            if (secure) {
                SSLSocket sslSocket = (SSLSocket) connected;
                SSLParameters params = sslSocket.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(params);
            }
            socket = connected;
            BufferedReader reader = new BufferedReader(new InputStreamReader(connected.getInputStream(), StandardCharsets.UTF_8));
            writer = new BufferedWriter(new OutputStreamWriter(connected.getOutputStream(), StandardCharsets.UTF_8));
            if (closed) {
                return;
            }
            handler.onOpen(this);
            String line;
            while (!closed && (line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    handler.onPacket(line);
                }
            }
        } catch (IOException e) {
            if (!closed) {
                e.printStackTrace();
            }
        } finally {
            ClientUtils.closeQuietly(socket);
            if (!closed) {
                closed = true;
                handler.onClosed();
            }
        }
    }
}
