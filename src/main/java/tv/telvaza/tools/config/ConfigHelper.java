/*
 * Lazily builds one configuration model per helper. instance() creates it through the no-arg
 * constructor and lets a Configurator overwrite its fields from the stored file under the given
 * name and version. It saves at once so field defaults get written, then calls a postFill method
 * if the class declares one. save() copies the current field values into a fresh Configurator and
 * writes them.
 */
package tv.telvaza.tools.config;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tv.telvaza.tools.logging.Logger;

/**
 * This helper class assists you to fill a model with values
 */
public class ConfigHelper<T> {

    private T instance;
    private Class clazz;
    private String name;
    private String version;
    private VersionChangeListener listener;

    public ConfigHelper(Class clazz, String name, String version) {
        this.clazz = clazz;
        this.name = name;
        this.version = version;
    }

    public ConfigHelper(Class clazz, String name, String version, VersionChangeListener listener) {
        this.clazz = clazz;
        this.name = name;
        this.version = version;
        this.listener = listener;
    }

    public T instance() {
        if (instance == null) {
            try {
                //noinspection unchecked
                instance = (T) clazz.newInstance();
                Configurator configurator = new Configurator(name, version, listener);
                configurator.fillConfigObject(instance);
                configurator.save();
                try {
                    // getDeclaredMethod finds only methods declared on this class itself, private
                    // ones included; a class without postFill is simply skipped.
                    Method method = clazz.getDeclaredMethod("postFill");
                    method.setAccessible(true);
                    method.invoke(instance);
                } catch (NoSuchMethodException ignored) {
                }
            } catch (InstantiationException | IllegalAccessException | IOException | InvocationTargetException e) {
                Logger.e(e);
                // Any failure to build, fill or save the model, or an exception thrown inside
                // postFill, ends the process with status 1.
                System.exit(1);
            }
        }

        return instance;
    }

    /**
     * Call after instance(), which creates the object whose fields are written here.
     */
    public void save() {
        try {
            Configurator configurator = new Configurator(name, version, listener);
            configurator.putConfigObject(instance);
            configurator.save();
        } catch (IOException e) {
            Logger.e(e);
        }

    }

}
