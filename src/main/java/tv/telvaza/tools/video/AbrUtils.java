/*
 * Writes an HLS master playlist that lists one variant per track, and reads or rewrites the
 * playlist names referenced inside existing m3u8 files. makeAbrFile builds the whole text in
 * memory and writes it in one call, with CRLF line endings. getFileNames returns the names of the
 * referenced playlists without their extension. change does plain text replacement over the whole
 * file and then writes the result back to the same path.
 */
package tv.telvaza.tools.video;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.telvaza.tools.data.DataConverter;

/**
 * New library for creating abr, and manipulation m3u8 file
 */
public class AbrUtils {

    public static void makeAbrFile(Path folder, String masterFileName, List<AbrTrack> abrTracks) throws IOException {
        StringBuilder sb = new StringBuilder();
        String NEW_LINE = "\r\n";
        sb.append("#EXTM3U").append(NEW_LINE);
        sb.append("#EXT-X-VERSION:3").append(NEW_LINE);
        sb.append(NEW_LINE);

        for (AbrTrack abrTrack : abrTracks) {
            // The bit rate is in kbps, as the NAME shows, and BANDWIDTH is in bits per second: 800
            // gives BANDWIDTH=800000. The long factor keeps the product from overflowing int.
            sb.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=").append(abrTrack.getBitRate() * 1000L);

            // Both dimensions must be set for RESOLUTION to be written: 1280x720 at 2500 gives
            // NAME="720p 2500kbps". Otherwise the name is just "2500kbps".
            if (abrTrack.getHeight() != null && abrTrack.getWidth() != null) {
                sb.append(",RESOLUTION=").
                        append(abrTrack.getWidth()).append("x").append(abrTrack.getHeight()).
                        append(",NAME=").append("\"").
                        append(abrTrack.getHeight()).append("p ").append(abrTrack.getBitRate()).append("kbps").append("\"");
            } else {
                sb.append(",NAME=").append("\"").
                        append(abrTrack.getBitRate()).append("kbps").append("\"");
            }

            sb.append(NEW_LINE);
            sb.append(abrTrack.getName()).append(".m3u8").append(NEW_LINE); //TODO: name of track is used as m3u8 file (logical confusing)
        }

        sb.append(NEW_LINE);
        sb.append("#EXT-X-ENDLIST");

        // The master file is created, or truncated if it already exists.
        Files.write(folder.resolve(masterFileName),sb.toString().getBytes(Charset.forName("UTF-8")));
    }

    public static ArrayList<String> getFileNames(Path m3u8Path) throws IOException {
        List<String> lines = Files.readAllLines(m3u8Path, Charset.forName("UTF-8"));
        ArrayList<String> fileNames = new ArrayList<>();
        for (String line : lines) {
            // Tag lines are skipped, and only lines ending exactly in m3u8 are kept, so trailing
            // whitespace after the extension excludes a line.
            if (!line.startsWith("#") && line.endsWith("m3u8")) {
                String fileName = line.substring(0, line.length() - 5).trim(); //remove .m3u8 extension
                fileNames.add(fileName);
            }
        }
        return fileNames;
    }


    public static void change(Path m3u8Path, HashMap<String, String> fileNamesMap) throws IOException {
        Charset charset = Charset.forName("UTF-8");

        byte[] encoded = Files.readAllBytes(m3u8Path);
        String content = new String(encoded, charset);

        // Keys are applied in HashMap order, which is unspecified, and each replacement runs on
        // the previous result, so a value containing another key may be replaced again.
        for (String key : fileNamesMap.keySet()) {

            String value = fileNamesMap.get(key);
            content = DataConverter.replacement(content, key, value);

        }
        Files.write(m3u8Path, content.getBytes(charset));
    }
}
