/*
 * Plain bean classes that carry the localization annotations for a reflective scan. The language
 * class holds a code, and the translated class exposes an id, a text value, a join to another
 * class marked by the local ManyToOne annotation, and a link to its language. Only the annotations
 * and accessors matter; the classes hold no logic.
 */
package tv.telvaza.tools.localization.entities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.telvaza.tools.localization.LanguageEntity;
import tv.telvaza.tools.localization.TranslationEntity;

/** The entity classes a DbTranslator test scans: a language row and a translated row with a join. */
public class Entities {

    /**
     * Runtime retention keeps the annotation visible to reflection, which is how a scan can tell
     * the join getter from the others.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ManyToOne {
    }

    @LanguageEntity
    public static class Language {
        private String code;

        /**
         * With this constructor the code stays null until setCode is called.
         */
        public Language() {
        }

        public Language(String code) {
            this.code = code;
        }

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }

    /**
     * An empty class that serves only as the target of the join.
     */
    public static class Channel {
    }

    @TranslationEntity
    public static class Title {
        private long id;
        private String text;
        private Channel channel;
        private Language language;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        /**
         * The annotation sits on the getter, not on the field, so a scan must read method
         * annotations.
         */
        @ManyToOne
        public Channel getChannel() { return channel; }
        public void setChannel(Channel channel) { this.channel = channel; }
        public Language getLanguage() { return language; }
        public void setLanguage(Language language) { this.language = language; }
    }
}
