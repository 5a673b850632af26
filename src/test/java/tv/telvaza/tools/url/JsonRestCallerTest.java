/*
 * Drives JsonRestCaller against an in-process HTTP server on a free loopback port, started before
 * and stopped after each test. The server's one context replies with JSON whose name is the raw
 * query string, and with status 200 only when the Accept header is application/json, so a parsed
 * reply shows that both the header and the query were sent as expected. Results are checked both
 * mapped to a class and as the raw body text, and failures come back as null.
 */
package tv.telvaza.tools.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class JsonRestCallerTest {

    /**
     * The field names match the JSON keys the server writes.
     */
    public static class Person {
        String name;
        int age;
    }

    private HttpServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/person", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String accept = exchange.getRequestHeaders().getFirst("Accept");
            byte[] body = ("{\"name\":\"" + query + "\",\"age\":7}").getBytes(StandardCharsets.UTF_8);
            // Any other Accept value gets 406 with the same body.
            exchange.sendResponseHeaders("application/json".equals(accept) ? 200 : 406, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Host and port only, without a scheme, as the constructors below receive it.
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getWithParametersGivesObjectOrString() {
        JsonRestCaller caller = new JsonRestCaller(host, "api");
        Person person = caller.call(Person.class, "person", "id", 12);
        assertEquals("id=12", person.name);
        assertEquals(7, person.age);
        // Form encoding turns the space into +, & into %26 and = into %3D, so the value stays one
        // parameter.
        assertEquals("q=a+b%26c%3Dd", caller.call(Person.class, "person", "q", "a b&c=d").name);
        // A path that already carries a query gets the further pairs joined with &.
        assertEquals("{\"name\":\"x=1&id=3\",\"age\":7}", caller.call(String.class, "person?x=1", "id", 3));
        // With no query, getRawQuery is null, and string concatenation writes "null".
        assertEquals("{\"name\":\"null\",\"age\":7}", new JsonRestCaller().call(String.class, "http://" + host + "/api/person"));
    }

    @Test
    public void nonOkAnswerGivesNull() {
        // No context matches /missing, so the server replies 404 and the caller gives null.
        assertNull(new JsonRestCaller(host).call(Person.class, "missing", "id", 1));
        // With nothing listening on port 1, the failed connection also gives null.
        assertNull(new JsonRestCaller("127.0.0.1:1").call(String.class, "api/person"));
    }
}
