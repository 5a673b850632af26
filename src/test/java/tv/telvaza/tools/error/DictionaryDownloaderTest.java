/*
 * Runs DictionaryDownloader inside a MockMvc web context, with a CodeManager built from
 * shared_codes.json, and checks the /dictionary/min.json and /dictionary/dictionary.json
 * endpoints. Each test points user.home at a temporary folder before the context starts, because
 * the manager writes its files there; the context is closed before the property is restored. After
 * setMinimumFile, the endpoints return the exact bytes of the written files with Content-Range
 * headers and answer an open-ended Range request with 206. Before that call, both endpoints answer
 * 200 with an empty body.
 */
package tv.telvaza.tools.error;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

public class DictionaryDownloaderTest {

    @Configuration
    @EnableWebMvc
    static class Web {
        @Bean
        public CodeManager codeManager() throws IOException {
            return new CodeManager("shared_codes.json");
        }

        @Bean
        public DictionaryDownloader dictionaryDownloader() {
            return new DictionaryDownloader();
        }
    }

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private String realHome;
    private AnnotationConfigWebApplicationContext context;
    private MockMvc mvc;

    @Before
    public void start() {
        realHome = System.getProperty("user.home");
        // Set before refresh so that the CodeManager bean, created during refresh, sees the
        // temporary home.
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
        context = new AnnotationConfigWebApplicationContext();
        context.register(Web.class);
        // A mock servlet context lets the web application context refresh without a servlet
        // container.
        context.setServletContext(new MockServletContext());
        context.refresh();
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @After
    public void stop() {
        // Closed before user.home is restored, so no bean keeps running against the real home.
        context.close();
        System.setProperty("user.home", realHome);
    }

    @Test
    public void servesBothFilesAndRanges() throws Exception {
        CodeManager manager = context.getBean(CodeManager.class);
        // The files are written only now, after the context has started, so the test shows that
        // the endpoints read the manager's current files on each request.
        manager.setMinimumFile("web");
        byte[] min = Files.readAllBytes(Paths.get(manager.getDictionaryJsonFolder(), manager.getMinifiedJsonFile()));
        byte[] full = Files.readAllBytes(Paths.get(manager.getDictionaryJsonFolder(), manager.getMainJsonFile()));

        mvc.perform(get("/dictionary/min.json")).andExpect(status().isOk())
                .andExpect(content().bytes(min))
                .andExpect(header().string("Content-Range", "bytes 0-" + (min.length - 1) + "/" + min.length));
        mvc.perform(get("/dictionary/dictionary.json")).andExpect(content().bytes(full));
        // bytes=100- asks for everything from offset 100 to the end; for a 500-byte file the body
        // is 400 bytes, with Content-Length 400 and Content-Range "bytes 100-499/500". This relies
        // on the full file being longer than 100 bytes.
        mvc.perform(get("/dictionary/dictionary.json").header("Range", "bytes=100-"))
                .andExpect(status().isPartialContent())
                .andExpect(content().bytes(Arrays.copyOfRange(full, 100, full.length)))
                .andExpect(header().string("Content-Length", String.valueOf(full.length - 100)))
                .andExpect(header().string("Content-Range", "bytes 100-" + (full.length - 1) + "/" + full.length));
    }

    /**
     * Without setMinimumFile, the manager's minified file name is null, yet both endpoints answer
     * 200 with an empty body instead of an error.
     */
    @Test
    public void emptyBeforeSetMinimumFile() throws Exception {
        mvc.perform(get("/dictionary/min.json")).andExpect(status().isOk()).andExpect(content().bytes(new byte[0]));
        mvc.perform(get("/dictionary/dictionary.json")).andExpect(status().isOk()).andExpect(content().bytes(new byte[0]));
    }
}
