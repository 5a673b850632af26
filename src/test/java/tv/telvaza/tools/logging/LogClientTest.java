/*
 * Runs LogClient in a second JVM started on this test's class path, whose main starts a daemon
 * watcher thread and then hands its arguments to LogClient.main. The watcher answers each open
 * option dialog from the comma-separated "answers" property and prints one line per dialog and per
 * log viewer to standard output, which the parent reads back from the process. One test pairs the
 * child with a LogServer in this JVM and checks the lines it shows; the other gives bad answers
 * and checks the exit code and printed messages.
 */
package tv.telvaza.tools.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Runs LogClient in another process, as its users do. There {@link #main} answers the dialogs
 * with the answers of the "answers" property and prints what the log windows show.
 */
public class LogClientTest {

    @Test(timeout = 30000)
    public void showsLinesLoggedAfterConnecting() throws Exception {
        int port = freePort();
        LogLevel level = Logger.getLogLevel();
        LogServer.start(port);
        // Address and port come as arguments and the answers are empty, so the child connects
        // without asking anything.
        Process client = start("", "127.0.0.1", String.valueOf(port));
        try {
            while (LogServer.clients.isEmpty()) Thread.sleep(50);
            Logger.setLevel(LogLevel.all);
            Logger.u("remote line 1");
            Logger.u("remote line 2");
            // The viewer line joins its text with '|', so this mark can only end a VIEWER line,
            // never the raw console line.
            String out = readUntil(client, "remote line 2|");
            // The child's console gets each received line as sent, ending in "\r\n", and the first
            // one starts a line of its own.
            assertTrue(out, out.matches("(?s)(.*\n)?urgent@\\w+ \t \\d+\tremote line 1\r\n.*"));
            // The viewer's title names the server address and its text holds both lines in order.
            assertTrue(out, out.matches("(?s).*VIEWER Remote logs from 127.0.0.1: urgent@.*remote line 1\\|"
                    + "urgent@.*remote line 2\\|.*"));
        } finally {
            // The child is killed first, then the level and server are restored; a copy of the
            // client list is iterated so the loop does not depend on whether close() changes that
            // list.
            client.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            Logger.setLevel(level);
            LogServer.stop();
            for (LogServer.ClientBundle bundle : new ArrayList<>(LogServer.clients)) bundle.close();
        }
    }

    @Test(timeout = 40000)
    public void dialogsEndOnEmptyAddressOrBadPort() throws Exception {
        Process client = start("127.0.0.1,abc");
        assertTrue(client.waitFor(15, TimeUnit.SECONDS));
        String out = read(client.getInputStream());
        assertEquals(out, 1, client.exitValue());
        // The message appears twice: once as the dialog the watcher reports, then printed by the
        // client itself as it exits.
        assertTrue(out, out.contains("INPUT Enter server address\nINPUT Enter server port\n"
                + "MESSAGE Please enter a valid port! Exiting ..\nPlease enter a valid port! Exiting .."));

        // A single space counts as no address, so the child exits before it ever asks for a port.
        client = start(" ");
        assertTrue(client.waitFor(15, TimeUnit.SECONDS));
        out = read(client.getInputStream());
        assertEquals(out, 1, client.exitValue());
        assertTrue(out, out.contains("INPUT Enter server address\nMESSAGE Please enter a server address! Exiting .."));
        assertFalse(out, out.contains("port"));
    }

    private static Process start(String answers, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Danswers=" + answers, "-cp", System.getProperty("java.class.path"), LogClientTest.class.getName()));
        command.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so the reads also see anything the child
        // prints on error.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * Reads one byte at a time until the text so far contains the mark, then keeps reading to the
     * end of that line, so a match of the mark also yields the rest of the viewer's text.
     */
    private static String readUntil(Process process, String mark) throws Exception {
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while (!out.toString().contains(mark) && (b = in.read()) != -1) out.write(b);
        // the rest of the viewer line
        while ((b = in.read()) != -1 && b != '\n') out.write(b);
        return out.toString();
    }

    private static String read(InputStream in) throws Exception {
        // Blocks until the child closes its output, so it is only called after the child has
        // exited.
        return new String(in.readAllBytes());
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed before return so the
        // server under test can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The child process: answers dialogs, reports the viewer's text, then runs LogClient. */
    public static void main(String[] args) throws Exception {
        LinkedList<String> answers = new LinkedList<>(Arrays.asList(System.getProperty("answers").split(",", -1)));
        Thread watcher = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(200);
                    // Dialogs and viewers are read and changed on the event thread every 200 ms.
                    EventQueue.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            if (!window.isShowing()) continue;
                            if (window instanceof JDialog) {
                                JOptionPane pane = find(window, JOptionPane.class);
                                // A pane that already has a value was answered in an earlier round
                                // and is skipped, so each dialog is reported once even while it is
                                // still showing.
                                if (pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) continue;
                                System.out.println((pane.getWantsInput() ? "INPUT " : "MESSAGE ") + pane.getMessage());
                                // The input value must be set before the value, which is what
                                // closes the dialog.
                                if (pane.getWantsInput()) pane.setInputValue(answers.poll());
                                pane.setValue(JOptionPane.OK_OPTION);
                            } else if (window instanceof LogViewer) {
                                System.out.println("VIEWER " + ((LogViewer) window).getTitle() + ": "
                                        + find(window, JTextArea.class).getText().replace('\n', '|'));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including an interrupt, ends the watcher rather than retrying.
                    return;
                }
            }
        });
        // As a daemon the watcher does not keep the child JVM alive once LogClient is done.
        watcher.setDaemon(true);
        watcher.start();
        LogClient.main(args);
    }

    /**
     * Depth-first search from the given component, returning the first match of the type or null
     * when none is found.
     */
    static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) return type.cast(component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
