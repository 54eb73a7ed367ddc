/*
 * Keeps recent search queries, newest first, in the private SharedPreferences file "history" as an
 * int "length" plus strings "history_0", "history_1" and so on. addToHistory loads the list, moves
 * the query to the front and rewrites at most ten entries. filterHistory returns up to three
 * case-insensitive substring matches for display, and clearHistory removes every key.
 */
package com.weltano.client.android.weltano.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltano.client.android.weltano.common.Logger;

import java.util.ArrayList;

class SearchHistory
{
    private final static String logTag = SearchHistory.class.getSimpleName();
    private final static int HISTORY_LENGTH = 10;
    private final static int DISPLAYED_HISTORY_LENGTH = 3;
    static void clearHistory(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    static void addToHistory(Context context, String query)
    {
        // Remove new entry if already present
        ArrayList<String> historyEntries = loadHistory(context);
        // remove drops the first exact, case-sensitive match, so a repeated query moves to the
        // front instead of appearing twice: [b, a, c] plus a becomes [a, b, c].
        historyEntries.remove(query);
        historyEntries.add(0, query);

        // Store the newest history entries
        SharedPreferences sharedPreferences = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With ten stored entries and a new query, the list holds eleven; only indices 0 to 9 are
        // written, which drops the oldest entry.
        int currentIndex = Math.min(HISTORY_LENGTH, historyEntries.size());
        editor.putInt("length", Math.min(HISTORY_LENGTH, currentIndex));

        for(int valueIndex = 0; valueIndex < currentIndex; ++valueIndex)
        {
            editor.putString("history_" + valueIndex, historyEntries.get(valueIndex));
        }

        editor.apply();
    }

    private static ArrayList<String> loadHistory(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        ArrayList<String> historyEntries = new ArrayList<>();

        // Collect the stored history entries
        int currentIndex = sharedPreferences.getInt("length", 0);
        for( int historyIndex = 0; historyIndex < currentIndex; ++historyIndex)
        {
            // An index missing below length is logged and skipped, so the returned list can be
            // shorter than length.
            String entry = sharedPreferences.getString("history_" + historyIndex, null);
            if( entry != null )
            {
                historyEntries.add(entry);
            }
            else
            {
                Logger.log(logTag, "**** inconsistent shared prefs");
            }
        }
        return historyEntries;
    }

    static ArrayList<String> filterHistory(Context context, String query)
    {
        ArrayList<String> historyEntries = loadHistory(context);
        ArrayList<String> filteredEntries = new ArrayList<>();

        // Find up to DISPLAYED_HISTORY_LENGTH matched history entries
        for( String history : historyEntries )
        {
            // Both sides are lower-cased with the default locale, and an empty query matches every
            // entry, so the first three entries are returned.
            if( history.toLowerCase().contains(query.toLowerCase()))
            {
                filteredEntries.add(history);
                if( filteredEntries.size() >= DISPLAYED_HISTORY_LENGTH )
                {
                    break;
                }
            }
        }

        return filteredEntries;
    }
}
