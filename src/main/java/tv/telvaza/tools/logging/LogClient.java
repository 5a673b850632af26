/*
 * Connects to a log server over TCP and shows the received lines in a Swing viewer window. The
 * address and port come from the command line, or from input dialogs when there are no arguments.
 * An empty address or an unparsable port exits with status 1. The viewer starts on another thread,
 * sharing the logs list that the main thread fills as it reads.
 */
package tv.telvaza.tools.logging;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class LogClient {

    /**
     * Created only after the socket connects, then filled by the reading loop in main and handed
     * to the viewer.
     */
    private static ArrayList<String> logs;

    public static void main(String[] args) {
        int port = LogServer.LOG_SERVER_PORT;
        String serverAddress;
        if (args.length == 0) {
            String portText;
            serverAddress = JOptionPane.showInputDialog(null, "Enter server address");
            if (serverAddress == null || serverAddress.trim().isEmpty()) {
                JOptionPane.showMessageDialog(null, "Please enter a server address! Exiting ..");
                System.out.println("Please enter a server address! Exiting ..");
                System.exit(1);
            }
            // Cancelling returns null, which makes parseInt throw below and so exits as an invalid
            // port.
            portText = JOptionPane.showInputDialog(null, "Enter server port", String.valueOf(port));

            try {
                port = Integer.parseInt(portText);
            } catch (Exception exp) {
                JOptionPane.showMessageDialog(null, "Please enter a valid port! Exiting ..");
                System.out.println("Please enter a valid port! Exiting ..");
                System.exit(1);
            }
        } else {
            serverAddress = args[0].trim();
        }
        try {
            // With no arguments or only an address, args[1] is out of range and the exception is
            // swallowed, so the port from the dialog or the server default stays.
            port = Integer.parseInt(args[1]);
        } catch (Exception ignored) {
        }


        StringBuilder lineBuilder = new StringBuilder();
        try {
            Socket _clientSocket = new Socket(serverAddress, port);
            InputStreamReader is = new InputStreamReader(_clientSocket.getInputStream());

            logs = new ArrayList<>();

            showLogViewer(serverAddress);

            int r;
            while ((r = is.read()) != -1) {
                lineBuilder.append((char) r);
                // The carriage return is kept in each stored line: input "a\rb\r" yields "a\r" and
                // "b\r", and text after the last one is never stored when the stream ends.
                if (r == '\r') {
                    System.out.println(lineBuilder);
                    logs.add(lineBuilder.toString());
                    lineBuilder.setLength(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void showLogViewer(final String serverAddress) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }

                // The window is built on the event dispatch thread, only after the look and feel
                // has been set.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new LogViewer(logs, "Remote logs from " + serverAddress).setVisible(true);
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                });
            }
        }).start();

    }

    private static void showHelp() {
        System.out.println("usage: java -jar TelvazaTools-x.jar <logger_server_address> [<logger_server_port>]");
    }
}
