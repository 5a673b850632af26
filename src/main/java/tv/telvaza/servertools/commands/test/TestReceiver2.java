/*
 * Second test receiver without the @Receiver class annotation. Its "Register" command requires
 * username and password and takes age as optional; its other methods mirror TestReceiver.
 */
package tv.telvaza.servertools.commands.test;

import java.net.InetAddress;
import java.util.Properties;

import tv.telvaza.servertools.commands.Command;

public class TestReceiver2 {

	private static TestReceiver2 instance;

	public TestReceiver2 () {
		instance = this;
	}

	public static TestReceiver2 i() {
		return instance;
	}

	/**
	 * Required username and password are read without a check; only age is tested for presence.
	 */
	@Command (startPattern = "Register", properties={"username","password"}, optionalProperties = "age")
	public String test (InetAddress sender, Properties command) {
		// For username testuser, password password and no age this returns "Registered: testuser
		// password"; an age of 30 would add " 30".
		return "Registered: " + command.getProperty("username") + " " + command.getProperty("password") + (command.containsKey("age")?" " + command.getProperty("age"):"");
	}

	@Command (startPattern = "Registration")
	public void registration (InetAddress sender, String command) {
		//nothing
	}

	@Command (startPattern = "Registration by name", processor = TestReceiver2.class, methodName = "withName")
	public Properties registrationWithName (InetAddress sender, String command) {
		Properties properties = new Properties();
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
