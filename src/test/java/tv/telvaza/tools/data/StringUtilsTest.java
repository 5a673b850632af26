/*
 * Covers StringUtils splitting. A pair missing its value makes toHashMap return null. toNumberList
 * keeps integers as Long and decimals as Double and skips bad parts. An empty result gives null.
 * The list separator is a regex, hence the escaped pipe.
 */
package tv.telvaza.tools.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void splitsToMapsAndLists() {
        assertEquals("{a=1, b=2}", StringUtils.toHashMap("a=1,b=2", ",", "=").toString());
        assertNull(StringUtils.toHashMap("a=1,b", ",", "="));
        assertEquals(Arrays.asList(1L, 2.5d), StringUtils.toNumberList("1,2.5,x", ","));
        assertNull(StringUtils.toNumberList("x", ","));
        assertEquals(Arrays.asList("a", "b"), StringUtils.toStringList("a|b", "\\|"));
        assertNull(StringUtils.toStringList(",", ","));
    }
}
