/*
 * Checks how the TileManager singleton splits a map area into tiles, loads the car parks of each
 * tile from the back end and drops tiles that leave the area. A listener added in setup records
 * every load and unload as a string of car park ids, and records every tile error, one entry per
 * callback. The load helper asks for an area and then waits until every tile is valid. ageTiles
 * reaches into private fields to make loaded tiles look older, which is how the reload after a
 * minute is tested.
 */
package com.weltano.client.android.weltano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.weltano.app.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TileManagerTest {
    /**
     * Tile edge in degrees, used for both latitude and longitude by square.
     */
    private static final double TILE = 0.022495500899820036;
    private final List<String> loaded = new ArrayList<>();
    private final List<String> unloaded = new ArrayList<>();
    private final List<CarparkLoader.LoadError> errors = new ArrayList<>();
    private Context context;
    private TileManager tiles;

    @Before
    public void start() throws Exception {
        Host.boot();
        context = RuntimeEnvironment.getApplication();
        tiles = TileManager.getInstance();
        tiles.addListener(new TileManager.TileListener() {
            @Override
            public void onItemsLoaded(ArrayList<Carpark> items) {
                // One entry is added per callback. Joining the ids as digits keeps them apart only
                // while each id is one character.
                loaded.add(ids(items));
            }

            @Override
            public void onTileError(CarparkLoader.LoadError error) {
                errors.add(error);
            }

            @Override
            public void onItemsUnloaded(ArrayList<Carpark> items) {
                unloaded.add(ids(items));
            }

            @Override
            public void onTilesChanged() {
            }
        });
    }

    private static String ids(List<Carpark> items) {
        StringBuilder ids = new StringBuilder();
        for (Carpark carpark : items) {
            ids.append(carpark.getId());
        }
        return ids.toString();
    }

    /** A square of the given tile sizes whose south-west corner is the point. */
    private static LatLngBounds square(double lat, double lng, double size) {
        return new LatLngBounds(new LatLng(lat, lng), new LatLng(lat + size * TILE, lng + size * TILE));
    }

    /** Moves each tile's load time back, as if that much time had passed. */
    private void ageTiles(long millis) throws ReflectiveOperationException {
        // Reads the private tiles list and each tile's loadTime by name, so renaming either field
        // makes these lookups throw.
        Field list = TileManager.class.getDeclaredField("tiles");
        list.setAccessible(true);
        for (Object tile : (List<?>) list.get(tiles)) {
            Field loadTime = tile.getClass().getDeclaredField("loadTime");
            loadTime.setAccessible(true);
            // Subtracting from the load time makes a tile look that much older without waiting.
            loadTime.setLong(tile, loadTime.getLong(tile) - millis);
        }
    }

    private void load(LatLngBounds bounds) {
        tiles.load(context, bounds);
        Host.waitFor("the tiles", () -> tiles.allTilesValid());
    }

    @Test
    public void theAreaIsSplitIntoTilesEachLoadedOnceWithItsCarParks() {
        // A one-tile square whose corner does not lie on a tile edge overlaps a 2 by 2 block of
        // tiles, hence four loads.
        load(square(49.005, 12.095, 1));
        assertEquals(4, loaded.size());
        // Sorting the characters of all loads gives "1234", so each of the four car parks arrives
        // exactly once across the tiles.
        assertEquals("1234", String.join("", loaded).chars().sorted()
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString());
        assertTrue(tiles.hasItems());
        assertFalse(tiles.isEmpty());
    }

    @Test
    public void tilesStillOverlappingAreKeptAndReloadedOnlyAfterAMinute() throws Exception {
        load(square(49.005, 12.095, 1));
        // Moving 0.6 tiles north leaves one row of tiles outside and brings a new row in, which
        // adds two loads and two unloads.
        load(square(49.005 + TILE * 0.6, 12.095, 1));
        assertEquals("moving 0.6 tiles north drops a row and adds one", 6, loaded.size());
        assertEquals(2, unloaded.size());

        load(square(49.005 + TILE * 0.6, 12.095, 1));
        assertEquals("fresh tiles are not asked for again", 6, loaded.size());
        // 61000 ms is just past a minute, so all four tiles of the current area load again, giving
        // 6 + 4 = 10.
        ageTiles(61000);
        load(square(49.005 + TILE * 0.6, 12.095, 1));
        assertEquals(10, loaded.size());
    }

    @Test
    public void tilesOutsideTheNewAreaAreDroppedWithTheirCarParks() {
        load(square(49.005, 12.095, 1));
        // An area far away shares no tile with the first, so all four tiles are unloaded and
        // nothing remains.
        load(square(48.0, 11.0, 1));
        assertEquals(4, unloaded.size());
        assertTrue(tiles.isEmpty());
        assertFalse(tiles.hasItems());
    }

    @Test
    public void aFailedTileIsNewAgainAndLoadsOnTheNextTry() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved first so it can be put back; setting it to null makes the
        // loader see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tiles.load(context, square(49.005, 12.095, 1));
        // settle is used instead of the load helper, whose wait needs allTilesValid, and that
        // stays false after the failures.
        Host.settle();
        assertEquals(4, errors.size());
        assertEquals(CarparkLoader.LoadError.CONNECTIVITY, errors.get(0));
        assertFalse(tiles.allTilesValid());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The failed tiles are requested again, and all four load once the network is back.
        load(square(49.005, 12.095, 1));
        assertEquals(4, loaded.size());
    }
}
