/*
 * Exercises PersistentPool with the example model. It fetches or creates a unique instance, edits
 * its name and closes the pool. It then adds and removes a fresh instance, logs the first one and
 * closes the pool again.
 */
package tv.telvaza.servertools.serializer.test;

import java.io.IOException;

import tv.telvaza.servertools.serializer.PersistentException;
import tv.telvaza.servertools.serializer.PersistentPool;
import tv.telvaza.tools.logging.Logger;

public class SerializerTest {

    public void testSerializer() throws PersistentException, IOException {
        PersistentPool pool = new PersistentPool(new Class[]{PersistentExample.class}, false);

        PersistentExample example = pool.fetchUnique(PersistentExample.class, new PersistentExample());
        example.setName("Hello!");
        pool.close();

        PersistentExample newExample = new PersistentExample();
        pool.add(newExample);
        pool.remove(newExample);

        Logger.n(example.toString());
        pool.close();
    }
}
