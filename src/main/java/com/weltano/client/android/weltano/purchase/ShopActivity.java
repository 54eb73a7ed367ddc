/*
 * Runs the ticket purchase for one car park in steps: tickets, billing address, checkout, purchase
 * summary and final summary. Each step fragment reports back through a listener method. That
 * method rebuilds the next step's fragment with the data gathered so far and calls showStep, which
 * sets the title, pushes the step onto the StepIndicator and replaces the container fragment. The
 * booking request, selected ticket and ticket entity are built when a ticket is chosen and handed
 * to later steps. Back navigation pops the fragment back stack and the indicator together, and is
 * blocked while a payment is processing.
 */
package com.weltano.client.android.weltano.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.NetworkUtils;
import com.weltano.client.android.weltano.inventory.InventoryActivity;
import com.weltano.client.android.weltano.purchase.billing.BillingAddressFragment;
import com.weltano.client.android.weltano.purchase.cc.CheckoutFragment;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.http.BookingRequest;
import com.weltano.client.android.weltano.purchase.http.BookingResult;
import com.weltano.client.android.weltano.purchase.http.Ticket;
import com.weltano.client.android.weltano.purchase.summary.PurchaseSummaryFragment;
import com.weltano.client.android.weltano.purchase.summary.SummaryFragment;
import com.weltano.client.android.weltano.purchase.tickets.TicketsFragment;
import com.weltano.client.android.weltano.user.User;

import base.common.android.app.ui.dialog.DialogUtils;
import core.client.android.shared.base.plate.LicensePlates;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

public class ShopActivity extends AppCompatActivity
    implements TicketsFragment.OnTicketChosenListener,
        BillingAddressFragment.BillingAddressListener,
        CheckoutFragment.CheckoutListener,
        PurchaseSummaryFragment.PurchaseListener,
        SummaryFragment.OnNavigationListener, ShopErrorHandler {

    private ActionBar actionBar;
    private StepIndicator stepIndicator;
    /**
     * Read from the carpark_id extra in onCreate; stays null if the intent lacks that extra.
     */
    private String carparkId;
    /**
     * This field, selectedTicket and ticketEntity are all replaced by selectTicket and passed on
     * to PurchaseSummaryFragment.
     */
    private BookingRequest bookingRequest;
    private Ticket selectedTicket;
    private TicketEntity ticketEntity;

    /**
     * One fragment per step; the placeholders from createStepFragments are swapped for newInstance
     * versions carrying data just before their step is shown.
     */
    private EnumMap<ShopStep, Fragment> stepFragments;

    /**
     * Started by onProcessingStarted to clear bookingLocked 15 seconds later, unless
     * onProcessingEnded or onStop disposes it first.
     */
    private Disposable timerSubscription;
    /**
     * While true, goBackStep consumes back and home presses without moving.
     */
    private boolean bookingLocked = false;

    public static Intent createIntent(Context context, String carparkId) {
        Intent intent = new Intent(context, ShopActivity.class);
        // onCreate reads the car park id back under the same key.
        intent.putExtra("carpark_id", carparkId);
        return intent;
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Steps added to the back stack can be undone by goBackStep; the first TICKETS step is
        // added without it, so nothing is popped below it.
        if (addToBackStack)
            transaction.addToBackStack(null);

        // The fixed tag lets onCreate detect a fragment the system restored.
        transaction.replace(R.id.fragment_container, fragment, "fragment_tag");
        transaction.commit();
    }

    /**
     * Indicator and fragment move together, because goBackStep assumes each back-stack entry
     * matches one pushed step.
     */
    private void showStep(ShopStep step, boolean addToBackStack) {
        // populate ui
        actionBar.setTitle(step.getTitleRes());
        // populate step indicator
        stepIndicator.pushStep(step);
        // show fragment corresponding current step
        showFragment(stepFragments.get(step), addToBackStack);
    }

    private void showErrorDialog(int titleRes, int messageRes) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.WeltaNo_Dialog);

        dialogBuilder.setTitle(titleRes);
        dialogBuilder.setMessage(messageRes);
        // The positive button moves on to billing whichever error was shown; the negative button
        // only dismisses, leaving the current step as it is.
        dialogBuilder.setPositiveButton(R.string.proceed_purchase, (dialog, which) -> showStep(ShopStep.BILLING_ADDRESS, true));
        dialogBuilder.setNegativeButton(R.string.change_license_plate, (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void saveBookingState(String rid, BookingResult bookingResult, User user) {
        // Does nothing until a ticket has been chosen.
        if (ticketEntity != null) {
            ticketEntity.setRid(rid);
            Log.d("SHOP", "BookingState: " + bookingResult.getState() + " (RequestID " + rid + ")");
            ticketEntity.setState(bookingResult.getState());
            ticketEntity.setCustomerId(user.getCustomerId());
        }
    }

    private BookingRequest createBookingRequest(String licensePlate, Ticket ticket) {
        BookingRequest bookingRequest = new BookingRequest();
        bookingRequest.setLicencePlate(licensePlate);
        bookingRequest.setTicketDefinitionId(ticket.getId());
        return bookingRequest;
    }

    /**
     * Fills a fresh entity from the chosen ticket and the car park; rid, state and customer id are
     * added later by saveBookingState.
     */
    private void createTicketEntity(String licensePlate, Ticket ticket) {
        ticketEntity = new TicketEntity();
        ticketEntity.setCid(carparkId);//- Carpark id
        ticketEntity.setName(ticket.getDetails().getTitle());//- Ticket title
        ticketEntity.setLicensePlate(licensePlate);//- Licence plate
        ticketEntity.setValueInCents(ticket.getDetails().getValueInCents());//- Value
        ticketEntity.setCurrency(ticket.getDetails().getCurrency());//- Currency
        ticketEntity.setTimestampStart(ticket.getDetails().getValidFromInSecs());//- Start period, timestamp
        ticketEntity.setTimestampEnd(ticket.getDetails().getValidUntilInSecs());//- End period, timestamp
    }

    private void disposeTimer() {
        // Skips a missing or already disposed timer, so both onProcessingEnded and onStop can call
        // it.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }

    /**
     * Called once a booking exists, which removes the up arrow that goBackStep would otherwise
     * handle.
     */
    private void hideActionBarControls() {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void createStepFragments() {
        stepFragments = new EnumMap<>(ShopStep.class);
        stepFragments.put(ShopStep.TICKETS, TicketsFragment.newInstance(carparkId));
        stepFragments.put(ShopStep.BILLING_ADDRESS, BillingAddressFragment.newInstance());
        stepFragments.put(ShopStep.CHECKOUT, new CheckoutFragment());
        stepFragments.put(ShopStep.PURCHASE_SUMMARY, new PurchaseSummaryFragment());
        stepFragments.put(ShopStep.SUMMARY, new SummaryFragment());
    }

    //region SHOP METHODS
    private boolean goBackStep() {
        // Reports the press as handled, so neither back nor home leaves the step while processing.
        if (bookingLocked) {
            return true;
        }

        // pop current fragment
        getSupportFragmentManager().popBackStack();
        // popStep refuses to drop the last step; the false result then lets onBackPressed fall
        // back to the default handling.
        if (stepIndicator.popStep()) {
            // update actionBar title
            actionBar.setTitle(stepIndicator.currentStep().getTitleRes());
            return true;
        }
        return false;
    }

    private void showContactInfo() {
        SpannableString contactInfoText = new SpannableString(getString(R.string.shop_contact_information_text));
        // Turns email addresses in the text into links.
        Linkify.addLinks(contactInfoText, Linkify.EMAIL_ADDRESSES);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(contactInfoText);
        builder.setTitle(R.string.shop_contact_information_title);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, id) -> dialogInterface.dismiss());
        AlertDialog contactInfoDialog = builder.create();
        // The dialog's message view is only found after show(), so the link movement method that
        // makes taps work is set after it.
        contactInfoDialog.show();
        // Let the message be clickable
        TextView messageView = contactInfoDialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    //endregion

    //region LISTENERS
    @Override
    public void checkConnection() {
        // Shows a no-connection message while offline and hides the dialog again once the network
        // is available.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessageDialog(getSupportFragmentManager(), R.string.shop_error_no_internet_connection);
        } else {
            DialogUtils.hide(getSupportFragmentManager());
        }
    }

    @Override
    public void onBookingCreated(String rid, BookingResult bookingResult, User user) {
        // The entity is filled before the summary fragment is built from it.
        saveBookingState(rid, bookingResult, user);
        stepFragments.put(ShopStep.SUMMARY, SummaryFragment.newInstance(ticketEntity));
        showStep(ShopStep.SUMMARY, true);

        // hide the home controls of the action bar
        hideActionBarControls();
    }

    @Override
    public void onTicketChosen(String licensePlate, Ticket ticket) {
        // The plate is normalized before the request and entity are built, so both carry the
        // normalized form.
        licensePlate = LicensePlates.normalize(licensePlate);

        // generate booking request
        selectTicket(licensePlate, ticket);

        // An invalid plate or null ticket opens the error dialog instead of moving on, although
        // the request and entity have already been replaced.
        if (LicensePlates.isValid(licensePlate) && ticket != null) {
            showStep(ShopStep.BILLING_ADDRESS, true);
        } else {
            showErrorDialog(R.string.error_msg_lp_invalid_title, R.string.invalid_license_plate_msg);
        }
    }

    @Override
    public void onBackToMap() {
        finish();
    }

    @Override
    public void showError(int errorMsg) {
        showErrorDialog(R.string.shop_error_title_address, errorMsg);
    }

    /**
     * Each call builds a new request with a fresh request id and a new entity, replacing any
     * earlier choice.
     */
    public void selectTicket(String licensePlate, Ticket ticket) {
        bookingRequest = createBookingRequest(licensePlate, ticket);
        bookingRequest.generateRequestid();
        selectedTicket = ticket;
        Log.d("SHOP", String.format("Selected %s for %s", ticket.getDetails().getTitle(), licensePlate));

        createTicketEntity(licensePlate, ticket);
    }

    @Override
    public void onAddressSaved() {
        // CheckoutFragment is rebuilt now that the selected ticket exists.
        stepFragments.put(ShopStep.CHECKOUT, CheckoutFragment.newInstance(selectedTicket));
        showStep(ShopStep.CHECKOUT, true);
    }

    @Override
    public void showErrorMessage(int errorMsg) {
        DialogUtils.showMessageDialog(getSupportFragmentManager(), errorMsg);
    }

    @Override
    public void onProcessingStarted() {
        // Back is locked at once; if onProcessingEnded never arrives, a lock set at t=0 is
        // released at t=15 s.
        bookingLocked = true;
        timerSubscription = Single.timer(15L, TimeUnit.SECONDS).subscribe(tick -> bookingLocked = false);
    }

    @Override
    public void onProcessingEnded() {
        bookingLocked = false;
        disposeTimer();
    }

    @Override
    public void onMyTickets() {
        startActivity(InventoryActivity.createIntent(this));
        // Finishing the shop means it is not returned to from the inventory screen.
        finish();
    }

    @Override
    public void onPayRequested() {
        // Passes all booking state gathered so far into one fragment.
        stepFragments.put(ShopStep.PURCHASE_SUMMARY, PurchaseSummaryFragment.newInstance(ticketEntity, carparkId, bookingRequest, selectedTicket));
        showStep(ShopStep.PURCHASE_SUMMARY, true);
    }
    //endregion

    @Override
    public void onBackPressed() {
        // From the final summary, back closes the shop instead of returning to earlier steps.
        if (stepIndicator.currentStep() == ShopStep.SUMMARY) {
            // the summary step closes the shop
            finish();
        } else if (!goBackStep()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop);

        setupToolbar();
        stepIndicator = new StepIndicator();
        // Must run before showStep, because pushStep paints the views bound here; a saved state
        // also restores the step stack.
        stepIndicator.bind(findViewById(R.id.shop_step), savedInstanceState);

        if (getIntent().hasExtra("carpark_id")) {
            carparkId = getIntent().getStringExtra("carpark_id");
        }

        // Fragments are recreated on every create, but a restored fragment keeps showing, so
        // TICKETS is only shown on a fresh start.
        createStepFragments();
        if (getSupportFragmentManager().findFragmentByTag("fragment_tag") == null) {
            showStep(ShopStep.TICKETS, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.contact_info:
                showContactInfo();
                return true;
            case android.R.id.home:
                // Up behaves like back; at the first step goBackStep returns false and the press
                // is left unhandled.
                return goBackStep();
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the step stack so bind can restore the indicator after recreation.
        stepIndicator.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending unlock timer when the screen stops.
        disposeTimer();
    }
}
