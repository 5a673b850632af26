/*
 * Reads a whole localization file into a new LocalizationDatabase kept in a static field, so each
 * reader built replaces the database every reader returns.
 */
package tv.telvaza.tools.localization;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import tv.telvaza.tools.logging.Logger;

class LocalizationFileReader {
    private static LocalizationDatabase database = null;

    LocalizationFileReader(String filename) {
        database = new LocalizationDatabase();
        try (FileInputStream file = new FileInputStream(filename)) {
            // The array size is taken from available(), and reading repeats until the array is
            // full.
            byte[] bytes = new byte[file.available()];
            int offset = 0;
            while (offset < bytes.length) {
                offset += file.read(bytes, offset, bytes.length - offset);
            }
            database.loadDatabase(bytes);
        } catch (FileNotFoundException ex) {
            // A missing file leaves the new database empty and left-to-right.
            Logger.u("localization file not found");
        } catch (IOException ex) {
            Logger.e(ex);
        }
        Logger.ms("Localization File reader loaded.");
    }

    LocalizationDatabase getDatabase() {
        return database;
    }
}
