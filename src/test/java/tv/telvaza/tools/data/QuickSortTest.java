/*
 * Checks that QuickSort orders an int key array in place and moves each row of a parallel Object
 * table along with it, duplicates included, so keys and rows stay aligned.
 */
package tv.telvaza.tools.data;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class QuickSortTest {

    @Test
    public void rowsFollowTheirKeys() {
        int[] keys = {5, 2, 4, 1, 3, 2};
        Object[][] rows = {{"e", "b", "d", "a", "c", "b"}, {50, 20, 40, 10, 30, 20}};
        new QuickSort().sort(keys, rows);
        assertArrayEquals(new int[]{1, 2, 2, 3, 4, 5}, keys);
        assertArrayEquals(new Object[]{"a", "b", "b", "c", "d", "e"}, rows[0]);
        assertArrayEquals(new Object[]{10, 20, 20, 30, 40, 50}, rows[1]);
    }
}
