/*
 * Tests LanguageManager's parsing of a language settings line and its synchronisation of database
 * translations against an in-memory DbConnector. Entries are separated by ";" and fields by ",",
 * in the order code, title, English title and right-to-left flag. synchronizeLanguages takes a
 * translator over the Entities package, a default language code, the codes currently stored and
 * the wanted languages. The test shows it adds missing languages with copies of a source
 * language's rows, removes languages no longer wanted, and does nothing when no language is
 * current.
 */
package tv.telvaza.tools.localization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import tv.telvaza.tools.localization.entities.Entities;
import tv.telvaza.tools.localization.entities.Entities.Channel;
import tv.telvaza.tools.localization.entities.Entities.Language;
import tv.telvaza.tools.localization.entities.Entities.Title;

public class LanguageManagerTest {

    /** The caller's persistence, kept in memory. */
    static class MemoryConnector implements DbConnector {
        /**
         * Insertion-ordered, so the test can assert the order in which languages were kept and
         * added.
         */
        final Map<String, Language> languages = new LinkedHashMap<>();
        final List<Object> rows = new ArrayList<>();
        /**
         * The join names from the last getTranslations call, so the test can see which relations
         * were requested.
         */
        String[] joins;

        @Override
        public <T> List<T> getTranslations(Class<T> entityClass, String languageCode, String... joins) {
            this.joins = joins;
            // Rows are filtered by class and then cast to Title, so this handles only Title rows,
            // matched on their language code.
            return rows.stream().filter(entityClass::isInstance).map(entityClass::cast)
                    .filter(row -> ((Title) row).getLanguage().getCode().equals(languageCode)).collect(Collectors.toList());
        }

        @Override
        public boolean add(Object translationEntity) {
            return rows.add(translationEntity);
        }

        @Override
        public Object getLanguage(String code) {
            return languages.get(code);
        }

        @Override
        public Object addLanguage(LanguageData data) {
            // Map.put returns the previous value, so this returns null for a new code.
            return languages.put(data.getCode(), new Language(data.getCode()));
        }

        @Override
        public boolean delete(Object entity) {
            // Removes one language entry equal to the entity; that language's rows stay in rows.
            return languages.values().remove(entity);
        }

        Title title(long id, String text, Channel channel, String code) {
            // Creates the Language only when it is missing, so several titles share one Language
            // object.
            languages.computeIfAbsent(code, Language::new);
            Title title = new Title();
            title.setId(id);
            title.setText(text);
            title.setChannel(channel);
            title.setLanguage(languages.get(code));
            rows.add(title);
            return title;
        }

        List<String> texts(String code) {
            return getTranslations(Title.class, code).stream().map(Title::getText).collect(Collectors.toList());
        }
    }

    @Test
    public void parseReadsTheSettingsLine() {
        List<LanguageData> data = LanguageManager.parse("en,English,English,false;fa,فارسی,Persian,TRUE");
        assertEquals(2, data.size());
        assertEquals("fa", data.get(1).getCode());
        assertEquals("فارسی", data.get(1).getTitle());
        assertEquals("Persian", data.get(1).getEnTitle());
        // The flag is read without regard to case, so "TRUE" counts as true.
        assertTrue(data.get(1).isRtl());
        assertFalse(data.get(0).isRtl());
        try {
            // An entry with fewer than four fields throws ArrayIndexOutOfBoundsException.
            LanguageManager.parse("en,English");
            throw new AssertionError("an entry needs four fields");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void newLanguagesGetCopiesOfTheDefaultRowsAndOldOnesGo() throws Exception {
        MemoryConnector db = new MemoryConnector();
        Channel channel = new Channel();
        db.title(1, "News", channel, "en");
        db.title(2, "اخبار", channel, "fa");
        DbTranslator translator = new DbTranslator(Entities.class.getPackage(), db);

        // Stored are en and fa, wanted are en and ar: fa is deleted, ar is added, and the en row
        // is copied for ar.
        LanguageManager.synchronizeLanguages(translator, "en", Arrays.asList("en", "fa"),
                LanguageManager.parse("en,English,English,false;ar,العربية,Arabic,true"));
        assertEquals(Arrays.asList("en", "ar"), new ArrayList<>(db.languages.keySet()));
        // The translator requests the channel relation, and the copy keeps the same Channel
        // object.
        assertArrayEquals(new String[]{"channel"}, db.joins);
        Title copy = db.getTranslations(Title.class, "ar").get(0);
        assertEquals("News", copy.getText());
        assertSame(channel, copy.getChannel());
        // Id 0 marks the copy as a new row; three rows remain: en, fa (its row is not deleted with
        // the language) and the ar copy.
        assertEquals(0, copy.getId());
        assertEquals(3, db.rows.size());

        // a new default language copies from the first current one; rows already there are kept
        db.title(5, "Nachrichten", channel, "de");
        // The de row exists but its language is not registered, so de counts as a new language.
        db.languages.remove("de");
        // Default tr is new, current are ar and en, wanted are tr, de and ar: en is removed, and
        // tr and de are added.
        LanguageManager.synchronizeLanguages(translator, "tr", Arrays.asList("ar", "en"),
                LanguageManager.parse("tr,Türkçe,Turkish,false;de,Deutsch,German,false;ar,العربية,Arabic,true"));
        assertEquals(Arrays.asList("ar", "tr", "de"), new ArrayList<>(db.languages.keySet()));
        // tr holds one copy of ar's "News" row, while de keeps only its existing row with no
        // second copy.
        assertEquals(Collections.singletonList("News"), db.texts("tr"));
        assertEquals(Collections.singletonList("Nachrichten"), db.texts("de"));

        // nothing current: nothing to copy from, nothing changes
        LanguageManager.synchronizeLanguages(translator, "en", Collections.emptyList(), LanguageManager.parse("fr,Français,French,false"));
        assertFalse(db.languages.containsKey("fr"));
    }
}
