/*
 * Builds a ListProcessor over the TranscoderConsole class and calls showMenu on it; any reflection
 * or I/O exception from either call propagates to the caller.
 */
package tv.telvaza.servertools.console.test;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import tv.telvaza.servertools.console.ListProcessor;

public class ConsoleTest {

    public void testConsole () throws NoSuchMethodException, IOException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        ListProcessor processor = new ListProcessor(new Class[]{TranscoderConsole.class});
        processor.showMenu();
    }


}
