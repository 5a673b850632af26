/*
 * Runs the same command strings as the class-list test, but the CommandProcessor is built from
 * this class's package instead of a given class array, and the bare "Register" is sent before the
 * one-argument form. Each answer string is passed straight to Logger.n.
 */
package tv.telvaza.servertools.commands.test;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.text.MessageFormat;

import tv.telvaza.servertools.commands.CommandProcessor;
import tv.telvaza.tools.logging.Logger;

public class ProcessorTest2 {

	public void testCommands () throws NoSuchMethodException, IOException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
		// The processor gets the package object of this class rather than an explicit class list.
		CommandProcessor processor = new CommandProcessor (getClass().getPackage());
		InetAddress inetAddress = InetAddress.getLocalHost();

		String s = processor.answer(inetAddress,"Registration");
		Logger.n (s);

		s = processor.answer(inetAddress,"Registration by name");
		Logger.n (s);

		s = processor.answer(inetAddress, MessageFormat.format("Register {0} {1}", "testuser", "password"));
		Logger.n (s);

		s = processor.answer(inetAddress, "Register");
		Logger.n (s);

		s = processor.answer(inetAddress, MessageFormat.format("Register {0}", "testuser"));
		Logger.n (s);

		s = processor.answer(inetAddress,"What?");
		Logger.n (s);

	}
}
