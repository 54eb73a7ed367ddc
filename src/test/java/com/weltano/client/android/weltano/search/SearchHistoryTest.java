/*
 * Tests SearchHistory's static helpers on the Robolectric application context. addToHistory puts
 * an entry first and removes its earlier copy, and only ten entries are kept. filterHistory
 * returns at most three case-insensitive substring matches, newest first, and clearHistory empties
 * the list.
 */
package com.weltano.client.android.weltano.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theNewestComesFirstOnceAndOnlyTheLastTenAreKept() {
        for (int i = 0; i < 12; i++) {
            SearchHistory.addToHistory(context, "Place " + i);
        }
        // Places 2 to 11 remain after twelve adds. Re-adding Place 5 moves it to the front without
        // a second copy, so the list stays at ten and Place 2 survives.
        SearchHistory.addToHistory(context, "Place 5");
        // An empty filter matches every entry, so the three newest come back.
        assertEquals(Arrays.asList("Place 5", "Place 11", "Place 10"), SearchHistory.filterHistory(context, ""));
        assertEquals(Arrays.asList("Place 5"), SearchHistory.filterHistory(context, "Place 5"));
        assertEquals(Arrays.asList("Place 2"), SearchHistory.filterHistory(context, "Place 2"));
        assertEquals("the two oldest are gone", Arrays.asList("Place 11", "Place 10"), SearchHistory.filterHistory(context, "Place 1"));
    }

    @Test
    public void theFilterMatchesPartsInAnyCaseAndShowsAtMostThree() {
        for (String place : new String[] {"Arena", "Old Town", "Station", "Town Hall", "Townsend", "Downtown"}) {
            SearchHistory.addToHistory(context, place);
        }
        // Old Town matches too, but it is only the fourth newest, so the cap of three leaves it
        // out.
        assertEquals(Arrays.asList("Downtown", "Townsend", "Town Hall"), SearchHistory.filterHistory(context, "TOWN"));
        assertEquals(Arrays.asList("Arena"), SearchHistory.filterHistory(context, "ren"));
        SearchHistory.clearHistory(context);
        assertEquals(0, SearchHistory.filterHistory(context, "").size());
    }
}
