/*
 * Builds a price label from an amount in cents and a currency code. Whole amounts print without
 * decimals and others with two, followed by a space and the symbol from CurrencyLookup, and a 0.8
 * relative-size span shrinks the end of the text.
 */
package com.weltano.client.android.weltano.purchase.formatting;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import app.data.country.CurrencyLookup;

import java.text.DecimalFormat;

/**
 * Makes price strings appear nicer on screen.
 */
public class PriceFormatter
{
    public CharSequence formatPrice( int cents, String currency )
    {
        boolean fullAmount = cents % 100 == 0;

        String symbol = CurrencyLookup.symbolForCode(currency);
        String pattern;
        if( fullAmount )
        {
            // Quoting the space and symbol makes DecimalFormat print them literally after the
            // number.
            pattern = "0' "+symbol+"'";
        }
        else
        {
            pattern = "0.00' "+symbol+"'";
        }

        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        String priceString = decimalFormat.format(((double) cents) / 100);

        // If there is a fraction, make it smaller in size, otherwise, make the currency smaller
        SpannableString string = new SpannableString(priceString);

        // Traced: 1250 cents with symbol S gives "12.50 S" in a locale using '.', so the span
        // starts after the dot and shrinks "50 S". 1200 cents gives "12 S", where no separator is
        // found and only the symbol is shrunk.
        int start = priceString.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
        if( start < 0 )
        {
            start = priceString.length() - symbol.length();
        }
        else
        {
            // Skip the decimal separator
            start += 1;
        }
        string.setSpan(new RelativeSizeSpan(0.8f), start, priceString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return string;
    }
}
