/*
 * Screen where an inspector types a license plate and gets its payment status, shown in a list
 * with the newest check first. On create it sets up the result list, drawer and toolbar, then
 * checks for a valid inspector session and opens the login screen if there is none. Each search
 * first re-checks the session, then validates the plate and disables the search controls while the
 * request runs. It then adds the returned status, or a fallback problem entry, to the top of the
 * list. The drawer offers a switch to normal user mode and logout. Session subscriptions share one
 * disposable set that is cleared when the screen is destroyed.
 */
package com.weltano.client.android.weltano.inspector;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.AuthType;
import com.weltano.client.android.weltano.auth.AuthenticationActivity;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.inspector.http.TicketStatusResponse;
import com.weltano.client.android.weltano.purchase.formatting.DateFormatter;

import base.common.android.app.ui.dialog.DialogUtils;
import core.client.android.shared.base.plate.LicensePlates;
import shared.core.app.mobile.base.inspection.InspectionClient;
import app.inspector.InspectorTrigger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InspectorActivity extends AppCompatActivity {

    private static final String TAG = InspectorActivity.class.getSimpleName();

    /**
     * The same list object is handed to InspectionAdapter; addResult changes it here and then
     * notifies the adapter.
     */
    private List<TicketStatusResponse> results = new ArrayList<>();

    private RecyclerView.Adapter checkListAdapter;

    private EditText licensePlateField;

    private DrawerLayout drawerLayout;

    private NavigationView navigationView;

    private ProgressBar progressBar;

    /**
     * Created in onCreate before ensureSession first adds to it; onDestroy disposes it.
     */
    private CompositeDisposable disposables;

    /**
     * Set when the login screen is launched, so onStart can tell a return from login apart from an
     * ordinary start.
     */
    private boolean awaitingAuth = false;

    private InspectionClient inspectionClient;

    /**
     * Null until onCreateOptionsMenu runs, hence the null check in setSearchEnabled.
     */
    private MenuItem searchItem;

    /**
     * Entry shown when no usable status came back, with the plate and the time of the check.
     * VALIDITY_PROBLEM keeps the reload button visible, so the plate can be queried again.
     */
    private TicketStatusResponse createFallbackResult(String licensePlate) {
        TicketStatusResponse result = new TicketStatusResponse();
        result.setStatus(PaymentStatus.VALIDITY_PROBLEM);
        result.setLicensePlate(licensePlate);
        result.setCheckedAt(new DateFormatter().format(System.currentTimeMillis()));
        return result;
    }

    private void setupSearchField(Toolbar toolbar) {
        licensePlateField = toolbar.findViewById(R.id.licensePlateSearch);
        licensePlateField.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action starts a query; returning false for other actions
            // leaves them to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchWithSession();
                return true;
            } else {
                return false;
            }
        });
    }

    private void addResult(TicketStatusResponse result) {
        // Inserting at index 0 keeps the newest check at the top; notifyDataSetChanged then
        // redraws every row.
        results.add(0, result);
        checkListAdapter.notifyDataSetChanged();
    }

    private void showProgress(boolean show) {
        // Guards against calls made before setupViews has found the progress bar.
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void handleNavigationItem(MenuItem menuItem) {
        // Action on item selected
        int menuItemId = menuItem.getItemId();
        switch (menuItemId) {
            case R.id.nav_normal_user_mode:
                InspectorTrigger.openMain(this);
                break;
            case R.id.nav_logout:
                logout();
                break;
        }
    }

    /**
     * Lets ensureSession run a follow-up step only once a valid session is confirmed.
     */
    private interface SessionReadyListener {
        void onReady();
    }

    /**
     * The session fetch is observed on the main thread so the listener and startAuthentication can
     * touch views. A valid session runs the listener. An invalid session or an error opens login
     * instead and drops the listener, so a search made before login has to be started again.
     */
    private void ensureSession(SessionReadyListener listener) {
        disposables.add(CognitoAuthManager.getInspectorInstance(this)
                .fetchCurrentSession()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (CognitoAuthManager.getInspectorInstance(this).isSessionValid()) {
                        Log.d(TAG, "Previous Inspector session is still valid.");
                        // onCreate passes null, which only checks the session with no follow-up
                        // action.
                        if (listener != null) {
                            listener.onReady();
                        }
                    } else {
                        Log.d(TAG, "Previous Inspector session isn't valid anymore...");
                        startAuthentication();
                    }

                }, throwable -> {
                    Log.d(TAG, "No previous Inspector session found...");
                    startAuthentication();
                }));
    }

    private void setSearchEnabled(boolean enabled) {
        if (searchItem != null) {
            searchItem.setEnabled(enabled);
        }
        if (licensePlateField != null) {
            licensePlateField.setEnabled(enabled);
        }
    }

    private void searchLicensePlate() {
        // The plate is normalized before validation, so the same form is checked, sent and stored
        // in the result.
        final String lp = LicensePlates.normalize(licensePlateField.getText().toString());
        if (!LicensePlates.isValid(lp)) {
            Toast.makeText(this, R.string.error_msg_lp_invalid_title, Toast.LENGTH_SHORT).show();
            return;
        }

        // Field and menu entry stay disabled until one of the callbacks runs, so no second query
        // starts from them while one is pending.
        setSearchEnabled(false);
        showProgress(true);
        inspectionClient.requestStatus(lp, new Callback<TicketStatusResponse>() {
            @Override
            public void onFailure(Call<TicketStatusResponse> call, Throwable t) {
                setSearchEnabled(true);
                showProgress(false);

                TicketStatusResponse result = createFallbackResult(lp);
                licensePlateField.setText("");
                addResult(result);
                DialogUtils.showDefaultDialog(getSupportFragmentManager());
            }

            @Override
            public void onResponse(Call<TicketStatusResponse> call, Response<TicketStatusResponse> response) {
                setSearchEnabled(true);
                showProgress(false);

                TicketStatusResponse result = response.body();
                // Retrofit gives no body for an unsuccessful status code, so that case also
                // becomes a problem entry with an error dialog.
                if (result == null) {
                    result = createFallbackResult(lp);
                    DialogUtils.showDefaultDialog(getSupportFragmentManager());
                } else {
                    // The plate and check time are set locally, to the searched plate and the
                    // moment the response arrived.
                    result.setLicensePlate(lp);
                    result.setCheckedAt(new DateFormatter().format(System.currentTimeMillis()));
                }

                // String.valueOf turns a missing status into text, since a body can arrive without
                // one; the adapter shows an error toast for such a row.
                Log.d(TAG, String.valueOf(result.getStatus()));
                Log.d(TAG, result.getLicensePlate());

                licensePlateField.setText("");
                addResult(result);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setupSearchField(toolbar);

        setSupportActionBar(toolbar);

        // Hamburger Icon
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.common_open_on_phone,
                R.string.accept
        );
        // The toggle follows the drawer opening and closing to update the toolbar icon; syncState
        // matches the icon to the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
    }

    private void setupNavigation() {
        navigationView = findViewById(R.id.navigationView);

        navigationView.setNavigationItemSelectedListener(menuItem -> {
            // Unchecking means no drawer entry stays marked as selected after its action runs.
            menuItem.setChecked(false);
            drawerLayout.closeDrawers();
            handleNavigationItem(menuItem);
            return true;
        });
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // setupNavigation must run before setupNavHeader, which reads navigationView.
        setupNavigation();
        setupNavHeader();
    }

    private void setupNavHeader() {
        View headerView = navigationView.getHeaderView(0);
        ImageView backgroundView = headerView.findViewById(R.id.nav_header_background);
        backgroundView.setImageResource(R.drawable.bg_nav_drawer_red);
    }

    private void setupResultList() {
        RecyclerView itemRecyclerView = findViewById(R.id.checkListView);
        itemRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerLayout = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemRecyclerView.setLayoutManager(layoutManager);
        itemRecyclerView.addItemDecoration(dividerLayout);
        // The fragment manager lets rows show an error dialog when a reload fails.
        checkListAdapter = new InspectionAdapter(results, this, getSupportFragmentManager());
        itemRecyclerView.setAdapter(checkListAdapter);
    }

    private void setupViews() {
        setupResultList();
        // The drawer must be found before setupToolbar builds the toggle with drawerLayout.
        setupDrawer();
        setupToolbar();

        progressBar = findViewById(R.id.checkProgress);
    }

    private void startAuthentication() {
        // onStart checks this flag when the user comes back from the login screen.
        awaitingAuth = true;
        AuthenticationActivity.launch(this, AuthType.INSPECTOR);
    }

    /**
     * Switching to normal user mode happens only after sign-out completes, on the main thread.
     */
    private void logout() {
        disposables.add(
                CognitoAuthManager.getInspectorInstance(this)
                        .signOut()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::openNormalUserMode)
        );
    }

    private void openNormalUserMode() {
        InspectorTrigger.openMain(this);
        // Finishing means going back from the main screen does not return to the inspector screen.
        finish();
    }

    private void searchWithSession() {
        // Every search re-checks the session first; searchLicensePlate runs only if the session is
        // still valid.
        ensureSession(this::searchLicensePlate);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inspector);

        // Must exist before ensureSession below adds its subscription.
        disposables = new CompositeDisposable();
        inspectionClient = new InspectionClient(this);
        setupViews();

        // Checks the session with no follow-up; an invalid or missing session sends the user to
        // login.
        ensureSession(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Kept so searches can disable this menu entry while a request runs.
        searchItem = menu.findItem(R.id.search);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposing drops pending session and sign-out callbacks so they do not act on a destroyed
        // screen.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button is handled like the back key, so it also closes an open drawer
            // first.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.search:
                searchWithSession();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only right after a return from login: without a valid session, the screen closes instead
        // of staying open.
        if (awaitingAuth) {
            awaitingAuth = false;
            if (!CognitoAuthManager.getInspectorInstance(this).isSessionValid()) {
                finish();
            }
        }
    }

}
