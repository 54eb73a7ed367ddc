/*
 * Shows one inventory page, either the customer's active tickets or the archive of inactive ones,
 * as chosen by the "inventory_type" argument. onCreate reads that type and gets the ticket DAO.
 * onCreateView creates the disposable set and the ticket repository, then picks the adapter and
 * starts the matching DAO query on the io scheduler, with rows delivered on the main thread.
 * Archive rows are selectable, and the selection count decides whether the delete menu item is
 * visible; that item deletes the selected rows off the main thread. onDestroyView disposes the
 * subscriptions and the repository.
 */
package com.weltano.client.android.weltano.inventory;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.purchase.TicketRepository;
import com.weltano.client.android.weltano.purchase.db.TicketDB;
import com.weltano.client.android.weltano.purchase.db.TicketDao;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.http.State;
import com.weltano.client.android.weltano.purchase.summary.SummaryAdapter;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import base.common.android.app.ui.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketInventoryFragment extends Fragment {

    private SummaryAdapter activeAdapter;
    /**
     * Set only on archive pages and null on active pages, which the menu code checks before
     * touching it.
     */
    private TicketListAdapter inactiveAdapter;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private InventoryType inventoryType;
    private TicketDao ticketDao;
    /**
     * Updates the booking of a ticket passed back by the SummaryAdapter; it is recreated with each
     * view and disposed in onDestroyView.
     */
    private TicketRepository ticketObserver;
    private CompositeDisposable disposables;
    /**
     * Null until onCreateOptionsMenu runs, so updateDeleteVisibility skips it before then.
     */
    private MenuItem deleteMenuItem;

    /**
     * The parameter is the inflated page root, not the fragment container; the list gets a
     * vertical LinearLayoutManager and default item animations.
     */
    private RecyclerView createRecyclerView(ViewGroup container) {
        final RecyclerView recyclerView = container.findViewById(R.id.rv_summary);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        return recyclerView;
    }

    /**
     * Stores the type by ordinal under "inventory_type", and readInventoryType turns it back with
     * values()[ordinal]; for example, TICKET_ARCHIVE is stored as 1.
     */
    public static TicketInventoryFragment newInstance(InventoryType type) {
        TicketInventoryFragment fragment = new TicketInventoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("inventory_type", type.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delete is offered only when at least one archive row is selected: a count of 2 shows it and
     * 0 hides it.
     */
    private void updateDeleteVisibility(int selectionCount) {
        if (deleteMenuItem != null) {
            deleteMenuItem.setVisible(selectionCount > 0);
        }
    }

    /**
     * Each page type gets its own divider, adapter and query; the customer id from
     * CognitoAuthManager limits the query to that customer's tickets.
     */
    private void setupAdapter(RecyclerView recyclerView) {
        final String customerId = CognitoAuthManager.getEnduserInstance(getContext()).getCustomerId();

        switch (inventoryType) {
            case ACTIVE_TICKETS:
                addDivider(recyclerView, R.drawable.divider_grey_inset_left);
                activeAdapter = new SummaryAdapter(this::observeTicket);
                recyclerView.setAdapter(activeAdapter);
                loadActiveTickets(customerId, activeAdapter);
                break;
            case TICKET_ARCHIVE:
                addDivider(recyclerView, R.drawable.divider_grey);
                inactiveAdapter = new TicketListAdapter();
                // The archive adapter reports each selection change here, which keeps the delete
                // item in step with the checked rows.
                inactiveAdapter.setSelectionListener(this::updateDeleteVisibility);
                recyclerView.setAdapter(inactiveAdapter);
                loadInactiveTickets(customerId);
            default:
                break;
        }
    }

    /**
     * If the drawable cannot be loaded (getDrawable returns null), no divider is added.
     */
    private void addDivider(RecyclerView recyclerView, int drawableRes) {
        final Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), drawableRes);
        if (divider != null) {
            final DividerItemDecoration divider_line =
                    new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            divider_line.setDrawable(divider);
            recyclerView.addItemDecoration(divider_line);
        }
    }

    /**
     * On success the row is replaced, and the approval dialog appears if the state is
     * PAYMENT_APPROVED. On failure the row is removed, the empty state is refreshed and, for a
     * declined or errored payment, the matching dialog is shown.
     */
    private void observeTicket(TicketEntity ticket) {
        ticketObserver.updateTicket(ticket, new TicketRepository.BookingCallback() {
            @Override
            public void onBookingSuccess(TicketEntity ticket) {
                activeAdapter.updateItem(ticket);
                showPaymentApprovedDialog(ticket.getState());
            }

            @Override
            public void onBookingFailure(TicketEntity ticket) {
                activeAdapter.removeItem(ticket);
                // Removing the last row leaves the adapter empty, so the placeholder text replaces
                // the list.
                updateEmptyState(activeAdapter.getItemCount() == 0);
                State state = ticket.getState();
                if (state.isDeclinedOrPaymentError()) {
                    showPaymentDeclinedDialog(state);
                }
            }
        });
    }

    /**
     * A declined payment gets its own message; any other payment error gets the default
     * dialog.
     */
    private void showPaymentDeclinedDialog(State state) {
        if (state == State.PAYMENT_DECLINED) {
            DialogUtils.showMessageDialog(getChildFragmentManager(),
                    R.string.shop_payment_declined);
        } else {
            DialogUtils.showDefaultDialog(getChildFragmentManager());
        }
    }

    private void loadInactiveTickets(String customerId) {
        // Stored timestamps are in seconds, so the milliseconds are divided by 1000:
        // 1,700,000,000,123 ms becomes 1,700,000,000. The DAO query decides which tickets count as
        // inactive at that moment.
        final long now = System.currentTimeMillis() / 1000;
        // Kept in disposables so onDestroyView can stop it; results arrive on the main thread,
        // where the adapter and views may be touched.
        disposables.add(
                ticketDao.getInactiveTickets(customerId, now)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tickets -> {
                            // Replacing the archive list also clears the adapter's selection,
                            // which hides the delete item.
                            inactiveAdapter.setTickets(tickets);
                            Log.d("INVENTORY", "Inactive Tickets loaded!");
                            updateEmptyState(tickets.isEmpty());
                        }));
    }

    private void loadActiveTickets(String customerId, SummaryAdapter summaryAdapter) {
        // Uses the same seconds-based cutoff, taken once when the page view is created.
        final long now = System.currentTimeMillis() / 1000;
        disposables.add(
                ticketDao.getActiveTickets(customerId, now)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tickets -> {
                            summaryAdapter.setItems(tickets);
                            Log.d("INVENTORY", "Active Tickets loaded!");
                            updateEmptyState(tickets.isEmpty());
                        }));
    }

    /**
     * An empty list makes the RecyclerView INVISIBLE and shows the placeholder; otherwise the
     * placeholder is GONE. Both views come from onCreateView.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a deferred deletion: nothing runs until it is subscribed, then each id is deleted by
     * rid in turn and the result is logged, so three ids log "Deleted 3 Tickets!".
     */
    private Completable deleteTickets(List<String> ticketIds) {
        return Completable.create(emitter -> {
            for (String id : ticketIds) {
                ticketDao.deleteByRid(id);
            }
            String message;
            // An empty selection deletes nothing and shows a toast instead.
            if (ticketIds.size() > 0) {
                message = "Deleted " + ticketIds.size() + " Tickets!";
            } else {
                Toast.makeText(getContext(), R.string.inventory_no_tickets_to_delete, Toast.LENGTH_LONG).show();
                message = "No Tickets deleted!";
            }
            Log.d("INVENTORY", message);
        });
    }

    /**
     * Active pages use the inventory_description_no_active_tickets text; every other type uses the
     * archived one.
     */
    private void setupEmptyView(ViewGroup rootView) {
        emptyView = rootView.findViewById(R.id.empty_view);
        int emptyViewText;
        if (inventoryType == InventoryType.ACTIVE_TICKETS) {
            emptyViewText = R.string.inventory_description_no_active_tickets;
        } else {
            emptyViewText = R.string.inventory_description_no_archived_tickets;
        }
        emptyView.setText(emptyViewText);
    }

    private void showPaymentApprovedDialog(State state) {
        // Only PAYMENT_APPROVED shows a message; any other successful state shows nothing.
        if (state == State.PAYMENT_APPROVED) {
            DialogUtils.showMessageDialog(getChildFragmentManager(),
                    R.string.shop_payment_approved, R.string.shop_success_titel);
        }
    }

    private void deleteSelectedTickets() {
        // Passes a copy of the adapter's selection, so changes to the selection while the rows are
        // deleted change nothing.
        final Completable deletion = deleteTickets(new ArrayList<>(inactiveAdapter.getSelectedIds()));
        // Runs the deletion on the io scheduler, off the main thread, and tracks it in disposables
        // so that onDestroyView disposes it.
        disposables.add(deletion
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }

    private void readInventoryType() {
        final Bundle extras = getArguments();
        // Missing arguments or a missing key fall back to ACTIVE_TICKETS; otherwise the stored
        // ordinal indexes values(), so it must be 0 or 1.
        if (extras != null && extras.containsKey("inventory_type")) {
            inventoryType = InventoryType.values()[extras.getInt("inventory_type")];
        } else {
            inventoryType = InventoryType.ACTIVE_TICKETS;
        }
        Log.d("INVENTORY", "Type is " + inventoryType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the delete item never
        // appears.
        setHasOptionsMenu(true);
        // The DAO must exist before onCreateView starts loading tickets.
        ticketDao = TicketDB.getInstance(getContext()).ticketDao();
        readInventoryType();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ticket_archive_menu, menu);
        deleteMenuItem = menu.findItem(R.id.action_delete);
        // Both page types inflate the archive menu. On active pages inactiveAdapter is null, so
        // delete stays hidden; on archive pages it follows the current selection count when the
        // menu is rebuilt.
        if (inactiveAdapter != null) {
            updateDeleteVisibility(inactiveAdapter.getSelectedCount());
        } else {
            deleteMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete acts only on archive pages; any other item returns false so it can be handled
        // elsewhere.
        if (item.getItemId() == R.id.action_delete && inactiveAdapter != null) {
            deleteSelectedTickets();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.inventory_page, container, false);
        // Created with each view, because onDestroyView disposes them.
        disposables = new CompositeDisposable();
        ticketObserver = new TicketRepository(getContext());
        recyclerView = createRecyclerView(rootView);
        // The adapter is set up before the empty view. This works because query results reach
        // updateEmptyState through the main-thread scheduler after onCreateView has returned and
        // emptyView is set.
        setupAdapter(recyclerView);
        setupEmptyView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops pending queries and deletions. Setting the field to null lets the next
        // onCreateView start with a fresh set.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
        if (ticketObserver != null) {
            ticketObserver.dispose();
        }
        super.onDestroyView();
    }
}
