/*
 * Turns nullable integers into display strings, and each formatter returns "" for null. Prices
 * come in as cents and heights as centimetres, both divided by 100. Distances are divided by 1000.
 * Counts are capped, and durations given in minutes are split into days, hours and minutes using
 * plural and format resources. splitPrice reuses the currency format and cuts it at the default
 * locale's decimal separator.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;
import android.content.res.Resources;

import com.weltano.app.R;

import app.data.country.CurrencyLookup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PriceFormatter {
    public static String formatPrice(Integer cents) {
        if (cents == null) {
            return "";
        }
        // Divides by 100 and prints two decimals in the default locale, so 1234 gives "12.34", or
        // "12,34" where the locale uses a comma.
        return String.format(Locale.getDefault(), "%.2f", (float) (cents) / 100.0f);
    }

    public static String formatDistance(Integer distance, Context context) {
        if (distance == null) {
            return "";
        }
        else if (distance < 100000) {
            return String.format(context.getString(R.string.distance_format), (float) distance / 1000.0f);
        }
        else {
            return String.format(context.getString(R.string.distance_format_no_decimals), (float) distance / 1000.0f);
        }
    }

    public static String formatPriceWithCurrency(Integer cents, String currencyCode) {
        if (cents == null
                || currencyCode == null) {
            return "";
        }
        // The symbol is appended after the number, not placed before it.
        String currencySymbol = CurrencyLookup.symbolForCode(currencyCode);
        // Amounts below 10000 cents keep two decimals, so 9999 gives "99.99" followed by the
        // symbol. From 10000 upward, amounts are rounded to whole units, so 12345 gives "123"
        // followed by the symbol.
        if (cents < 10000) {
            return String.format(Locale.getDefault(), "%1$.2f%2$s", (float) (cents) / 100.0f, currencySymbol);
        }
        else {
            return String.format(Locale.getDefault(), "%1$.0f%2$s", (float) (cents) / 100.0f, currencySymbol);
        }
    }

    public static class PriceParts {
        public String integerPart;
        public String fractionPart;
    }

    // Separate integer and fraction for formatted price string
    public static PriceParts splitPrice(Integer cents, String currencyCode) {
        String price = formatPriceWithCurrency(cents, currencyCode);
        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols formatSymbols = format.getDecimalFormatSymbols();
        // The separator comes from the default locale, the same locale String.format used. With
        // "$" as the symbol, "12.34$" splits into "12" and ".34$". Whole-unit prices and null
        // input contain no separator, so fractionPart is "".
        char separator = formatSymbols.getDecimalSeparator();
        PriceParts parts = new PriceParts();
        if (price.indexOf(separator) != -1) {
            parts.integerPart = price.substring(0, price.indexOf(separator));
            parts.fractionPart = price.substring(price.indexOf(separator));
        }
        else {
            parts.integerPart = price;
            parts.fractionPart = "";
        }
        return parts;
    }

    /**
     * Height in centimetres shown in metres, as ExtraRes.Height draws it: 210 gives "2.10".
     */
    public static String formatHeight(Integer centimetres) {
        return formatPrice(centimetres);
    }

    public static String formatCount(Integer count) {
        if (count == null) {
            return "";
        }
        // Values up to 99, and negative values, are shown as they are, while 100 and above become
        // "99+".
        if (count < 100) {
            return count.toString();
        }
        else {
            return "99+";
        }
    }

    public static String formatDuration(Integer duration, Context context) {
        if (duration == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // For example, 1530 minutes gives 30 minutes, leaves 25 hours, and that splits into 1 day
        // and 1 hour.
        Integer minutes = duration % 60;
        duration /= 60;
        Integer days = duration / 24;
        Integer hours = duration % 24;

        // The days text is always followed by a space, even when nothing comes after it.
        if (days > 0) {
            Resources res = context.getResources();
            result.append(res.getQuantityString(R.plurals.days_format, days, days));
            result.append(" ");
        }
        // With hours present, minutes are added only if non-zero. With days but no hours, only
        // non-zero minutes follow, so 1440 gives just the days text. With neither days nor hours,
        // minutes are always shown, so 0 still prints a minutes string.
        if (hours > 0) {
            if (minutes > 0) {
                result.append(String.format(context.getString(R.string.hours_minutes_format), hours, minutes));
            }
            else {
                result.append(String.format(context.getString(R.string.hours_format), hours));
            }
        }
        else if (days > 0) {
            if (minutes > 0) {
                result.append(String.format(context.getString(R.string.minutes_format), minutes));
            }
        }
        else {
            result.append(String.format(context.getString(R.string.minutes_format), minutes));
        }
        return result.toString();
    }
}
