/*
 * Tests XStreamDB, which stores objects as XML files under a root folder. Paths are built from a
 * format string and its arguments, and listings use * patterns. Note gives the XML its alias and
 * equality based on its values for comparisons. The tests cover writing, reading, listing, picking
 * a single match and deleting, and check that later writes still go through after failing calls.
 */
package tv.telvaza.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class XStreamDBTest {

    /**
     * The alias makes the root element note instead of the class name, as the startsWith check
     * shows.
     */
    @XStreamAlias("note")
    static class Note {
        String title;
        List<String> tags;

        Note(String title, String... tags) {
            this.title = title;
            this.tags = new ArrayList<>(Arrays.asList(tags));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Note && title.equals(((Note) o).title) && tags.equals(((Note) o).tags);
        }

        @Override
        public int hashCode() {
            // The hash uses only the title, which stays consistent with equals because equal notes
            // share a title.
            return title.hashCode();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Note a = new Note("a", "x", "y");
    private final Note b = new Note("b");

    private XStreamDB twoNotes() throws IOException {
        XStreamDB db = new XStreamDB(tmp.getRoot().getPath(), Note.class);
        // The path is a String.format pattern, so notes/%s.xml with a gives notes/a.xml.
        db.write(a, "notes/%s.xml", "a");
        db.write(b, "notes/%s.xml", "b");
        return db;
    }

    @Test
    public void writesReadsListsAndDeletes() throws IOException {
        XStreamDB db = twoNotes();
        String xml = new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("notes/a.xml")), StandardCharsets.UTF_8);
        assertTrue(xml, xml.startsWith("<note>"));
        assertEquals(a, db.read(Note.class, "notes/%s.xml", "a"));
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(db.list(Note.class, "notes/*.xml")));
        // A pattern can mix %s and *: notes/b*.xml has exactly one match.
        assertEquals(b, db.one(Note.class, "notes/%s*.xml", "b"));
        // No match gives null; more than one match throws, as the second test shows.
        assertNull(db.one(Note.class, "notes/c*.xml"));
        // A folder that does not exist lists as empty.
        assertTrue(db.list(Note.class, "none/*.xml").isEmpty());

        db.delete("notes/%s.xml", "a");
        // Reading a deleted file gives null, not an exception.
        assertNull(db.read(Note.class, "notes/a.xml"));
        assertEquals(Collections.singletonList(b), db.list(Note.class, "notes/*.xml"));
    }

    @Test(timeout = 10000)
    public void oneOfTwoAndDeletingAMissingFileFailAndReleaseTheirLocks() throws IOException {
        XStreamDB db = twoNotes();
        try {
            // Both notes match, so one throws IOException.
            db.one(Note.class, "notes/*.xml");
            fail("two matches");
        } catch (IOException expected) {
        }
        try {
            // Deleting a file that does not exist throws.
            db.delete("notes/c.xml");
            fail("no such file");
        } catch (IOException expected) {
        }
        // If the failed calls had kept their locks, these writes would block until the 10 s
        // timeout.
        db.write(b, "notes/c.xml");
        db.write(a, "notes/a.xml");
        assertEquals(b, db.read(Note.class, "notes/c.xml"));
    }
}
