/*
 * Tests that formatPrice takes an amount in cents and a currency code and shrinks part of the text
 * with a RelativeSizeSpan: 1200 gives "12 €" with only the symbol in the span, and 1250 gives
 * "12.50 €" with "50 €" in it.
 */
package com.weltano.client.android.weltano.purchase.formatting;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceFormatterTest {

    private static String smaller(CharSequence price) {
        Spanned spanned = (Spanned) price;
        // Only the first RelativeSizeSpan is read, and text without one fails here with an index
        // error.
        RelativeSizeSpan span = spanned.getSpans(0, spanned.length(), RelativeSizeSpan.class)[0];
        return price.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
    }

    @Test
    public void wholeAmountsDropTheCentsAndOnlyTheSymbolOrTheCentsAreSmaller() {
        CharSequence whole = new PriceFormatter().formatPrice(1200, "EUR");
        assertEquals("12 €", whole.toString());
        assertEquals("€", smaller(whole));
        CharSequence cents = new PriceFormatter().formatPrice(1250, "EUR");
        assertEquals("12.50 €", cents.toString());
        assertEquals("50 €", smaller(cents));
    }
}
