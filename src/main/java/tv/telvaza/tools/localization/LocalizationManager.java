/*
 * Static holder of the current language for a Swing UI. It loads the language's
 * LocalizationDatabase from a folder under the resource root and applies direction and fonts to
 * component trees. Class initialization loads English first, so a database is set before any other
 * call. showMessage and showMessageWithKeys build a dialog whose orientation follows the current
 * database.
 */
package tv.telvaza.tools.localization;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class LocalizationManager {

    final static String fileExt = ".lang";
    final static String LANGUAGE_PARSI = "fa";
    final static String LANGUAGE_ENGLISH = "en";
    /**
     * Defaults to data/localization under the working directory, ending with a separator.
     */
    private static String resourceRootFolder = System.getProperty("user.dir") + File.separator + "data" + File.separator + "localization" + File.separator;
    private static LocalizationDatabase database = null;
    private static String lang = LANGUAGE_ENGLISH; //the currently loaded language

    static {
        setCurrentLanguage(LANGUAGE_ENGLISH);
    }

    private LocalizationManager() {
    }

    public static boolean isRightToLeft() {
        return database.getDirection() == LocalizationDatabase.DIR_RIGHT_TO_LEFT;
    }

    public static String getLang() {
        return lang;
    }

    public static String getLanguageResourceFolder() {
        return resourceRootFolder + lang + File.separator;
    }

    public static void setCurrentLanguage(String lang) {
        LocalizationManager.lang = lang;
        // The file is named after the language inside a folder of the same name, e.g. fa gives
        // fa/fa.lang under the root.
        LocalizationFileReader fileReader = new LocalizationFileReader(resourceRootFolder + File.separator + lang + File.separator + lang + fileExt);
        database = fileReader.getDatabase();
    }

    public static void setResourceRoot(String address) {
        // Changing the root does not reload the current language; it takes effect on the next
        // setCurrentLanguage call.
        resourceRootFolder = address;
        // A trailing separator is added when missing, which getLanguageResourceFolder relies on
        // when appending the language.
        if (resourceRootFolder.charAt(resourceRootFolder.length() - 1) != File.separatorChar) {
            resourceRootFolder += File.separatorChar;
        }
    }

    public static LocalizationDatabase getDatabase() {
        return database;
    }

    public static void setRightToLeft(java.awt.Component component, boolean rtl) {
        // Sets the orientation on this component and then, depth first, on every descendant.
        if (rtl) {
            component.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        } else {
            component.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        if (component instanceof java.awt.Container) {
            int count = ((java.awt.Container) component).getComponentCount();
            for (int i = 0; i < count; i++) {
                java.awt.Component comp = ((java.awt.Container) component).getComponent(i);
                setRightToLeft(comp, rtl);
            }
        }
    }

    public static void setFont(java.awt.Component component, java.awt.Font font) {
        component.setFont(font);
        if (component instanceof java.awt.Container) {
            int count = ((java.awt.Container) component).getComponentCount();
            for (int i = 0; i < count; i++) {
                java.awt.Component comp = ((java.awt.Container) component).getComponent(i);
                LocalizationManager.setFont(comp, font);
            }
        }
    }

    public static void showMessageWithKeys(String titleKey, String messageKey) {
        // A key missing from the dictionary gives a null title or message.
        showMessage(getDatabase().getString(titleKey), getDatabase().getString(messageKey));
    }

    public static void showMessage(String title, String message) {
        JOptionPane pane = new JOptionPane(message);
        pane.setComponentOrientation(getDatabase().getDirection() == LocalizationDatabase.DIR_RIGHT_TO_LEFT ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        JDialog dialog = pane.createDialog(title);
        Font font = new Font("Tahoma", Font.PLAIN, 9);
        // The font is applied to every component in the dialog, not just the message.
        LocalizationManager.setFont(dialog, font);
        pane.selectInitialValue();
        // JOptionPane dialogs are modal, so this call blocks until the dialog closes.
        dialog.setVisible(true);

    }
}
