/*
 * Shows the detail screen for one carpark passed in the launching intent. onCreate reads the
 * carpark, reference point and hint extras, fills the sections below the map, and adds the Map
 * fragment above them. When the location client connects, onConnected refreshes the purchase
 * buttons. Unless a car duration is already stored on the carpark, it also asks RouteClient for
 * car and walking durations, whose callbacks store the minutes on the carpark and reveal the
 * hidden duration rows. ObservableScrollView reports scrolls to onScrolled, which drives the
 * parallax map and the toolbar fade, and reports flings to onFlingDetected, which closes the
 * screen. Purchase taps pass a sign-in gate, then either open ShopActivity or explain what is
 * missing.
 */
package com.weltano.client.android.weltano.detail;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.carpark.PriceRange;
import com.weltano.client.android.weltano.carpark.WeekSchedule;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.LocationActivity;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.common.MainApplication;
import com.weltano.client.android.weltano.common.NetworkUtils;
import com.weltano.client.android.weltano.common.PriceFormatter;
import com.weltano.client.android.weltano.common.ToastFactory;
import com.weltano.client.android.weltano.purchase.RequirementsDialog;
import com.weltano.client.android.weltano.purchase.ShopActivity;
import com.weltano.client.android.weltano.routing.RouteClient;
import com.weltano.client.android.weltano.routing.model.DirectionsResponse;

import app.data.country.CurrencyLookup;
import app.extras.ExtraItem;
import app.extras.ExtraRes;
import app.extras.ExtrasAdapter;
import app.extras.SpacingItemDecoration;
import app.location.LocationPermissionHelper;
import app.signin.SignInGate;

import java.util.ArrayList;
import java.util.List;

public class Detail extends LocationActivity implements ObservableScrollView.ScrollListener {

  /**
   * Container of both purchase images; hidden entirely when the carpark offers no mobile payment.
   */
  private FrameLayout buyButton;
  private Carpark carpark;
  /**
   * State of the extras list, flipped by its toggle; false at start, so the list opens as one
   * horizontal row.
   */
  private boolean extrasExpanded = false;
  private MainApplication app;
  private ObservableScrollView scrollView;
  private ImageButton purchaseActive;
  private ImageButton purchaseInactive;
  /**
   * Point the walking duration is measured from, taken from EXTRA_REFERENCE; when it is null,
   * onConnected fetches no durations at all.
   */
  private LatLng reference;
  private RouteClient routing;
  private Toolbar toolbar;

  /**
   * The car route starts at the device location, while the walking route starts at reference, so
   * both must be known; onConnected checks that before calling.
   */
  private void calculateDurations(Location location) {
    calculateCarDuration(new LatLng(location.getLatitude(), location.getLongitude()));
    calculateWalkDuration();
  }

  /**
   * Turns the arrow half a turn, from 0 to 180 degrees when the section is collapsed and from 180
   * to 360 when it is expanded; 360 looks the same as 0. Callers pass the state before they flip
   * it.
   */
  private void rotateToggle(final View view, final boolean expanded) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
        expanded ? 180f : 0f, expanded ? 360f : 180f);
    animator.setDuration(300);
    animator.start();
  }

  /**
   * The flag passed to fetchRoute is false here and true in calculateWalkDuration. A result stores
   * the minutes on the carpark, which lets onConnected skip routing on a later connection.
   */
  private void calculateCarDuration(final LatLng userLatLng) {
    routing.fetchRoute(userLatLng, carpark.getLatLng(), false, new RouteClient.RouteCallback() {
      @Override
      public void onRoute(DirectionsResponse routingResult) {
        // A null result leaves the car row hidden, as onCreate set it.
        if (routingResult == null) {
          return;
        }

        carpark.setCarDuration(Integer.valueOf(routingResult.getDurationMinutes()));
        showCarDuration(routingResult.getDurationMinutes());
      }

      @Override
      public void onError(String errorMessage) {
        // Errors only raise a toast; the duration row stays hidden.
        ToastFactory.makeCustomToast(R.string.error_directions_service).show();
      }
    });
  }

  /**
   * Shows an icon/text pair that onCreate hides by default. The value is formatted by
   * PriceFormatter.formatDuration.
   */
  private void showDuration(final Integer minutes, final int iconId, final int durationId) {
    String duration = PriceFormatter.formatDuration(minutes, this);
    findViewById(iconId).setVisibility(View.VISIBLE);
    TextView durationTxt = findViewById(durationId);
    durationTxt.setText(duration);
    durationTxt.setVisibility(View.VISIBLE);
  }

  /**
   * Fills the range list for the category whose type equals key, taking the first match. With no
   * match the list is replaced by an empty one, so ranges from the previous category never stay on
   * screen. A carpark without a currency uses the default currency symbol.
   */
  private void showPriceRanges(String key) {
    TextView priceRangeIcon = findViewById(R.id.icon_price_ranges);
    final String currency;
    if (carpark.getCurrency() == null) {
      currency = CurrencyLookup.Defaults.getDefaultValue();
    } else {
      currency = carpark.getCurrency();
    }
    priceRangeIcon.setText(CurrencyLookup.symbolForCode(currency));

    RecyclerView recyclerView = findViewById(R.id.rv_price_ranges);
    // A new layout manager is set on each call, because this runs again whenever another category
    // is picked.
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    PriceRange rangeItem = null;
    for (PriceRange item : carpark.getPriceRanges()) {
      if (item.getType().equals(key)) {
        rangeItem = item;
        break;
      }
    }

    List rangesList;
    if (rangeItem == null) {
      rangesList = new ArrayList<>();
    } else {
      rangesList = rangeItem.getRanges();
    }
    // The adapter gets the same currency code whose symbol labels the icon above.
    PriceRangeAdapter adapter = new PriceRangeAdapter(rangesList, currency);

    recyclerView.setAdapter(adapter);
  }

  /**
   * Switches the extras list between a single horizontal row and a full vertical list. The height,
   * layout manager, spacing decoration and adapter mode are all replaced together, so they stay in
   * step.
   */
  private void setExtrasExpanded(boolean showExpanded, RecyclerView rvExtras, ExtrasAdapter extrasAdapter) {
    // Expanded, the list grows to fit every item. Collapsed, it is one row of
    // extra_item_size_detail.
    int height = showExpanded
        ? ViewGroup.LayoutParams.WRAP_CONTENT
        : (int) getResources().getDimension(R.dimen.extra_item_size_detail);

    ViewGroup.LayoutParams layoutParams = rvExtras.getLayoutParams();
    layoutParams.height = height;

    rvExtras.setLayoutParams(layoutParams);
    rvExtras.setLayoutManager(new LinearLayoutManager(this, showExpanded
        ? LinearLayoutManager.VERTICAL
        : LinearLayoutManager.HORIZONTAL, false));

    // drop the previous dividers before adding the one for the new orientation
    while (rvExtras.getItemDecorationCount() > 0) {
      rvExtras.removeItemDecorationAt(0);
    }
    final SpacingItemDecoration.Orientation dividerOrientation = showExpanded
        ? SpacingItemDecoration.Orientation.VERTICAL
        : SpacingItemDecoration.Orientation.HORIZONTAL;
    rvExtras.addItemDecoration(new SpacingItemDecoration(6, dividerOrientation));

    // Keeps the adapter's expanded flag matching the orientation just set.
    extrasAdapter.setExpanded(showExpanded);
  }

  /**
   * Not purchasable: the whole button is hidden and both images are disabled. Otherwise exactly
   * one image is visible and enabled. The active one needs all three checks: in purchase range,
   * logged in and location enabled. The tap handlers recheck range and login only.
   */
  private void updatePurchaseButtons(final Location clientLocation) {
    if (!carpark.isMobilePaymentAvailable()) {
      buyButton.setVisibility(View.GONE);
      purchaseActive.setEnabled(false);
      purchaseInactive.setEnabled(false);
      return;
    }

    buyButton.setVisibility(View.VISIBLE);
    boolean isReservationAvailable = carpark.isWithinGeofence(clientLocation)
        && CognitoAuthManager.getEnduserInstance(this).isSessionValid() && NetworkUtils.isLocationEnabled(this);

    purchaseActive.setEnabled(isReservationAvailable);
    purchaseInactive.setEnabled(!isReservationAvailable);

    if (!isReservationAvailable) {
      purchaseActive.setVisibility(View.GONE);
      purchaseInactive.setVisibility(View.VISIBLE);
    } else {
      purchaseActive.setVisibility(View.VISIBLE);
      purchaseInactive.setVisibility(View.GONE);
    }
  }

  /**
   * Rounds to the nearest pixel: 30 dp at density 2.625 gives 78.75 + 0.5 = 79.25, cast down to
   * 79.
   */
  private int dpToPx(int dp) {
    final float scale = getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  private void showCarDuration(int duration) {
    showDuration(duration, R.id.icon2, R.id.distance_car);
  }

  private void showWalkDuration(int duration) {
    showDuration(duration, R.id.icon, R.id.distance_walk);
  }

  /**
   * Builds six extras in a fixed order: height, charging stations, accessible spaces, women's
   * spaces, toilets and family spaces. Each item gets a label text and a flag telling whether the
   * feature is present; a null count becomes empty text.
   */
  private List<ExtraItem> buildExtras() {
    List<ExtraItem> extrasList = new ArrayList<>();
    Integer height = carpark.getMaxHeight();
    // The height item carries no text of its own and is marked present only when a maximum height
    // is known.
    extrasList.add(new ExtraItem(new ExtraRes.Height(height), "", height != null));
    extrasList.add(new ExtraItem(ExtraRes.ChargingStations.INSTANCE,
        carpark.getChargingStations() == null ? "" : String.valueOf(carpark.getChargingStations()),
        carpark.hasChargingStations()));
    extrasList.add(new ExtraItem(ExtraRes.HandicappedAccessible.INSTANCE,
        carpark.getDisabledSpaces() == null ? "" : String.valueOf(carpark.getDisabledSpaces()),
        carpark.hasDisabledSpaces()));
    extrasList.add(new ExtraItem(ExtraRes.ParkingForWomen.INSTANCE,
        carpark.getWomenSpaces() == null ? "" : String.valueOf(carpark.getWomenSpaces()),
        carpark.hasWomenSpaces()));

    // Toilets have no count, so the text is a yes or no string that matches the flag.
    final int availabilityString = carpark.hasToilets()
        ? R.string.extra_available_yes : R.string.extra_available_no;
    final String availabilityFormatted = getString(availabilityString);

    extrasList.add(new ExtraItem(ExtraRes.Toilets.INSTANCE, availabilityFormatted, carpark.hasToilets()));
    extrasList.add(new ExtraItem(ExtraRes.FamilySpaces.INSTANCE,
        carpark.getFamilySpaces() == null ? "" : String.valueOf(carpark.getFamilySpaces()),
        carpark.hasFamilySpaces()));

    return extrasList;
  }

  /**
   * calculate the walking duration from the reference point to the carpark
   */
  private void calculateWalkDuration() {
    // Starts at reference rather than at the device location, so the walking time is measured from
    // that point.
    routing.fetchRoute(reference, carpark.getLatLng(), true, new RouteClient.RouteCallback() {

      @Override
      public void onRoute(DirectionsResponse routingResult) {
        if (routingResult == null) {
          return;
        }

        // Stored on the carpark in the same way as the car duration.
        carpark.setWalkDuration(Integer.valueOf(routingResult.getDurationMinutes()));
        showWalkDuration(routingResult.getDurationMinutes());
      }

      @Override
      public void onError(String errorMessage) {
        ToastFactory.makeCustomToast(R.string.error_directions_service).show();
      }
    });
  }

  /**
   * The toggle handler rotates the arrow using the old state. It then flips extrasExpanded and
   * lays out again the same list and adapter captured here.
   */
  private void setupExtras() {
    List<ExtraItem> extrasList = buildExtras();
    RecyclerView rvExtras = findViewById(R.id.rv_extras);
    ExtrasAdapter adapter = new ExtrasAdapter(extrasList);
    rvExtras.setAdapter(adapter);

    // Applies the starting state, which is collapsed unless extrasExpanded is already true.
    setExtrasExpanded(extrasExpanded, rvExtras, adapter);

    ImageView toggle = findViewById(R.id.iv_extras_toggle);
    toggle.setOnClickListener(view -> {
      rotateToggle(view, extrasExpanded);
      extrasExpanded = !extrasExpanded;
      setExtrasExpanded(extrasExpanded, rvExtras, adapter);
    });
  }

  /**
   * Unlike the extras, the expanded state here lives in the adapter, so the toggle reads it from
   * there before flipping it.
   */
  private void setupOpeningTimes() {
    RecyclerView rvOpeningTimes = findViewById(R.id.rv_opening_times);
    rvOpeningTimes.setLayoutManager(new LinearLayoutManager(this));
    OpeningTimesAdapter adapter = new OpeningTimesAdapter(carpark.getOpeningTimes());
    rvOpeningTimes.setAdapter(adapter);

    ImageView toggle = findViewById(R.id.iv_opening_times_toggle);
    toggle.setOnClickListener(view -> {
      boolean isExpanded = adapter.isExpanded();
      rotateToggle(view, isExpanded);
      adapter.setExpanded(!isExpanded);
    });
  }

  /**
   * Lists the price categories. Picking one collapses the list and shows that category's ranges,
   * matched by type in showPriceRanges.
   */
  private void setupPriceCategories() {
    RecyclerView rvPriceCategory = findViewById(R.id.rv_price_category);
    ImageView ivToggle = findViewById(R.id.iv_price_category_toggle);
    rvPriceCategory.setLayoutManager(new LinearLayoutManager(this));

    PriceCategoryAdapter adapter = new PriceCategoryAdapter(this, carpark.getPriceCategories());
    adapter.setOnItemSelectedListener(item -> {
      // close accordion
      rotateToggle(ivToggle, true);
      // The rotation above assumes the list was open, which holds while a category can be picked.
      adapter.setExpanded(false);
      showPriceRanges(item);
      // The callback type expects a return value, so null is returned.
      return null;
    });
    rvPriceCategory.setAdapter(adapter);

    ivToggle.setOnClickListener(view -> {
      boolean isExpanded = adapter.isExpanded();
      rotateToggle(view, isExpanded);
      adapter.setExpanded(!isExpanded);
    });

    // display price ranges for first element in list
    if (carpark.getPriceCategories().size() > 0) {
      // The first category is shown at start, so the ranges area is filled before any pick; with
      // no categories it stays empty.
      WeekSchedule item = carpark.getPriceCategories().get(0);
      showPriceRanges(item.getType());
    }

    TextView priceDisclaimer = findViewById(R.id.price_disclaimer);
    priceDisclaimer.setText(R.string.price_disclaimer);
  }

  /**
   * The URL text and its divider share one visibility, so the divider never shows without a link.
   */
  private void setupUrl() {
    TextView link = findViewById(R.id.url);
    View divider = findViewById(R.id.url_divider);

    final int visibility;
    if (carpark.getUrl() != null) {
      link.setText(carpark.getUrl());
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }

    link.setVisibility(visibility);
    divider.setVisibility(visibility);
  }

  /**
   * Start purchase process
   */
  private void startPurchase() {
    // Tracked first, then ShopActivity is opened with only the carpark id.
    app.trackScreen("Purchasing from Detail");
    startActivity(ShopActivity.createIntent(this, carpark.getId()));
  }

  /**
   * Explain why purchasing is not possible and offer to log in
   */
  private void showPurchaseRequirements() {
    // The dialog is told whether the device is inside the purchase area. Its login action opens
    // Main with start_login set and closes this screen.
    RequirementsDialog.showRequirements(this, carpark.isWithinGeofence(getCurrentLocation()), () -> {
      Intent i = new Intent(this, Main.class);
      i.putExtra("start_login", true);
      startActivity(i);
      finish();
    });
  }

  /**
   * Runs on every scroll change and once from onCreate at position 0. Between 100 dp and 170 dp
   * the toolbar and its shadow fade in, the title appears, and the navigation and buy buttons
   * shrink. Below 100 dp this reverses, and above 170 dp the toolbar is fully opaque.
   */
  @Override
  public void onScrolled(int l, int t) {
    FrameLayout mapContainer = findViewById(R.id.map_container);
    FrameLayout navigationButton = findViewById(R.id.nav_button);
    View toolbarShadow = findViewById(R.id.toolbar_shadow_detail);
    int scrolledHeight = scrollView.getScrollY();
    // Half the scrolled pixels, so 300 px of scroll moves the map down 150 px and it lags behind
    // the content.
    float scrollPercentage = (float) scrolledHeight * 0.5f;
    mapContainer.setTranslationY(scrollPercentage);

    int fullyVisibleHeight = dpToPx(170);
    int startCrossFadeHeight = dpToPx(100);
    ObjectAnimator scaleAnimator;
    if (scrolledHeight > startCrossFadeHeight && scrolledHeight < fullyVisibleHeight) {
      // Alpha grows by 255 for every 75 dp past 100 dp. At density 2, a scroll of 250 px is 50 px
      // past 200 px, and 50 × 255 / 150 = 85. At 170 dp alpha reaches about 238, and the next
      // branch then sets 255.
      int alpha = Math.round(((float) (scrolledHeight - dpToPx(100))) * ((float) 255 / (float) dpToPx(75)));
      toolbar.getBackground().setAlpha(alpha);
      toolbar.setTitle(carpark.getTitle());
      toolbarShadow.getBackground().setAlpha(alpha);
      // Starts only when the button is fully shown, so repeated scroll events do not restart the
      // animation; a button in mid-animation is left alone.
      if (navigationButton.getScaleX() == 1) {
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(navigationButton,
            PropertyValuesHolder.ofFloat("scaleX", 0f),
            PropertyValuesHolder.ofFloat("scaleY", 0f));
        scaleAnimator.setDuration(300);
        scaleAnimator.start();
      }

      // The same guard applies to the buy button; its animator is started after the branches.
      if (buyButton.getScaleX() != 1) {
        return;
      }

      scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(buyButton,
          PropertyValuesHolder.ofFloat("scaleX", 0f),
          PropertyValuesHolder.ofFloat("scaleY", 0));

    } else if (scrolledHeight > fullyVisibleHeight) {
      // Past the band the toolbar and shadow are fully opaque; the title and buttons keep the
      // state the band gave them.
      toolbar.getBackground().setAlpha(255);
      toolbarShadow.getBackground().setAlpha(255);
      return;

    } else if (scrolledHeight < startCrossFadeHeight) {
      // Above the band the toolbar and shadow become transparent and the title is cleared, showing
      // the map unobstructed.
      toolbar.getBackground().setAlpha(0);
      toolbar.setTitle(null);
      toolbarShadow.getBackground().setAlpha(0);
      if (navigationButton.getScaleX() == 0) {
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(navigationButton,
            PropertyValuesHolder.ofFloat("scaleX", 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f));
        scaleAnimator.setDuration(300);
        scaleAnimator.start();
      }

      // Grows the buy button back only if it was fully shrunk.
      if (buyButton.getScaleX() != 0) {
        return;
      }

      scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(buyButton,
          PropertyValuesHolder.ofFloat("scaleX", 1f),
          PropertyValuesHolder.ofFloat("scaleY", 1f));

    } else {
      // A scroll of exactly 100 dp or 170 dp lands here and changes nothing.
      return;
    }
    // Starts the buy button animation chosen in either band branch.
    scaleAnimator.setDuration(300);
    scaleAnimator.start();
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onConnected(Bundle connectionHint) {
    // The purchase buttons are refreshed first, so they follow the location on every connection,
    // even when durations are already known.
    Location clientLocation = getCurrentLocation();

    updatePurchaseButtons(clientLocation);

    // A stored car duration means routing already ran or came with the carpark, so only the
    // superclass call remains.
    if (carpark.getCarDuration() != null) {
      super.onConnected(connectionHint);
      return;
    }

    // The location is read again only with location permission; without it, or without a reference
    // point, a toast takes the place of the durations.
    clientLocation = null;
    if (new LocationPermissionHelper().hasLocationPermission(getApplicationContext())) {
      clientLocation = getCurrentLocation();
    }
    if (clientLocation == null || reference == null) {
      ToastFactory.makeCustomToast(R.string.error_location_not_available).show();
    } else {
      calculateDurations(clientLocation);
    }

    super.onConnected(connectionHint);
  }

  /**
   * Closes the screen on a fast downward swipe near the top. The finger must move more than 120 px
   * down, the page must be scrolled less than 30 dp, and the vertical speed must exceed 400 px per
   * second. For example, a fling from y 200 to y 400 at 900 px/s with the page at scroll 0
   * finishes.
   */
  @Override
  public void onFlingDetected(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    final int yLimit = dpToPx(30);
    // A missing start event counts as y 0, so only the end position decides the distance.
    float e1Y = (e1 != null) ? e1.getY() : 0;

    if (e2.getY() - e1Y > 120 && scrollView.getScrollY() < yLimit
        && Math.abs(velocityY) > 400) {
      finish();
    }
  }

  /**
   * Every close, including the home button and the downward fling, slides the screen out to the
   * bottom.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
  }

  @SuppressLint("MissingPermission")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.detail);

    app = (MainApplication) getApplication();
    app.trackScreen("Detail");

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(null);
    }

    routing = new RouteClient();

    String hint = "";
    Bundle extras = getIntent().getExtras();
    // Without extras there is no carpark to show, so the screen closes before any view is filled.
    if (extras == null) {
      finish();
      return;
    } else {
      // carpark must be set here, because the click handlers and every section below read it.
      carpark = (Carpark) extras.get("EXTRA_CARPARK");
      reference = (LatLng) extras.get("EXTRA_REFERENCE");
      // A missing hint is null, which TextUtils.isEmpty counts as empty, so the hint row is
      // hidden.
      hint = extras.getString("EXTRA_HINT");
    }

    buyButton = findViewById(R.id.buy_button);
    purchaseActive = buyButton.findViewById(R.id.purchaseActive);
    purchaseInactive = buyButton.findViewById(R.id.purchaseInactive);

    // A tap on the greyed button asks for sign-in first. If range and session now pass, the
    // buttons are refreshed and the purchase starts; otherwise the requirements dialog explains
    // why.
    purchaseInactive.setOnClickListener(view -> {
      if (!SignInGate.isSignedIn(this)) {
        SignInGate.show(getSupportFragmentManager(), this);
        return;
      }

      // Works on a local copy of the field and stops if no carpark is set.
      final Carpark carpark = this.carpark;
      if (carpark == null) {
        return;
      }

      final boolean isReservationAvailable = carpark.isWithinGeofence(getCurrentLocation())
          && CognitoAuthManager.getEnduserInstance(this).isSessionValid();

      if (!isReservationAvailable) {
        showPurchaseRequirements();
        return;
      }

      updatePurchaseButtons(getCurrentLocation());
      startPurchase();
    });

    ((TextView) findViewById(R.id.title)).setText(carpark.getTitle());

    if (TextUtils.isEmpty(hint)) {
      findViewById(R.id.text2).setVisibility(View.GONE);
    } else {
      findViewById(R.id.text2).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.text2)).setText(hint);
    }

    // isOpen has three states: null hides the line, and true or false picks the open or closed
    // text.
    if (carpark.isOpen() == null) {
      findViewById(R.id.text1).setVisibility(View.GONE);
    } else {
      findViewById(R.id.text1).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.text1)).setText(carpark.isOpen()
          ? R.string.open_hint
          : R.string.closed_hint);
    }

    // hide duration elements by default
    findViewById(R.id.icon2).setVisibility(View.GONE);
    findViewById(R.id.distance_car).setVisibility(View.GONE);
    findViewById(R.id.icon).setVisibility(View.GONE);
    findViewById(R.id.distance_walk).setVisibility(View.GONE);

    // Durations already stored on the passed carpark are shown at once; otherwise they appear when
    // routing answers.
    if (carpark.getCarDuration() != null) {
      showCarDuration(carpark.getCarDuration());
    }
    if (carpark.getWalkDuration() != null) {
      showWalkDuration(carpark.getWalkDuration());
    }

    String item;
    // Picks one of three texts: free and total, free only, or total only; with neither, the row is
    // hidden. For example, 12 free of 80 uses details_free_spaces2 with 12 and 80.
    if (carpark.getFreeSpaces() != null) {
      if (carpark.getTotalSpaces() == null) {
        item = String.format(getString(R.string.details_free_spaces3), carpark.getFreeSpaces());
      } else {
        item = String.format(getString(R.string.details_free_spaces2), carpark.getFreeSpaces(),
            carpark.getTotalSpaces());
      }
      ((TextView) findViewById(R.id.free_spaces)).setText(item);

    } else if (carpark.getTotalSpaces() != null) {
      item = String.format(getString(R.string.details_free_spaces1), carpark.getTotalSpaces());
      ((TextView) findViewById(R.id.free_spaces)).setText(item);

    } else {
      findViewById(R.id.free_spaces).setVisibility(View.GONE);
    }

    setupExtras();
    setupOpeningTimes();
    setupPriceCategories();

    Integer maxHeight = carpark.getMaxHeight();
    if (maxHeight != null) {
      // The metre suffix is appended to the formatted value; without a height, both the row and
      // its divider are hidden.
      String maxHeightFormatted = PriceFormatter.formatHeight(maxHeight);
      maxHeightFormatted += "m";
      ((TextView) findViewById(R.id.height_limitation_value)).setText(maxHeightFormatted);

    } else {
      findViewById(R.id.height_limitation_divider).setVisibility(View.GONE);
      findViewById(R.id.height_limitation_container).setVisibility(View.GONE);
    }

    Integer minutes = carpark.getMaxParkDuration();
    if (minutes != null) {
      // The limit is formatted as a duration, then placed into the max_parking_duration text.
      String duration = PriceFormatter.formatDuration(minutes, this);
      duration = String.format(getString(R.string.max_parking_duration), duration);
      ((TextView) findViewById(R.id.max_park_duration)).setText(duration);
      findViewById(R.id.max_park_duration).setVisibility(View.VISIBLE);

    } else {
      findViewById(R.id.max_park_duration).setVisibility(View.GONE);
    }

    int driveOutHint = carpark.canDriveOut() ? R.string.drive_out_hint : R.string.no_drive_out_hint;
    ((TextView) findViewById(R.id.no_drive_out)).setText(driveOutHint);

    // A null or empty list hides the section together with its divider.
    if (carpark.getPaymentMethods() == null || carpark.getPaymentMethods().size() == 0) {
      findViewById(R.id.payment_methods_divider).setVisibility(View.GONE);
      findViewById(R.id.payment_methods_container).setVisibility(View.GONE);
    } else {
      RecyclerView rvPaymentMethods = findViewById(R.id.payment_methods);
      PaymentMethodAdapter paymentAdapter = new PaymentMethodAdapter(carpark.getPaymentMethods());
      rvPaymentMethods.setLayoutManager(new LinearLayoutManager(this));
      rvPaymentMethods.setAdapter(paymentAdapter);
    }

    if (carpark.getStreet() != null) {
      ((TextView) findViewById(R.id.address_street)).setText(carpark.getStreet());
    } else {
      findViewById(R.id.address_street).setVisibility(View.GONE);
    }

    // Builds "zip city" when both exist and otherwise whichever one is present; with neither, the
    // line is hidden.
    StringBuilder address = new StringBuilder();
    if (carpark.getZip() == null && carpark.getCity() == null) {
      findViewById(R.id.address_city).setVisibility(View.GONE);
    } else {
      if (carpark.getZip() != null) {
        address.append(carpark.getZip());
        if (carpark.getCity() != null) {
          address.append(" ");
          address.append(carpark.getCity());
        }
      } else {
        address.append(carpark.getCity());
      }
      ((TextView) findViewById(R.id.address_city)).setText(address);
    }

    // The operator block shows only the parts present. The attribution is HTML, and
    // LinkMovementMethod makes its links tappable.
    if (carpark.getCompany() == null && carpark.getAttribution() == null) {
      findViewById(R.id.operator_container).setVisibility(View.GONE);

    } else {
      TextView company = findViewById(R.id.company);
      TextView dataFrom = findViewById(R.id.data_from);
      TextView attribution = findViewById(R.id.attribution);

      company.setVisibility(View.GONE);
      dataFrom.setVisibility(View.GONE);
      attribution.setVisibility(View.GONE);

      if (carpark.getCompany() != null) {
        company.setVisibility(View.VISIBLE);
        company.setText(carpark.getCompany());
      }

      if (carpark.getAttribution() != null) {
        dataFrom.setVisibility(View.VISIBLE);
        attribution.setVisibility(View.VISIBLE);
        attribution.setText(Html.fromHtml(carpark.getAttribution()));
        attribution.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }

    setupUrl();

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    // After recreation the fragment manager restores the map fragment, so a new one is added only
    // when none with Map.TAG exists.
    if (fm.findFragmentByTag(Map.TAG) == null) {
      transaction.add(R.id.map_container, Map.newInstance(carpark), Map.TAG);
    }

    transaction.commit();

    // Opens a maps URL in an app the user chooses. saddr is sent only when permission allows and a
    // last known location exists; otherwise only daddr is sent. Nothing happens when no app can
    // handle the intent.
    findViewById(R.id.navigation).setOnClickListener(view -> {
      app.trackScreen("Navigation from Detail");
      Location currentLocation = null;
      if (new LocationPermissionHelper().hasLocationPermission(getApplicationContext())) {
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(getGoogleApiClient());
      }

      Uri navUri;
      if (currentLocation != null) {
        navUri = Uri.parse("http://maps.google.com/maps?"
            + "saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude()
            + "&daddr=" + carpark.getLatLng().latitude + "," + carpark.getLatLng().longitude);
      } else {
        navUri = Uri.parse("http://maps.google.com/maps?"
            + "daddr=" + carpark.getLatLng().latitude + "," + carpark.getLatLng().longitude);
      }
      Intent i = new Intent(android.content.Intent.ACTION_VIEW, navUri);
      if (i.resolveActivity(getPackageManager()) != null) {
        startActivity(Intent.createChooser(i, getString(R.string.choose_app)));
      }
    });

    // The active button checks range and session again at tap time. If they no longer hold, it
    // switches the buttons to the inactive state and shows the requirements instead of purchasing.
    purchaseActive.setOnClickListener(view -> {
      if (!SignInGate.isSignedIn(this)) {
        SignInGate.show(getSupportFragmentManager(), this);
        return;
      }

      Location clientLocation = getCurrentLocation();
      final boolean isReservationAvailable = carpark.isWithinGeofence(clientLocation)
          && CognitoAuthManager.getEnduserInstance(this).isSessionValid();

      if (!isReservationAvailable) {
        updatePurchaseButtons(clientLocation);
        showPurchaseRequirements();
        return;
      }

      startPurchase();
    });

    // scrollView must be set before onScrolled reads its position. The call at 0 applies the
    // top-of-page toolbar state: transparent and without a title.
    scrollView = findViewById(R.id.scroll_view);
    onScrolled(0, 0);
  }

  /**
   * Every item is reported as handled; only home acts, by closing the screen.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
    }

    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Cancels RouteClient calls still running from calculateDurations when the screen pauses.
    if (routing != null) {
      routing.cancelCalls();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Slides the screen in from the bottom, matching the slide-out in finish.
    overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
  }
}
