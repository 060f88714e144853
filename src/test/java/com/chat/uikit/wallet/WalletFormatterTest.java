/*
 * Checks both amount conversions: cents shown as yuan with two decimals and a sign (5 → "0.05", -5
 * → "-0.05"), and typed yuan read back as cents after trimming (" 12.05 " → 1205).
 */
package com.chat.uikit.wallet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The amount rules: cents shown as yuan, typed yuan read as cents. */
public class WalletFormatterTest {
    @Test
    public void formatsCentsAsYuanWithTwoDecimals() {
        assertEquals("1234.56", WalletFormatter.formatAmount(123456));
        assertEquals("0.05", WalletFormatter.formatAmount(5));
        assertEquals("-0.05", WalletFormatter.formatAmount(-5));
        assertEquals("0.00", WalletFormatter.formatAmount(0));
    }

    @Test
    public void readsUpToTwoDecimalsAndRefusesTheRest() {
        assertEquals(1250, WalletFormatter.parseAmountToCents("12.5"));
        assertEquals(1205, WalletFormatter.parseAmountToCents(" 12.05 "));
        assertEquals(100, WalletFormatter.parseAmountToCents("1"));
        // Each of these must give -1, including zero, a sign, a bare dot, a third decimal, a
        // thousands comma and a number too long for cents.
        for (String bad : new String[]{null, "", "0", "0.00", "-1", "+1", ".5", "1.", "1.234", "1,000", "99999999999999999999"}) {
            assertEquals(bad, -1, WalletFormatter.parseAmountToCents(bad));
        }
    }
}
