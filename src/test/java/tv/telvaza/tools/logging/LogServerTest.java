/*
 * Tests LogServer with raw sockets on a free port. Each test starts with the logger at level all
 * and a running server; the after-step restores the level, stops the server and closes every
 * client bundle still listed. The tests read carriage-return-ended lines the server sends, check
 * that a dead client is dropped and that stop closes both connections and listener, write while
 * another thread churns the client list, and check that stop ends the timer thread of every start.
 */
package tv.telvaza.tools.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LogServerTest {

    private int port;
    /**
     * The level found before the test, put back afterwards because Logger is shared by the whole
     * JVM.
     */
    private LogLevel level;

    @Before
    public void start() throws Exception {
        level = Logger.getLogLevel();
        Logger.setLevel(LogLevel.all);
        port = LogClientTest.freePort();
        LogServer.start(port);
    }

    @After
    public void stop() {
        Logger.setLevel(level);
        LogServer.stop();
        for (LogServer.ClientBundle bundle : new ArrayList<>(LogServer.clients)) bundle.close();
    }

    @Test(timeout = 20000)
    public void sendsLinesToEveryClient() throws Exception {
        // connect waits until the server lists the given number of clients, so the line logged
        // next reaches both sockets.
        try (Socket one = connect(1); Socket two = connect(2)) {
            Logger.u("broadcast line");
            for (Socket socket : new Socket[]{one, two}) {
                // A line is level@category, a tab and a space, a number, a tab, then the text.
                assertTrue(readLine(socket).matches("urgent@\\w+ \t \\d+\tbroadcast line"));
            }
        }
    }

    @Test(timeout = 30000)
    public void dropsAClientThatWentAwayAndStops() throws Exception {
        try (Socket stays = connect(1)) {
            // The second socket is closed at once, leaving a listed client whose peer is gone.
            connect(2).close();
            // Writing repeats until the server notices the dead peer and drops it from the list.
            while (LogServer.clients.size() > 1) {
                LogServer.write("for nobody");
                Thread.sleep(200);
            }
            assertTrue(readLine(stays).startsWith("for nobody"));

            // After stop, "after stop" must not arrive; the loop accepts further "for nobody"
            // lines until the socket is closed.
            LogServer.stop();
            LogServer.write("after stop");
            // If the server leaves the connection open, the read times out after 2.5 s and the
            // uncaught timeout fails the test.
            stays.setSoTimeout(2500);
            try {
                while (true) assertEquals("for nobody", readLine(stays));
            } catch (AssertionError closedByStop) {
                // Only the end-of-stream error from readLine passes; an equality failure has
                // another message and fails here.
                assertTrue(closedByStop.getMessage().startsWith("closed after"));
            }
            // close() returns before the kernel drops a listener that the accept thread still waits on
            long end = System.nanoTime() + 5_000_000_000L;
            try {
                // Connecting keeps succeeding until the listener is gone; a refusal within five
                // seconds passes, otherwise the test fails.
                while (System.nanoTime() < end) {
                    new Socket("127.0.0.1", port).close();
                    Thread.sleep(50);
                }
                fail("still accepting");
            } catch (ConnectException expected) {
            }
        }
    }

    @Test(timeout = 20000)
    public void writesWhileClientsComeAndGo() throws Exception {
        try (Socket one = connect(1)) {
            // The only listed bundle belongs to the socket just connected.
            LogServer.ClientBundle bundle = LogServer.clients.get(0);
            long end = System.nanoTime() + 1_000_000_000L;
            // For one second this thread removes and re-adds the bundle while the test thread
            // keeps writing; the test passes if no write throws meanwhile.
            Thread churn = new Thread(() -> {
                while (System.nanoTime() < end) {
                    LogServer.clients.remove(bundle);
                    LogServer.clients.add(bundle);
                }
            });
            churn.start();
            while (churn.isAlive()) LogServer.write("x");
        }
    }

    @Test(timeout = 20000)
    public void stopEndsTheTimerOfEachStart() throws Exception {
        // Threads alive before the starts, so only timers made by these two starts are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        LogServer.start(port);
        LogServer.start(port);
        LogServer.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) thread.join();
    }

    private Socket connect(int clients) throws Exception {
        Socket socket = null;
        // Connecting is retried every 50 ms until the server listens.
        while (socket == null) {
            try {
                socket = new Socket("127.0.0.1", port);
            } catch (ConnectException notYetListening) {
                Thread.sleep(50);
            }
        }
        while (LogServer.clients.size() < clients) Thread.sleep(20);
        return socket;
    }

    private static String readLine(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        StringBuilder line = new StringBuilder();
        int c;
        // Reads bytes up to the carriage return, which is dropped; end of stream throws an
        // AssertionError holding the text read so far.
        while ((c = in.read()) != '\r') {
            if (c == -1) throw new AssertionError("closed after " + line);
            line.append((char) c);
        }
        return line.toString();
    }
}
