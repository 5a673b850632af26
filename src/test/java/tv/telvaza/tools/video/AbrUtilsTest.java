/*
 * Writes an HLS master playlist with AbrUtils.makeAbrFile, reads the variant names back with
 * getFileNames and renames one variant with change. The file uses CRLF line ends, and each track
 * becomes an EXT-X-STREAM-INF line followed by its name plus .m3u8.
 */
package tv.telvaza.tools.video;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbrUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void masterPlaylistIsWrittenReadAndRenamed() throws Exception {
        Path folder = tmp.getRoot().toPath();
        // Bandwidth is given in kbps and written times 1000: 1500 becomes 1500000 and 3000000
        // becomes 3000000000, beyond the int range. With null width and height a track gets no
        // RESOLUTION, and its NAME holds only the rate.
        AbrUtils.makeAbrFile(folder, "master.m3u8", Arrays.asList(
                new AbrTrack("720p", 1500, 1280, 720), new AbrTrack("audio", 3000000, null, null)));
        Path master = folder.resolve("master.m3u8");
        assertEquals("#EXTM3U\r\n#EXT-X-VERSION:3\r\n\r\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1500000,RESOLUTION=1280x720,NAME=\"720p 1500kbps\"\r\n720p.m3u8\r\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=3000000000,NAME=\"3000000kbps\"\r\naudio.m3u8\r\n"
                + "\r\n#EXT-X-ENDLIST", new String(Files.readAllBytes(master), StandardCharsets.UTF_8));
        // getFileNames returns the variant URIs without .m3u8.
        assertEquals(Arrays.asList("720p", "audio"), AbrUtils.getFileNames(master));

        HashMap<String, String> names = new HashMap<>();
        names.put("720p.m3u8", "hd/index.m3u8");
        // The map's keys are full file names, and entries not in the map stay as they are.
        AbrUtils.change(master, names);
        assertEquals(Arrays.asList("hd/index", "audio"), AbrUtils.getFileNames(master));
    }
}
