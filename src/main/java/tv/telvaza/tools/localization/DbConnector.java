/*
 * Storage calls used by DbTranslator and LanguageManager to load, add and delete translation and
 * language rows.
 */
package tv.telvaza.tools.localization;

import java.util.List;

public interface DbConnector {

    <T> List<T> getTranslations(Class<T> entityClass, String languageCode, String... joins);

    boolean add(Object translationEntity);

    Object getLanguage(String code);

    Object addLanguage(LanguageData data);
    boolean delete(Object entity);

}
