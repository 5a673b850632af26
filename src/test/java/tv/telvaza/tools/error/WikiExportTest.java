/*
 * Runs WikiExport.main, which writes output.txt in the working directory, and checks that the
 * result is a wiki table with a row for every code and every child code: the code, the Persian
 * text, the English text, and the details or "-" when there are none. The file is deleted
 * afterwards even when an assertion fails.
 */
package tv.telvaza.tools.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class WikiExportTest {

    @Test
    public void mainWritesATableRowPerCodeAndChild() throws Exception {
        File output = new File("output.txt");
        try {
            WikiExport.main(new String[0]);
            List<String> lines = Files.readAllLines(output.toPath(), StandardCharsets.UTF_8);
            assertTrue(lines.get(0).startsWith("{| class=\"wikitable\""));
            // The cells within a row are separated by "||".
            assertTrue(lines.contains("|202||بخشی انجام شد||Partly done||only a part was done"));
            assertTrue(lines.contains("|202,3||لغو شد||Cancelled||-"));
            assertTrue(lines.contains("|400,1||این شناسه وجود ندارد||No such id||-"));
            // the header and 11 rows (200, 201 + 2, 202 + 3, 304, 400 + 1), each closed by "|-"
            assertEquals(12, lines.stream().filter("|-"::equals).count());
            assertEquals("|}", lines.get(lines.size() - 1));
        } finally {
            output.delete();
        }
    }
}
