/*
 * Test receiver for CommandProcessor. Its annotated methods answer "Register", "Registration" and
 * "Registration by name" commands, and its two unannotated methods take a sender or a Properties
 * reply.
 */
package tv.telvaza.servertools.commands.test;

import java.net.InetAddress;
import java.util.Properties;

import tv.telvaza.servertools.commands.Command;
import tv.telvaza.servertools.commands.Receiver;

@Receiver(outerPropertyDelim = " ", sequentialProperties = true)
public class TestReceiver {

	/**
	 * Holds the most recently constructed instance; i() returns null until a constructor has run.
	 */
	private static TestReceiver instance;

	public TestReceiver () {
		instance = this;
	}

	public static TestReceiver i() {
		return instance;
	}

	@Command (startPattern = "Register", properties = {}, optionalProperties = {"username","password"})
	public String test2 (InetAddress sender, Properties command) {
		// Both properties are optional, so username may be absent: "Register testuser" gives
		// "Registered: testuser", while a bare "Register" gives the fallback text.
		if (command.containsKey("username"))
			return "Registered: " + command.getProperty("username");
		return "Registered with no name";
	}

	@Command (startPattern = "Registration")
	public void registration (InetAddress sender, String command) {
		//nothing
	}

	/**
	 * The annotation names this class and the method withName, which has the (InetAddress,
	 * Properties) shape of this method's sender and return value.
	 */
	@Command (startPattern = "Registration by name", processor = TestReceiver.class, methodName = "withName")
	public Properties registrationWithName (InetAddress sender, String command) {
		Properties properties = new Properties();
		// Stored as a Long, so withName prints "long = 12".
		properties.put("long", 12L);
		return properties;
	}

	public String registration (InetAddress sender) {
		return "Registered: " + sender.getHostAddress();
	}

	//note the response packet is passed to the annotation-free method
	public String withName (InetAddress sender, Properties response) {
		return "Registered with name: " + sender.getHostAddress() + " long = " + response.get("long");
	}
}
