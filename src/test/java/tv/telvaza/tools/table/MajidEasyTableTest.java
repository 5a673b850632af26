/*
 * Checks that MajidEasyTable.getTable lays tab-separated rows out as left-aligned columns, with or
 * without +, - and | borders.
 */
package tv.telvaza.tools.table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MajidEasyTableTest {

    @Test
    public void drawsWithAndWithoutBorder() {
        // The longest cell sets each column's width: "ccc" makes the first column 3 wide and "bb"
        // the second 2, and shorter cells are padded with spaces.
        assertEquals("+---+--+\n|a  |bb|\n+---+--+\n|ccc|d |\n+---+--+\n", MajidEasyTable.getTable("a\tbb\nccc\td", true));
        // ragged rows, a blank line, an empty cell and a trailing tab
        assertEquals("name age city  \nali  30        \nsara     Tehran\n",
                MajidEasyTable.getTable("name\tage\tcity\r\n\r\nali\t30\nsara\t\tTehran\t\n", false));
        assertEquals("+-++-+\n|x||y|\n+-++-+\n", MajidEasyTable.getTable("x\t\ty", true));
    }
}
