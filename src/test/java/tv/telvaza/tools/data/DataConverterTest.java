/*
 * Pins down the static helpers in DataConverter. These join arrays and collections with a
 * separator, split text into strings or numbers while dropping parts that do not parse, and split
 * camel-case names. They also validate URIs, numbers and file extensions, replace text in a single
 * pass, convert between int and little-endian bytes, and convert temperatures.
 */
package tv.telvaza.tools.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DataConverterTest {

    @Test
    public void joinsAndSplitsLists() {
        assertEquals("a, b, c", DataConverter.arrayToString(new String[]{"a", "b", "c"}, ", "));
        assertEquals("1-2-3", DataConverter.arrayToString(new int[]{1, 2, 3}, "-"));
        assertEquals("x", DataConverter.arrayToString(Arrays.asList("x"), ","));
        // A null collection joins to an empty string instead of failing; the cast picks the
        // Collection overload.
        assertEquals("", DataConverter.arrayToString((java.util.Collection<?>) null, ","));
        // With no separator given, commas, spaces and semicolons all split, and the empty piece
        // between ;; is dropped.
        assertEquals(Arrays.asList("a", "b", "c"), DataConverter.stringToArray("a, b;;c"));
        // A part that does not parse, such as x, is skipped instead of failing the whole list.
        assertEquals(Arrays.asList(1, 3), DataConverter.stringToIntegerArray("1,x,3", ","));
        // q does not parse and is skipped; the results are Long values, matching the type of the
        // 0L argument.
        assertEquals(Arrays.asList(1L, 2L), DataConverter.stringToNumberArrayList("1;2;q", ";", 0L));
        // Splits at lower-to-upper case changes, at underscores and at spaces, so pageX gives page
        // and X.
        assertEquals(Arrays.asList("text", "Style", "parsing", "page", "X"), DataConverter.getCamelParts("textStyle_parsing pageX"));
    }

    @Test
    public void checksConvertsAndReplaces() {
        assertTrue(DataConverter.checkURI("a@b"));
        // Only a single @ is accepted.
        assertFalse(DataConverter.checkURI("a@b@c"));
        assertTrue(DataConverter.checkNumber("25", 10, -1));
        // 25 lies outside 10..20; with -1 as the upper bound, the same value passed above.
        assertFalse(DataConverter.checkNumber("25", 10, 20));
        assertFalse(DataConverter.checkNumber("x", 0, 1));
        assertTrue(DataConverter.isValidUri("http://a.b/c?d=1", false));
        // The boolean allows user info in the authority; the empty path segment in a// is rejected
        // even when user info is allowed.
        assertFalse(DataConverter.isValidUri("http://u@a.b", false));
        assertTrue(DataConverter.isValidUri("http://u@a.b", true));
        assertFalse(DataConverter.isValidUri("http://a//", true));
        assertFalse(DataConverter.isValidFileExtension(".mp4"));
        assertEquals("bbXbb", DataConverter.replacement("aXa", "a", "bb"));
        // Each match is replaced once and the result is not scanned again: xab and ab both still
        // contain ab.
        assertEquals("xab", DataConverter.replacement("abb", "ab", "xa"));
        assertEquals("ab", DataConverter.replacement("aabb", "ab", ""));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, DataConverter.intToBytes(0x01020304));
        // A negative value survives the round trip, so the sign bit is stored in the last, highest
        // byte and read back from it.
        assertEquals(-123456789, DataConverter.bytesToInt(DataConverter.intToBytes(-123456789)));
        // With eng the input is taken as Fahrenheit: 100 gives 37.7…, truncated to 37. SI passes
        // the value through, and 37 °C becomes 98.6, truncated to 98.
        assertEquals(37, DataConverter.getTempratureInCelsius(100, "eng"));
        assertEquals(30, DataConverter.getTempratureInCelsius(30, "SI"));
        assertEquals(98, DataConverter.convertCelsiusToFarenheit(37));
    }
}
