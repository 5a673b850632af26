/*
 * Turns tab-separated text into a formatted text table: each line becomes a row and each
 * tab-separated field a cell, fed in order to a TableFormatter, whose formatted rows are then
 * joined, each ending in a newline.
 */
package tv.telvaza.tools.table;

import java.util.StringTokenizer;

public class MajidEasyTable {

    public static String getTable(String tableString, boolean border) {
        StringTokenizer st = new StringTokenizer(tableString, "\r\n");
        TableFormatter tf = new SimpleTableFormatter(border);
        while (st.hasMoreElements()) {
            String line = st.nextToken();
            if (line.length() == 0)
                continue;
            tf = tf.nextRow();
            // split drops trailing empty fields, so "a\t\tb" gives three cells but "a\tb\t\t"
            // gives two.
            final String[] split = line.split("\t");
            for (int i = 0; i < split.length; i++) {
                String column = split[i];
                tf = tf.nextCell().addLine(column);
            }
        }
        return getTableAsString(tf);
    }

    public static String getTableAsString(TableFormatter tf) {
        StringBuilder result = new StringBuilder();
        String[] table = tf.getFormattedTable();
        for (int i = 0, size = table.length; i < size; i++) {
            result.append(table[i]).append('\n');
        }

        return result.toString();
    }

}
