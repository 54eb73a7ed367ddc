/*
 * Holds the app-wide search state in one lazily created instance: the map center, bounds, zoom and
 * dropped-marker position, the query, the payment filter flags and the selected duration index.
 * Each setter stores its value and then notifies listeners: query changes go to query listeners,
 * payment and duration changes to filter listeners, and map changes to a single center listener.
 * Map changes made while no center listener is registered are flagged as pending and replayed when
 * one registers.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.weltano.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * single instance
 */
public class SearchState {
    /**
     * Map zoom levels, from widest (5) to closest (17).
     */
    public static final Float ZOOM_WORLD = 5f;
    public static final Float ZOOM_AREA = 13.5f;
    public static final Float ZOOM_STREET = 17f;
    public static final Float ZOOM_DISTRICT = 12f;
    private static final String TAG = SearchState.class.getSimpleName();
    private static SearchState instance;
    private CenterListener centerListener;
    private String query;
    private ArrayList<FilterListener> filterListeners = new ArrayList<>();
    /**
     * One flag per payment option, all false at first; setPaymentFlags replaces the array, and
     * getPaymentFlags returns the stored array itself, not a copy.
     */
    private boolean[] paymentFlags = new boolean[4];
    private boolean boundsPending = false;
    /**
     * Starts true, so the first center listener to register is told to move to the default center
     * at world zoom.
     */
    private boolean centerPending = true;
    private boolean markerPending = false;
    private HashMap<String, String> paymentLabels = new HashMap<>();
    private ArrayList<QueryListener> queryListeners = new ArrayList<>();
    private LatLng center = TileManager.DEFAULT_BOUNDS.getCenter();
    private LatLng markerPosition = null;
    private LatLngBounds bounds = null;
    private Float zoom = SearchState.ZOOM_WORLD;
    private Boolean visible = true;

    /**
     * Index into the duration_values resource array; the default 1 picks the second entry, so
     * values {a, b, c} give b.
     */
    private int durationIndex = 1;

    private SearchState() {

    }

    /**
     * Pairs the two arrays by position, so they need the same order, and the values array at least
     * as many entries as the keys.
     */
    private void loadPaymentLabels(Context context, HashMap<String, String> paymentLabels) {
        final String[] paymentMethodKeys = context.getResources().getStringArray(R.array.payment_method_keys);
        final String[] paymentMethodValues = context.getResources().getStringArray(R.array.payment_method_values);
        for (int i = 0; i < paymentMethodKeys.length; ++i) {
            paymentLabels.put(paymentMethodKeys[i], paymentMethodValues[i]);
        }
    }

    public static SearchState getInstance() {
        if (instance == null) {
            instance = new SearchState();
        }
        return instance;
    }

    /**
     * Reads the resource array on every call; an index past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getDuration(Context context) {
        return getDurationValues(context)[durationIndex];
    }

    public Boolean isVisible() {
        return visible;
    }

    public String getPaymentLabel(String paymentMethod, Context context) {
        if (paymentLabels.isEmpty()) {
            loadPaymentLabels(context, paymentLabels);
        }
        if (paymentMethod == null) {
            return "";
        }
        // Upper-casing in the default locale makes lookup case-insensitive on the input side, so
        // "card" is found as "CARD"; unknown or null methods give an empty string.
        final String paymentMethodUp = paymentMethod.toUpperCase();
        return paymentLabels.containsKey(paymentMethodUp) ? paymentLabels.get(paymentMethodUp) : "";
    }

    /**
     * No range check; the index is stored before the listeners run, so they can read the new value
     * through getDuration.
     */
    public void setDurationIndex(int durationIndex) {
        this.durationIndex = durationIndex;
        for (FilterListener theListener : filterListeners) {
            theListener.onDurationChanged();
        }
    }

    public void setCenterBoundsZoom(LatLng center, LatLngBounds bounds, float zoom) {
        Logger.log(TAG, "**** setCenterBoundsZoom(): center: " + center + " bound: " + bounds + " zoom: " + zoom);
        this.center = center;
        this.bounds = bounds;
        this.zoom = zoom;
        // Without a listener the change is only flagged; the next listener to register reads the
        // stored values.
        if (centerListener == null) {
            boundsPending = true;
        } else {
            boundsPending = false;
            centerListener.onBoundsZoomChanged();
        }
    }

    public void setCenterZoom(LatLng center, Float zoom) {
        this.center = center;
        this.zoom = zoom;
        if (centerListener == null) {
            centerPending = true;
        } else {
            centerPending = false;
            centerListener.onCenterZoomChanged();
        }
    }

    public void setMarkerPosition(LatLng markerPosition, boolean decodeAddress) {
        this.markerPosition = markerPosition;

        if (centerListener == null) {
            markerPending = true;
        } else {
            markerPending = false;
            centerListener.onMarkerMoved();
        }
    }

    /**
     * Pending changes replay in a fixed order: center and zoom, then marker, then bounds, each
     * flag cleared before its callback. A second registration logs and replaces the first
     * listener.
     */
    public void registerCenterListener(CenterListener centerListener) {
        if (this.centerListener != null) {
            Logger.log(TAG, "%%%% registerCenterZoomReferenceBounds(): SHOULD NOT HAPPEN");
        }
        this.centerListener = centerListener;
        if (centerPending) {
            centerPending = false;
            this.centerListener.onCenterZoomChanged();
        }
        if (markerPending) {
            markerPending = false;
            this.centerListener.onMarkerMoved();
        }
        if (boundsPending) {
            boundsPending = false;
            this.centerListener.onBoundsZoomChanged();
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public void addFilterListener(FilterListener listener) {
        filterListeners.add(listener);
    }

    /**
     * The new listener is called right away, so it can read the current query without waiting for
     * a change.
     */
    public void addQueryListener(QueryListener queryListener) {
        queryListeners.add(queryListener);
        queryListener.onQueryChanged();
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setQuery(String query) {
        this.query = query;
        for (QueryListener theListener : queryListeners) {
            Logger.log(TAG, "**** setQuery(): calling callback");
            theListener.onQueryChanged();
        }
    }

    public void setPaymentFlags(boolean[] paymentFlags) {
        this.paymentFlags = paymentFlags;
        for (FilterListener theListener : filterListeners) {
            theListener.onPaymentFlagsChanged();
        }
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Only the listener now registered can unregister; any other is logged and the current one
     * stays.
     */
    public void unregisterCenterListener(CenterListener centerListener) {
        if (this.centerListener != centerListener) {
            Logger.log(TAG, "%%%% unRegisterCenterBoundsZoom(): SHOULD NOT HAPPEN");
        } else {
            this.centerListener = null;
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice is still
     * notified once.
     */
    public void removeFilterListener(FilterListener filterListener) {
        filterListeners.remove(filterListener);
    }

    public void removeQueryListener(QueryListener queryListener) {
        queryListeners.remove(queryListener);
    }

    public int[] getDurationValues(Context context) {
        return context.getResources().getIntArray(R.array.duration_values);
    }

    public interface QueryListener {
        void onQueryChanged();
    }

    public interface CenterListener {
        void onCenterZoomChanged();

        void onBoundsZoomChanged();

        void onMarkerMoved();
    }

    public interface FilterListener {
        void onPaymentFlagsChanged();

        void onDurationChanged();
    }

    /**
     * accessor functions
     */

    public LatLng getCenter() {
        return center;
    }

    public int getDurationIndex() {
        return durationIndex;
    }

    public boolean[] getPaymentFlags() {
        return paymentFlags;
    }

    public LatLng getMarkerPosition() {
        return markerPosition;
    }

    /**
     * Calendar months start at 0, hence the + 1; each part is padded to at least two digits, so
     * month 3, day 7, 9:05 gives -03-07T09:05 after the year.
     */
    public String getCurrentDateTime() {
        final Calendar calendar = Calendar.getInstance();
        return String.format(Locale.getDefault(), "%1$02d-%2$02d-%3$02dT%4$02d:%5$02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    public String getQuery() {
        return query;
    }

    public Float getZoom() {
        return zoom;
    }
}
