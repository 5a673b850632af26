/*
 * Tests FileDownloader against an HTTP server on a loopback port started before each test and
 * stopped after it. The handler answers every path with a short UTF-8 text, except /arabic.txt,
 * sent as windows-1256 with a charset header and a numeric character reference, and /missing, sent
 * with status 404; any Proxy-Authorization header is queued for the proxy test. The tests cover
 * the download overloads with and without conversion to UTF-8 with a byte-order mark, failures
 * returning false, and a proxy setting that routes a request to this server.
 */
package tv.telvaza.tools.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class FileDownloaderTest {

    /**
     * The UTF-8 byte-order mark that the converting downloads write before the text.
     */
    private static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String root;
    private final BlockingQueue<String> proxyHeaders = new ArrayBlockingQueue<>(4);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String proxy = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
            if (proxy != null) proxyHeaders.add(proxy);
            byte[] body = "plain text".getBytes(StandardCharsets.UTF_8);
            if (path.equals("/arabic.txt")) {
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=windows-1256");
                body = "سلام &#x6CC;".getBytes(Charset.forName("windows-1256"));
            }
            // The 404 response still carries the plain body; only the status marks the failure.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL ends with a slash, so paths are appended directly.
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    @Test
    public void downloadsPlainWithBomAndArabicAsUtf8() throws Exception {
        File file = new File(tmp.getRoot(), "plain.txt");
        assertTrue(FileDownloader.download(root + "plain.txt", file.getPath()));
        assertEquals("plain text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The converting overload with a file name and folder prepends the mark even when the text
        // is already UTF-8.
        assertTrue(FileDownloader.download(root + "plain.txt", "bom.txt", tmp.getRoot().getPath(), true));
        assertArrayEquals(concat(BOM, "plain text".getBytes(StandardCharsets.UTF_8)),
                Files.readAllBytes(new File(tmp.getRoot(), "bom.txt").toPath()));

        file = new File(tmp.getRoot(), "arabic.txt");
        // With conversion the body is decoded by the charset in the header, the reference &#x6CC;
        // becomes the character U+06CC, and the result is written as UTF-8 after the mark.
        assertTrue(FileDownloader.download(root + "arabic.txt", file.getPath(), true));
        assertArrayEquals(concat(BOM, "سلام \u06CC".getBytes(StandardCharsets.UTF_8)), Files.readAllBytes(file.toPath()));
        // without utfText the bytes are kept as sent
        assertTrue(FileDownloader.download(root + "arabic.txt", file.getPath(), false));
        assertArrayEquals("سلام &#x6CC;".getBytes(Charset.forName("windows-1256")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingUrlGivesFalse() {
        String file = new File(tmp.getRoot(), "x").getPath();
        // A 404 gives false rather than an exception or an empty file being reported as a success.
        assertFalse(FileDownloader.download(root + "missing", file, 1000));
        // A URL without a scheme also gives false.
        assertFalse(FileDownloader.download("no-scheme", file, false, true));
    }

    @Test
    public void proxyCredentialsAreSent() throws Exception {
        // The proxy's host and port are this server's, so every request reaches the handler along
        // with the credentials.
        FileDownloader.setProxy("127.0.0.1", String.valueOf(server.getAddress().getPort()), "ab", "cd");
        try {
            // the host is never resolved: the loopback server is the proxy
            assertTrue(FileDownloader.download("http://files.test/plain.txt", new File(tmp.getRoot(), "p").getPath()));
            // The queued header must be the Basic value for the user and password given above;
            // poll gives null if none arrived, failing the check.
            assertEquals("Basic YWI6Y2Q=", proxyHeaders.poll());
        } finally {
            // The proxy is cleared and the http.proxy properties removed so later downloads
            // connect directly.
            FileDownloader.setProxy(null, null, null, null);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
