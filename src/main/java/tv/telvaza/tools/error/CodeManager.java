/*
 * Loads JSON code trees, merges them, and answers lookups by comma-separated key path or name path
 * with a Code built from the node reached. The constructor parses each file and copies its
 * top-level entries into codes and codesJson, so later files replace entries with the same key. It
 * then builds name indexes with processNames and bare-name shortcuts with traverse before
 * publishing itself for i(). Lookups are memoized in codeCache, and setMinimumFile writes the
 * merged tree as two JSON files whose names the download controller reads.
 */
package tv.telvaza.tools.error;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.context.MessageSource;
import org.springframework.util.StringUtils;

import tv.telvaza.tools.data.FileTools;
import tv.telvaza.tools.logging.Logger;
import tv.telvaza.tools.stream.ClassLoaderStreamHandler;
import tv.telvaza.tools.stream.StreamHandler;

public class CodeManager {
    /**
     * Set at the end of each constructor run, so it holds the last manager built.
     */
    private static CodeManager instance;
    private HashMap<String, CodeJson> codes = new HashMap<String, CodeJson>();
    private HashMap<String, CodeJson> names = new HashMap<String, CodeJson>();
    /**
     * Keyed by the lookup string (for names, after headMaps expansion). Null results are stored
     * too, so a failed lookup is answered from the cache.
     */
    private HashMap<String, Code> codeCache = new HashMap<>(1000);
    /**
     * Maps a child name to its full comma-joined name path; filled by traverse.
     */
    private HashMap<String, String> headMaps = new HashMap<>();

    private CodesJson codesJson = new CodesJson();

    private String minifiedJsonFile;
    private String mainJsonFile;

    private String dictionaryJsonFolder;

    static public CodeManager i() {
        return instance;
    }

    // test
    static public void main(String[] args) throws IOException {
        CodeManager manager = new CodeManager("shared_codes.json");
        System.out.println(manager.getStringByCode("200"));
        System.out.println(manager.getStringByCode("200,1"));
        System.out.println(manager.getStringByCode("201"));
        System.out.println(manager.getStringByCode("201,1"));
        System.out.println(manager.getStringByCode("201,2"));
        System.out.println(manager.getStringByCode("202"));
        System.out.println(manager.getStringByCode("202,1"));
        System.out.println(manager.getStringByCode("202,2"));
        System.out.println(manager.getStringByCode("202,3"));
        System.out.println(manager.getStringByCode("304"));

        System.out.println(manager.getStringByName("dataNoValid,noSuchId"));
        System.out.println(manager.getStringByName("noSuchId"));

        System.out.println("\r\n\r\nrobin codes:");
        System.out.println(manager.getStringByCode("202,13"));
        System.out.println(manager.getStringByCode("202,14"));

        manager.setMinimumFile("");
    }

    public CodeManager(String... filenames) throws IOException {
        for (String filename : filenames) {
            // A file that cannot be opened makes open return null, which fails the whole
            // construction.
            CodesJson codesJson = open(filename);
            if (codesJson == null)
                throw new IOException("error reading " + filename);
            for (String key : codesJson.codes.keySet()) {
                this.codesJson.codes.put(key, codesJson.codes.get(key));
            }
            for (String key : codesJson.codes.keySet()) {
                codes.put(key, codesJson.codes.get(key));
            }
        }
        for (String key : codes.keySet()) {
            CodeJson codeJson = codes.get(key);
            codeJson.processNames();
            if (!StringUtils.isEmpty(codeJson.name)) {
                names.put(codeJson.name, codeJson);
            }
        }
        for (CodeJson codeJson : this.codesJson.codes.values()) {
            traverse(codeJson, null);
        }
        instance = this;
    }

    public void importEnums(MessageSource source, CodedEnum... enums) {

    }

    /**
     * For a node with unique set, maps each child's name to the name path through this node. It
     * then recurses into the child with this node's path as prefix, so only chains of unique nodes
     * are followed. Example: unique top-level node dataNoValid with child noSuchId stores noSuchId
     * -> dataNoValid,noSuchId.
     */
    public void traverse(CodeJson json, String prepend) {
        if (json.unique) {
            for (CodeJson child : json.details.values()) {
                String path = (prepend == null ? "" : prepend + ",") + json.name;
                headMaps.put(child.name, path + "," + child.name);

                traverse(child, path);
            }
        }
    }

    /**
     * Resolves the folder through FileTools from name, then records the folder and the two file
     * names for the download endpoints.
     */
    public void setMinimumFile(String name) throws IOException {
        Path dictionaryFolder = FileTools.getAsPath("$user.home/.iptv/dictionary/" + name + "_dictionary", true, true);

        minifiedJsonFile = "dictionary.minified.json";
        mainJsonFile = "dictionary.json";
        dictionaryJsonFolder = dictionaryFolder.toAbsolutePath().toString();

        // Keeping only @Expose fields, the minified file holds just the locale map for each
        // top-level key, without name, desc or details.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Files.write(dictionaryFolder.resolve(minifiedJsonFile), gson.toJson(this.codesJson).getBytes("UTF-8"));

        // The pretty file keeps every non-transient field, including details and the derived
        // detailsByName index.
        gson = new GsonBuilder().setPrettyPrinting().create();
        Files.write(dictionaryFolder.resolve(mainJsonFile), gson.toJson(this.codesJson).getBytes("UTF-8"));
    }

    public Code getStringByCode(String codeId) {
        if (codeCache.containsKey(codeId))
            return codeCache.get(codeId);
        Code code = getString(codeId, false);
        codeCache.put(codeId, code);
        return code;
    }

    public Code getStringByName(String name) {
        // a bare name below a unique code is expanded to its full name path
        if (headMaps.containsKey(name)) {
            name = headMaps.get(name);
        }
        if (codeCache.containsKey(name))
            return codeCache.get(name);
        Code code = getString(name, true);
        codeCache.put(name, code);
        return code;
    }

    /**
     * Resolves the first part in codes or names, then walks one level per further part through
     * details or detailsByName. It builds the key path and the name path side by side, and a node
     * without a name contributes its part to the name path instead. An empty id or an unknown
     * first part gives null. Example: 202,3 with child 3 under 202 gives key path 202,3.
     */
    private Code getString(String codeId, boolean name) {
        if (StringUtils.isEmpty(codeId))
            return null;
        String[] codeParts = codeId.split(",");
        HashMap<String, CodeJson> map = name ? this.names : this.codes;
        if (!map.containsKey(codeParts[0])) {
            return null;
        }
        CodeJson code = map.get(codeParts[0]);
        // By name the parts are names, so the code path is built from the nodes' keys.
        String fullCode = name ? keyOf(this.codes, code) : codeParts[0];
        String fullName = code.name == null ? codeParts[0] : code.name;
        for (int i = 1; i < codeParts.length; i++) {
            String codePart = codeParts[i];
            HashMap<String, CodeJson> details = (name ? code.detailsByName : code.details);
            if (MapUtils.isEmpty(details) || !details.containsKey(codePart)) {
                // if it is not a valid code then it returns fathers locale
                return new Code(fullCode, fullName, code.desc, code.locale);
            }
            // In name mode the child's key is found by an identity scan of the parent's details,
            // so fullCode stays a key path even when names were given.
            fullCode = fullCode + "," + (name ? keyOf(code.details, details.get(codePart)) : codePart);
            code = details.get(codePart);
            fullName = fullName + "," + (code.name == null ? codePart : code.name);
        }
        return new Code(fullCode, fullName, code.desc, code.locale);
    }

    private static String keyOf(HashMap<String, CodeJson> map, CodeJson node) {
        for (String key : map.keySet())
            if (map.get(key) == node)
                return key;
        return null;
    }

    /**
     * Wraps the file content as the value of a codes field, since the file itself is the
     * key-to-node object, so Gson maps it onto CodesJson.codes.
     */
    private CodesJson open(String filename) throws IOException {


        StreamHandler handler = new ClassLoaderStreamHandler();

        InputStream inputStream = handler.open(filename);

        if (inputStream != null) {
            String content = IOUtils.toString(inputStream, "UTF-8");
            Logger.n("reading file: " + filename + " was successful");
            inputStream.close();
            content = "{\"codes\":" + content + "}";
            Gson gson = new Gson();
            return gson.fromJson(content, CodesJson.class);
        }
        Logger.n("error reading " + filename);
        return null;
    }

    public String getMinifiedJsonFile() {
        return minifiedJsonFile;
    }

    public String getDictionaryJsonFolder() {
        return dictionaryJsonFolder;
    }

    public String getMainJsonFile() {
        return mainJsonFile;
    }

    public CodesJson getCodesJson() {
        return codesJson;
    }
}
