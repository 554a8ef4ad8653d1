/*
 * Checks Kits' decimal arithmetic helpers and its formatters for seconds against fixed expected
 * values.
 */
package android.majiaqi.lib.tools

import org.junit.Assert.assertEquals
import org.junit.Test

class KitsTest {

    @Test
    fun arithmeticWorksInDecimal() {
        // A delta of 0.0 requires exact doubles: 0.1 + 0.2 must give 0.3, not the binary
        // 0.30000000000000004. div rounds 2/3 to four places, giving 0.6667, and round(2.345, 2)
        // rounds half up to 2.35.
        assertEquals(0.3, Kits.XArith.add(0.1, 0.2), 0.0)
        assertEquals(3.3, Kits.XArith.mul(1.1, 3.0), 0.0)
        assertEquals(0.6667, Kits.XArith.div(2.0, 3.0), 0.0)
        assertEquals(2.35, Kits.XArith.round(2.345, 2), 0.0)
    }

    @Test
    fun secondsAreShownInTheLargestWholeUnit() {
        // The result is the largest whole unit with the remainder dropped: 125 s gives 2分 and
        // 90000 s gives 1天. getDiffByTime puts a newline between the number and the unit, and 30 s
        // already counts as 1 minute.
        assertEquals("59秒", Kits.XDate.parseSecond(59))
        assertEquals("2分", Kits.XDate.parseSecond(125))
        assertEquals("2时", Kits.XDate.parseSecond(7200))
        assertEquals("1天", Kits.XDate.parseSecond(90000))
        assertEquals("1\n分钟", Kits.XDate.getDiffByTime(30))
        assertEquals("3\n小时", Kits.XDate.getDiffByTime(10800))
        assertEquals("2\n天", Kits.XDate.getDiffByTime(172800))
    }
}
