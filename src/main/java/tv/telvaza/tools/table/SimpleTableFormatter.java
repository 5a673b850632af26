/*
 * Stores the table as rows of cells of lines and lays it out only when getFormattedTable is
 * called. nextRow must come before nextCell, and nextCell before addLine, because each appends to
 * the last row or cell. Layout first finds each column's width, then emits one text line for each
 * line of the tallest cell in every row.
 */
package tv.telvaza.tools.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns are as wide as their widest cell, cells are left-aligned and missing cells are blank.
 * With a border, rows are framed by +---+ lines and cells by |; without one, cells are separated
 * by a space.
 */
public class SimpleTableFormatter implements TableFormatter {

    private final boolean border;
    /**
     * Rows, each a list of cells, each a list of text lines.
     */
    private final List<List<List<String>>> rows = new ArrayList<>();

    public SimpleTableFormatter(boolean border) {
        this.border = border;
    }

    @Override
    public TableFormatter nextRow() {
        rows.add(new ArrayList<>());
        return this;
    }

    @Override
    public TableFormatter nextCell() {
        rows.get(rows.size() - 1).add(new ArrayList<>());
        return this;
    }

    @Override
    public TableFormatter addLine(String line) {
        List<List<String>> row = rows.get(rows.size() - 1);
        row.get(row.size() - 1).add(line);
        return this;
    }

    @Override
    public String[] getFormattedTable() {
        List<Integer> widths = new ArrayList<>();
        // A column's width is its longest line over all rows; a row with fewer cells adds nothing
        // for the missing columns.
        for (List<List<String>> row : rows)
            for (int c = 0; c < row.size(); c++) {
                if (widths.size() == c)
                    widths.add(0);
                for (String line : row.get(c))
                    widths.set(c, Math.max(widths.get(c), line.length()));
            }
        // With widths 3 and 1 the rule is +---+-+.
        StringBuilder rule = new StringBuilder("+");
        for (int width : widths)
            rule.append("-".repeat(width)).append('+');

        List<String> result = new ArrayList<>();
        if (border)
            result.add(rule.toString());
        for (List<List<String>> row : rows) {
            // A row whose cells are all empty still takes one line.
            int height = 1;
            for (List<String> cell : row)
                height = Math.max(height, cell.size());
            for (int l = 0; l < height; l++) {
                StringBuilder text = new StringBuilder(border ? "|" : "");
                for (int c = 0; c < widths.size(); c++) {
                    String line = c < row.size() && l < row.get(c).size() ? row.get(c).get(l) : "";
                    // Padding to the column width left-aligns each line. With widths 3 and 1 and
                    // no border, cells a and b give "a   b".
                    text.append(line).append(" ".repeat(widths.get(c) - line.length()));
                    if (border)
                        text.append('|');
                    else if (c < widths.size() - 1)
                        text.append(' ');
                }
                result.add(text.toString());
            }
            if (border)
                result.add(rule.toString());
        }
        return result.toArray(new String[0]);
    }
}
