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

		// Each Register input puts one key per line and drops one more key than the last: first
		// all three, then no age, then only username.
		s = processor.answer(inetAddress, MessageFormat.format("Register\nusername={0}\npassword={1}\nage={2}", "testuser", "password", 12));
		Logger.n (s);

		s = processor.answer(inetAddress, MessageFormat.format("Register\nusername={0}\npassword={1}", "testuser", "password"));
		Logger.n (s);

		s = processor.answer(inetAddress, MessageFormat.format("Register\nusername={0}", "testuser"));
		Logger.n (s);

		// An input that starts with none of the declared start patterns.
		s = processor.answer(inetAddress,"What?");
		Logger.n (s);

	}
}
