/*
 * Detects the operating system, and on unix the running desktop, once when the class loads, then
 * builds and runs external commands from that state. Reading calls collect standard output as
 * text, either blocking or on a worker thread that hands it to a ProcessResultListener.
 * Fire-and-forget calls discard all output and can open a visible terminal window. On unix a
 * command with no extra arguments goes to bash as one line, so pipes work; with arguments, or on
 * other systems, the command and its arguments run directly.
 */
package tv.telvaza.tools.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

import tv.telvaza.tools.logging.Logger;

public class ProcessUtils {

    /**
     * unknown covers any os.name that none of the tests below match; noTerminal on unix makes
     * window requests fall back to a plain bash run.
     */
    public enum OS {windows, unix, mac, sunOs, unknown}
    public enum Terminal {windowsCommandPrompt, gnomeTerminal, konsole, lxdeTerminal, noTerminal}

    private static OS os;
    private static Terminal terminal;


    static {
        // Tests run in order and the first match wins; for example "linux" contains "nux" and
        // gives unix, while "sunos" passes only its own test.
        String osString = System.getProperty("os.name").toLowerCase();
        if (osString.contains("win")) {
            os = OS.windows;
        } else if (osString.contains("mac")) {
            os = OS.mac;
        } else if (osString.contains("nix") || osString.contains("nux") || osString.contains("aix")) {
            os = OS.unix;
        } else if (osString.contains("sunos")) {
            os = OS.sunOs;
        } else {
            os = OS.unknown;
        }

        // os is already set here, and must be, because the probe below calls runCommand, which
        // reads os to choose bash.
        terminal = Terminal.noTerminal;
        if (os == OS.windows) {
            terminal = Terminal.windowsCommandPrompt;
        }

        if (os == OS.unix) {
            // No args on unix means a bash -c line, so the pipe works. Any grep output means the
            // session process was found. Checks run gnome, then plasma, then lxde, and the first
            // hit wins. A failed run gives null and counts as no hit.
            String output = runCommand("ps -e | grep gnome-session");
            if (output != null && output.trim().length() > 0) {
                terminal = Terminal.gnomeTerminal;
            } else {
                output = runCommand("ps -e | grep plasma");
                if (output != null && output.trim().length() > 0) {
                    terminal = Terminal.konsole;
                } else {
                    output = runCommand("ps -e | grep lxde-session");
                    if (output != null && output.trim().length() > 0) {
                        terminal = Terminal.lxdeTerminal;
                    }
                }
            }
        }
    }

    public static OS getOs() {
        return os;
    }

    public static Terminal getTerminal() {
        return terminal;
    }


    /**
     * Runs in the JVM's current working directory and returns the collected standard output, or
     * null if starting or reading failed.
     */
    public static String runCommand(String command, String... args) {
        //noinspection ConstantConditions
        return runCommandInAddress(null, command, args);
    }

    public static String runCommandInAddress(String address, String command, String... args) {
        // Unix with no arguments needs three slots, for bash, -c and the line; otherwise it needs
        // one slot for the command plus one per argument. Example: runCommand("ls", "-l") gives
        // {"ls", "-l"}, with no shell.
        String cmd[] = new String[os == OS.unix && args.length == 0 ? 3 : args.length + 1];
        if (args.length == 0 && os == OS.unix) {
            cmd[0] = "/bin/bash";
            cmd[1] = "-c";
            cmd[2] = command;
        } else {
            cmd[0] = command;
            System.arraycopy(args, 0, cmd, 1, args.length);
        }

        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            if (address != null)
                pb.directory(new File(address));
            // stderr is not read, so it is discarded and cannot fill its pipe.
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = pb.start();
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder buffer = new StringBuilder();
            String line;
            // Reads until standard output closes, normally when the process ends. Each line gets a
            // trailing newline, so a process that prints nothing yields an empty string rather
            // than null; the exit code is not read.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            bufferedReader.close();
            process.getOutputStream().close();
            return buffer.toString();
        } catch (IOException e) {
            Logger.e(e);
        }
        return null;
    }

    /**
     * When waitFor is true it blocks until the process exits. Otherwise it starts the process from
     * a new thread and returns at once. Output is discarded, so it cannot fill the pipes.
     */
    public static void runCommandAndSkipOutput(boolean waitFor, final boolean runInTerminalWindow, final boolean noCloseTerminal, final String windowTitle, final String command) {
        // The array is built once and made final so the worker thread below can use it.
        final String[] cmd = getCommandArguments(runInTerminalWindow, noCloseTerminal, windowTitle, command);
        Process process;
        if (waitFor) {
            try {
                process = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                process.waitFor();
            } catch (IOException e) {
                Logger.e(e);
            } catch (InterruptedException e) {
                Logger.e(e);
            }
        } else {
            // The worker only starts the process and then ends; nothing waits for the process or
            // reports back.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                    } catch (IOException e) {
                        Logger.e(e);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Other systems than windows and unix run the command itself, without a shell, as
     * runCommandInAddress does there.
     */
    private static String[] getCommandArguments(boolean runInTerminalWindow, boolean noCloseTerminal, String windowTitle, String command) {
        String cmd[] = null;
        switch (os) {
            // start takes its first quoted argument as the window title, hence the quotes; /k
            // keeps the outer shell running only when a kept window is asked for, otherwise /c
            // ends it.
            case windows:

                //window title is needed
                cmd = new String[]{
                        "cmd.exe",
                        runInTerminalWindow && noCloseTerminal ? "/k" : "/c",
                        "start",
                        "\"" + windowTitle + "\"",
                        command
                };
                break;
            case unix:
                // Without a window request, or with an lxde or undetected desktop, the command
                // runs through bash and no window opens.
                if (!runInTerminalWindow || terminal == Terminal.lxdeTerminal || terminal == Terminal.noTerminal) {
                    cmd = new String[]{
                            "/bin/bash",
                            "-c",
                            command
                    };
                } else if (terminal == Terminal.gnomeTerminal) {
                    // The appended read makes bash wait for one line of input, which keeps the
                    // window open after the command ends.
                    cmd = new String[]{
                            "gnome-terminal",
                            "-t",
                            windowTitle,
                            "-x",
                            "bash",
                            "-c",
                            command + (noCloseTerminal ? ";read" : "")
                    };
                } else {
                    // Only konsole can reach here, since lxde and noTerminal are handled above and
                    // gnome just before.
                    cmd = new String[]{
                            "konsole",
                            "-e",
                            "bash",
                            "-c",
                            command + (noCloseTerminal ? ";read" : "")
                    };
                }
                break;
            default:
                cmd = new String[]{command};
        }
        return cmd;
    }

    public static void runCommandConcurrently(final ProcessResultListener listener, String command, String... args) {
        // Same argument layout as runCommandInAddress, always in the JVM's working directory.
        final String cmd[] = new String[os == OS.unix && args.length == 0 ? 3 : args.length + 1];
        if (args.length == 0 && os == OS.unix) {
            cmd[0] = "/bin/bash";
            cmd[1] = "-c";
            cmd[2] = command;
        } else {
            cmd[0] = command;
            System.arraycopy(args, 0, cmd, 1, args.length);
        }

        try {
            Thread thread = new Thread() {
                // These fields initialise while the thread object is built, so the process starts
                // on the calling thread and a start failure reaches the catch below; only the
                // reading runs on the new thread.
                ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
                Process process = pb.start();
                final StringBuilder buffer = new StringBuilder();
                final Scanner in = new Scanner(process.getInputStream());

                public void run() {
                    while (in.hasNextLine()) {
                        buffer.append(in.nextLine()).append('\n');
                    }
                    in.close();
                    // Called on the worker thread after standard output closes; if the start
                    // failed it is never called.
                    listener.commandEnded(buffer.toString());
                }
            };
            thread.start();
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Receives the full standard output of a command started by runCommandConcurrently.
     */
    public interface ProcessResultListener {
        public void commandEnded(String output);
    }
}
