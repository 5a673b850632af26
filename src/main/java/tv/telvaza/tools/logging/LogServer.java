/*
 * Broadcasts text lines to every connected TCP client. write appends each text and a carriage
 * return to each client's buffer, a timer drains each buffer once a second onto its socket, and a
 * background thread accepts new clients into the shared list. The static notWorking flag gates
 * write and the accept loop. start clears it, and stop sets it, cancels the timer, closes the
 * listening socket and closes each client.
 */
package tv.telvaza.tools.logging;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {

    /**
     * Default listening port, also used by LogClient as its default.
     */
    public static int LOG_SERVER_PORT = 13009;
    /**
     * Copy-on-write, so write and stop iterate a snapshot while the accept thread adds entries and
     * close removes them.
     */
    static List<ClientBundle> clients = new CopyOnWriteArrayList<>();
    private static boolean notWorking = true;
    private static ServerSocket server;
    private static Timer timer;


    /**
     * Does nothing before start or after stop; otherwise it only queues text, and sending happens
     * on the timer thread.
     */
    public static void write(String txt) {
        if (notWorking)
            return;
        for (ClientBundle clientBundle : clients) {
            clientBundle.append(txt);
        }
    }

    static class ClientBundle {
        final StringBuilder queue = new StringBuilder(100);
        Socket socket;
        boolean working;

        ClientBundle(Socket socket) {
            this.socket = socket;
            try {
                // Sets a 5-second read timeout on this socket; if that fails, the client is closed
                // at once.
                socket.setSoTimeout(5000);
            } catch (SocketException e) {
                e.printStackTrace();
                close();
            }

        }

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            clients.remove(this);
            System.out.println("Client Closed: " + socket.getInetAddress().getHostAddress());
        }

        synchronized void append(String st) {
            synchronized (queue) {
                queue.append(st).append('\r');
            }
        }

        /**
         * Takes the whole buffer under its lock (for example "x\ry\r", length 4), empties it, then
         * writes outside the lock so append is not blocked during network output. A failed write
         * closes the client.
         */
        void print() {
            if (working)
                return;

            String toSend = null;
            synchronized (queue) {
                working = true;
                int size = queue.length();
                if (size > 0) {
                    toSend = queue.substring(0, size);
                    queue.delete(0, size);
                }
            }
            if (toSend != null) {
                try {
                    socket.getOutputStream().write(toSend.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    close();
                }
            }

            synchronized (queue) {
                working = false;
            }
        }
    }

    public static void stop() {
        notWorking = true;
        timer.cancel();
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (ClientBundle clientBundle : clients) {
            clientBundle.close();
        }
    }

    public static void start() {
        start(LOG_SERVER_PORT);
    }

    public static void start(final int port) {
        notWorking = false;
        // Calling start again replaces the previous timer instead of running two.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // The first drain runs immediately, then every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Iterate a copy, since a failing client removes itself from the list
                for (ClientBundle clientBundle : new ArrayList<>(clients)) {
                    clientBundle.print();
                }
            }
        }, 0, 1000);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Start the server
                    server = new ServerSocket(port);

                    // notWorking is checked only between accepts; stop closes the server, which
                    // makes a blocked accept throw and ends this loop through the catch.
                    while (!notWorking) {
                        //Wait for a client
                        Socket client = server.accept();
                        ClientBundle bundle = new ClientBundle(client);
                        clients.add(bundle);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
