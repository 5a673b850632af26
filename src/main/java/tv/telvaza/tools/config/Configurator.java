/*
 * Keeps a flat key=value file in memory, with each key prefixed by the configurator's name. Typed
 * keys carry a .int, .long, .float, .double or .boolean suffix so loading can parse them back.
 * Loading waits out a .lock file, and if one outlives two minutes it restores the file from its
 * .healthy copy. save() backs the file up into a _backup folder, refreshes the healthy copy,
 * writes under the lock and refreshes the copy again. Getters store their default when a key is
 * absent, so the next save writes it out.
 */
package tv.telvaza.tools.config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import tv.telvaza.tools.data.FileTools;
import tv.telvaza.tools.logging.Logger;

/**
 * This configurator can easy handle config files with values and fill model(s) with their values.
 * Features:
 * 1- Remembering variable types and saving them for deserialization (except model classes)
 * 2- Restoring a config file left corrupt by an interrupted save from its healthy copy
 * 3- Backing up from execution-time (up to 100 levels by default!)
 * 4- Version manager with listener
 */
public class Configurator {

    /**
     * Full keys, already prefixed and suffixed, mapped to parsed values; a null value is kept and
     * written back as an empty value.
     */
    private HashMap<String, Object> keyValues = new HashMap<>();
    private Path configPath;

    /**
     * Milliseconds (two minutes) a lock file must age before it is taken as left behind by an
     * interrupted save.
     */
    final long LOCK_AGE = 120000;
    // 100 is the default maximum number of backup levels
    private int maximumNumberOfBackups = 100;

    private String name;
    /**
     * The name plus a dot, prepended to every key given to the get, put and delete methods.
     */
    private String nameDot;
    private String version;

    public Configurator(String name, String version) throws IOException {
        loadConfig(name, version, FileTools.getAsPath("${user.home}/.iptv/config.properties", false, true), null);
    }

    public Configurator(String name, String version, VersionChangeListener listener) throws IOException {
        loadConfig(name, version, FileTools.getAsPath("${user.home}/.iptv/config.properties", false, true), listener);
    }

    public Configurator(String name, String version, String configPath, VersionChangeListener listener) throws IOException {
        loadConfig(name, version, FileTools.getAsPath(configPath, false, true), listener);
    }

    public Configurator(String name, String version, Path configPath, VersionChangeListener listener) throws IOException {
        loadConfig(name, version, configPath, listener);
    }

    public Configurator(String name, String version, File configFile, VersionChangeListener listener) throws IOException {
        loadConfig(name, version, configFile.toPath(), listener);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getMaximumNumberOfBackups() {
        return maximumNumberOfBackups;
    }

    public void setMaximumNumberOfBackups(int maximumNumberOfBackups) {
        this.maximumNumberOfBackups = maximumNumberOfBackups;
    }

    private void loadConfig(String name, String version, Path configPath, VersionChangeListener listener) throws IOException {
        this.name = name;
        this.version = version;
        this.nameDot = name + '.';
        this.configPath = configPath;
        // Runs before reading so a file that is being written, or was left half written, is not
        // parsed.
        waitOrRestore(configPath);
        List<String> lines = Files.readAllLines(configPath, Charset.forName("UTF-8"));
        for (String line : lines) {
            if (line.trim().length() == 0) {
                continue;
            }
            // Splits on the first '=' only, so values may contain '='; for example 'a.b=x=y' gives
            // key 'a.b' and value 'x=y'.
            int index = line.indexOf('=');
            if (index == -1) {
                Logger.d("ignoring config line: " + line);
                continue;
            }
            String key = line.substring(0, index);
            String stringValue;
            // A line ending in '=' yields null, matching how save writes a null value.
            if (index < line.length() - 1) {
                stringValue = line.substring(index + 1);
            } else {
                stringValue = null;
            }

            // The key's suffix picks the parser; a malformed number throws NumberFormatException
            // out of the constructor.
            if (key.endsWith(".int")) {
                keyValues.put(key, stringValue == null ? null : Integer.parseInt(stringValue));
            } else if (key.endsWith(".long")) {
                keyValues.put(key, stringValue == null ? null : Long.parseLong(stringValue));
            } else if (key.endsWith(".float")) {
                keyValues.put(key, stringValue == null ? null : Float.parseFloat(stringValue));
            } else if (key.endsWith(".double")) {
                keyValues.put(key, stringValue == null ? null : Double.parseDouble(stringValue));
            } else if (key.endsWith(".boolean")) {
                keyValues.put(key, stringValue == null ? null : Boolean.parseBoolean(stringValue));
            } else {
                keyValues.put(key, stringValue);
            }
        }
        // Reads name.version, storing the current version when it is absent. When the stored
        // version differs and a listener exists, the new version is stored before the listener
        // runs.
        String oldVersion = getString("version", version);
        if (!oldVersion.equals(version) && listener != null) {
            putString("version", version);
            listener.versionChanged(this, oldVersion, version);
        }
    }

    /**
     * Polls once a second while a lock younger than LOCK_AGE exists; an interrupt is logged and
     * the wait goes on. A lock still present afterwards marks an unfinished save. The current file
     * is then kept as a timestamped _corrupt_ copy and replaced by the .healthy copy if there is
     * one, and the lock is removed.
     */
    private void waitOrRestore(Path configPath) throws IOException {
        Path lockFile = configPath.getParent().resolve(configPath.toFile().getName() + ".lock");
        while (Files.exists(lockFile) &&
                System.currentTimeMillis() - Files.getLastModifiedTime(lockFile).toMillis() < LOCK_AGE) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.e(e);
            }
        }
        if (Files.exists(lockFile)) {
            Logger.d("restoring lock ...");
            Files.copy(configPath, configPath.getParent().resolve(configPath.toFile().getName()
                    + "_corrupt_" + System.currentTimeMillis()));
            Path healthyFile = configPath.getParent().resolve(configPath.toFile().getName() + ".healthy");
            if (Files.exists(healthyFile)) {
                Files.deleteIfExists(configPath);
                Files.copy(healthyFile, configPath);
            }
            Files.deleteIfExists(lockFile);
        }
    }

    public void save() throws IOException {
        StringBuilder builder = new StringBuilder();
        List<String> lines = new ArrayList<>();
        // Each entry becomes key=value, with null written as empty; for example
        // shared.SharedSettings.pageSize.int=10.
        for (String key : keyValues.keySet()) {
            Object value = keyValues.get(key);
            builder.append(key).append('=').append(value != null ? value : "");
            lines.add(builder.toString());
            builder.setLength(0);
        }
        // Sorting gives a stable line order regardless of HashMap iteration order.
        Collections.sort(lines);

        Path backupFolder = configPath.getParent().resolve(configPath.toFile().getName() + "_backup");
        if (Files.notExists(backupFolder)) {
            Files.createDirectory(backupFolder);
        }
        // Keeps the file as it was before this write, named with the current time in milliseconds;
        // the config file must already exist for this copy.
        Files.copy(configPath, backupFolder.resolve(configPath.toFile().getName() + '.' + System.currentTimeMillis()));
        deleteOldFiles(backupFolder, maximumNumberOfBackups);

        waitOrRestore(configPath);
        Path healthyFile = configPath.getParent().resolve(configPath.toFile().getName() + ".healthy");
        // The healthy copy holds the last complete file, which waitOrRestore uses if the write
        // below is interrupted.
        Files.copy(configPath, healthyFile, StandardCopyOption.REPLACE_EXISTING);

        Path lockFile = configPath.getParent().resolve(configPath.toFile().getName() + ".lock");
        if (!Files.exists(lockFile)) {
            Files.createFile(lockFile);
        }
        // Without CREATE the file must already exist; TRUNCATE_EXISTING drops old content that is
        // longer than the new lines.
        Files.write(configPath, lines, Charset.forName("UTF-8"), StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING);
        Files.deleteIfExists(lockFile);
        // Once the lock is gone the freshly written file becomes the new healthy copy.
        Files.copy(configPath, healthyFile, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Lists the folder's entries and returns if there are fewer than the limit. Otherwise it sorts
     * them oldest first by modification time and deletes the surplus; with a limit of 100 and 103
     * files, the three oldest go.
     */
    private void deleteOldFiles(Path folder, int maximumNumberOfFiles) throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
            for (Path p : stream) {
                files.add(p);
            }
        }
        if (files.size() < maximumNumberOfFiles) {
            return;
        }
        Collections.sort(files, new Comparator<Path>() {
            @Override
            public int compare(Path o1, Path o2) {
                try {
                    return Files.getLastModifiedTime(o1).compareTo(Files.getLastModifiedTime(o2));
                } catch (IOException e) {
                    // A path whose time cannot be read sorts before the other one.
                    return -1;
                }
            }
        });
        for (int i = 0; i < files.size() - maximumNumberOfFiles; i++) {
            Files.delete(files.get(i));
        }
    }

    /**
     * The path getters resolve a string value, placeholders included, and pass it to
     * FileTools.getAsPath. getFile passes folder false and make true; getFolder passes true for
     * both.
     */
    public Path getPath(String key, boolean folder, boolean make) {
        return FileTools.getAsPath(getString(key, null), folder, make);
    }

    public Path getFile(String key) {
        return FileTools.getAsPath(getString(key, null), false, true);
    }

    public Path getFolder(String key) {
        return FileTools.getAsPath(getString(key, null), true, true);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public Path getPath(String key, String defaultValue, boolean folder, boolean make) {
        return FileTools.getAsPath(getString(key, defaultValue), folder, make);
    }

    public Path getFile(String key, String defaultValue) {
        return FileTools.getAsPath(getString(key, defaultValue), false, true);
    }

    public Path getFolder(String key, String defaultValue) {
        return FileTools.getAsPath(getString(key, defaultValue), true, true);
    }

    /**
     * An absent key is stored with the default, even null, so save writes it. Only the returned
     * value has its first placeholder resolved; the stored text stays raw.
     */
    public String getString(String key, String defaultValue) {
        key = nameDot + key;
        if (!keyValues.containsKey(key)) {
            keyValues.put(key, defaultValue);
            return getStringWithArgument(defaultValue);
        } else {
            return getStringWithArgument((String) keyValues.get(key));
        }
    }

    /**
     * Resolves only the first ${key} or ${key,default} by looking the inner key up through
     * getString, which adds this configurator's prefix and resolves recursively. Example: name
     * app, app.dir absent, value ${dir,/tmp}/logs gives start 0 and end 10. The inner text
     * dir,/tmp stores app.dir=/tmp, and the result is /tmp/logs. An absent key without a default
     * leaves the value unchanged.
     */
    public String getStringWithArgument(String value) {
        if (value == null) {
            return value;
        }
        // it might be a dynamic key. For example:
        // base.goodkey=${app.badKey,badDefault}_ads
        if (value != null && value.contains("${") && value.contains("}")) {
            int endIndex = 0;
            int startIndex;
            do {
                startIndex = value.indexOf("${", endIndex); // in above sample: 0
                endIndex = value.indexOf("}", startIndex + 2); // in above sample: 23
                if (startIndex < 0 || endIndex < 0) { // uncompleted
                    break;
                }
                // A default containing a comma splits into more than two parts and is then treated
                // as having no default.
                String[] innerKeyAndDefaultValue = value.substring(startIndex + 2, endIndex).split(","); // app.badKey,badDefault
                String innerValue;
                if (innerKeyAndDefaultValue.length == 2) { // including default
                    innerValue = getString(innerKeyAndDefaultValue[0], innerKeyAndDefaultValue[1]);
                } else {
                    innerValue = getString(innerKeyAndDefaultValue[0]);
                }
                if (innerValue != null) { // otherwise do not change the value
                    value = value.substring(0, startIndex) + innerValue +
                            // in above sample: _ads
                            (endIndex < value.length() - 1 ? value.substring(endIndex + 1) : "");
                }
                // only the first placeholder is resolved
                return value;
            } while (startIndex >= 0);
        }
        return value;
    }

    public void putString(String key, String value) {
        keyValues.put(nameDot + key, value);
    }

    public void deleteString(String key) {
        keyValues.remove(nameDot + key);
    }

    /**
     * The cast picks the Integer overload, so an absent key returns null and is stored as null.
     */
    public Integer getInt(String key) {
        return putAndGet(key, (Integer) null);
    }

    /**
     * Unboxing throws NullPointerException when the stored value is null, for example one loaded
     * from a line ending in 'key.int='. The other primitive getters behave the same way.
     */
    public int getInt(String key, int defaultValue) {
        return putAndGet(key, defaultValue);
    }

    /**
     * Like getString, an absent key is stored with the default. The .int suffix lets the next load
     * parse the value back as an Integer.
     */
    private Integer putAndGet(String key, Integer defaultValue) {
        key = nameDot + key + ".int";
        if (!keyValues.containsKey(key)) {
            keyValues.put(key, defaultValue);
            return defaultValue;
        } else {
            return (Integer) keyValues.get(key);
        }
    }

    public void putInt(String key, int value) {
        keyValues.put(nameDot + key + ".int", value);
    }

    public void deleteInt(String key) {
        key = nameDot + key + ".int";
        keyValues.remove(key);
    }

    public Long getLong(String key) {
        return putAndGet(key, (Long) null);
    }

    public long getLong(String key, long defaultValue) {
        return putAndGet(key, defaultValue);
    }

    private Long putAndGet(String key, Long defaultValue) {
        key = nameDot + key + ".long";
        if (!keyValues.containsKey(key)) {
            keyValues.put(key, defaultValue);
            return defaultValue;
        } else {
            return (Long) keyValues.get(key);
        }
    }

    public void putLong(String key, long value) {
        keyValues.put(nameDot + key + ".long", value);
    }

    public void deleteLong(String key) {
        key = nameDot + key + ".long";
        keyValues.remove(key);
    }

    public Float getFloat(String key) {
        return putAndGet(key, (Float) null);
    }

    public float getFloat(String key, float defaultValue) {
        return putAndGet(key, defaultValue);
    }

    private Float putAndGet(String key, Float defaultValue) {
        key = nameDot + key + ".float";
        if (!keyValues.containsKey(key)) {
            keyValues.put(key, defaultValue);
            return defaultValue;
        } else {
            return (Float) keyValues.get(key);
        }
    }

    public void putFloat(String key, float value) {
        keyValues.put(nameDot + key + ".float", value);
    }

    public void deleteFloat(String key) {
        key = nameDot + key + ".float";
        keyValues.remove(key);
    }

    public Double getDouble(String key) {
        return putAndGet(key, (Double) null);
    }

    public double getDouble(String key, double defaultValue) {
        return putAndGet(key, defaultValue);
    }

    private Double putAndGet(String key, Double defaultValue) {
        key = nameDot + key + ".double";
        if (!keyValues.containsKey(key)) {
            keyValues.put(key, defaultValue);
            return defaultValue;
        } else {
            return (Double) keyValues.get(key);
        }
    }

    public void putDouble(String key, double value) {
        keyValues.put(nameDot + key + ".double", value);
    }

    public void deleteDouble(String key) {
        key = nameDot + key + ".double";
        keyValues.remove(key);
    }

    public Boolean getBoolean(String key) {
        return putAndGet(key, (Boolean) null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return putAndGet(key, defaultValue);
    }

    private Boolean putAndGet(String key, Boolean defaultValue) {
        key = nameDot + key + ".boolean";
        if (!keyValues.containsKey(key)) {
            keyValues.put(key, defaultValue);
            return defaultValue;
        } else {
            return (Boolean) keyValues.get(key);
        }
    }

    public void putBoolean(String key, boolean value) {
        keyValues.put(nameDot + key + ".boolean", value);
    }

    public void deleteBoolean(String key) {
        key = nameDot + key + ".boolean";
        keyValues.remove(key);
    }

    /**
     * Support for String, int, long, float, double, Boolean (not list/set/map).
     * This method uses the given object's simple class name as the path!
     */
    public void fillConfigObject(Object configObject) throws IllegalAccessException {
        fillConfigObject(configObject.getClass().getSimpleName(), configObject);
    }

    /**
     * For each field declared on the class itself, builds the key Title.field and reads it through
     * the typed getter, with the field's value as default. A value from the file overwrites the
     * field; an absent key keeps the field's value and stores it. Other field types are left
     * alone, and an exception on one field is swallowed.
     */
    public void fillConfigObject(String objectTitle, Object configObject) {
        Class clazz = configObject.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // Skips the synthetic static final field Java adds to classes that use assert
            // statements.
            if (field.getName().equals("$assertionsDisabled")) {
                continue;
            }
            boolean oldAccess = field.isAccessible();
            field.setAccessible(true);
            try {
                Object value = field.get(configObject);
                String key = objectTitle + "." + field.getName();
                if (field.getType() == String.class) {
                    field.set(configObject, value == null ? getString(key) : getString(key, (String) value));
                }
                if (field.getType() == Integer.class || field.getType() == int.class) {
                    // Example: pageSize=10 under title SharedSettings and name shared reads
                    // shared.SharedSettings.pageSize.int, storing 10 if it is absent.
                    field.set(configObject, value == null ? getInt(key) : getInt(key, (int) value));
                }
                if (field.getType() == Long.class || field.getType() == long.class) {
                    field.set(configObject, value == null ? getLong(key) : getLong(key, (long) value));
                }
                if (field.getType() == Float.class || field.getType() == float.class) {
                    field.set(configObject, value == null ? getFloat(key) : getFloat(key, (float) value));
                }
                if (field.getType() == Double.class || field.getType() == double.class) {
                    field.set(configObject, value == null ? getDouble(key) : getDouble(key, (double) value));
                }
                if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                    field.set(configObject, value == null ? getBoolean(key) : getBoolean(key, (boolean) value));
                }
            } catch (Exception ignored) {
            }
            field.setAccessible(oldAccess);
        }
    }

    public void putConfigObject(Object configObject) {
        putConfigObject(configObject.getClass().getSimpleName(), configObject);
    }

    /**
     * Writes each supported field under the same keys fillConfigObject reads. A null boxed number
     * or boolean throws on unboxing, and the catch skips it, so the earlier entry stays.
     */
    public void putConfigObject(String objectTitle, Object configObject) {
        Class clazz = configObject.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            boolean oldAccess = field.isAccessible();
            field.setAccessible(true);
            try {
                Object value = field.get(configObject);
                String key = objectTitle + "." + field.getName();
                if (field.getType() == String.class) {
                    putString(key, (String) value);
                }
                if (field.getType() == Integer.class || field.getType() == int.class) {
                    putInt(key, (int) value);
                }
                if (field.getType() == Long.class || field.getType() == long.class) {
                    putLong(key, (long) value);
                }
                if (field.getType() == Float.class || field.getType() == float.class) {
                    putFloat(key, (float) value);
                }
                if (field.getType() == Double.class || field.getType() == double.class) {
                    putDouble(key, (double) value);
                }
                if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                    putBoolean(key, (Boolean) value);
                }
            } catch (Exception ignored) {
            }
            field.setAccessible(oldAccess);
        }
    }

}
