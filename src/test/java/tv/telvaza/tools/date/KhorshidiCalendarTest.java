package tv.telvaza.tools.date;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class KhorshidiCalendarTest {

    private static String miladi(int year, int month, int day) {
        Calendar c = KhorshidiCalendar.get(year, month, day).getMiladi();
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void convertsBothWaysAtTheAnchors() {
        assertEquals("2024-03-20", miladi(1403, 1, 1));
        assertEquals("2025-03-20", miladi(1403, 12, 30));
        assertEquals("2025-03-21", miladi(1404, 1, 1));
        assertEquals("2020-09-30", miladi(1399, 7, 9));
        assertEquals("2021-03-21", miladi(1400, 1, 1));

        KhorshidiCalendar k = new KhorshidiCalendar();
        k.setCalendar(new GregorianCalendar(2025, Calendar.MARCH, 20, 14, 5, 9));
        assertEquals("1403/12/30 14:05:09", k.toString(true, true));
        assertEquals("12/30", k.toString(false, false));
        assertEquals("1403/12/30", k.toString("$y2%/$m2%/$d2%"));
    }
}
