/*
 * Loads the tickets offered for one car park, lets the user pick one and enter a license plate,
 * and hands both to the host through OnTicketChosenListener. The car park id comes from
 * newInstance's arguments. onActivityCreated reads it, cancels any running call and starts an
 * asynchronous Retrofit request whose result fills the TicketAdapter. While the request runs,
 * setLoading swaps the buy button for a progress bar and text. The buy button is enabled only
 * while the plate field is not empty and a ticket is selected; this is rechecked on every text
 * change, every selection and every onStart. View fields are set in onCreateView, and the
 * lifecycle calls that use them, onActivityCreated and onStart, come after it.
 */
package com.weltano.client.android.weltano.purchase.tickets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.purchase.http.Ticket;
import com.weltano.client.android.weltano.purchase.http.TicketApi;

import base.common.android.app.ui.dialog.DialogUtils;
import core.common.android.app.base.network.ConnectionHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketsFragment extends Fragment {

    private TicketApi ticketService;
    /**
     * The running request, kept so that cancelRequest can stop it on reload or when the view goes
     * away.
     */
    private Call<List<Ticket>> ticketCall;
    private OnTicketChosenListener chosenListener;
    private TicketAdapter ticketAdapter;
    private EditText licensePlateInput;
    /**
     * The last ticket chosen; it stays set across reloads and is applied again to the new list by
     * id.
     */
    private Ticket selectedTicket;
    private Button buyButton;
    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * Built in onCreateView with the root view and the buy button, started in onStart and stopped
     * in onStop.
     */
    private ConnectionHelper buyController;

    public TicketsFragment() {
    }

    /**
     * Stores the id under "carpark_id"; without it, or with a null id, no tickets are requested.
     */
    public static TicketsFragment newInstance(String carparkId) {

        TicketsFragment fragment = new TicketsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("carpark_id", carparkId);
        fragment.setArguments(bundle);

        return fragment;
    }

    public interface OnTicketChosenListener {

        void onTicketChosen(String licensePlate, Ticket ticket);
    }

    private void bindBuyButton(ViewGroup rootView) {

        buyButton = rootView.findViewById(R.id.btn_buy_now);
        // Reads the plate at click time, so the host gets the current text and the ticket selected
        // at that moment.
        buyButton.setOnClickListener((view) -> {
            String licensePlate = licensePlateInput.getText().toString();
            chosenListener.onTicketChosen(licensePlate, selectedTicket);
        });
    }

    private void addDivider(RecyclerView ticketListView) {
        Drawable divider = ContextCompat.getDrawable(ticketListView.getContext(), R.drawable.divider_grey_inset_left);
        if (null == divider) {
            return;
        }

        DividerItemDecoration itemDecoration = new DividerItemDecoration(ticketListView.getContext(),
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(divider);
        ticketListView.addItemDecoration(itemDecoration);
    }

    /**
     * Returns when the views are not yet bound. INVISIBLE rather than GONE keeps the hidden views'
     * space, so the layout does not shift when loading toggles.
     */
    private void setLoading(boolean loading) {
        if (null == progressBar) {
            return;
        }
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindPlateInput(ViewGroup rootView) {

        licensePlateInput = rootView.findViewById(R.id.et_license_plate);
        licensePlateInput.addTextChangedListener(new TextWatcher() {

            // Only the final text matters, so the check runs after each change and the other two
            // callbacks stay empty.
            public void afterTextChanged(Editable s) {
                updateBuyButton();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    private void loadTickets(String carparkId) {

        Log.d("TICKETS", "Start Ticket WebserviceCall.");
        // A new Call is made for each load, and the field always points at the most recent one.
        ticketCall = ticketService.getTickets(carparkId);
        setLoading(true);
        ticketCall.enqueue(new Callback<List<Ticket>>() {

            @Override
            public void onFailure(Call<List<Ticket>> call, Throwable t) {
                Log.d("TICKETS", "Failure for Get Tickets: " + t.getMessage());
                // Any failure but a cancel from cancelRequest ends the host activity, since there is
                // nothing to choose from.
                setLoading(false);
                if (!call.isCanceled()) {
                    finishActivity();
                }
            }

            @Override
            public void onResponse(Call<List<Ticket>> call, Response<List<Ticket>> response) {
                Log.d("TICKETS", "Success for Get Tickets: " + response.toString());
                setLoading(false);
                List<Ticket> tickets = response.body();
                // A null body, as Retrofit gives for non-success responses, or an empty list shows
                // a message instead of a list; the dialog is skipped when there is no
                // FragmentManager.
                if (tickets == null || tickets.isEmpty()) {
                    if (getFragmentManager() != null) {
                        DialogUtils.showMessageDialog(getFragmentManager(), R.string.shop_ticket_not_available_message);
                    }
                    // The error body is read only for logging; a failed read is logged and
                    // otherwise ignored.
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody != null) {
                        try {
                            Log.d("TICKETS", "Error: " + response.code() + " - " + responseBody.string());
                        } catch (IOException e) {
                            Log.e("TICKETS", e.getLocalizedMessage(), e);
                        }
                    }
                } else {
                    Log.d("TICKETS", "Result for Get Tickets: " + tickets.size() + " Tickets received.");
                    // setTickets drops the selection flags, so the earlier choice is restored by
                    // id right after.
                    ticketAdapter.setTickets(tickets);
                    ticketAdapter.selectTicketById(selectedTicket);
                }
            }
        });
    }

    private void setupTicketList(ViewGroup rootView) {

        RecyclerView ticketListView = rootView.findViewById(R.id.rv_tickets);
        ticketListView.setLayoutManager(new LinearLayoutManager(getContext()));
        ticketListView.setItemAnimator(new DefaultItemAnimator());
        ticketAdapter = new TicketAdapter();
        // A selection updates the field and rechecks the buy button.
        ticketAdapter.setSelectionListener((ticket) -> {
            selectedTicket = ticket;
            updateBuyButton();
        });

        ticketListView.setAdapter(ticketAdapter);
        addDivider(ticketListView);
    }

    /**
     * Clears the loading state even when no request has been made yet.
     */
    private void cancelRequest() {
        Log.d("TICKETS", "Cancel Ticket WebserviceCall.");
        setLoading(false);
        if (ticketCall != null) {
            ticketCall.cancel();
        }
    }

    private void finishActivity() {
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            parentActivity.finish();
        }
    }

    private void loadFromArguments() {
        Bundle bundle = getArguments();
        // A missing bundle, key or value returns before any request, so the loading state is never
        // shown.
        if (bundle == null || !bundle.containsKey("carpark_id")) {
            return;
        }
        String carparkId = bundle.getString("carpark_id");
        if (carparkId == null) {
            return;
        }
        // Any earlier call is cancelled first, so only the newest request's result fills the
        // adapter.
        cancelRequest();
        loadTickets(carparkId);
    }

    private void updateBuyButton() {
        // Both conditions must hold: an empty plate or no selected ticket disables buying.
        boolean enabled = !licensePlateInput.getText().toString().isEmpty() && selectedTicket != null;
        buyButton.setEnabled(enabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has bound the progress views and the adapter
        // that the callback fills.
        loadFromArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnTicketChosenListener; a failed cast is rethrown with a
            // message naming the context.
            chosenListener = (OnTicketChosenListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTicketSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticketService = new TicketApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tickets, container, false);
        progressBar = rootView.findViewById(R.id.pb_tickets_loading);
        loadingText = rootView.findViewById(R.id.tv_tickets_loading);
        setupTicketList(rootView);
        bindPlateInput(rootView);
        bindBuyButton(rootView);
        // Created after bindBuyButton, which sets the buyButton field it receives.
        buyController = new ConnectionHelper(rootView, buyButton, getContext());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A cancelled call reports through onFailure, where the isCanceled check keeps the host
        // activity from being finished.
        cancelRequest();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        buyController.start();
        // Sets the button's enabled state from the current plate text and selection each time the
        // fragment starts.
        updateBuyButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        buyController.stop();
    }
}
