/*
 * Runs LocalizationManager against a Persian language file written into a temporary folder. Before
 * each test that folder becomes the resource root and "fa" the language, and the after-step puts
 * back the saved root and "en"; the settings are changed through static calls, so that pair is
 * what keeps each test from seeing another's state. The tests read direction and strings from the
 * database, walk a component tree to set orientation and font, and drive a message dialog from a
 * side thread.
 */
package tv.telvaza.tools.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.ComponentOrientation;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalizationManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;

    @Before
    public void loadPersian() throws Exception {
        String folder = LocalizationManager.getLanguageResourceFolder();
        // Cuts the language name and one separator off the current folder to recover the root,
        // e.g. a folder ending in "en/" loses three characters, leaving the root with its
        // separator.
        root = folder.substring(0, folder.length() - LocalizationManager.getLang().length() - 1);
        // The file is named after the language and sits in a folder of the same name, matching the
        // folder asserted in the first test.
        File lang = new File(tmp.getRoot(), "fa/fa.lang");
        lang.getParentFile().mkdirs();
        // LocalizationDatabase reads the "Unicode" charset: UTF-16 with a byte-order mark
        Files.write(lang.toPath(), "right_to_left\ntitle;پیام\nhello;سلام دنیا\n".getBytes(StandardCharsets.UTF_16));
        // The root is set before the language, so the language selected next is looked up under
        // the temporary folder.
        LocalizationManager.setResourceRoot(tmp.getRoot().getPath());
        LocalizationManager.setCurrentLanguage("fa");
    }

    @After
    public void restore() {
        LocalizationManager.setResourceRoot(root);
        // Both settings are put back here so tests run later in the same JVM find the original
        // root and "en".
        LocalizationManager.setCurrentLanguage("en");
    }

    @Test
    public void langFileGivesDirectionAndStrings() {
        // The leading "right_to_left" line of the file is what makes the direction right-to-left;
        // the remaining lines are key;value pairs.
        assertTrue(LocalizationManager.isRightToLeft());
        assertEquals("سلام دنیا", LocalizationManager.getDatabase().getString("hello"));
        // A key absent from the file gives null rather than an empty string or the key itself.
        assertNull(LocalizationManager.getDatabase().getString("missing"));
        assertEquals(new File(tmp.getRoot(), "fa").getPath() + File.separator, LocalizationManager.getLanguageResourceFolder());

        // The temporary root has no "de" folder, so switching to it drops the Persian strings and
        // the right-to-left flag instead of keeping them.
        LocalizationManager.setCurrentLanguage("de");
        assertFalse(LocalizationManager.isRightToLeft());
        assertNull(LocalizationManager.getDatabase().getString("hello"));
    }

    @Test
    public void directionAndFontWalkTheTree() {
        // The label is two levels deep (outer, then inner), so the asserts prove the walk recurses
        // rather than touching direct children only.
        JPanel outer = new JPanel(), inner = new JPanel();
        JLabel label = new JLabel("x");
        inner.add(label);
        outer.add(inner);
        outer.add(new JButton("y"));
        Font font = new Font(Font.SERIF, Font.BOLD, 17);
        LocalizationManager.setRightToLeft(outer, true);
        LocalizationManager.setFont(outer, font);
        assertEquals(ComponentOrientation.RIGHT_TO_LEFT, label.getComponentOrientation());
        assertEquals(font, label.getFont());
        // Index 1 of outer is the button, the second child added.
        assertEquals(font, outer.getComponent(1).getFont());
        LocalizationManager.setRightToLeft(outer, false);
        assertEquals(ComponentOrientation.LEFT_TO_RIGHT, label.getComponentOrientation());
    }

    @Test(timeout = 15000)
    public void showMessageOpensARightToLeftDialog() throws Exception {
        // The message call blocks until its dialog closes, so it runs on its own thread while this
        // thread finds and answers the dialog.
        Thread shower = new Thread(() -> LocalizationManager.showMessageWithKeys("title", "hello"));
        shower.start();
        JDialog dialog = null;
        // Polls every 100 ms for a showing dialog whose title is the file's value for the "title"
        // key; the test timeout bounds the wait.
        while (dialog == null) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && "پیام".equals(((JDialog) window).getTitle()))
                    dialog = (JDialog) window;
        }
        // The option pane is taken as the first component of the dialog's content pane.
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertEquals("سلام دنیا", pane.getMessage());
        assertEquals(ComponentOrientation.RIGHT_TO_LEFT, pane.getComponentOrientation());
        assertEquals(new Font("Tahoma", Font.PLAIN, 9), pane.getFont());
        // Setting the value on the event thread is what asks the pane to close its dialog.
        EventQueue.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        // a hide that comes before the dialog's modal loop starts is missed; hiding again ends the loop
        JDialog shown = dialog;
        // Up to 25 rounds of a 200 ms join, about five seconds, each followed by another hide on
        // the event thread, stop as soon as the side thread has returned.
        for (int tries = 0; tries < 25 && shower.isAlive(); tries++) {
            shower.join(200);
            EventQueue.invokeAndWait(() -> shown.setVisible(false));
        }
        assertFalse(shower.isAlive());
    }
}
