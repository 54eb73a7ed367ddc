/*
 * Hosts the main screen: a map fragment and a price list fragment toggled by a toolbar button, a
 * navigation drawer whose login and logout items follow the Cognito session, and buttons for the
 * filter and duration dialogs whose dismissal refreshes the badge and time label. It listens for
 * SearchState query changes from onResume until onPause and mirrors the query in the toolbar text.
 * Rx subscriptions for session loading and sign-out go into one CompositeDisposable created in
 * onCreate and disposed in onDestroy.
 */
package com.weltano.client.android.weltano.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.AuthType;
import com.weltano.client.android.weltano.auth.AuthenticationActivity;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.info.DocumentType;
import com.weltano.client.android.weltano.info.Info;
import com.weltano.client.android.weltano.inventory.InventoryActivity;
import com.weltano.client.android.weltano.search.Search;
import com.weltano.client.android.weltano.user.User;
import com.weltano.client.android.weltano.user.UserApi;

import app.carpark.list.CarparkTabsFragment;
import app.carpark.map.CarParkMapFragment;
import app.inspector.InspectorTrigger;
import app.rating.RateAppHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Main extends LocationActivity implements SearchState.QueryListener, FilterDialogFragment.FilterDialogListener,
		DurationPickerDialogFragment.DismissListener {

	public static final String LOG_TAG = Main.class.getSimpleName();

	private DrawerLayout drawerLayout;

	private NavigationView navigationView;

	private MenuItem loginItem;

	private MenuItem logoutItem;

	private TextView userNameView;

	/**
	 * False shows the map, true the list; the list button flips it and switchMapList applies it.
	 */
	private Boolean listMode = false;

	/**
	 * Makes the first onConnected call the only one that requests location and resets the search
	 * query for this activity instance.
	 */
	private boolean sessionStarted;

	private TextView toolbarText;

	private ImageView toolbarShadow;

	/**
	 * Counts taps on the drawer header's switcher view; its reset timer is cancelled in onDestroy.
	 */
	private InspectorTrigger modeSwitcher;

	private CompositeDisposable disposables;

	private ToastNotifier errorToasts;

	private void setupListButton() {
		ImageButton button = findViewById(R.id.list_button);
		button.setOnClickListener(view -> {
			listMode = !listMode;
			switchMapList();
		});
	}

	private void setupNavigation() {
		navigationView = findViewById(R.id.navigationView);

		loginItem = navigationView.getMenu().findItem(R.id.nav_login);

		logoutItem = navigationView.getMenu().findItem(R.id.nav_logout);

		// Unchecking keeps the tapped item from staying highlighted, and the drawer closes before
		// the action runs; returning true marks the selection handled.
		navigationView.setNavigationItemSelectedListener(item -> {
			item.setChecked(false);
			drawerLayout.closeDrawers();
			handleMenuItem(item);
			return true;
		});
	}

	private void setupDrawer() {
		drawerLayout = findViewById(R.id.drawer_layout);
		// setupHeader reads the header from navigationView, so setupNavigation must run first.
		setupNavigation();
		setupHeader();
	}

	private void setupHeader() {
		View header = navigationView.getHeaderView(0);
		userNameView = header.findViewById(R.id.nav_header_user_name);

		View modeSwitcherView = header.findViewById(R.id.mode_switcher_View);
		modeSwitcher = new InspectorTrigger();

		modeSwitcherView.setOnClickListener(v -> {
			// The inspector opens only when registerTap returns true; other taps do nothing.
			if (modeSwitcher.registerTap()) {
				drawerLayout.closeDrawer(Gravity.START);
				InspectorTrigger.openInspector(Main.this);
			}
		});
	}

	private void setupTimeButton() {
		ImageButton button = findViewById(R.id.time_selector);
		button.setOnClickListener(v -> DurationPickerDialogFragment.show(getSupportFragmentManager()));
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.icon_menu_black);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		toolbarShadow = findViewById(R.id.toolbar_shadow);
		toolbarText = findViewById(R.id.toolbar_text);
		toolbarText.setOnClickListener(v -> {
			Intent intent = new Intent(v.getContext(), Search.class);
			startActivity(intent);
		});
	}

	private void logout() {
		// Observed on the main thread because the success handler shows a toast and updates menu
		// items and the header; a failure is only logged and leaves the menu as it was.
		disposables.add(CognitoAuthManager.getEnduserInstance(getApplicationContext()).signOut()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
							Toast.makeText(this, R.string.sign_out_success, Toast.LENGTH_LONG).show();
							updateLoginState(CognitoAuthManager.getEnduserInstance(this).isSessionValid());
						},
						throwable -> Log.d(LOG_TAG, "Logout-Error: " + throwable.getMessage())
				));
	}

	private void updateFilterBadge() {
		TextView filterCount = findViewById(R.id.filter_badge_text);
		// Both views start hidden so a count of zero shows no badge. Example: payment flags {true,
		// false, true} count to 2, so the badge shows "2".
		filterCount.setVisibility(View.GONE);
		View filterBadge = findViewById(R.id.filter_badge);
		filterBadge.setVisibility(View.GONE);

		boolean[] typeFilter = SearchState.getInstance().getPaymentFlags();
		int filterCnt = 0;

		for (boolean flag : typeFilter) {
			if (flag) {
				filterCnt++;
			}
		}

		if (filterCnt != 0) {
			filterBadge.setVisibility(View.VISIBLE);
			filterCount.setVisibility(View.VISIBLE);
			filterCount.setText(String.valueOf(filterCnt));
		}
	}

	private void updateTimeText() {
		String[] durations = getResources().getStringArray(R.array.duration_names_short);
		TextView timeText = findViewById(R.id.time_selector_text);
		// The duration index from SearchState must lie within the duration_names_short array.
		timeText.setText(durations[SearchState.getInstance().getDurationIndex()]);
	}

	/**
	 * Null clears the header name. Otherwise the value, which updateLoginState takes from the
	 * current user's token, goes to UserApi.getUser; a returned user sets the header to its email
	 * and stores its customer id, while an empty body or a failed call falls back to the Cognito
	 * user's getUsernameOrDefault.
	 */
	private void setUsername(String username) {
		if (username == null) {
			Log.d(LOG_TAG, "Clear Username");
			userNameView.setText("");
		} else {
			new UserApi().getUser(username).enqueue(new Callback<User>() {
				@Override
				public void onResponse(Call<User> call, Response<User> response) {
					User user = response.body();
					if (user != null) {
						Log.d(LOG_TAG, "Set Username: " + user.getEmail());
						CognitoAuthManager.getEnduserInstance(Main.this).setCustomerId(user.getCustomerId());
						userNameView.setText(user.getEmail());
					} else {
						Log.d(LOG_TAG, "Set Username: " + CognitoAuthManager.getEnduserInstance(getApplicationContext()).getCurrentUser()
								.getUsernameOrDefault());
						userNameView.setText(
								CognitoAuthManager.getEnduserInstance(getApplicationContext()).getCurrentUser().getUsernameOrDefault());
					}
				}

				@Override
				public void onFailure(Call<User> call, Throwable throwable) {
					Log.d(LOG_TAG, "Set Username: " + CognitoAuthManager.getEnduserInstance(getApplicationContext()).getCurrentUser()
							.getUsernameOrDefault());
					userNameView.setText(
							CognitoAuthManager.getEnduserInstance(getApplicationContext()).getCurrentUser().getUsernameOrDefault());
				}
			});
		}
	}

	/**
	 * Also decides which of the login and logout menu items is visible, so exactly one of them
	 * shows.
	 */
	private void updateLoginState(boolean isLoggedIn) {
		if (isLoggedIn) {
			setUsername(CognitoAuthManager.getEnduserInstance(Main.this).getCurrentUser().getToken());
			loginItem.setVisible(false);
			logoutItem.setVisible(true);
		} else {
			setUsername(null);
			loginItem.setVisible(true);
			logoutItem.setVisible(false);
		}
	}

	private void handleMenuItem(MenuItem item) {
		DocumentType type;

		// Document items break out to share the Info.start call below; action items return early,
		// and unknown ids are ignored.
		switch (item.getItemId()) {
			case R.id.nav_eula:
				type = DocumentType.TERMS_OF_USE;
				break;
			case R.id.nav_imprint:
				type = DocumentType.IMPRINT;
				break;
			case R.id.nav_login:
				// Clears any car park selected on the map before the login screen opens.
				refreshMapFragment();
				openLogin();
				return;
			case R.id.nav_logout:
				logout();
				return;
			case R.id.nav_my_tickets:
				startActivity(InventoryActivity.createIntent(this));
				return;
			case R.id.nav_policy:
				type = DocumentType.PRIVACY_POLICY;
				break;
			default:
				return;
		}

		Info.start(this, type);
	}

	/**
	 * Applies listMode to the fragments in one transaction. The map fragment is added when missing
	 * and is never hidden or removed here; the list fragment is hidden in map mode, and in list
	 * mode is added on first use and shown afterwards. Example: the first call from onCreate, with
	 * listMode false, adds only the map.
	 */
	private void switchMapList() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		CarParkMapFragment mapFragment = (CarParkMapFragment) fm.findFragmentByTag(CarParkMapFragment.TAG);
		CarparkTabsFragment tabsFragment = (CarparkTabsFragment) fm.findFragmentByTag(CarparkTabsFragment.logTag);

		ImageView switchIcon = findViewById(R.id.icon_switch);

		if (!listMode) {
			if (mapFragment == null) {
				ft.add(R.id.container, new CarParkMapFragment(), CarParkMapFragment.TAG);
			}

			if (tabsFragment != null) {
				ft.hide(tabsFragment);
			}

			switchIcon.setImageResource(R.drawable.list_24_black);
			toolbarShadow.setVisibility(View.VISIBLE);
			((MainApplication) getApplication()).trackScreen("Map");
		} else {
			if (tabsFragment == null) {
				tabsFragment = new CarparkTabsFragment();
				ft.add(R.id.container, tabsFragment, CarparkTabsFragment.logTag);
			} else {
				ft.show(tabsFragment);
			}

			switchIcon.setImageResource(R.drawable.map_24_black);
			toolbarShadow.setVisibility(View.INVISIBLE);
			((MainApplication) getApplication()).trackScreen("Prices");
		}

		ft.commit();
	}

	private void refreshMapFragment() {
		CarParkMapFragment mapFragment = (CarParkMapFragment) getSupportFragmentManager().findFragmentByTag(CarParkMapFragment.TAG);
		if (mapFragment != null) {
			mapFragment.clearCarParkSelection();
		}
	}

	private void initViews() {
		setupToolbar();
		setupDrawer();
		setupListButton();
		setupFilterButton();
		setupTimeButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must exist before the session subscription below and before logout adds to it.
		disposables = new CompositeDisposable();

		// switchMapList below uses toolbarShadow, which setupToolbar assigns, so initViews has to
		// run first.
		initViews();
		updateFilterBadge();
		updateTimeText();
		switchMapList();

		// showNetworkError, showConnectivityError and showServerError rely on this being set.
		errorToasts = new ToastNotifier();

		// A missing previous session is only logged. A restored one updates the login state.
		disposables.add(CognitoAuthManager.getEnduserInstance(this)
				.fetchCurrentSession().observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					Log.d(LOG_TAG, "Previous session loaded.");
					updateLoginState(CognitoAuthManager.getEnduserInstance(this).isSessionValid());
				}, throwable -> {
					Log.d(LOG_TAG, "No previous session found...");
				})
		);
	}

	private void setupFilterButton() {
		ImageButton button = findViewById(R.id.filter_button);
		button.setOnClickListener(v -> FilterDialogFragment.show(getSupportFragmentManager()));
	}

	@Override
	protected void onDestroy() {
		if (disposables != null && !disposables.isDisposed()) {
			disposables.dispose();
		}
		modeSwitcher.cancelResetTimer();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// Keeping the newest intent lets onResume see a start_login extra delivered to the running
		// activity.
		if (!getIntent().equals(newIntent)) {
			setIntent(newIntent);
		}
		super.onNewIntent(newIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				drawerLayout.openDrawer(Gravity.START);
				return true;
			case R.id.search:
				Intent intent = new Intent(this, Search.class);
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs once per activity instance: requests location, puts the search hint back in the
		// toolbar and clears the shared query.
		if (!sessionStarted) {
			sessionStarted = true;
			requestLocation(false, true);
			toolbarText.setText(R.string.search_hint);
			SearchState.getInstance().setQuery(null);
		}
		super.onConnected(connectionHint);
	}

	@Override
	public void onFilterDialogDismissed() {
		updateFilterBadge();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the listener added in onResume, so query changes reach this activity only
		// while it is resumed.
		SearchState.getInstance().removeQueryListener(this);
	}

	@Override
	public void onDismissed() {
		updateTimeText();
	}

	@Override
	public void onQueryChanged() {
		// TextUtils.isEmpty treats a null query as empty, so both cases show the hint.
		if (TextUtils.isEmpty(SearchState.getInstance().getQuery())) {
			toolbarText.setText(R.string.search_hint);
		} else {
			toolbarText.setText(SearchState.getInstance().getQuery());
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		RateAppHelper.maybeShowRatePrompt(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SearchState.getInstance().addQueryListener(this);

		// Checked on every resume, so the update dialog shows again each time while TileManager
		// reports paused.
		if (TileManager.getInstance().isPaused()) {
			showUpdateDialog();
		}

		if (getIntent().hasExtra("start_login")) {
			// The extra is removed first so a later resume with the same intent doesn't open login
			// again.
			getIntent().removeExtra("start_login");
			openLogin();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from the authentication screen refreshes the menu and
		// header.
		updateLoginState(CognitoAuthManager.getEnduserInstance(getApplicationContext()).isSessionValid());
	}

	public void openLogin() {
		drawerLayout.closeDrawer(Gravity.START);
		AuthenticationActivity.launch(this, AuthType.ENDUSER);
	}

	public void showNetworkError() {
		errorToasts.showNetworkError();
	}

	public void showConnectivityError() {
		errorToasts.showConnectivityError();
	}

	public void showServerError() {
		errorToasts.showServerError();
	}

	public void showUpdateDialog() {
		UpdateAppDialogFragment.show(getSupportFragmentManager());
	}
}
