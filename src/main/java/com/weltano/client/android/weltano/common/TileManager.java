package com.weltano.client.android.weltano.common;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Splits the requested map area into a grid of square tiles, loads the carparks of each tile
 * separately and reports loaded, removed and failed tiles to the registered listeners.
 */
public class TileManager {
    public static final String TAG = TileManager.class.getSimpleName();
    final static LatLngBounds DEFAULT_BOUNDS =
            new LatLngBounds(new LatLng(45.3614226, 4.5899585), new LatLng(55.1539018, 18.5779139));

    private static TileManager instance;
    /**
     * Square tiles of one fixed edge length. New tiles are stepped from existing corners, so
     * neighbouring tiles share edge values.
     */
    private final ArrayList<Tile> tiles = new ArrayList<>();
    private ArrayList<TileListener> listeners = new ArrayList<>();
    private boolean paused;
    private boolean released;

    private TileManager() {
    }

    // Smallest tile edge greater than the given position, taken from the south-west or
    // north-east corners of the tiles, by latitude or by longitude.
    private double nearestEdge(double position, boolean west, boolean latitude) {
        double result = Double.MAX_VALUE;
        for (Tile tile : tiles) {
            LatLng corner = west ? tile.bounds.southwest : tile.bounds.northeast;
            double edge = latitude ? corner.latitude : corner.longitude;
            if (edge > position && edge < result) {
                result = edge;
            }
        }
        return result;
    }

    // Find the tile with the minimum or maximum south-west latitude or longitude.
    private Tile findExtremeTile(boolean min, boolean latitude) {
        double minOrMax = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
        Tile extremeTile = null;
        for (Tile tile : tiles) {
            LatLng corner = tile.bounds.southwest;
            double itemValue = latitude ? corner.latitude : corner.longitude;
            if (min) {
                if (itemValue < minOrMax) {
                    extremeTile = tile;
                    minOrMax = itemValue;
                }
            } else {
                if (itemValue > minOrMax) {
                    extremeTile = tile;
                    minOrMax = itemValue;
                }
            }
        }
        return extremeTile;
    }

    /**
     * Steps repeatedly from first by tilesDown and tilesAcross tile lengths. Each new tile is
     * added while it overlaps newBounds, so the result is one straight run. first itself is not
     * added.
     */
    private void extendTiles(Tile first, LatLngBounds newBounds, double tilesDown, double tilesAcross) {
        Tile previousTile = first;
        do {
            double newSouthernmostLatitude = previousTile.bounds.southwest.latitude + 0.022495500899820036 * tilesDown;
            double newWesternmostLongitude = previousTile.bounds.southwest.longitude + 0.022495500899820036 * tilesAcross;
            LatLng newSouthWestCorner = new LatLng(newSouthernmostLatitude, newWesternmostLongitude);
            LatLng newNorthEastCorner =
                    new LatLng(newSouthWestCorner.latitude + 0.022495500899820036, newSouthWestCorner.longitude + 0.022495500899820036);
            Tile nextTile = new Tile(new LatLngBounds(newSouthWestCorner, newNorthEastCorner));
            // The first step outside the bounds ends the run, so a gap in overlap is never jumped.
            if (! nextTile.overlaps(newBounds)) {
                break;
            }
            tiles.add(nextTile);
            previousTile = nextTile;
        } while (true);
    }

    private boolean hasTileAt(double latitude, double longitude) {
        for (Tile tile : tiles) {
            LatLng corner = tile.bounds.southwest;
            if (corner.latitude == latitude && corner.longitude == longitude) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the tiles outside bounds, grows the grid outward from the extreme tiles, then fills
     * the interior.
     */
    private void updateTiles(Context context, LatLngBounds bounds) {
        // Delete the current tiles outside of the range of interest, and drop them from the list.
        for (Iterator<Tile> iterator = tiles.iterator(); iterator.hasNext();) {
            final Tile tile = iterator.next();
            if (! tile.overlaps(bounds)) {
                tile.dispose(context);
                iterator.remove();
            }
        }
        Tile firstTile;
        if (tiles.size() == 0) {
            // Start from the south-west corner of the bounds, moved down and left by half a tile
            LatLng southWestCorner = bounds.southwest;
            // The half-tile shift puts the bounds' south-west corner at the centre of the first
            // tile.
            double southernmostLatitude = southWestCorner.latitude - 0.022495500899820036 * 0.5;
            double westernmostLongitude = southWestCorner.longitude - 0.022495500899820036 * 0.5;
            // Construct the tile from the appropriate corners
            LatLng swCorner = new LatLng(southernmostLatitude, westernmostLongitude);
            LatLng neCorner = new LatLng(southernmostLatitude + 0.022495500899820036, westernmostLongitude + 0.022495500899820036);
            firstTile = new Tile(new LatLngBounds(swCorner, neCorner));
            tiles.add(firstTile);
            // Construct all of the tiles to the north until they no longer overlap.
            extendTiles(firstTile, bounds, 1.0, 0.0);
        } else {
            // Add tiles to the north, extending until they no longer overlap.
            Tile topTile = findExtremeTile(false, true);
            extendTiles(topTile, bounds, 1.0, 0.0);

            // Add tiles to the south, extending until they no longer overlap.
            Tile bottomTile = findExtremeTile(true, true);
            extendTiles(bottomTile, bounds, -1.0, 0.0);

            // Add tiles to the west, extending until they no longer overlap.
            Tile westernTile = findExtremeTile(true, false);
            extendTiles(westernTile, bounds, 0.0, -1.0);

            // Add tiles to the east, extending until they no longer overlap.
            Tile easternTile = findExtremeTile(false, false);
            firstTile = easternTile;
        }

        // Shared last step. In a fresh grid only the first column and this row exist before
        // fillGaps.
        extendTiles(firstTile, bounds, 0.0, 1.0);
        // Fill the remaining gaps of the grid.
        fillGaps();
        Logger.log(TAG, "**** updateTileSet(): #tiles: " + tiles.size());
    }

    // Add a tile at every grid position between the existing edges that has none yet.
    private void fillGaps() {
        double nextSouth = nearestEdge(-Double.MAX_VALUE, true, true);
        do {
            double nextWest = nearestEdge(-Double.MAX_VALUE, true, false);
            do {
                if (! hasTileAt(nextSouth, nextWest)) {
                    LatLng southWestCorner = new LatLng(nextSouth, nextWest);
                    LatLng northEastCorner =
                            new LatLng(nearestEdge(nextSouth, false, true), nearestEdge(nextWest, false, false));
                    Tile nextTile = new Tile(new LatLngBounds(southWestCorner, northEastCorner));
                    tiles.add(nextTile);
                }
                nextWest = nearestEdge(nextWest, true, false);
            } while (nextWest < Double.MAX_VALUE);
            nextSouth = nearestEdge(nextSouth, true, true);
        } while (nextSouth < Double.MAX_VALUE);
    }

    public static TileManager getInstance() {
        if (instance == null) {
            instance = new TileManager();
        }
        return instance;
    }

    private boolean isReleased() {
        return released;
    }

    // Dispose all of the tiles and notify the listeners.
    public void dispose(Context context) {
        for (Iterator<Tile> iterator = tiles.iterator(); iterator.hasNext();) {
            final Tile tile = iterator.next();
            tile.dispose(context);
            iterator.remove();
        }
        for (TileListener listener : listeners) {
            listener.onTilesChanged();
        }
    }

    /**
     * Each tile then decides for itself: loading, dropped or recently loaded tiles send no
     * request.
     */
    public void load(Context context, LatLngBounds bounds) {
        Logger.log(TAG, "**** load()");
        updateTiles(context, bounds);
        for (Tile tile : tiles) {
            tile.load(context);
        }
    }

    /**
     * A new listener at once receives the items of each valid tile through onItemsLoaded, the
     * same callback a successful load uses.
     */
    public void addListener(TileListener listener) {
        listeners.add(listener);
        for (Tile tile : tiles) {
            if (tile.state == TileState.VALID) {
                listener.onItemsLoaded(tile.items);
            }
        }
    }

    boolean isPaused() {
        return paused;
    }

    public void removeListener(TileListener listener) {
        listeners.remove(listener);
    }

    public boolean hasItems() {
        for (Tile tile : tiles) {
            if (tile.state == TileState.VALID && ! tile.items.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing in this class clears this flag or released. While either is set, Tile.load hands out
     * the current items and empties the tile instead of loading.
     */
    public void pause() {
        paused = true;
    }

    public void release() {
        released = true;
    }

    /**
     * Looks at items in every state, unlike hasItems, which counts only VALID tiles.
     */
    public boolean isEmpty() {
        for (Tile tile : tiles) {
            if (! tile.items.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for an empty grid.
     */
    public boolean allTilesValid() {
        for (Tile tile : tiles) {
            if (tile.state != TileState.VALID) {
                return false;
            }
        }
        return true;
    }

    /**
     * NEW goes to LOADING, then VALID. An error returns a tile to NEW for a retry. DROPPED is
     * final and makes late loader callbacks be ignored.
     */
    private enum TileState {NEW, LOADING, VALID, DROPPED}

    public interface TileListener {
        void onItemsLoaded(ArrayList<Carpark> items);

        void onTileError(CarparkLoader.LoadError error);

        void onItemsUnloaded(ArrayList<Carpark> items);

        void onTilesChanged();
    }

    private class Tile {
        final LatLngBounds bounds;
        TileState state = TileState.NEW;
        ArrayList<Carpark> items;
        // Time of the last successful load; a valid tile is reloaded after a minute.
        long loadTime;

        Tile(LatLngBounds bounds) {
            this.bounds = bounds;
        }

        /**
         * Half-open box: south and west edges inclusive, north and east exclusive, so a point on a
         * shared edge belongs to one tile.
         */
        private boolean containsPoint(LatLngBounds bounds, LatLng point) {
            return point.latitude >= bounds.southwest.latitude
                    && point.latitude < bounds.northeast.latitude
                    && point.longitude >= bounds.southwest.longitude
                    && point.longitude < bounds.northeast.longitude;
        }

        /**
         * True when a corner of intersectingBounds lies inside bounds. Each corner has its own
         * edge rules, so two tiles that only share an edge do not count as intersecting.
         */
        private boolean intersects(LatLngBounds bounds, LatLngBounds intersectingBounds) {
            return containsPoint(bounds, intersectingBounds.southwest)
                    || containsPointExclusiveMin(bounds, intersectingBounds.northeast)
                    || containsPointExclusiveMax(bounds, new LatLng(intersectingBounds.southwest.latitude, intersectingBounds.northeast.longitude))
                    || containsPointExclusiveEdges(bounds, new LatLng(intersectingBounds.northeast.latitude, intersectingBounds.southwest.longitude));
        }

        /**
         * Rules for the north-east corner: south and west edges exclusive, north and east
         * inclusive.
         */
        private boolean containsPointExclusiveMin(LatLngBounds bounds, LatLng point) {
            return point.latitude > bounds.southwest.latitude
                    && point.latitude <= bounds.northeast.latitude
                    && point.longitude > bounds.southwest.longitude
                    && point.longitude <= bounds.northeast.longitude;
        }

        /**
         * Rules for the south-east corner: latitude as in containsPoint, longitude west-exclusive
         * and east-inclusive.
         */
        private boolean containsPointExclusiveMax(LatLngBounds bounds, LatLng point) {
            return point.latitude >= bounds.southwest.latitude
                    && point.latitude < bounds.northeast.latitude
                    && point.longitude > bounds.southwest.longitude
                    && point.longitude <= bounds.northeast.longitude;
        }

        // Test for the north-west corner: south edge exclusive, north edge inclusive,
        // west edge inclusive, east edge exclusive.
        private boolean containsPointExclusiveEdges(LatLngBounds bounds, LatLng point) {
            return point.latitude > bounds.southwest.latitude
                    && point.latitude <= bounds.northeast.latitude
                    && point.longitude >= bounds.southwest.longitude
                    && point.longitude < bounds.northeast.longitude;
        }

        /**
         * Passes any items to onItemsUnloaded and hands a running request to CarparkLoader.cancel.
         * DROPPED makes a late result be discarded.
         */
        void dispose(Context context) {
            if (state == TileState.VALID || items != null) {
                for (TileListener listener : listeners) {
                    listener.onItemsUnloaded(items);
                }
            }
            if (state == TileState.LOADING) {
                new CarparkLoader(context).cancel(this);
            }
            state = TileState.DROPPED;
        }

        boolean overlaps(LatLngBounds bounds) {
            // Corners are tested both ways, so a tile lying wholly inside bounds still overlaps.
            return intersects(this.bounds, bounds) || intersects(bounds, this.bounds);
        }

        void load(final Context context) {
            // While paused or released no request is made. The tile's state stays as it was, and
            // its items become an empty list.
            if (isPaused() || isReleased()) {
                if (items != null) {
                    for (TileListener listener : listeners) {
                        listener.onItemsUnloaded(items);
                    }
                }
                // Clear the items of this tile
                items = new ArrayList<>();
                return;
            }
            // If already valid and not expired, then just return.
            if (state == TileState.VALID && System.currentTimeMillis() - loadTime < 60000) {
                return;
            }
            // No second request while one runs; a dropped tile never loads again.
            if (state == TileState.LOADING || state == TileState.DROPPED) {
                return;
            }
            // Set before the request, so load() calls that overlap it return early.
            state = TileState.LOADING;

            CarparkLoader carparkLoader = new CarparkLoader(context);
            int[] priceIds = SearchState.getInstance().getDurationValues(context);
            LatLng destination = SearchState.getInstance().getMarkerPosition();
            String arrivalDateTime = SearchState.getInstance().getCurrentDateTime();

            carparkLoader.load(this,
                    bounds,
                    destination,
                    priceIds,
                    arrivalDateTime,
                    new CarparkLoader.LoadListener() {
                        @Override
                        public void onLoadComplete(ArrayList<Carpark> carparks) {
                            // A tile disposed while its request ran stays dropped, and the result
                            // is thrown away.
                            if (state == TileState.DROPPED) {
                                return;
                            }
                            items = carparks;
                            state = TileState.VALID;
                            loadTime = System.currentTimeMillis();
                            for (TileListener listener : listeners) {
                                listener.onItemsLoaded(items);
                            }
                        }

                        @Override
                        public void onLoadError(CarparkLoader.LoadError error) {
                            if (state == TileState.DROPPED) {
                                return;
                            }
                            // Items from an earlier load go to onItemsUnloaded and are cleared. NEW
                            // with loadTime 0 makes the next load() retry.
                            if (items != null) {
                                for (TileListener listener : listeners) {
                                    listener.onItemsUnloaded(items);
                                }
                            }
                            items = null;
                            state = TileState.NEW;
                            loadTime = 0;

                            for (TileListener listener : listeners) {
                                listener.onTileError(error);
                            }
                        }
                    });
        }
    }
}
