package tv.telvaza.tools.logging;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * A window showing the lines of a list, refreshed once a second, so lines that the owner of the
 * list adds later appear too. The list is read under its own lock.
 */
public class LogViewer extends JFrame {

    private final ArrayList<String> logs;
    private final JTextArea textArea = new JTextArea();
    private final Timer timer = new Timer(1000, e -> refresh());

    public LogViewer(ArrayList<String> logs, String title) {
        super(title);
        this.logs = logs;
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(textArea));
        setSize(900, 600);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timer.stop();
            }
        });
        refresh();
        timer.start();
    }

    private void refresh() {
        StringBuilder text = new StringBuilder();
        synchronized (logs) {
            for (String line : logs)
                text.append(line.replace("\r", "")).append('\n');
        }
        if (!text.toString().equals(textArea.getText())) {
            textArea.setText(text.toString());
            textArea.setCaretPosition(text.length());
        }
    }
}
