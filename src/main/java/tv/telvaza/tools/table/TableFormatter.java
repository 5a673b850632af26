package tv.telvaza.tools.table;

/**
 * Builds a text table row by row and cell by cell; each cell holds one or more lines.
 */
public interface TableFormatter {

    TableFormatter nextRow();

    TableFormatter nextCell();

    TableFormatter addLine(String line);

    String[] getFormattedTable();
}
