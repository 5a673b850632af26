package tv.telvaza.servertools.commands.test;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.text.MessageFormat;

import tv.telvaza.servertools.commands.CommandProcessor;
import tv.telvaza.tools.logging.Logger;

public class ProcessorTest {

	public void testCommands () throws NoSuchMethodException, IOException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
		// The processor is built from the TestReceiver class alone, not from a package scan as in
		// ProcessorTest2.
		CommandProcessor processor = new CommandProcessor (new Class[]{TestReceiver.class});
		InetAddress inetAddress = InetAddress.getLocalHost();

		String s = processor.answer(inetAddress,"Registration");
		Logger.n (s);

		s = processor.answer(inetAddress,"Registration by name");
		Logger.n (s);

		// Each Register input gives TestReceiver's values in order after spaces, and drops one more
		// than the last: first username and password, then only username, then none.
		s = processor.answer(inetAddress, MessageFormat.format("Register {0} {1}", "testuser", "password"));
		Logger.n (s);

		s = processor.answer(inetAddress, MessageFormat.format("Register {0}", "testuser"));
		Logger.n (s);

		s = processor.answer(inetAddress, "Register");
		Logger.n (s);

		// An input that starts with none of the declared start patterns.
		s = processor.answer(inetAddress,"What?");
		Logger.n (s);

	}
}
