/*
 * Spring controller that serves the two dictionary files CodeManager.setMinimumFile writes, from
 * the folder it recorded. Each endpoint returns an empty response while the manager has no file
 * name. Otherwise it streams the file through download with single-range support. Failures inside
 * download, including a missing file, are only logged.
 */
package tv.telvaza.tools.error;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import tv.telvaza.tools.logging.Logger;

@Controller
@RequestMapping(value = "/dictionary")
public class DictionaryDownloader {

    /**
     * One day: 1000*60*60*24 = 86,400,000 ms, so the seconds value is 86,400.
     */
    private final long CACHE_TIME_IN_MILI_S = 1000 * 60 * 60 * 24;
    private final long CACHE_TIME_IN_SECOND = CACHE_TIME_IN_MILI_S / 1000;

    @Autowired(required = false) CodeManager codeManager;

    @RequestMapping(value = "/min.json")
    public void minimumDictionaryJson(HttpServletResponse response, HttpServletRequest request) throws IOException {
        request.getRemoteAddr();
        if (codeManager.getMinifiedJsonFile() == null)
            return;
        download(codeManager.getMinifiedJsonFile(), codeManager.getDictionaryJsonFolder() + File.separator, response, request);
    }

    @RequestMapping(value = "/dictionary.json")
    public void mainDictionaryJson(HttpServletResponse response, HttpServletRequest request) throws IOException {
        request.getRemoteAddr();
        if (codeManager.getMainJsonFile() == null)
            return;
        download(codeManager.getMainJsonFile(), codeManager.getDictionaryJsonFolder() + File.separator, response, request);
    }

    /**
     * Sets disposition, length and content type, then picks a start offset from a Range header. It
     * skips that many bytes and copies the rest in 4096-byte chunks, flushing after each.
     */
    private void download(String fileName, String root, HttpServletResponse response, HttpServletRequest request) {
        try {
            File file = new File(root + fileName);

            try (
                    InputStream is = new FileInputStream(file)
            ) {
                response.setHeader("content-disposition", "filename=\"" + file.getName() + "\"");
                response.setHeader("Content-Length", String.valueOf(file.length()));
                if (fileName.endsWith("mp4")) {
                    response.setContentType("video/mp4");
                } else if (fileName.endsWith("flv")) {
                    response.setContentType("video/x-flv");
                } else {
                    // Names ending in neither mp4 nor flv, including the .json dictionaries, get a
                    // type probed from the path.
                    response.setContentType(Files.probeContentType(file.toPath()));
                }

                long start = 0L;
                response.setHeader("Accept-Ranges", "bytes");

                if (request.getHeader("Range") != null) {
                    // Only the text before the dash is parsed, after removing bytes=. The end of
                    // the range is ignored, so the body always runs to the end of the file.
                    // Example: bytes=100-199 gives start 100. A header with no dash makes
                    // substring(0, -1) throw, which gives -1.
                    int dash = request.getHeader("Range").indexOf("-");
                    try {
                        start = Long.parseLong(request.getHeader("Range").substring(0, dash).replaceAll("bytes=", ""));
                    } catch (RuntimeException e) {
                        start = -1;
                    }
                    // Only a range that starts inside the file gets 206. A suffix, malformed or
                    // out-of-file range is ignored, and the whole file is sent with 200.
                    if (start >= 0 && start < file.length()) {
                        response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                    } else {
                        start = 0;
                    }
                }

                long length = file.length();

                // Replaces the earlier Content-Length with the number of bytes actually sent from
                // start.
                response.setHeader("Content-Length", Long.toString(length - start));
                // png images (other than unknown ones) are cached for a day
                if (fileName.endsWith(".png") && !fileName.startsWith("unknown")) {
                    response.setHeader("Cache-Control", "max-age=" + CACHE_TIME_IN_SECOND);
                    response.setDateHeader("Expires", System.currentTimeMillis() + CACHE_TIME_IN_MILI_S);
                    response.setHeader("Pragma", "cache");
                }
                // Example: a 1000-byte file with start 100 gives bytes 100-999/1000; without a
                // usable range it is bytes 0-999/1000.
                if (start == 0) {
                    response.setHeader("Content-Range", "bytes 0-" + Long.toString(length - 1) + "/" + length);
                } else {
                    response.setHeader("Content-Range", "bytes " + start + "-" + Long.toString(length - 1) + "/" + length);
                }

                // skip may move fewer bytes than asked; that is only logged, and copying continues
                // from the stream's position.
                long skipped = is.skip(start);

                if (skipped != start) {
                    Logger.n("i couldn't skip " + start + " bytes..");
                }

                int bytesRead;
                byte[] buffer = new byte[4096];
                while ((bytesRead = is.read(buffer)) != -1) {
                    response.getOutputStream().write(buffer, 0, bytesRead);
                    response.getOutputStream().flush();
                }


            } // END try-with-resources
        } catch (Exception ex) {
            // it actually could be a network problem
            Logger.d("file download exception: " + fileName + " it seems a network problem! " + ex.getMessage());
        }
    }
}
