/*
 * Walks the ticket purchase flow end to end against a local server. Setup creates a user, places
 * the device next to the Arena car park, launches Main and signs in. shopController opens the shop
 * from the Arena card's buy button, and the helpers step through the shop by looking up the
 * current step fragment under "fragment_tag". chooseTicket picks a ticket and plate, toCardStep
 * adds an address, toPurchaseSummary pays by card through HostBrowser, and buy accepts both
 * contracts and waits for the booking summary. Other tests follow a booking into the inventory and
 * the inspector, or call TicketRepository directly, and set the server's billing, pending and
 * gateway switches before the step that depends on them.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.inspector.InspectorActivity;
import com.weltano.client.android.weltano.inventory.InventoryActivity;
import com.weltano.client.android.weltano.purchase.contract.ContractDialog;
import com.weltano.client.android.weltano.purchase.TicketRepository;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.http.State;
import com.weltano.client.android.weltano.purchase.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private StandInServer server;
    private ActivityController<Main> main;

    @Before
    public void start() throws Exception {
        server = Host.boot();
        Host.createUser("anna@example.org", "Secret-123");
        // The device is placed a few metres from the Arena pin at 49.0150, 12.1080, so the card
        // shows the active buy button. The last test moves the device away to get the inactive
        // one.
        Host.locate(49.0151, 12.1081);
        main = Host.launch();
        Host.signIn(main, "anna@example.org", "Secret-123");
    }

    /** The shop, opened as the app opens it: from the buy button of the Arena pin's card. */
    private ActivityController<ShopActivity> shopController() {
        GoogleMap map = Host.map(main.get());
        Host.waitFor("pins", () -> Host.pin(map, 49.0150, 12.1080) != null);
        // Tapping empty map first closes any open card, so the marker tap opens the Arena card
        // afresh, even on a second shop visit in the same test.
        map.tapMap(new com.google.android.gms.maps.model.LatLng(49.0, 12.0));
        map.tapMarker(Host.pin(map, 49.0150, 12.1080));
        Host.settle();
        main.get().findViewById(R.id.purchaseActive).performClick();
        return Host.next(main.get(), ShopActivity.class);
    }

    private ShopActivity openShop() {
        return shopController().get();
    }

    private static View step(ShopActivity shop) {
        // Each shop step puts its own fragment under this tag, so views must be looked up again
        // after every step change rather than kept.
        return shop.getSupportFragmentManager().findFragmentByTag("fragment_tag").getView();
    }

    private static RecyclerView list(ShopActivity shop, int id) {
        return step(shop).findViewById(id);
    }

    /** Taps a row of a step's list as the user would. */
    private static void tapRow(ShopActivity shop, int list, int row) {
        // The row is laid out first, so the click runs the same listener a user's tap would.
        Host.row(list(shop, list), row).performClick();
        Host.settle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void chooseTicket(ShopActivity shop, String plate) {
        // The four tickets must be loaded before row 0 is tapped; otherwise the tap would reach an
        // empty list.
        Host.waitFor("the tickets", () -> list(shop, R.id.rv_tickets).getAdapter().getItemCount() == 4);
        tapRow(shop, R.id.rv_tickets, 0);
        Host.type(shop, R.id.et_license_plate, plate);
        step(shop).findViewById(R.id.btn_buy_now).performClick();
        Host.settle();
    }

    @Test
    public void theShopListsTheCarParksTicketsAndNeedsAPlateAndATicket() {
        ShopActivity shop = openShop();
        Host.waitFor("the tickets", () -> list(shop, R.id.rv_tickets).getAdapter().getItemCount() == 4);
        List<String> rows = Host.rows(list(shop, R.id.rv_tickets));
        // Each row's text joins title, validity and price: row 0 is the day ticket at 12 €, and
        // row 3 is an event ticket not on sale. The row itself is the failure message.
        assertTrue(rows.get(0), rows.get(0).startsWith("Day ticket Valid until midnight 12 €"));
        View buy = step(shop).findViewById(R.id.btn_buy_now);
        assertFalse(buy.isEnabled());
        assertTrue(rows.get(3), rows.get(3).startsWith("Event ticket Not on sale now"));
        RecyclerView tickets = list(shop, R.id.rv_tickets);
        // One holder is bound to row 0 and then to row 3, as when a row is recycled. Clicking it
        // must not select the day ticket, so a non-empty plate still leaves buy disabled.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) tickets.getAdapter();
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(tickets, adapter.getItemViewType(0));
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 3);
        recycled.itemView.performClick();
        Host.type(shop, R.id.et_license_plate, "123");
        assertFalse("a ticket off sale, in a row that showed another", buy.isEnabled());
        // Clearing the plate after choosing the day ticket shows that buy needs both a ticket and
        // a plate. Typing "123" enables the button, and only the click rejects the plate, with the
        // invalid-plate dialog.
        Host.type(shop, R.id.et_license_plate, "");
        tapRow(shop, R.id.rv_tickets, 0);
        assertFalse(buy.isEnabled());
        Host.type(shop, R.id.et_license_plate, "123");
        assertTrue(buy.isEnabled());
        buy.performClick();
        Host.settle();
        assertEquals(shop.getString(R.string.invalid_license_plate_msg), dialogMessage());
    }

    private static View row(ShopActivity shop, int list, int row) {
        return Host.row(list(shop, list), row);
    }

    private static void fillAddress(ShopActivity shop, String... values) {
        // The form for a new address is the list's last row, and the only row while no address is
        // saved.
        View form = row(shop, R.id.shop_billing_addresses, list(shop, R.id.shop_billing_addresses).getAdapter().getItemCount() - 1);
        // Values fill the fields in this order: first name, last name, street, number, city,
        // postcode; fewer than six values throw ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.billing_forename_input, R.id.billing_lastname_input, R.id.billing_street_input,
                R.id.billing_street_no_input, R.id.billing_city_input, R.id.billing_postcode_input};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) form.findViewById(fields[i])).setText(values[i]);
        }
    }

    /** Chooses the day ticket, types a new address and reaches the card step. */
    private void toCardStep(ShopActivity shop) {
        chooseTicket(shop, "R-AB 123");
        // A count of 1 means only the empty form, with no saved address yet.
        Host.waitFor("the address step", () -> list(shop, R.id.shop_billing_addresses).getAdapter().getItemCount() == 1);
        fillAddress(shop, "Anna", "Berg", "Domplatz", "5", "Regensburg", "93047");
        step(shop).findViewById(R.id.btn_next).performClick();
        // The card step counts as reached only once the pay button exists and the options list has
        // a row holding the card page.
        Host.waitFor("the card step", () -> step(shop).findViewById(R.id.btn_pay) != null
                && list(shop, R.id.shop_credit_card_options).getAdapter().getItemCount() > 0);
    }

    private static WebView cardPage(ShopActivity shop) {
        return row(shop, R.id.shop_credit_card_options, 0).findViewById(R.id.creditcard_form);
    }

    @Test
    public void aNewAddressIsCheckedAndSavedAsTyped() {
        ShopActivity shop = openShop();
        chooseTicket(shop, "R-AB 123");
        Host.waitFor("the address step", () -> list(shop, R.id.shop_billing_addresses).getAdapter().getItemCount() == 1);
        // An empty last name gets the last-name message. A first name of one space is, per the
        // assertion message, answered by the server's field error, which is shown as a dialog and
        // also set on the first-name field.
        fillAddress(shop, "Anna", "", "Domplatz", "5", "Regensburg", "93047");
        step(shop).findViewById(R.id.btn_next).performClick();
        Host.settle();
        assertEquals(shop.getString(R.string.shop_error_msg_last_name), dialogMessage());

        fillAddress(shop, " ", "Berg", "Domplatz", "5", "Regensburg", "93047");
        step(shop).findViewById(R.id.btn_next).performClick();
        Host.settle();
        assertEquals("the server's field error", shop.getString(R.string.shop_error_msg_first_name), dialogMessage());
        assertEquals(shop.getString(R.string.shop_error_msg_first_name),
                ((TextView) row(shop, R.id.shop_billing_addresses, 0).findViewById(R.id.billing_forename_input)).getError().toString());

        fillAddress(shop, "Anna", "Berg", "Domplatz", "5", "Regensburg", "93047");
        step(shop).findViewById(R.id.btn_next).performClick();
        Host.waitFor("the card step", () -> step(shop).findViewById(R.id.btn_pay) != null);

        // The second visit lists two rows, the saved address first and the empty form second, with
        // the address text exactly as typed.
        ShopActivity again = openShop();
        chooseTicket(again, "R-AB 123");
        Host.waitFor("the saved address", () -> list(again, R.id.shop_billing_addresses).getAdapter().getItemCount() == 2);
        assertEquals("Anna Berg Domplatz 5 93047 Regensburg", Host.rows(list(again, R.id.shop_billing_addresses)).get(0));
    }

    @Test
    public void theCardPageAnswersUnpaidSoThePaymentStops() throws Exception {
        ShopActivity shop = openShop();
        toCardStep(shop);
        WebView page = cardPage(shop);
        // The card page is loaded from the server's payment path and carries a Bearer
        // authorization header.
        assertEquals(server.url() + "/payment/iframe/android.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
        step(shop).findViewById(R.id.btn_pay).performClick();
        // No billing rule is set in this test, so the card is declined. The dialog shows the
        // provider's message and the pay button stays for another try.
        HostBrowser.pay(page, "4111111111111111", "2812", "123");
        assertEquals("The card was declined.", dialogMessage());
        assertTrue(step(shop).findViewById(R.id.btn_pay) != null);
    }

    private static void acceptContracts(ShopActivity shop) {
        // Two contracts come in turn under the same tag, each after the previous one closes, so
        // the loop waits for each before ticking and accepting it.
        for (int i = 0; i < 2; i++) {
            Host.waitFor("a contract", () -> shop.getSupportFragmentManager().findFragmentByTag(ContractDialog.TAG) != null);
            View contract = shop.getSupportFragmentManager().findFragmentByTag(ContractDialog.TAG).getView();
            ((CheckBox) contract.findViewById(R.id.cb_accept_contract)).setChecked(true);
            contract.findViewById(R.id.btn_accept).performClick();
            Host.settle();
        }
    }

    /** Pays the day ticket with a new card, the provider paying, and reaches the last check. */
    private void toPurchaseSummary(ShopActivity shop) throws Exception {
        // The billing rule accepts every card, so the payment succeeds and the summary step
        // follows.
        server.setBilling(card -> true);
        toCardStep(shop);
        step(shop).findViewById(R.id.btn_pay).performClick();
        HostBrowser.pay(cardPage(shop), "4111111111111111", "2812", "123");
        Host.waitFor("the summary step", () -> step(shop).findViewById(R.id.info) != null);
    }

    /** Pays the day ticket with a new card, the provider paying, and buys it. */
    private ShopActivity buy() throws Exception {
        ShopActivity shop = openShop();
        toPurchaseSummary(shop);
        assertEquals("Day ticket", ((TextView) step(shop).findViewById(R.id.tv_ticket_name)).getText().toString());
        assertEquals("RAB123", ((TextView) step(shop).findViewById(R.id.tv_ticket_license_plate)).getText().toString());
        step(shop).findViewById(R.id.btn_buy_now).performClick();
        acceptContracts(shop);
        // The summary list appears only once the booking has been answered.
        Host.waitFor("the booking", () -> step(shop).findViewById(R.id.rv_summary) != null);
        return shop;
    }

    @Test
    public void aGatewayPageInsteadOfTheBookingLeavesTheBuyButtonForAnotherTry() throws Exception {
        ShopActivity shop = openShop();
        toPurchaseSummary(shop);
        // The gateway switch is set only after payment, so only the booking request is hit. The
        // buy button must stay shown and enabled, and the shop must stay open.
        server.setBookingGatewayDown(true);
        step(shop).findViewById(R.id.btn_buy_now).performClick();
        acceptContracts(shop);
        Host.settle();
        View buy = step(shop).findViewById(R.id.btn_buy_now);
        assertTrue(buy.isShown() && buy.isEnabled());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void aContractRecreatedWithItsScreenStillCloses() throws Exception {
        ActivityController<ShopActivity> controller = shopController();
        toPurchaseSummary(controller.get());
        step(controller.get()).findViewById(R.id.btn_buy_now).performClick();
        Host.waitFor("a contract", () -> controller.get().getSupportFragmentManager().findFragmentByTag(ContractDialog.TAG) != null);
        // Recreating while a contract is up rebuilds both the activity and the dialog; accepting
        // the restored dialog must still remove it.
        controller.recreate();
        Host.settle();
        ShopActivity shop = controller.get();
        View contract = shop.getSupportFragmentManager().findFragmentByTag(ContractDialog.TAG).getView();
        ((CheckBox) contract.findViewById(R.id.cb_accept_contract)).setChecked(true);
        contract.findViewById(R.id.btn_accept).performClick();
        Host.settle();
        assertEquals(null, shop.getSupportFragmentManager().findFragmentByTag(ContractDialog.TAG));
    }

    /**
     * Only rid, cid and a pending state are set; the rid is what tells the two answers apart.
     */
    private static TicketEntity unknownBooking(String rid) {
        TicketEntity ticket = new TicketEntity();
        ticket.setRid(rid);
        ticket.setCid("1");
        ticket.setState(State.PAYMENT_PENDING);
        return ticket;
    }

    @Test
    public void anAnswerForARepositoryDisposedMeanwhileIsDropped() {
        List<TicketEntity> answered = new java.util.ArrayList<>();
        TicketRepository.BookingCallback callback = new TicketRepository.BookingCallback() {
            @Override
            public void onBookingSuccess(TicketEntity ticket) {
                answered.add(ticket);
            }

            @Override
            public void onBookingFailure(TicketEntity ticket) {
                answered.add(ticket);
            }
        };
        // The first repository is disposed right after its request, so only the second
        // repository's answer, carrying its rid, may reach the callback.
        TicketRepository disposed = new TicketRepository(main.get());
        disposed.updateTicket(unknownBooking("left-booking"), callback);
        disposed.dispose();
        new TicketRepository(main.get()).updateTicket(unknownBooking("kept-booking"), callback);
        Host.waitFor("the kept answer", () -> !answered.isEmpty());
        // Settling after the first answer gives any late answer for the disposed repository time
        // to arrive, so the size check would catch it.
        Host.settle();
        assertEquals(1, answered.size());
        assertEquals("kept-booking", answered.get(0).getRid());
    }

    private ActivityController<InventoryActivity> myTickets(ShopActivity shop) {
        step(shop).findViewById(R.id.btn_my_tickets).performClick();
        // The my-tickets button must finish the shop and start the inventory screen.
        assertTrue(shop.isFinishing());
        return Host.next(shop, InventoryActivity.class);
    }

    private static View page(InventoryActivity inventory, int page) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments, so a page is found without going through the adapter.
        return inventory.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.inventory_viewpager + ":" + page).getView();
    }

    @Test
    public void aPaidBookingIsSummarisedAndStoredAmongMyTickets() throws Exception {
        ShopActivity shop = buy();
        // The shop's summary must report the booking as paid, and the active tab must list one
        // ticket starting with its name and its 12 € price.
        assertTrue(Host.rows(list(shop, R.id.rv_summary)).get(0).contains("Status: paid"));
        InventoryActivity inventory = myTickets(shop).get();
        Host.waitFor("the stored ticket", () -> Host.rows(page(inventory, 0).findViewById(R.id.rv_summary)).size() == 1);
        assertTrue(Host.rows(page(inventory, 0).findViewById(R.id.rv_summary)).get(0).startsWith("Day ticket 12 €"));
    }

    @Test
    public void theInspectorFindsTheBoughtTicketPaid() throws Exception {
        buy();
        InspectorActivity inspector = Host.inspector(main).get();
        TextView plate = inspector.findViewById(R.id.licensePlateSearch);
        plate.setText("R-AB 123");
        plate.onEditorAction(3);
        RecyclerView checks = inspector.findViewById(R.id.checkListView);
        Host.waitFor("the check", () -> checks.getAdapter().getItemCount() == 1);
        assertEquals(R.drawable.ic_checkmark,
                shadowOf(((ImageView) Host.row(checks, 0).findViewById(R.id.statusView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPendingBookingIsPolledAndItsUpdateButtonAsksAgain() throws Exception {
        // A pending count of 100 keeps the booking pending through the purchase and the
        // inventory's first load. Setting it to 0 later lets the update button find it paid.
        server.setPendingRequests(100);
        ShopActivity shop = buy();
        assertTrue(Host.rows(list(shop, R.id.rv_summary)).get(0).contains("Status: pending"));
        InventoryActivity inventory = myTickets(shop).get();
        RecyclerView active = page(inventory, 0).findViewById(R.id.rv_summary);
        Host.waitFor("the pending ticket", () -> active.getAdapter().getItemCount() == 1);
        server.setPendingRequests(0);
        Host.row(active, 0).findViewById(R.id.btn_update_state).performClick();
        Host.waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(inventory.getString(R.string.shop_payment_approved), dialogMessage());
        assertTrue(Host.rows(active).get(0).contains("Status: paid"));
    }

    @Test
    public void aDeclinedPendingTicketLeavesMyTickets() throws Exception {
        server.setPendingRequests(100);
        ShopActivity shop = buy();
        InventoryActivity inventory = myTickets(shop).get();
        RecyclerView active = page(inventory, 0).findViewById(R.id.rv_summary);
        Host.waitFor("the pending ticket", () -> active.getAdapter().getItemCount() == 1);
        // Billing is switched to refuse before the pending count drops, so the update is answered
        // as declined and the ticket must leave the active list.
        server.setBilling(card -> false);
        server.setPendingRequests(0);
        Host.row(active, 0).findViewById(R.id.btn_update_state).performClick();
        Host.waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(inventory.getString(R.string.shop_payment_declined), dialogMessage());
        Host.waitFor("the removed ticket", () -> active.getAdapter().getItemCount() == 0);
    }

    @Test
    public void checkedArchivedTicketsAreDeleted() {
        // The customer id is set after sign-in; the stored ticket must carry it to be listed for
        // this user.
        Host.waitFor("the customer id", () -> !CognitoAuthManager.getEnduserInstance(main.get()).getCustomerId().isEmpty());
        TicketEntity old = new TicketEntity();
        old.setRid("old-booking");
        old.setCid("1");
        old.setName("Day ticket");
        old.setLicensePlate("RAB123");
        old.setCurrency("EUR");
        old.setValueInCents(1200);
        old.setState(State.PAYMENT_APPROVED);
        old.setCustomerId(CognitoAuthManager.getEnduserInstance(main.get()).getCustomerId());
        // Timestamps are in seconds: a start three days back and an end two days back put the
        // ticket in the archive.
        old.setTimestampStart(System.currentTimeMillis() / 1000 - 3 * 86400);
        old.setTimestampEnd(System.currentTimeMillis() / 1000 - 2 * 86400);
        new TicketRepository(main.get()).saveTicket(old);

        Host.drawer(main.get(), R.id.nav_my_tickets);
        ActivityController<InventoryActivity> controller = Host.next(main.get(), InventoryActivity.class);
        InventoryActivity inventory = controller.get();
        ((androidx.viewpager.widget.ViewPager) inventory.findViewById(R.id.inventory_viewpager)).setCurrentItem(1);
        Host.settle();
        RecyclerView archive = page(inventory, 1).findViewById(R.id.rv_summary);
        Host.waitFor("the archived ticket", () -> archive.getAdapter().getItemCount() == 1);
        ((CheckBox) Host.row(archive, 0).findViewById(R.id.cb_ticket_selector)).setChecked(true);
        // Selecting the row and then the delete menu item must empty the archive list.
        shadowOf(inventory).clickMenuItem(R.id.action_delete);
        Host.waitFor("the deletion", () -> archive.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theCardsBuyButtonNeedsTheGeofenceAndASignedInUser() {
        // Moving the device to Host.LAT/Host.LNG, away from Arena, leaves only the inactive buy
        // button, whose click explains the location requirement. After sign-out, the same click
        // must show the sign-in gate dialog and start no activity.
        Host.locate(Host.LAT, Host.LNG);
        GoogleMap map = Host.map(main.get());
        Host.waitFor("pins", () -> Host.pin(map, 49.0150, 12.1080) != null);
        map.tapMarker(Host.pin(map, 49.0150, 12.1080));
        Host.settle();
        View inactive = main.get().findViewById(R.id.purchaseInactive);
        assertEquals(View.VISIBLE, inactive.getVisibility());
        inactive.performClick();
        Host.settle();
        assertEquals(main.get().getString(R.string.shop_requirements_location), dialogMessage());

        Host.drawer(main.get(), R.id.nav_logout);
        inactive.performClick();
        Host.settle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("sign in gate dialog") != null);
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
    }
}
