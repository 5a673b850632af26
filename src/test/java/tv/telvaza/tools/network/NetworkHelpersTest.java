/*
 * Exercises the static helpers of NetworkTools: fixed-width IPv4 and MAC checks, conversions
 * between dotted, zero-padded and numeric address forms, the order of local addresses, forced
 * address lists, port reachability, host and port parsing, and building and calling URLs. The
 * reachability and URL tests use real loopback sockets and an in-process HttpServer on ports the
 * system picks, so they need no fixed free port. One test clears the public static nameToIP cache
 * and forces the address list, which changes static state for later calls in the same JVM.
 */
package tv.telvaza.tools.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Named apart from tools/network/NetworkToolsTest, which lives in src/main. */
public class NetworkHelpersTest {

    @Test
    public void ipAndMacChecksAndConversions() throws Exception {
        assertTrue(NetworkTools.checkIp("192.168.001.255"));
        assertFalse(NetworkTools.checkIp("192.168.001.256"));
        assertFalse(NetworkTools.checkIp("192.168.1.2"));
        assertFalse(NetworkTools.checkIp("192.168.0a1.255"));

        // checkMacAddress accepts mixed case but only colons as separators, isValidMac below
        // accepts lowercase hex only, and getRemoveMacAddressColons both drops the colons and
        // lowercases.
        assertTrue(NetworkTools.checkMacAddress("AA:bb:0c:11:22:3f"));
        assertFalse(NetworkTools.checkMacAddress("AA-bb-0c-11-22-3f"));
        assertTrue(NetworkTools.isValidMac("aa:bb:0c:11:22:3f"));
        assertFalse(NetworkTools.isValidMac("AA:bb:0c:11:22:3f"));
        assertEquals("aabb0c11223f", NetworkTools.getRemoveMacAddressColons("AA:BB:0C:11:22:3F"));

        // Each octet fills one byte, highest first: 10·2^24 + 0·2^16 + 1·2^8 + 255 = 167772160 +
        // 256 + 255 = 167772671.
        long value = NetworkTools.convertIpToLong("10.0.1.255");
        assertEquals((10L << 24) + 256 + 255, value);
        assertEquals("10.0.1.255", NetworkTools.convertLongToIp(value).toString());
        // getWellFormedIp pads each octet to three digits and gives null when an octet is not
        // numeric; getNormalIp strips the padding again.
        assertEquals("010.000.001.255", NetworkTools.getWellFormedIp("10.0.1.255"));
        assertNull(NetworkTools.getWellFormedIp("10.x.1.255"));
        assertEquals("10.0.1.255", NetworkTools.getNormalIp("010.000.001.255"));
        // getIpString works from the address bytes, so an InetAddress that carries a host name
        // still yields the padded dotted form.
        assertEquals("127.000.000.001", NetworkTools.getIpString(InetAddress.getByName("127.0.0.1")));
        assertEquals("127.000.000.001", NetworkTools.getIpString(InetAddress.getByAddress("host1.lan", new byte[]{127, 0, 0, 1})));
    }

    /**
     * getAllIps lists non-loopback IPv4 addresses first, then the literal "localhost", then the
     * 127.x addresses; the loop asserts that an entry starts with "127." exactly when it comes
     * after localhost.
     */
    @Test
    public void allIpsPutLoopbackLastAndSkipIpv6() {
        List<String> ips = NetworkTools.getAllIps();
        int localhost = ips.indexOf("localhost");
        assertTrue(ips.toString(), localhost >= 0 && ips.contains("127.0.0.1"));
        for (int i = 0; i < ips.size(); i++) {
            // No entry may contain a colon, so IPv6 addresses are left out.
            assertFalse(ips.get(i).contains(":"));
            assertEquals(ips.toString(), i > localhost, ips.get(i).startsWith("127."));
        }
    }

    @Test
    public void forcedIpsStillFindADevice() {
        // Clearing the cache makes the device lookup below start from nothing rather than from
        // what earlier calls stored.
        NetworkTools.nameToIP = null;
        ArrayList<String> forced = new ArrayList<>(List.of("127.0.0.1"));
        // Once forced, getAllIps(true) returns exactly the forced list, and the device lookup must
        // give the same answer whichever boolean it is passed.
        NetworkTools.forceAllIps(forced);
        String cached = NetworkTools.getNetworkDeviceIP("lo", true);
        assertEquals(forced, NetworkTools.getAllIps(true));
        assertEquals(NetworkTools.getNetworkDeviceIP("lo", false), cached);
    }

    @Test
    public void connectionChecksOnLoopbackPorts() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port number
        // with nothing listening on it.
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = closed.getLocalPort();
        }
        try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(NetworkTools.isConnected("127.0.0.1", open.getLocalPort()));
        }
        // The three-argument form must also report false for the closed port rather than throw.
        assertFalse(NetworkTools.isConnected("127.0.0.1", closedPort, true));
    }

    @Test
    public void hostNameAndPortOfAddresses() {
        assertArrayEquals(new String[]{"www.site.com", "8080"}, NetworkTools.getHostNameAndPort("http://cdn.site.com:8080/a/b"));
        // Without an explicit port the result is "80" for https and for a bare host alike; a
        // non-numeric port or the rtsp scheme gives null.
        assertArrayEquals(new String[]{"site.com", "80"}, NetworkTools.getHostNameAndPort("https://site.com"));
        assertArrayEquals(new String[]{"192.168.1.10", "21"}, NetworkTools.getHostNameAndPort("ftp://192.168.1.10:21/x"));
        assertArrayEquals(new String[]{"myhost", "80"}, NetworkTools.getHostNameAndPort("myhost/index"));
        assertNull(NetworkTools.getHostNameAndPort("http://site.com:web/"));
        assertNull(NetworkTools.getHostNameAndPort("rtsp://site.com/"));
    }

    @Test
    public void urlIsBuiltAndCalled() throws Exception {
        // Holds the one request URI the handler records; poll below waits for it because the
        // handler runs on the server's own thread.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "line1\nline2\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // getUrl appends the path, then "?" and the name/value pairs joined by "&"; with a
            // null path the query follows the root directly, as in root + "?a=1".
            String url = NetworkTools.getUrl(root, "play", "id", 7, "q", "x");
            assertEquals(root + "play?id=7&q=x", url);
            assertEquals(root + "?a=1", NetworkTools.getUrl(root, null, "a", 1));
            // the body is read to its end and not returned
            assertNull(NetworkTools.callUrl(url));
            // The recorded URI shows that the query reached the server unchanged.
            assertEquals("/play?id=7&q=x", requests.poll(5, TimeUnit.SECONDS));
            // A string without a scheme also gives null rather than an exception.
            assertNull(NetworkTools.callUrl("no-scheme"));
        } finally {
            server.stop(0);
        }
    }
}
