/*
 * Runs the map screen: it shows car park markers delivered by the shared TileManager, lets the
 * user select one, draws driving and walking routes to it and slides up an info card with opening
 * hints, extras, a navigation button and purchase buttons. Camera moves are written into the
 * SearchState singleton, and its callbacks come back here to load or dispose tiles, move the
 * camera, place the origin pin and redraw markers. Selection lives in selectedCarPark,
 * selectedUnloaded and infoCardShown, which marker clicks, clearCarParkSelection and the tile
 * callbacks all update. Listeners are registered only once the map is ready and removed in
 * onDestroyView. The activity's card and button views must be looked up in onViewCreated before
 * any card is shown.
 */
package app.carpark.map;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.carpark.CalculatedPriceError;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.CarparkLoader;
import com.weltano.client.android.weltano.common.Logger;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.common.MainApplication;
import com.weltano.client.android.weltano.common.NetworkUtils;
import com.weltano.client.android.weltano.common.PinMarker;
import com.weltano.client.android.weltano.common.PriceFormatter;
import com.weltano.client.android.weltano.common.SearchState;
import com.weltano.client.android.weltano.common.TileManager;
import com.weltano.client.android.weltano.common.ToastFactory;
import com.weltano.client.android.weltano.detail.Detail;
import com.weltano.client.android.weltano.purchase.RequirementsDialog;
import com.weltano.client.android.weltano.purchase.ShopActivity;
import com.weltano.client.android.weltano.routing.RouteClient;
import com.weltano.client.android.weltano.routing.model.DirectionsResponse;

import app.extras.ExtraItem;
import app.extras.ExtraRes;
import app.extras.ExtrasAdapter;
import app.extras.SpacingItemDecoration;
import app.location.LocationPermissionHelper;
import app.signin.SignInGate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows map
 *
 * Main tasks are:
 * - Displaying map with car parks and selected car park
 * - Display route information
 * - Call Detail view and purchase view
 * - Tracking some events
 */
public class CarParkMapFragment extends Fragment implements SearchState.CenterListener, SearchState.FilterListener, TileManager.TileListener {

    /**
     * Tag passed to Logger for every log line written by this fragment.
     */
    public static final String TAG = CarParkMapFragment.class.getSimpleName();

    /**
     * Null until the map-ready callback in setupMap runs; the permission result handler checks for
     * that case.
     */
    private GoogleMap map;

    private Main mainActivity;
    private ParkMarkerManager markerManager;
    /**
     * Set when the tile manager unloads the selected car park, so its marker is kept on the map
     * until the selection is cleared or the same id loads again.
     */
    private boolean selectedUnloaded = false;
    /**
     * Tracks the card's logical state rather than its animation; it flips at the start of each
     * slide so a hide that is still animating can see a new show.
     */
    private boolean infoCardShown;
    /**
     * Polylines for the current selection; cancelRoutes removes them from the map, and each route
     * callback replaces the reference with the newly drawn line.
     */
    private Polyline walkingRoute;
    private Polyline drivingRoute;
    private FrameLayout timeSelectorFrame;
    private FrameLayout filterButtonFrame;
    private FrameLayout listButtonFrame;
    /**
     * Single pin for the search reference position, created on the first onMarkerMoved and moved
     * afterwards; clicks on it are swallowed.
     */
    private Marker originMarker;
    private LocationPermissionHelper permissionHelper;
    private RouteClient routeFinder;
    /**
     * Car park behind the current selection, or null; the purchase buttons read it at click time
     * rather than capturing it.
     */
    private Carpark selectedCarPark;
    private NotificationBanner mapWarnings;
    private MainApplication application;
    private FrameLayout infoCard;
    private FrameLayout navButtonFrame;
    private FrameLayout buyButtonFrame;

    private ImageButton navigationButton;
    private ImageButton purchaseActiveButton;
    private ImageButton purchaseInactiveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map itself is a child SupportMapFragment inside this layout, looked up later by
        // setupMap under R.id.map.
        return inflater.inflate(R.layout.map_container, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity and application fields are filled only when the host is a Main; nearly
        // every other method in this fragment goes through mainActivity.
        if (context instanceof Main) {
            this.mainActivity = (Main) context;
            application = (MainApplication) mainActivity.getApplication();
        }
    }

    @SuppressLint("MissingPermission")
    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // All map-dependent setup waits for this callback, so the tile and search listeners are
        // added only after map and markerManager exist, and no tile or camera callback can reach a
        // null marker manager.
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;

            // Returning true in every branch consumes the click, so the map's default marker
            // behaviour does not run on top of this selection logic.
            map.setOnMarkerClickListener(marker -> {
                if (marker.equals(originMarker)) {
                    return true;
                } else if (markerManager.isMarkerSelected(marker)) {
                    clearCarParkSelection();
                } else {
                    // Old state is torn down first: previous marker, routes and card. Then the new
                    // marker is selected, its routes requested and the card filled.
                    // selectedCarPark is assigned last, and the purchase listeners only read it
                    // when clicked.
                    clearSelectedMarker();
                    cancelRoutes();
                    hideInfoCard();
                    markerManager.selectMarker(marker);
                    refreshRouteForMarker(marker);
                    showInfoCard(marker);
                    selectedCarPark = markerManager.findByMarker(marker).getCarpark();
                }
                return true;
            });
            map.setOnMapClickListener(latLng -> clearCarParkSelection());

            map.getUiSettings().setMapToolbarEnabled(false);
            // The location layer needs the permission; if it is granted later,
            // onRequestPermissionsResult turns it on instead.
            if (permissionHelper.hasLocationPermission(mainActivity)) {
                map.setMyLocationEnabled(true);
            }
            // The built-in button is hidden; setupMyLocationButton wires the activity's own
            // button, which asks the activity for a single location fix.
            map.getUiSettings().setMyLocationButtonEnabled(false);

            map.getUiSettings().setCompassEnabled(true);
            positionCompass(mapFragment);

            setupMyLocationButton();

            // Every camera change hands the new target, the visible bounds and the zoom to
            // SearchState, the shared source that the bounds and tile callbacks read back.
            map.setOnCameraChangeListener(position -> {
                Logger.log(TAG, "**** onCameraChange()");
                SearchState.getInstance().setCenterBoundsZoom(position.target, map.getProjection().getVisibleRegion().latLngBounds, position.zoom);
            });

            markerManager = new ParkMarkerManager(map, mainActivity);
            TileManager.getInstance().addListener(CarParkMapFragment.this);
            SearchState.getInstance().addFilterListener(CarParkMapFragment.this);
            SearchState.getInstance().registerCenterListener(CarParkMapFragment.this);
        });
    }

    private boolean hasSelectedCarPark() {
        // True only while the selected car park has been reported unloaded but kept on the map.
        // onLoaded clears the flag when the same id loads again, and clearing the selection does.
        return selectedCarPark != null && selectedUnloaded;
    }

    /**
     * Only removes the marker when the selected car park was unloaded and the zoom is below
     * district level; at district zoom or above the marker stays. The flag is reset in every case,
     * so a later selection starts clean.
     */
    private void clearSelectionIfUnloaded() {
        if (hasSelectedCarPark()
                && SearchState.getInstance().getZoom() < SearchState.ZOOM_DISTRICT) {
            markerManager.remove(selectedCarPark);
        }
        selectedUnloaded = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        routeFinder = new RouteClient();
        permissionHelper = new LocationPermissionHelper();

        mapWarnings = new NotificationBanner(mainActivity);

        // setupMap comes last because the map-ready callback reads permissionHelper, and later
        // callbacks use routeFinder and mapWarnings.
        setupMap();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The card, the three control frames and the nav and buy buttons are found in the
        // activity's layout, not this fragment's view, and must be set before showInfoCard or
        // hideInfoCard dereference them.
        super.onViewCreated(view, savedInstanceState);
        listButtonFrame = mainActivity.findViewById(R.id.list_button_frame);
        filterButtonFrame = mainActivity.findViewById(R.id.filter_button_frame);
        timeSelectorFrame = mainActivity.findViewById(R.id.time_selector_frame);

        setupNavButton();

        setupBuyButtons();

        setupInfoCard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending route requests are cancelled so their callbacks no longer draw on the map or
        // update the card after the view is gone.
        if (routeFinder != null) {
            routeFinder.cancelCalls();
        }
        // The singletons would otherwise keep calling into this fragment; markerManager is cleared
        // only after these listeners are removed.
        SearchState.getInstance().unregisterCenterListener(this);
        SearchState.getInstance().removeFilterListener(this);
        TileManager.getInstance().removeListener(this);

        markerManager = null;

        mapWarnings = null;
    }

    private void positionCompass(SupportMapFragment mapFragment) {
        // place the map's compass at the top start corner
        View view = mapFragment.getView();
        if (view != null) {
            // The compass is located by its tag among the children of this view's parent, then
            // pinned to the top start corner with a 16 dp start margin and a 72 dp top margin.
            View mapDecorView = view.findViewById(Integer.parseInt("1"));
            if (mapDecorView != null) {
                View rootMapView = (View) mapDecorView.getParent();
                View compass = rootMapView.findViewWithTag("GoogleMapCompass");

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) compass.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
                rlp.setMargins(dpToPx(16), dpToPx(72), 0, 0);
                compass.setLayoutParams(rlp);
            }
        }
    }

    /**
     * Converts with the screen density and rounds to the nearest pixel via the +0.5 before
     * truncation: at density 1.5, 5 dp gives 7.5 + 0.5 = 8 px, and 134 dp gives 201 + 0.5,
     * truncated to 201 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void setupMyLocationButton() {
        ImageButton myLocationButton = mainActivity.findViewById(R.id.my_location_button);
        myLocationButton.setOnClickListener(v -> {
            mainActivity.requestLocationOnce();
        });
    }

    /**
     * From permission prompting
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // If the map is not ready yet nothing is done here; the map-ready callback checks the
        // permission itself when it runs.
        if (permissionHelper.isLocationGrantedResult(requestCode, grantResults)) {
            if (map != null) {
                map.setMyLocationEnabled(true);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void clearCarParkSelection() {
        // clearSelectionIfUnloaded reads selectedCarPark, so it has to run before the field is
        // nulled.
        clearSelectedMarker();
        cancelRoutes();
        hideInfoCard();
        clearSelectionIfUnloaded();
        selectedCarPark = null;
    }

    private void clearSelectedMarker() {
        markerManager.deselectAll();
    }

    private void cancelRoutes() {
        // The polylines are removed from the map, and pending requests are cancelled so a late
        // response for the old selection is not drawn.
        if (drivingRoute != null) {
            drivingRoute.remove();
        }
        if (walkingRoute != null) {
            walkingRoute.remove();
        }
        if (routeFinder != null) {
            routeFinder.cancelCalls();
        }
    }

    private void hideInfoCard() {
        if (infoCardShown) {
            // Slides the card down by 134 dp, the same offset setupInfoCard uses as the hidden
            // position, over 300 ms.
            ObjectAnimator o = ObjectAnimator.ofFloat(infoCard, "translationY", 0f, dpToPx(134));
            o.setDuration(300);

            o.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // do not hide navButtonFrame if card is shown again
                    if (!infoCardShown) {
                        navButtonFrame.setVisibility(View.GONE);
                        buyButtonFrame.setVisibility(View.GONE);
                        purchaseActiveButton.setEnabled(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            o.start();
            // Buttons shrink and the list, time and filter controls return at once; infoCardShown
            // is cleared synchronously, so the end listener sees any show that happens during the
            // animation.
            animateScale(navButtonFrame, 0);
            animateScale(buyButtonFrame, 0);
            setControlsVisibility(View.VISIBLE);
            infoCardShown = false;
        }
    }

    private void setupInfoCard() {
        infoCard = mainActivity.findViewById(R.id.card);
        // The card is always VISIBLE and is hidden only by being translated 134 dp down, which is
        // why every show and hide is a translationY animation.
        infoCard.setVisibility(View.VISIBLE);
        infoCardShown = false;
        infoCard.setTranslationY(dpToPx(134));

        // open the detail view when the whole card is clicked
        infoCard.setOnClickListener(v -> {
            // The tag holds the Carpark set by showInfoCard; before any card is shown it is null,
            // and openDetail ignores null.
            Carpark carPark = (Carpark) v.getTag();
            openDetail(carPark);
        });
        setupSwipeGesture();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSwipeGesture() {
        final GestureDetectorCompat detector = new GestureDetectorCompat(mainActivity, new FlingListener());
        // Returning false lets the touch pass on, so the card's click listener still fires; the
        // detector only watches the events for an upward fling.
        infoCard.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });
    }

    /**
     * Opens the detail view on an upward fling over the info card.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector tracking the gesture, without which
            // onFling would not be reported.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            final int SWIPE_MIN_DISTANCE = 80;
            final int SWIPE_THRESHOLD_VELOCITY = 200;

            if (e1 != null && e2 != null) {
                // Values are in pixels: touching down at y = 500 and lifting at y = 400 moves up
                // 100 px, which is more than 80, and with a vertical speed of 900 px/s, above 200,
                // the detail view opens. A downward fling gives a negative difference and is
                // ignored.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    openDetail((Carpark) infoCard.getTag());
                }
            }
            return true;
        }
    }

    @Override
    public void onTileError(CarparkLoader.LoadError type) {
        switch (type) {
            case CONNECTIVITY:
                // Each kind of error has its own toast; parsing and server errors share one.
                mainActivity.showConnectivityError();
                break;
            case NETWORK:
                mainActivity.showNetworkError();
                break;
            case PARSING:
            case SERVER:
                mainActivity.showServerError();
                break;
            case API_KEY:
                Logger.log(TAG, "**** ERROR: API KEY BLOCKED");
                // A blocked API key pauses tile loading and asks for an app update. A blocked UID
                // releases the tile manager instead.
                TileManager.getInstance().pause();
                mainActivity.showUpdateDialog();
                break;
            case UID:
                Logger.log(TAG, "**** ERROR: UID BLOCKED");
                TileManager.getInstance().release();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemsUnloaded(ArrayList<Carpark> unloaded) {
        Logger.log(TAG, "**** onUnloaded(): " + unloaded.size());
        // Every unloaded car park loses its marker, except the selected one, which is only flagged
        // so the card and routes keep pointing at a visible marker.
        for (Carpark c : unloaded) {
            if (selectedCarPark == null || !selectedCarPark.getId().equals(c.getId())) {
                markerManager.remove(c);
            } else {
                if (selectedCarPark != null && selectedCarPark.getId().equals(c.getId())) {
                    selectedUnloaded = true;
                }
            }
        }
    }

    @Override
    public void onItemsLoaded(ArrayList<Carpark> loaded) {
        Logger.log(TAG, "**** onLoaded(): " + loaded.size());
        for (Carpark c : loaded) {
            // Each loaded car park is inserted or updated in the marker manager; if it is the
            // selected one the unloaded flag is cleared, so clearing the selection later will not
            // remove its marker.
            markerManager.upsert(c);
            if (selectedCarPark != null && selectedCarPark.getId().equals(c.getId())) {
                selectedUnloaded = false;
            }
        }
        updateWarnings();
    }

    @Override
    public void onPaymentFlagsChanged() {
        // When updateVisibility returns true, the routes and card are dropped; the warnings are
        // refreshed in either case.
        if (markerManager.updateVisibility()) {
            cancelRoutes();
            hideInfoCard();
        }

        updateWarnings();
    }

    private void updateWarnings() {
        // Below district zoom only ZOOM_TOO_LOW is shown and the other banners keep their state.
        // Otherwise, for example all tiles valid, the tile manager not empty and hasExpanded
        // false, NO_MATCH is shown. While tiles are still loading neither NO_COVERAGE nor NO_MATCH
        // is newly shown, and they are only hidden by the later checks.
        boolean zoomToLow = SearchState.getInstance().getZoom() < SearchState.ZOOM_DISTRICT;
        boolean allTilesLoaded = TileManager.getInstance().allTilesValid();
        boolean noCoverage = allTilesLoaded && TileManager.getInstance().isEmpty();
        boolean hasExpanded = markerManager.hasExpanded();

        if (zoomToLow) {
            mapWarnings.show(NotificationBanner.BannerState.ZOOM_TOO_LOW);
        } else {
            mapWarnings.hide(NotificationBanner.BannerState.ZOOM_TOO_LOW);
            if (allTilesLoaded && noCoverage) {
                mapWarnings.show(NotificationBanner.BannerState.NO_COVERAGE);
            }
            if (allTilesLoaded && !noCoverage && !hasExpanded) {
                mapWarnings.show(NotificationBanner.BannerState.NO_MATCH);
            }
            if (hasExpanded) {
                mapWarnings.hide(NotificationBanner.BannerState.NO_MATCH);
            }
            if (TileManager.getInstance().hasItems()) {
                mapWarnings.hide(NotificationBanner.BannerState.NO_COVERAGE);
            }
        }
    }


    @Override
    public void onBoundsZoomChanged() {
        Logger.log(TAG, "**** onSetCenterBoundsZoom()");
        // Below district zoom the loaded tiles are disposed instead of loaded, and the warnings
        // are not refreshed on that path.
        if (SearchState.getInstance().getZoom() < SearchState.ZOOM_DISTRICT) {
            TileManager.getInstance().dispose(mainActivity);
        } else {
            TileManager.getInstance().load(mainActivity, SearchState.getInstance().getBounds());
            updateWarnings();
        }
    }

    @Override
    public void onCenterZoomChanged() {
        Logger.log(TAG, "**** onSetCenterZoom()");
        LatLng center = SearchState.getInstance().getCenter();
        float zoom = SearchState.getInstance().getZoom();
        // Animates while SearchState reports the map as visible, and otherwise jumps straight to
        // the new center and zoom.
        if (SearchState.getInstance().isVisible()) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
        }
    }

    @Override
    public void onTilesChanged() {
        updateWarnings();
    }

    @Override
    public void onMarkerMoved() {
        Logger.log(TAG, "**** onSetReference()");
        LatLng position = SearchState.getInstance().getMarkerPosition();
        // A null position is ignored. Walking routes start from this position, so any current
        // selection and its routes are cleared before the pin is placed or moved.
        if (position != null) {
            clearCarParkSelection();
            if (originMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.position(position);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_location));
                originMarker = map.addMarker(options);
            } else {
                originMarker.setPosition(position);
            }
        }
    }


    @Override
    public void onDurationChanged() {
        // Every marker is redrawn when the parking duration changes; showInfoCard reads the same
        // duration from SearchState to pick price hints.
        markerManager.redrawAll();
    }

    @SuppressLint("MissingPermission")
    private void refreshRouteForMarker(Marker marker) {
        PinMarker pinMarker = markerManager.findByMarker(marker);
        if (pinMarker == null) {
            return;
        }
        Carpark carPark = pinMarker.getCarpark();

        // Durations are cleared so that only values from the new route responses end up stored on
        // the car park.
        carPark.setCarDuration(null); // reset
        carPark.setWalkDuration(null); // reset

        // origin is the current location if permitted
        Location originLocation = null;
        if (permissionHelper.hasLocationPermission(mainActivity)) {
            // The last known location may be null even with permission; routeFromLocation then
            // requests only the walking route.
            originLocation = LocationServices.FusedLocationApi.getLastLocation(mainActivity.getGoogleApiClient());
        }

        routeFromLocation(originLocation, carPark);
    }

    private void showInfoCard(Marker marker) {
        final PinMarker pinMarker = markerManager.findByMarker(marker);
        if (pinMarker == null) {
            return;
        }
        application.trackScreen("Infocard");

        final Carpark carPark = pinMarker.getCarpark();

        // All route views start hidden and empty; the route callbacks make the car or walk parts
        // visible only when their response arrives.
        mainActivity.findViewById(R.id.line_blue).setVisibility(View.GONE);
        mainActivity.findViewById(R.id.line_green).setVisibility(View.GONE);
        setTextAndVisibility(R.id.distance_car, "", View.GONE);
        mainActivity.findViewById(R.id.icon2).setVisibility(View.GONE);
        setTextAndVisibility(R.id.distance_walk, "", View.GONE);
        mainActivity.findViewById(R.id.icon).setVisibility(View.GONE);

        // hints
        TextView text1 = mainActivity.findViewById(R.id.text1);
        text1.setText("");
        text1.setVisibility(View.GONE);

        TextView text2 = mainActivity.findViewById(R.id.text2);
        text2.setText("");
        text2.setVisibility(View.GONE);

        // features
        RecyclerView rccv = mainActivity.findViewById(R.id.rv_extras);
        // The adapter is cleared so extras of a previously shown car park do not stay visible; the
        // spacing decoration is added only once because the same RecyclerView is reused for every
        // card.
        rccv.setAdapter(null);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rccv.setLayoutManager(llm);
        if (rccv.getItemDecorationCount() == 0) {
            rccv.addItemDecoration(new SpacingItemDecoration(4, SpacingItemDecoration.Orientation.HORIZONTAL));
        }

        TextView title = mainActivity.findViewById(R.id.title);
        title.setText(carPark.getTitle());

        // first validate open/closed status
        if (carPark.isOpen() == null) {
            text2.setVisibility(View.VISIBLE);
            text2.setText(R.string.no_opening_times_hint);
        } else {
            if (carPark.isOpen()) {
                int duration = SearchState.getInstance().getDuration(mainActivity);
                text1.setVisibility(View.VISIBLE);
                text1.setText(R.string.open_hint);

                // minutes until closed in current time
                Integer minutesTillClosed = carPark.getMinutesUntilTransition(getResources().getConfiguration().locale);
                if (!carPark.hasPrice(duration)) { // unpriced hours
                    text2.setText(CalculatedPriceError.CALCULATION_FAILED.equals(carPark.getErrorCode(duration))
                            ? R.string.no_prices_hint : R.string.no_parking_in_timeframe_hint);
                    text2.setVisibility(View.VISIBLE);
                } else {
                    if (minutesTillClosed != null && minutesTillClosed < Carpark.DEFAULT_DURATION) { // close/closing soon
                        String closing = PriceFormatter.formatDuration(minutesTillClosed, mainActivity);
                        text2.setText(String.format(getString(R.string.closes_in_hint), closing));
                        text2.setVisibility(View.VISIBLE);
                    } else {
                        text1.setVisibility(View.GONE);
                        text2.setVisibility(View.GONE);
                        List<ExtraItem> extras = new ArrayList<>();

                        Integer height = carPark.getMaxHeight();
                        // Each extra gets a count label, empty when the count is null, and the
                        // matching has-flag from the car park; height passes the raw value and a
                        // flag for whether it is known.
                        extras.add(new ExtraItem(new ExtraRes.Height(height), "", height != null));
                        extras.add(new ExtraItem(ExtraRes.HandicappedAccessible.INSTANCE, carPark.getDisabledSpaces() != null ? String.valueOf(carPark.getDisabledSpaces()) : "", carPark.hasDisabledSpaces()));
                        extras.add(new ExtraItem(ExtraRes.ChargingStations.INSTANCE, carPark.getChargingStations() != null ? String.valueOf(carPark.getChargingStations()) : "", carPark.hasChargingStations()));
                        extras.add(new ExtraItem(ExtraRes.Xxl.INSTANCE, carPark.getXxlSpaces() != null ? String.valueOf(carPark.getXxlSpaces()) : "", carPark.hasXxlSpaces()));
                        extras.add(new ExtraItem(ExtraRes.CameraSurveillance.INSTANCE, "", carPark.hasCameraSurveillance()));
                        extras.add(new ExtraItem(ExtraRes.ParkingForWomen.INSTANCE, carPark.getWomenSpaces() != null ? String.valueOf(carPark.getWomenSpaces()) : "", carPark.hasWomenSpaces()));

                        ExtrasAdapter rcAdapter = new ExtrasAdapter(extras);
                        rccv.setAdapter(rcAdapter);
                    }
                }
            } else {
                Integer minutesTillOpen = carPark.getMinutesUntilTransition(getResources().getConfiguration().locale);
                if (minutesTillOpen != null && minutesTillOpen < Carpark.DEFAULT_DURATION) { // open/opening soon
                    text1.setVisibility(View.VISIBLE);
                    text1.setText(R.string.closed_hint);

                    String openingTime = PriceFormatter.formatDuration(minutesTillOpen, mainActivity);
                    text2.setText(String.format(getString(R.string.opens_in_hint), openingTime));
                    text2.setVisibility(View.VISIBLE);
                } else {
                    text1.setVisibility(View.VISIBLE);
                    text1.setText(R.string.closed_hint);
                }
            }
        }
        // The nav and purchase listeners are rebuilt for each card so they refer to this car park;
        // the purchase listeners read selectedCarPark when clicked.
        setupNavigation(carPark);
        setupPurchaseClicks();
        infoCard.setTag(carPark);

        // After a marker click hideInfoCard has already set the flag to false, so this branch runs
        // on every selection and always slides the card up and scales the buttons in.
        if (infoCardShown == false) {
            setControlsVisibility(View.INVISIBLE);

            ObjectAnimator cardAnimator = ObjectAnimator.ofFloat(infoCard, "translationY", dpToPx(134), 0);
            cardAnimator.setDuration(300);
            cardAnimator.start();

            navButtonFrame.setVisibility(View.VISIBLE);
            updateBuyButtons(carPark);

            animateScale(navButtonFrame, 1f);
            animateScale(buyButtonFrame, 1f);
            infoCardShown = true;
        }
    }

    private void updateBuyButtons(final Carpark carPark) {
        // Without mobile payment the buy frame is hidden and both buttons are disabled. Otherwise
        // exactly one of the two buttons is visible and enabled: the active one only when the
        // location is inside the geofence, the session is valid and location services are on.
        if (carPark.isMobilePaymentAvailable()) {
            buyButtonFrame.setVisibility(View.VISIBLE);

            // check all required session properties and enable/disable active button
            boolean buyButtonsActive = carPark.isWithinGeofence(mainActivity.getCurrentLocation())
                    && CognitoAuthManager.getEnduserInstance(mainActivity).isSessionValid()
                    && NetworkUtils.isLocationEnabled(mainActivity);

            purchaseActiveButton.setEnabled(buyButtonsActive);
            purchaseInactiveButton.setEnabled(!buyButtonsActive);
            if (!buyButtonsActive) {
                purchaseActiveButton.setVisibility(View.GONE);
                purchaseInactiveButton.setVisibility(View.VISIBLE);
            } else {
                purchaseActiveButton.setVisibility(View.VISIBLE);
                purchaseInactiveButton.setVisibility(View.GONE);
            }
        } else {
            buyButtonFrame.setVisibility(View.GONE);
            purchaseActiveButton.setEnabled(false);
            purchaseInactiveButton.setEnabled(false);
        }
    }

    private void setupPurchaseClicks() {
        // The active button starts disabled on every card, and updateBuyButtons enables it when
        // its conditions hold.
        purchaseActiveButton.setEnabled(false);
        purchaseActiveButton.setOnClickListener(view -> {
            if (selectedCarPark == null) {
                return;
            }
            if (!SignInGate.isSignedIn(mainActivity)) {
                SignInGate.show(getFragmentManager(), mainActivity);
                return;
            }
            // Conditions are checked again at click time, since location, session or payment
            // status may have changed after the card was drawn; on failure the buttons are
            // refreshed and the requirements dialog is shown.
            if (selectedCarPark.isWithinGeofence(mainActivity.getCurrentLocation())
                    && CognitoAuthManager.getEnduserInstance(getContext()).isSessionValid()
                    && selectedCarPark.isMobilePaymentAvailable()) {
                openPurchase();
            } else {
                updateBuyButtons(selectedCarPark);
                showPurchaseDialog();
            }
        });
        purchaseInactiveButton.setOnClickListener(view -> {
            if (!SignInGate.isSignedIn(mainActivity)) {
                SignInGate.show(getFragmentManager(), mainActivity);
                return;
            }
            // If the conditions now hold, the buttons switch to the active state and the purchase
            // opens directly; otherwise the requirements dialog explains what is missing.
            if (selectedCarPark != null
                    && selectedCarPark.isWithinGeofence(mainActivity.getCurrentLocation())
                    && CognitoAuthManager.getEnduserInstance(getContext()).isSessionValid()) {
                updateBuyButtons(selectedCarPark);
                openPurchase();
            } else {
                showPurchaseDialog();
            }
        });
    }

    private void openPurchase() {
        application.trackScreen("Purchasing from Infocard");
        Intent i = ShopActivity.createIntent(mainActivity, selectedCarPark.getId());
        startActivity(i);
    }

    private void showPurchaseDialog() {
        // The dialog is told whether the user is inside the geofence; its confirm action drops the
        // selection before opening the login screen.
        boolean verificationNeeded = selectedCarPark.isWithinGeofence(mainActivity.getCurrentLocation());
        RequirementsDialog.showRequirements(getContext(), verificationNeeded, () -> {
            clearCarParkSelection();
            mainActivity.openLogin();
        });
    }

    private void setupBuyButtons() {
        buyButtonFrame = mainActivity.findViewById(R.id.buy_button);
        buyButtonFrame.setVisibility(View.GONE);
        // Frames start hidden and at scale 0 so that animateScale(…, 1f) in showInfoCard grows
        // them from nothing.
        buyButtonFrame.setScaleX(0);
        buyButtonFrame.setScaleY(0);
        purchaseActiveButton = buyButtonFrame.findViewById(R.id.purchaseActive);
        purchaseInactiveButton = buyButtonFrame.findViewById(R.id.purchaseInactive);
    }

    private void setupNavButton() {
        navButtonFrame = mainActivity.findViewById(R.id.nav_button);
        navButtonFrame.setVisibility(View.GONE);
        // The nav frame starts hidden and at scale 0 so that showInfoCard can scale it up from
        // nothing.
        navButtonFrame.setScaleX(0);
        navButtonFrame.setScaleY(0);

        navigationButton = navButtonFrame.findViewById(R.id.navigation);
    }

    @SuppressLint("MissingPermission")
    private void setupNavigation(final Carpark carPark) {
        navigationButton.setOnClickListener(v -> {
            application.trackScreen("Navigation from Infocard");
            Location loc = null;
            if (permissionHelper.hasLocationPermission(mainActivity)) {
                loc = LocationServices.FusedLocationApi.getLastLocation(mainActivity.getGoogleApiClient());
            }

            LatLng dest = carPark.getLatLng();
            Uri gmmIntentUri;
            if (loc != null) {
                // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale,
                // since a comma would break the coordinate pair; %f gives six decimals, for
                // example 48.137154. The start address is omitted when no location is known.
                gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", loc.getLatitude(), loc.getLongitude(), dest.latitude, dest.longitude));
            } else {
                gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", dest.latitude, dest.longitude));
            }
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // The chooser is started only if some app can handle the view intent, so a device
            // without one does nothing instead of failing.
            if (mapIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                startActivity(Intent.createChooser(mapIntent, mainActivity.getString(R.string.choose_app)));
            }
        });
    }

    private void setControlsVisibility(int visibility) {
        listButtonFrame.setVisibility(visibility);
        timeSelectorFrame.setVisibility(visibility);
        filterButtonFrame.setVisibility(visibility);
    }

    /**
     * Scales both axes together over 300 ms, the same duration as the card slide; a value of 0
     * shrinks the frame and 1f restores it.
     */
    private void animateScale(FrameLayout button, float value) {
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(button,
                PropertyValuesHolder.ofFloat("scaleX", value), PropertyValuesHolder.ofFloat("scaleY", value));
        scale.setDuration(300);
        scale.start();
    }

    private void openDetail(Carpark carPark) {
        if (carPark != null) {
            Intent detailIntent = new Intent(mainActivity, Detail.class);
            // The detail view receives the car park, the hint text currently on the card, and the
            // search marker position, which may be null.
            detailIntent.putExtra("EXTRA_CARPARK", carPark);

            TextView hintTextView = mainActivity.findViewById(R.id.text2);
            CharSequence hintText = hintTextView.getText();
            detailIntent.putExtra("EXTRA_HINT", hintText);

            LatLng refPos = SearchState.getInstance().getMarkerPosition();
            detailIntent.putExtra("EXTRA_REFERENCE", refPos);

            startActivity(detailIntent);
        }
    }

    private void routeFromLocation(Location location, final Carpark carPark) {
        // Any pending requests are cancelled first so responses for a previous car park cannot
        // draw here. Driving starts from the device location and walking from the search marker;
        // the toast appears only when neither origin exists.
        routeFinder.cancelCalls();

        boolean drivingRequested = false;
        boolean walkingRequested = false;
        if (location != null) {
            LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
            fetchDrivingRoute(pos, carPark);
            drivingRequested = true;
        }
        LatLng refPos = SearchState.getInstance().getMarkerPosition();
        if (refPos != null) {
            fetchWalkingRoute(refPos, carPark);
            walkingRequested = true;
        }
        if (!drivingRequested && !walkingRequested) { // neither users location nor some marker exist
            ToastFactory.makeCustomToast(R.string.error_location_not_available).show();
        }
    }

    private void fetchDrivingRoute(LatLng position, final Carpark carPark) {
        // The false flag here and true in fetchWalkingRoute is the only difference between the two
        // requests. A null response is ignored without a toast; otherwise the blue route is drawn,
        // its minutes are stored on the car park and shown on the card.
        routeFinder.fetchRoute(position, carPark.getLatLng(), false, new RouteClient.RouteCallback() {
            @Override
            public void onRoute(DirectionsResponse response) {
                if (response == null) {
                    return;
                }

                drivingRoute = drawRoute(response.getPath(), getResources().getColor(R.color.blue_500));
                Logger.log(TAG, "******** Points for driving route: " + response.getPath().size());

                carPark.setCarDuration(response.getDurationMinutes());
                showDrivingDistance(response.getDurationMinutes());
            }

            @Override
            public void onError(String message) {
                ToastFactory.makeCustomToast(R.string.error_directions_service).show();
            }
        });
    }

    private void fetchWalkingRoute(LatLng origPos, final Carpark destCarPark) {
        routeFinder.fetchRoute(origPos, destCarPark.getLatLng(), true, new RouteClient.RouteCallback() {
            @Override
            public void onRoute(DirectionsResponse response) {
                if (response == null) {
                    return;
                }

                // The green line and the minutes on the card match the green walking marker shown
                // by showWalkingDistance.
                walkingRoute = drawRoute(response.getPath(), getResources().getColor(R.color.green_500));
                Logger.log(TAG, "******** Points for walking route: " + response.getPath().size());

                destCarPark.setWalkDuration(response.getDurationMinutes());
                showWalkingDistance(response.getDurationMinutes());
            }

            @Override
            public void onError(String message) {
                ToastFactory.makeCustomToast(R.string.error_directions_service).show();
            }
        });
    }

    private Polyline drawRoute(List<LatLng> points, int color) {
        PolylineOptions options = new PolylineOptions();
        options.addAll(points);
        // Width is in pixels; geodesic segments follow the earth's curvature between points.
        options.width(12f);
        options.geodesic(true);
        options.color(color);

        return map.addPolyline(options);
    }

    private void showDrivingDistance(int duration) {
        // The same duration formatter as the closing hints is used; the blue line matches the
        // colour of the driving polyline.
        String distance = PriceFormatter.formatDuration(duration, mainActivity);
        setTextAndVisibility(R.id.distance_car, distance, View.VISIBLE);
        mainActivity.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
        mainActivity.findViewById(R.id.line_blue).setVisibility(View.VISIBLE);
    }

    private void showWalkingDistance(int duration) {
        String distance = PriceFormatter.formatDuration(duration, mainActivity);
        // Walking time uses the green line, matching the green walking polyline.
        setTextAndVisibility(R.id.distance_walk, distance, View.VISIBLE);

        mainActivity.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        mainActivity.findViewById(R.id.line_green).setVisibility(View.VISIBLE);
    }

    private void setTextAndVisibility(int id, String text, int visibility) {
        // Looks up the view in the activity's layout each time, as the card lives there rather
        // than in this fragment's view.
        TextView view = mainActivity.findViewById(id);
        view.setText(text);
        view.setVisibility(visibility);
    }
}
