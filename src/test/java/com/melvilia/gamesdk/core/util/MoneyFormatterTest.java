/*
 * Checks that formatMoney turns fen into yuan with trailing zeros dropped, so 1230 gives "12.3"
 * and 1200 gives "12", and that zero and negative amounts both give "0".
 */
package com.melvilia.gamesdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyFormatterTest {

    @Test
    public void formatsFenAsYuanWithTheFewestDecimals() {
        assertEquals("0", MoneyFormatter.formatMoney(0));
        assertEquals("0", MoneyFormatter.formatMoney(-5));
        assertEquals("12", MoneyFormatter.formatMoney(1200));
        assertEquals("12.3", MoneyFormatter.formatMoney(1230));
        assertEquals("12.35", MoneyFormatter.formatMoney(1235));
        assertEquals("0.05", MoneyFormatter.formatMoney(5));
    }
}
