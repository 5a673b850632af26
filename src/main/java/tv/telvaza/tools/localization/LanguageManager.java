/*
 * Parses a language list from a settings line and brings the stored languages in line with it.
 * Languages missing from storage are added and filled with translated rows, and stored languages
 * missing from the list are deleted.
 */
package tv.telvaza.tools.localization;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LanguageManager {

    public static List<LanguageData> parse(String settingsLine) {
        // Entries are split by semicolons and parts by commas as code,title,English title,rtl;
        // e.g. en,English,English,false;de,Deutsch,German,false gives two entries, and an entry
        // with fewer than four parts throws.
        String[] splits = settingsLine.split(";");
        List<LanguageData> data = new ArrayList<>();
        for (String split : splits) {
            String[] splitOfSplits = split.split(",");
            LanguageData languageData = new LanguageData();
            languageData.setCode(splitOfSplits[0]);
            languageData.setTitle(splitOfSplits[1]);
            languageData.setEnTitle(splitOfSplits[2]);
            // Only the text true, in any letter case, sets right-to-left.
            languageData.setRtl(Boolean.parseBoolean(splitOfSplits[3]));
            data.add(languageData);
        }
        return data;
    }


    public static void synchronizeLanguages(DbTranslator translator, String defaultLanguageCode, List<String> currentLanguageCodes,
                                            List<LanguageData> newLanguages) throws IllegalAccessException,
            IntrospectionException, InstantiationException, IOException, ClassNotFoundException, InvocationTargetException, NoSuchFieldException {
        // With no stored languages, nothing is added or deleted.
        if(currentLanguageCodes.isEmpty()){
            return;
        }
        HashSet<String> currentLanguagesSet = new HashSet<>(currentLanguageCodes);
        HashSet<String> newLanguagesSet = new HashSet<>();
        for (LanguageData data : newLanguages) {
            newLanguagesSet.add(data.getCode());
        }
        for (LanguageData newLanguage : newLanguages) {
            if (!currentLanguagesSet.contains(newLanguage.getCode())) {
                translator.getConnector().addLanguage(newLanguage);
                if (defaultLanguageCode.equals(newLanguage.getCode())) {
                    // A new default language cannot serve as the source, so the first stored
                    // language is used instead, for this and every later addition.
                    defaultLanguageCode = currentLanguageCodes.get(0);
                }
                translator.translate(defaultLanguageCode, newLanguage.getCode());
            }
        }
        // Deletion runs after every addition, so a stored language can still serve as a
        // translation source even if it is about to be removed.
        for (String currentLanguage : currentLanguageCodes) {
            if (!newLanguagesSet.contains(currentLanguage)) {
                translator.getConnector().delete(translator.getConnector().getLanguage(currentLanguage));
            }
        }
    }
}
