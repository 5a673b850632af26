/*
 * Feeds scripted answers to ListProcessor menus through System.in and checks what reaches
 * System.out. One test walks the TranscoderConsole example down to a leaf and back out; the other
 * drives a small Desk menu through its input prompt, list choice, processor call, bad answers and
 * exit entry.
 */
package tv.telvaza.servertools.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import tv.telvaza.servertools.console.test.TranscoderConsole;

public class ListProcessorTest {

    /**
     * Static so the test can read what the Desk methods recorded; cleared at the start of the test
     * that uses it.
     */
    static final List<String> calls = new ArrayList<>();

    @Menu(welcome = "Desk", exit = "Quit", chooseString = "")
    public static class Desk {
        /**
         * Asks for who, lists the returned map's keys numbered from 1 and hands the chosen value
         * to take.
         */
        @MenuTerminal(menu = {"Pick"}, items = "who", processor = "take", hint = "pick one")
        public HashMap<String, Object> list(Properties input) {
            HashMap<String, Object> choices = new LinkedHashMap<>();
            choices.put("a", "A");
            choices.put("b", "B");
            return choices;
        }

        public void take(Object chosen, Properties input) {
            calls.add(chosen + " for " + input.getProperty("who"));
        }

        @MenuTerminal(menu = {"Quit"})
        public void quit(Properties input) {
            // The calls list never shows quit leaf, so choosing the exit-titled entry does not run
            // this method.
            calls.add("quit leaf");
        }
    }

    /** The number a title gets: menus number their titles in HashMap order. */
    private static int no(String title, String... titles) {
        HashMap<String, Object> map = new HashMap<>();
        for (String t : titles)
            map.put(t, null);
        // The +1 is there because menus count from 1; with two titles, the one HashMap iterates
        // first gets 1.
        return new ArrayList<>(map.keySet()).indexOf(title) + 1;
    }

    private static String run(ListProcessor processor, Object... answers) throws Exception {
        StringBuilder input = new StringBuilder();
        for (Object answer : answers)
            input.append(answer).append('\n');
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.toString().getBytes(StandardCharsets.UTF_8)));
        // showMenu reads System.in and prints to System.out, so both are swapped for buffers and
        // restored in finally, even if it throws.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            processor.showMenu();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    @Test(timeout = 20000)
    public void walksTheTranscoderConsole() throws Exception {
        ListProcessor processor = new ListProcessor(new Class[]{TranscoderConsole.class});
        String[] transcoders = {"Define maximum number of transcoders", "Get list of current transcoders",
                "Get list of transcode outputs", "Restart VMs", "Shutdown VMs"};
        String[] streams = {"Add stream", "Get list of streams", "Get list of active streams", "Disable streams", "Delete streams"};
        // 6 is Back after the five items of each submenu, and 3 is Exit after the two top titles.
        String out = run(processor,
                no("Transcoders", "Transcoders", "Streams"), no("Restart VMs", transcoders),
                no("Transcoder 1", "Transcoder 1", "Back"), 6,
                no("Streams", "Transcoders", "Streams"), no("Add stream", streams), "cam", "rtmp://cam", 6,
                3);
        assertTrue(out.contains("Welcome to Transcoder Master\n"));
        assertTrue(out.contains("invoking in Restart VMs"));
        assertTrue(out.contains("- Transcoder 1"));
        // Input is not echoed, so the two prompts print back to back.
        assertTrue(out.contains("Enter name> Enter source url> "));
        assertTrue(out.contains("6- Back"));
        assertTrue(out.contains("3- Exit\n"));
        // None of the numbers chosen was out of range.
        assertFalse(out.contains("Enter a correct number"));
    }

    @Test(timeout = 20000)
    public void asksItemsChoosesAndExits() throws Exception {
        calls.clear();
        ListProcessor processor = new ListProcessor(new Class[]{Desk.class});
        // The listener receives the exit code, recorded as exit 0.
        processor.setListener(code -> calls.add("exit " + code));
        String out = run(processor,
                "one", // not a number: told so, the menu again
                no("Pick", "Pick", "Quit"), "", " bob ", 7, "z", 2, // blank asked again, trimmed; 7 and z asked again
                no("Quit", "Pick", "Quit")); // the leaf titled as the exit calls the listener and ends the menu
        assertEquals("[B for bob, exit 0]", calls.toString());
        assertTrue(out.contains("Enter a correct number between declared range."));
        assertTrue(out.contains("pick one\nEnter who> "));
        assertTrue(out.contains("1- a\n2- b\n"));
        // None of the bad answers drew this message.
        assertFalse(out.contains("Enter a valid number!"));
    }

    @Test(expected = ClassNotFoundException.class)
    public void refusesClassesWithoutAMenu() throws Exception {
        // String carries no @Menu, so construction fails.
        new ListProcessor(new Class[]{String.class});
    }
}
