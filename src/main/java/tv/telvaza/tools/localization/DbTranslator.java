/*
 * Copies the rows of each translation entity from a default language into a new language.
 * translate(String, String) scans the given package for classes marked TranslationEntity and
 * LanguageEntity. For each translation class, it asks the connector for rows already in the new
 * language; only when there are none does it load the default-language rows, clone them by
 * reflection with the language property replaced, and add each clone through the connector.
 * getClassJoins supplies the many-to-one property names the connector joins when loading. Cloning
 * goes through bean getters and setters, so the copied fields need both.
 */
package tv.telvaza.tools.localization;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tv.telvaza.tools.logging.Logger;
import tv.telvaza.tools.reflection.ClassFinder;

public class DbTranslator {

    private Package packageToScan;
    private DbConnector connector;

    public DbTranslator(Package packageToScan, DbConnector connector) {
        this.packageToScan = packageToScan;
        this.connector = connector;

    }

    public DbConnector getConnector() {
        return connector;
    }

    public void translate(String defaultLanguageCode, String newLanguageCode) throws IntrospectionException, InvocationTargetException, InstantiationException, IllegalAccessException, NoSuchFieldException, IOException, ClassNotFoundException {
        List<Class> allClasses = ClassFinder.getClasses(packageToScan.getName());
        Logger.mn(allClasses.size() + " entity classes found to check the translations ...");
        List<Class> translationEntities = new ArrayList<>();
        Class languageEntityClass = null;
        for (Class clazz : allClasses) {
            // Only the first matching annotation counts per class, and if several classes carry
            // LanguageEntity the last one scanned is kept.
            Annotation annotations[] = clazz.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == TranslationEntity.class) {
                    translationEntities.add(clazz);
                    break;
                } else if (annotation.annotationType() == LanguageEntity.class) {
                    languageEntityClass = clazz;
                    break;
                }
            }
        }
        Logger.mn(translationEntities.size() + " translation entity classes");
        Logger.mn("language entity class: " + languageEntityClass.getName());
        // The new language row is looked up once and set on every clone of every class.
        Object newLanguage = connector.getLanguage(newLanguageCode);
        for (Class translationEntityClass : translationEntities) {
            Logger.mn(translationEntities.size() + " translating " + translationEntityClass.getName() + " ...");
            String[] joins = getClassJoins(translationEntityClass, languageEntityClass);
            List<?> objects = connector.getTranslations(translationEntityClass, newLanguageCode, joins);
            // A class that already has any row in the new language is left untouched, so a
            // repeated run adds nothing for it.
            if (objects.isEmpty()) {
                objects = connector.getTranslations(translationEntityClass, defaultLanguageCode, joins);
                List<?> translatedObjects = translate(objects, newLanguage);
                Logger.mn("adding " + translatedObjects.size() + " translations ...");
                for (Object translatedObject : translatedObjects) {
                    connector.add(translatedObject);
                }
            } else {
                Logger.mn(translationEntityClass.getName() + " is existed for language " + newLanguageCode + ". skipping ...");
            }
        }
    }

    public <T> String[] getClassJoins(Class<T> clazz, Class languageEntityClass) throws IntrospectionException {
        // Only fields declared on the class itself are examined, not inherited ones.
        Field[] allFields = clazz.getDeclaredFields();
        ArrayList<String> joinList = new ArrayList<>();
        for (Field field : allFields) {
            if (field.getType() != languageEntityClass) {
                // Each field not of the language type must have a bean getter and setter, or
                // PropertyDescriptor throws IntrospectionException.
                PropertyDescriptor propertyDescriptor = new PropertyDescriptor(field.getName(), clazz);
                Method getter = propertyDescriptor.getReadMethod();
                Annotation[] annotations = getter.getDeclaredAnnotations();
                for (Annotation annotation : annotations) {
                    // The annotation is matched by type name on the getter, not the field, so any
                    // annotation whose name contains ManyToOne, such as the JPA one, marks a join.
                    if (annotation.annotationType().getName().contains("ManyToOne")) {
                        joinList.add(field.getName());
                        break;
                    }
                }
            }
        }

        return joinList.toArray(new String[joinList.size()]);
    }


    public <T, T2> List<T> translate(List<T> entities, T2 defaultLanguage) throws NoSuchFieldException, InstantiationException, IllegalAccessException, IntrospectionException, InvocationTargetException {
        // Uses id as the name of the field left out of each copy.
        return translate(entities, defaultLanguage, "id");
    }


    public <T, T2> List<T> translate(List<T> entities, T2 language, String idFieldName) throws NoSuchFieldException, IllegalAccessException, InstantiationException, IntrospectionException, InvocationTargetException {
        // The class is taken from the first entity and all entities are treated as that class, so
        // an empty list simply gives a new empty list.
        if (entities.isEmpty()) {
            return new ArrayList<>();
        }
        Class clazz = entities.get(0).getClass();
        Method languageFieldSetter = null;
        Field[] allFields = clazz.getDeclaredFields();
        // Holds the getter and setter of one property that is copied onto each clone.
        class FieldWrapper {
            Method getter, setter;

            public FieldWrapper(Method getter, Method setter) {
                this.getter = getter;
                this.setter = setter;
            }
        }
        List<FieldWrapper> fieldsToReplace = new ArrayList<>();
        for (Field field : allFields) {
            // The id field is not copied, so each clone keeps whatever its no-argument constructor
            // sets; e.g. with fields id, title and language, a clone gets title copied, language
            // set and id left unset.
            if (!field.getName().equals(idFieldName)) {
                PropertyDescriptor propertyDescriptor = new PropertyDescriptor(field.getName(), clazz);
                // The field whose type is exactly the language object's class is the one set to
                // the new language; a later match replaces an earlier one.
                if (field.getType() == language.getClass()) {
                    languageFieldSetter = propertyDescriptor.getWriteMethod();
                } else {
                    Method getter = propertyDescriptor.getReadMethod();
                    Method setter = propertyDescriptor.getWriteMethod();
                    fieldsToReplace.add(new FieldWrapper(getter, setter));
                }
            }
        }
        List<T> translatedEntities = new ArrayList<>();
        for (T entity : entities) {
            // Each clone needs an accessible no-argument constructor, and values are copied by
            // reference, so a clone shares referenced objects with its source.
            T translatedEntity = (T) clazz.newInstance();
            for (FieldWrapper w : fieldsToReplace) {
                w.setter.invoke(translatedEntity, w.getter.invoke(entity));
            }
            languageFieldSetter.invoke(translatedEntity, language);
            translatedEntities.add(translatedEntity);
        }
        return translatedEntities;
    }

}
