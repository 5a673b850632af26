package tv.telvaza.tools.data;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import tv.telvaza.tools.logging.Logger;

/**
 * Static helpers for reading and writing files, building paths and running shell commands. The
 * private constructor keeps it from being instantiated.
 */
public class FileTools {


    public static final String SCRIPTS_HOME = "i_scripts";
    /**
     * Maps a group name, with its parts joined by '~', to the script text. It is filled from the
     * scripts folder the first time executeCommandByNameInLinux finds it empty.
     */
    public static final HashMap<String, String> commands = new HashMap<>(5);
    /**
     * Terminal kinds understood by executeCommandInLinux. AUTO_DETECT is resolved there to
     * GNOME_TERMINAL or KONSOLE.
     */
    public static int TERMINAL_NO_TERMINAL = 0;
    public static int TERMINAL_GNOME_TERMINAL = 1;
    public static int TERMINAL_KONSOLE = 2;
    public static int TERMINAL_AUTO_DETECT = 3;

    private FileTools() {

    }

    /**
     * returns the file contents as string with UTF8 encoding
     *
     * @param filename
     * @return
     */
    public static String getFileContentsAsString(String filename) {

        FileInputStream inputStream = null;
        try {
            File file = new File(filename);

            inputStream = new FileInputStream(file);

            // The buffer is sized from the file length taken before reading. One read may return
            // fewer bytes than asked, so the loop keeps reading until the buffer is full.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            while (offset < bytes.length) {
                offset += inputStream.read(bytes, offset, bytes.length - offset);
            }
            return new String(bytes, "UTF-8");

        } catch (FileNotFoundException ex) {
            Logger.e(ex);
        } catch (IOException ex) {
            Logger.e(ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Logger.e(ex);
            }
        }
        // Reached only after a failed open or read. Null, not an empty string, signals the
        // failure.
        return null;
    }

    /**
     * returns the file contents as lines of string with UTF8 encoding
     *
     * @param filename
     * @return
     */
    public static ArrayList<String> getFileContentsAsLines(String filename) {
        ArrayList<String> lines = new ArrayList<>(10);
        File file = new File(filename);
        // A missing file gives an empty list, while a read error gives null, so callers must tell
        // the two apart.
        if (!file.exists()) {
            Logger.u("File " + filename + " was not exists!");
            return new ArrayList<>(1);
        }
        try {
            FileInputStream fis;
            InputStreamReader reader = new InputStreamReader(fis = new FileInputStream(file), "UTF-8");
            BufferedReader dis = new BufferedReader(reader);
            String line = dis.readLine();
            while (line != null) {
                lines.add(line);
                line = dis.readLine();
            }
            fis.close();
            reader.close();
            dis.close();
            return lines;
        } catch (FileNotFoundException e) {
            Logger.e(e);
        } catch (IOException e) {
            Logger.e(e);
        }
        return null;
    }

    /**
     * returns the stream contents as lines of string with the default charset
     *
     * @param inputStream
     * @return
     */
    public static ArrayList<String> getFileContentsAsLines(InputStream inputStream) {
        ArrayList<String> lines = new ArrayList<>(10);
        try {
            BufferedInputStream bis;
            // Unlike the filename overload, this decodes with the platform default charset.
            BufferedReader dis = new BufferedReader(new InputStreamReader(bis = new BufferedInputStream(inputStream)));
            String line = dis.readLine();
            while (line != null) {
                lines.add(line);
                line = dis.readLine();
            }
            // The caller's stream is closed here, so it cannot be reused after this call.
            inputStream.close();
            bis.close();
            dis.close();
            return lines;
        } catch (IOException e) {
            Logger.e(e);
        }
        return null;
    }


    /**
     * writes the string to provided filename as byte array in UTF8 encoding
     *
     * @param filename
     * @param content
     * @return
     */
    public static boolean writeFileContentsFromString(String filename, String content) {
        FileOutputStream outputStream = null;
        try {
            File file = new File(filename);
            // Opening the stream creates or truncates the file before the content is encoded, so a
            // failure after this point still leaves the file empty.
            outputStream = new FileOutputStream(file);
            byte[] bytes = content.getBytes("UTF-8");
            outputStream.write(bytes);
            // The finally block closes the stream after this return. A failing close is only
            // logged, so true can still be returned.
            return true;
        } catch (FileNotFoundException ex) {
            Logger.e(ex);
            ex.printStackTrace();
        } catch (IOException ex) {
            Logger.e(ex);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                Logger.e(ex);
            }
        }
        return false;
    }

    /**
     * @param filename   the base file name (can contains extension)
     * @param size       if not negative is added to result
     * @param music      if true the file name is added 'M_' in the beginning
     * @param keyword    if not null added to result's end
     * @param searchType added to end in last
     * @return
     */
    public static StringBuilder standardizedFileName(String filename, int size, boolean music, String keyword, int searchType) {
        // Parts are joined as [M_]name[_size][_keyword]_searchType, then lowercased and filtered.
        // Example: "Song (Live)", size 3, music true, keyword "a b", type 2 gives "m_song
        // (live)_3_a b_2", which filters to "m_songsplivec_3_asb_2".
        String finalFilename = filename;
        if (size > -1) {
            finalFilename += "_" + size;
        }
        if (music) {
            finalFilename = "M_" + finalFilename;
        }
        if (keyword != null) {
            finalFilename += "_" + keyword;
        }
        finalFilename += "_" + searchType;
        // Lowercasing happens before filtering, so the "M_" prefix comes out as "m_".
        finalFilename = finalFilename.toLowerCase();
        StringBuilder stringBuilder = new StringBuilder(finalFilename.length());
        // Only '_', digits and ASCII letters are kept. Each listed punctuation mark is replaced by
        // one letter, and every other character is dropped. Different inputs can therefore give
        // the same name.
        for (int i = 0; i < finalFilename.length(); i++) {
            char ch = finalFilename.charAt(i);
            if (ch == '_') {
                stringBuilder.append(ch);
            }
            if (ch >= '0' && ch <= '9') {
                stringBuilder.append(ch);
            }
            if (ch >= 'a' && ch <= 'z') {
                stringBuilder.append(ch);
            }
            if (ch >= 'A' && ch <= 'Z') {
                stringBuilder.append(ch);
            }
            char toAppend = 0;
            switch (ch) {
                case ' ':
                    toAppend = 's';
                    break;
                case '\'':
                    toAppend = 'i';
                    break;
                case '=':
                    toAppend = 't';
                    break;
                case '(':
                    toAppend = 'p';
                    break;
                case ')':
                    toAppend = 'c';
                    break;
                case '`':
                    toAppend = 'a';
                    break;
                case '%':
                    toAppend = 'r';
                    break;
                case '"':
                    toAppend = 'q';
                    break;
                case '|':
                    toAppend = 'o';
                    break;
            }
            // Zero means the character has no replacement letter.
            if (toAppend != 0) {
                stringBuilder.append(toAppend);
            }

        }
        return stringBuilder;
    }

    /**
     * copy a file to other
     *
     * @param source
     * @param dest
     * @return whether the file was copied
     */
    public static boolean copyFile(String source, String dest) {
        File sourceFile = new File(source);
        try (FileInputStream inputStream = new FileInputStream(sourceFile);
             FileOutputStream outputStream = new FileOutputStream(dest)) {

            long size = sourceFile.length();
            // The whole source file is held in memory in one array sized from its length.
            byte[] bs = new byte[(int) size];
            int offset = 0;
            while (offset < bs.length) {
                offset += inputStream.read(bs, offset, bs.length - offset);
            }
            outputStream.write(bs);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get address and make
     *
     * @param address
     * @param folder
     * @param make
     * @return
     */
    public static Path getAsPath(String address, boolean folder, boolean make) {
        if (address == null) {
            return null;
        }
        // The braced form is replaced first. Otherwise the "$user.home" replacement would leave
        // the braces around the home path.
        if (address.contains("${user.home}")) {
            address = address.replace("${user.home}", System.getProperty("user.home"));
        }
        if (address.contains("$user.home")) {
            address = address.replace("$user.home", System.getProperty("user.home"));
        }
        // Only a leading '~' is expanded. "~/a" becomes "<home>/a".
        if (address.startsWith("~")) {
            address = System.getProperty("user.home") + address.substring(1);
        }
        // Forward slashes become the platform separator, so configured paths may always use '/'.
        address = address.replace('/', File.separator.charAt(0));
        Path path = Paths.get(address);
        if (make) {
            try {
                if (folder) {
                    // Creation errors, including an already existing file, are ignored. The path
                    // is returned either way.
                    Files.createDirectories(path);
                } else {
                    // A bare file name has no parent of its own: its folder is the working one.
                    Files.createDirectories(path.toAbsolutePath().getParent());
                    Files.createFile(path);
                }
            } catch (IOException ignored) {
            }
        }
        return path;
    }

    /**
     * Like getAsPath without '~' expansion. It always creates the folders and returns a string
     * ending in the separator, for example "$user.home/data" becomes "<home>/data/".
     */
    public static String makeAsPath(String folderAddress) {
        if (folderAddress == null) {
            return null;
        }
        if (folderAddress.contains("${user.home}")) {
            folderAddress = folderAddress.replace("${user.home}", System.getProperty("user.home"));
        }
        if (folderAddress.contains("$user.home")) {
            folderAddress = folderAddress.replace("$user.home", System.getProperty("user.home"));
        }
        folderAddress = folderAddress.replace('/', File.separator.charAt(0));
        File path = new File(folderAddress);
        // The result of mkdirs is not checked.
        path.mkdirs();
        if (!folderAddress.endsWith(File.separator)) {
            folderAddress += File.separator;
        }
        return folderAddress;
    }

    /**
     * make a file with same name but with different extension
     *
     * @param file
     * @param newExtension
     * @return
     */
    public static String getTwinExtension(String file, String newExtension) {
        // Only the text after the last dot is replaced. "movie.flv" becomes "movie.mp4" and
        // "movie" becomes "movie.mp4".
        int lastDotIndex = file.lastIndexOf('.');
        if (lastDotIndex == -1) {
            return file + '.' + newExtension;
        }
        return file.substring(0, lastDotIndex) + '.' + newExtension;
    }

    /**
     * moves source file to dest. file can be in different folder to destination
     *
     * @param source
     * @param dest
     * @return true if operation was completed successfully else return false
     */
    public static boolean moveFile(String source, String dest) {
        File sourceFile = new File(source);
        // renameTo reports failure only through its return value and throws no IOException.
        return sourceFile.renameTo(new File(dest));
    }

    /**
     * returns the file names in a folder
     *
     * @param path
     * @return
     */
    public static ArrayList<String> getFileList(String path) {
        ArrayList<String> files = new ArrayList<>(10);
        File folder = new File(path);
        // listFiles gives null for a path that is not a readable folder, which yields an empty
        // list. Subfolders are never listed.
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null) {
            for (File listOfFile : listOfFiles) {
                if (listOfFile.isFile()) {
                    files.add(listOfFile.getName());
                }
            }
        }
        return files;
    }

    /**
     * deletes the files in the same folder whose names start with the part of
     * the file name before '~'
     * <p>example: logs-servername~-20130213-125021.log deletes all files
     * starting with logs-servername. The address MUST contain ~, otherwise
     * nothing is deleted.</p>
     *
     * @param fileAddress
     */
    public static void deleteSimilarFiles(String fileAddress) {
        if (fileAddress.indexOf('~') == -1) {
            return;
        }
        int index = fileAddress.lastIndexOf(File.separator);
        // Keeping index + 1 leaves the trailing separator in the folder part.
        final String folder = fileAddress.substring(0, index + 1);
        String tempFilenamePattern = fileAddress.substring(index + 1);
        index = tempFilenamePattern.indexOf('~');
        // The prefix is the text before the first '~' of the name. A name starting with '~' gives
        // an empty prefix, which matches every file in the folder, including the given one.
        final String filenamePattern = tempFilenamePattern.substring(0, index);
        File deletionFolder = new File(folder);
        File[] filesToDelete = deletionFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(filenamePattern);
            }
        });
        if (filesToDelete != null) {
            for (File aFilesToDelete : filesToDelete) {
                Logger.deleteFile(aFilesToDelete);
            }
        }
    }

    /**
     * splits filename and extension after the last file separator in address
     *
     * @param filename
     * @return string array with first is name and second is extension
     */
    public static String[] getNameAndExtensionFromAddress(String filename) {
        String[] toReturn = new String[2];
        // Only File.separator is searched. "/a/movie.part.mp4" gives {"movie.part", "mp4"}, and
        // "README" gives {"README", ""}.
        int index = filename.lastIndexOf(File.separator);
        if (index > -1) {
            filename = filename.substring(index + 1);
        }
        index = filename.lastIndexOf(".");
        if (index > -1) {
            toReturn[0] = filename.substring(0, index);
            toReturn[1] = filename.substring(index + 1);
        } else {
            toReturn[0] = filename;
            toReturn[1] = "";
        }
        return toReturn;
    }

    /**
     * writes the inputStream to filename
     *
     * @param filename
     * @param fileInputStream
     * @return true if whole operation was successful else false
     */
    public static boolean writeInputStreamToFile(String filename, InputStream fileInputStream) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(filename)) {
            // The copy uses a 1 MiB buffer.
            byte[] buffer = new byte[1048576];
            while (true) {
                int length = fileInputStream.read(buffer, 0, buffer.length);
                // A read of zero or fewer bytes is taken as end of stream. Only then are both
                // streams flushed and closed.
                if (length > 0) {
                    fileOutputStream.write(buffer, 0, length);
                } else {
                    try {
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        return false;
                    }
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        return false;
                    }
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * returns the system temp folder location details
     *
     * @return
     */
    public static String getSystemTempFolder() {
        // Get the temporary directory.
        String temp = System.getProperty("java.io.tmpdir");
        if ((temp == null || temp.length() == 0)) {
            // When the property is missing, the fallback folder is chosen from the separator
            // style.
            if (File.separator.equals("/")) {
                return "/tmp/";
            } else if (File.separator.equals("\\")) {
                return "C:\\windowsCommandPrompt\\temp\\";
            }
        }
        // A trailing separator is ensured, so "/tmp" becomes "/tmp/".
        if (temp != null && !temp.endsWith(File.separator)) {
            temp += File.separator;
        }
        return temp;
    }


    /**
     * executes command in a thread linux or windows
     *
     * @param command
     */
    public static void executeCommand(final String command) {
        // The script file is written in the JVM working directory. Its name comes from nanoTime, so
        // commands started in the same millisecond do not share one script.
        final String tempFilename = "temp" + System.nanoTime() + ".sh";

        // A '/' separator is taken to mean a Unix-like system. There the command runs as a bash
        // script on a new thread. Elsewhere it is passed to "cmd /c start" without a script file.
        if ("/".equals(File.separator)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    FileTools.writeFileContentsFromString(tempFilename, command);
                    ProcessBuilder pb = new ProcessBuilder("bash", tempFilename);
                    // Nothing reads the output, so it is discarded and cannot fill the pipe.
                    pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
                    try {
                        pb.start().waitFor();
                        Logger.deleteFile(tempFilename);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        } else {
            String run = "cmd /c start " + command;
            try {
                Runtime.getRuntime().exec(run);
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Same as executeCommand, but the bash branch runs on the calling thread and waits for the
     * process before deleting the script.
     */
    public static void executeCommandAndWaitFor(String command) {
        String tempFilename = "temp" + System.currentTimeMillis() + ".sh";

        if ("/".equals(File.separator)) {
            FileTools.writeFileContentsFromString(tempFilename, command);
            ProcessBuilder pb = new ProcessBuilder("bash", tempFilename);
            // Nothing reads the output, so it is discarded and cannot fill the pipe.
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
            try {
                Process p = pb.start();
                p.waitFor();
                Logger.deleteFile(tempFilename);
            } catch (Exception ignored) {
            }

        } else {
            String run = "cmd /c start /wait " + command;
            try {
                Runtime.getRuntime().exec(run);
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Counts the lines of "w -sh" that mention gnome, going through kde_gnome.txt in the working
     * directory. It is true when the count is above zero.
     */
    public static boolean isGnomeDesktop() {
        String tempFilename = "temp" + System.currentTimeMillis() + ".sh";
        String fileContent = "w -sh | grep gnome | wc -l > kde_gnome.txt";
        FileTools.writeFileContentsFromString(tempFilename, fileContent);

        ProcessBuilder pb = new ProcessBuilder("bash", tempFilename);
        try {
            Process p = pb.start();
            p.waitFor();
            Logger.deleteFile(tempFilename);
            String s = getFileContentsAsString("kde_gnome.txt");
            Logger.deleteFile("kde_gnome.txt");
            // If reading the result fails, s is null, and the exception is caught below, giving
            // false.
            return Integer.parseInt(s.trim()) > 0;
        } catch (Exception ignored) {
        }
        return false;
    }


    /**
     * kill all process by name using kill -9 command
     *
     * @param processName
     */
    public static void killCommandInLinux(final String processName) {
        // The process name is placed inside an awk regex, so regex characters in it take effect.
        // The "!/awk/" part keeps the awk process itself out. Every matching PID gets signal 9.
        String commandToRun = "kill -9 `ps ux -e | awk '/" + processName + "/ && !/awk/ {print $2}'`";
        String tempFilename = "temp" + System.currentTimeMillis() + ".sh";
        // The script first changes to the JVM working directory.
        String fileContent = "cd " + System.getProperty("user.dir") + "\n" + commandToRun;
        FileTools.writeFileContentsFromString(tempFilename, fileContent);

        String[] cmd = new String[]{"bash", tempFilename};
        ProcessBuilder pb = new ProcessBuilder(cmd);
        try {
            Process p = pb.start();
            p.waitFor();
            Thread.sleep(1000);
            Logger.deleteFile(tempFilename);
        } catch (Exception e) {
        }
    }

    /**
     * executes the command registered under the command name, loading the
     * scripts from the home folder on first use
     *
     * @param commandName
     * @return the process name, or null if no such command exists
     */
    public static String executeCommandByNameInLinux(String commandName, String processName, int terminalType) {
        // Scripts load from <home>/i_scripts/ only while the map is empty. If no commands are
        // found, loading is retried on every call.
        if (commands.isEmpty()) {
            String homeAddress = System.getProperty("user.home");
            if (!homeAddress.endsWith(File.separator)) {
                homeAddress += File.separator;
            }
            homeAddress += SCRIPTS_HOME + File.separator;
            processCommandsFromFolder(new File(homeAddress), null);
        }
        if (commands.containsKey(commandName)) {
            String command = commands.get(commandName);
            return executeCommandInLinux(command, processName, terminalType);
        }
        return null;
    }

    /**
     * loads the commands of the folder's script files to commands hashmap.
     * sub folders and file names are joined to the group name with '~';
     * default.sh belongs to the folder's own group.
     *
     * @param folder
     * @param groupName
     */
    private static void processCommandsFromFolder(File folder, String groupName) {
        File[] files = folder.listFiles();
        File defaultFile = null;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    processCommandsFromFolder(file, (groupName != null ? (groupName + "~") : "") + file.getName());
                } else {
                    if (file.getName().equalsIgnoreCase("default.sh")) {
                        defaultFile = file;
                    } else {
                        String subGroupName = (groupName != null ? (groupName + "~") : "") + file.getName();
                        if (subGroupName.endsWith(".sh")) {
                            subGroupName = subGroupName.substring(0, subGroupName.length() - 3).trim();
                        }
                        loadCommandsFromFiles(file, subGroupName);
                    }
                }
            }
        }
        if (defaultFile != null) {
            // default.sh uses the folder's own group, for example "net~start". Because it is
            // loaded last, it cannot replace keys other files in this folder already set.
            loadCommandsFromFiles(defaultFile.getAbsoluteFile(), groupName);
        }
    }

    /**
     * reads the commands of a file; a line starting with #@name begins a new
     * sub group, lines before the first one belong to the default sub group
     *
     * @param file
     * @param groupName
     */
    private static void loadCommandsFromFiles(File file, String groupName) {
        ArrayList<String> lines = getFileContentsAsLines(file.getAbsolutePath());
        // The sentinel marker flushes the last section. Nothing follows it, so no "end" entry is
        // stored.
        lines.add("#@end");
        ArrayList<String> groupLines = new ArrayList<>(5);
        String subGroup = "default";
        for (String line : lines) {
            if (line.startsWith("#@")) {
                // Empty sections store nothing. When a key repeats, the first text stored is kept.
                if (groupLines.size() > 0) {
                    String key = (groupName != null ? (groupName + "~") : "") + subGroup;
                    if (!commands.containsKey(key)) {
                        commands.put(key,
                                DataConverter.arrayToString(groupLines, "\n"));
                    }
                }
                // The marker text after "#@", trimmed, names the next section.
                subGroup = line.substring(2).trim();
                groupLines.clear();
            } else {
                groupLines.add(line);
            }
        }
    }

    /**
     * puts command to one filename as shell file and executes it in the chosen
     * terminal, then deletes the file after a second
     *
     * @param command
     * @return takes processName by processName parameter or generate a random name
     * in format of Long.toString(System.currentTimeMillis())
     */
    public static String executeCommandInLinux(String command, String processName,
                                               int terminalType) {
        if (processName == null) {
            processName = Long.toString(System.currentTimeMillis());
        }
        String tempFilename = "temp" + System.currentTimeMillis() + ".sh";
        String fileContent = "cd " + System.getProperty("user.dir") + "\n" + command;
        FileTools.writeFileContentsFromString(tempFilename, fileContent);
        File file = new File(tempFilename);

        String[] cmd = null;
        // Auto-detection runs isGnomeDesktop on every call.
        if (terminalType == TERMINAL_AUTO_DETECT) {
            if (isGnomeDesktop()) {
                terminalType = TERMINAL_GNOME_TERMINAL;
            } else {
                terminalType = TERMINAL_KONSOLE;
            }
        }

        if (terminalType == TERMINAL_GNOME_TERMINAL) {
            // After the script, the shell echoes the process name and waits on read, so the window
            // stays open until Enter is pressed. With GNOME, -t also sets the window title to the
            // process name.
            cmd = new String[]{"gnome-terminal", "-t", processName, "-x", "bash", "-c",
                    "bash \"" + file.getAbsolutePath() + "\"" + "; echo '" + processName + "'; read"};
        } else if (terminalType == TERMINAL_KONSOLE) {
            cmd = new String[]{"konsole", "-e", "bash", "-c",
                    "bash \"" + file.getAbsolutePath() + "\"" + "; echo '" + processName + "'; read"};
        } else if (terminalType == TERMINAL_NO_TERMINAL) {
            cmd = new String[]{"bash", "-c",
                    "bash \"" + file.getAbsolutePath() + "\"" + "; echo '" + processName + "'; read"};
        }

        ProcessBuilder pb = new ProcessBuilder(cmd);
        try {
            pb.start();
            // The one-second pause gives the terminal's bash time to open the script before it is
            // deleted.
            Thread.sleep(1000);
            Logger.deleteFile(tempFilename);
        } catch (Exception e) {
        }

        return processName;
    }

    /**
     * Returns only a name and creates no file. The index rises until the name is unused in the
     * folder, for example "12345_0.mp4" then "12345_1.mp4".
     */
    public static String createTempFile(Path path, String extension) {
        extension = extension != null ? ("." + extension) : "";
        int index = 0;
        String filename;
        do {
            filename = System.currentTimeMillis() + "_" + index++ + extension;
        } while (Files.exists(path.resolve(filename)));

        return filename;
    }

    public static String getContentType(Path path) {
        String fileName = path.getFileName().toString();
        // These are suffix checks without the dot, so "xmp4" also matches.
        if (fileName.endsWith("mp4")) {
            return "video/mp4";
        }
        if (fileName.endsWith("flv")) {
            return "video/x-flv";
        }

        try {
            return Files.probeContentType(path);
        } catch (IOException e) {
            // "empty" marks an I/O failure. probeContentType itself may return null when the type
            // is unknown.
            return "empty";
        }
    }

}
