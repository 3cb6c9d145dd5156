/*
 * Opens the client's socket connection. It stops at once when StringeeClient.a or StringeeClient.h
 * reports true; otherwise it passes true to StringeeClient.a, resolves the host from
 * StringeeClient.i into IPv4 and IPv6 literals, scans the device's own interfaces, and picks the
 * literal of the family that scan favours. It then makes sure a SocketClient and a Dispatcher
 * exist, builds a new SocketSession around a new MessageHandler, gives that session to both, and
 * starts the client and the session. Either start failure passes false back to StringeeClient.a,
 * as CleanupTask also does.
 */
package app.client;

import app.client.net.socket.Dispatcher;
import app.client.net.socket.MessageHandler;
import app.client.net.socket.SocketClient;
import app.client.net.socket.SocketSession;

import com.stringee.StringeeClient;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ConnectTask implements Runnable {
    public final StringeeClient client;
    public final String userId;

    public ConnectTask(StringeeClient client, String userId) {
        this.client = client;
        this.userId = userId;
    }

    @Override
    public void run() {
        // Either accessor returning true ends the task before any state is touched.
        if (StringeeClient.a(client) || StringeeClient.h(client)) {
            return;
        }

        // Passed true before the lookups; both start failures below, and CleanupTask, pass false
        // again.
        StringeeClient.a(client, true);

        client.b(userId);

        // look up the socket server's addresses
        String socketAddr = StringeeClient.i(client);
        // Both stay empty when resolution fails or a family is absent; when several addresses of
        // one family come back, the last one wins because each match overwrites the value before
        // it.
        String socketAddrIpv4 = "";
        String socketAddrIpv6 = "";
        try {
            InetAddress[] addr = InetAddress.getAllByName(StringeeClient.i(client));
            if (addr != null) {
                for (InetAddress ia : addr) {
                    if (ia != null) {
                        if (ia instanceof Inet4Address) {
                            socketAddrIpv4 = ia.getHostAddress();
                        } else if (ia instanceof Inet6Address) {
                            socketAddrIpv6 = ia.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A resolution failure is only logged, and socketAddr keeps the host name read from
            // StringeeClient.i.
            e.printStackTrace();
        }

        boolean hasIpv4 = false;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface iface = interfaces.nextElement();
                    // skips loopback addresses; short host addresses are taken as IPv4
                    Enumeration<InetAddress> addresses = iface
                            .getInetAddresses();
                    if (addresses != null) {
                        while (addresses.hasMoreElements()) {
                            InetAddress addr = addresses.nextElement();
                            String ip = addr.getHostAddress();
                            if (ip != null && !addr.isLoopbackAddress()
                                    && ip.length() < 17) {
                                hasIpv4 = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The IPv4 literal is used when hasIpv4 is true, the IPv6 literal otherwise; if the
        // preferred family resolved to nothing, the unresolved host name is kept and the other
        // family is not tried.
        if (hasIpv4) {
            if (socketAddrIpv4.length() > 0) {
                socketAddr = socketAddrIpv4;
            }
        } else {
            if (socketAddrIpv6.length() > 0) {
                socketAddr = socketAddrIpv6;
            }
        }

        // The socket client and dispatcher are reused across runs and only created when missing,
        // while the session below is always replaced.
        if (StringeeClient.j(client) == null) {
            StringeeClient.a(client, new SocketClient(client));
        }
        if (StringeeClient.k(client) == null) {
            StringeeClient.a(client, new Dispatcher());
        }

        MessageHandler handler = new MessageHandler(client);
        StringeeClient.a(client, new SocketSession(handler, socketAddr, StringeeClient.i(client), StringeeClient.m(client), true, StringeeClient.n(client)));

        // Both long-lived objects are pointed at the session just stored, read back through
        // StringeeClient.l.
        StringeeClient.j(client).session = StringeeClient.l(client);
        StringeeClient.k(client).session = StringeeClient.l(client);
        try {
            // start is skipped when the client's running field is already true.
            if (!StringeeClient.j(client).running) {
                StringeeClient.j(client).start();
            }
        } catch (Exception e) {
            StringeeClient.a(client, false);
            e.printStackTrace();
        }

        // The session is still started even when starting the socket client threw.
        try {
            StringeeClient.l(client).start();
        } catch (Exception e) {
            StringeeClient.a(client, false);
            e.printStackTrace();
        }
    }
}
