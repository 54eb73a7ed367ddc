/*
 * Turns epoch milliseconds into day.month.year, 24-hour time text in the default locale and time
 * zone. It reuses one SimpleDateFormat per instance, and that object has mutable state, so one
 * instance should not be used from several threads at once.
 */
package com.weltano.client.android.weltano.purchase.formatting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides formatted date/time strings for display in the UI.
 */
public class DateFormatter
{
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm", java.util.Locale.getDefault());

    public String format( long unixMillis )
    {
        Date date = new Date(unixMillis);
        return dateFormat.format(date);
    }
}
