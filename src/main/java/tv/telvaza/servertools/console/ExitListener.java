/*
 * Callback for ListProcessor: showMenu calls exit(0) on it in place of System.exit(0) when the
 * Exit leaf directly under the root is reached.
 */
package tv.telvaza.servertools.console;

public interface ExitListener {
	public void exit (int code);
}
