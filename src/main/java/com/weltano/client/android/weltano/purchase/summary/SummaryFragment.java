/*
 * Shows the summary of one ticket passed in by newInstance and lets the user refresh its payment
 * state. onCreateView builds a TicketRepository and a SummaryAdapter and reads the ticket back
 * from the arguments. It shows a state hint when the ticket is missing or its payment is initial
 * or pending, then adds the ticket to the list and saves it through the repository. A press on a
 * row's update button goes to updateTicket, whose callback either replaces the row or shows a
 * dialog chosen by the returned state. The two buttons forward to the host activity, which
 * onAttach requires to implement OnNavigationListener.
 */
package com.weltano.client.android.weltano.purchase.summary;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.purchase.TicketRepository;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.http.State;

import base.common.android.app.ui.dialog.DialogUtils;

public class SummaryFragment extends Fragment {

    private OnNavigationListener navigationListener;
    private SummaryAdapter summaryAdapter;
    private TicketRepository ticketRepository;

    public SummaryFragment() {
    }

    /**
     * Implemented by the host activity; both methods are called straight from button clicks.
     */
    public interface OnNavigationListener {

        void onBackToMap();

        void onMyTickets();
    }

    private void bindBackToMapButton(ViewGroup rootView) {
        Button btnBackToMap = rootView.findViewById(R.id.btn_back_to_map);
        btnBackToMap.setOnClickListener((view) -> navigationListener.onBackToMap());
    }

    /**
     * Visible when there is no ticket or its state is PAYMENT_INITIAL or PAYMENT_PENDING, the same
     * states for which the adapter shows an update button; any other state hides it.
     */
    private void updateStateInfo(ViewGroup rootView, TicketEntity ticket) {
        TextView stateInfo = rootView.findViewById(R.id.state_info);
        stateInfo.setVisibility(ticket == null
                || ticket.getState() == State.PAYMENT_INITIAL
                || ticket.getState() == State.PAYMENT_PENDING ? View.VISIBLE : View.GONE);
    }

    /**
     * If the divider drawable cannot be loaded, the list is left without dividers and setup goes
     * on.
     */
    private void addDivider(RecyclerView summaryList) {
        Drawable divider = ContextCompat.getDrawable(summaryList.getContext(), R.drawable.divider_grey_inset_left);
        if (null == divider) {
            return;
        }
        DividerItemDecoration itemDecoration = new DividerItemDecoration(summaryList.getContext(),
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(divider);
        summaryList.addItemDecoration(itemDecoration);
    }

    /**
     * The repository's callback decides what the row shows next; the row's spinner goes away only
     * when updateItem rebinds it.
     */
    private void updateTicket(TicketEntity ticket) {

        ticketRepository.updateTicket(ticket, new TicketRepository.BookingCallback() {

            @Override
            public void onBookingSuccess(TicketEntity ticket) {
                summaryAdapter.updateItem(ticket);
            }

            @Override
            public void onBookingFailure(TicketEntity ticket) {
                // A failure first shows a dialog chosen by state; on ERROR the row is not updated,
                // and the error dialog's callback finishes the activity.
                showStateDialog(ticket.getState());
                if (ticket.getState() == State.ERROR) {
                    return;
                }
                summaryAdapter.updateItem(ticket);
            }
        });
    }

    /**
     * PAYMENT_DECLINED gets a message, and ERROR an error dialog whose callback finishes the host
     * activity if it is still attached. Every other state, null included, gets the default dialog.
     */
    private void showStateDialog(State state) {
        if (state == State.PAYMENT_DECLINED) {
            DialogUtils.showMessageDialog(getChildFragmentManager(), R.string.shop_payment_declined);
        } else if (state == State.ERROR) {
            DialogUtils.showErrorDialog(getChildFragmentManager(), () -> {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            });
        } else {
            DialogUtils.showDefaultDialog(getChildFragmentManager());
        }
    }

    /**
     * The ticket is stored under "summary_ticket", where getSummaryTicket reads it back.
     */
    public static SummaryFragment newInstance(TicketEntity selectedTicket) {

        SummaryFragment fragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("summary_ticket", selectedTicket);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void bindMyTicketsButton(ViewGroup rootView) {
        Button btnMyTickets = rootView.findViewById(R.id.btn_my_tickets);
        btnMyTickets.setOnClickListener((view) -> navigationListener.onMyTickets());
    }

    private void setupSummaryList(ViewGroup rootView) {
        RecyclerView summaryList = rootView.findViewById(R.id.rv_summary);
        summaryList.setLayoutManager(new LinearLayoutManager(getContext()));
        summaryList.setItemAnimator(new DefaultItemAnimator());
        // Row clicks feed updateTicket, which needs ticketRepository; onCreateView creates it
        // before the list exists.
        summaryAdapter = new SummaryAdapter((ticket) -> updateTicket(ticket));
        summaryList.setAdapter(summaryAdapter);
        addDivider(summaryList);
    }

    /**
     * A null ticket adds nothing and saves nothing, leaving the list empty.
     */
    private void showSummary(TicketEntity ticket) {
        if (ticket == null) {
            return;
        }
        summaryAdapter.addItem(ticket);
        ticketRepository.saveTicket(ticket);
    }

    /**
     * Returns null when there are no arguments or no "summary_ticket" key, as for a fragment made
     * with the no-argument constructor.
     */
    private TicketEntity getSummaryTicket() {
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.containsKey("summary_ticket")) {
            return null;
        }
        return (TicketEntity) bundle.getSerializable("summary_ticket");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnNavigationListener; a failed cast is rethrown with a
            // message naming the context.
            navigationListener = (OnNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNavigationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_summary, container, false);
        // A repository is created with each view and disposed in onDestroyView.
        ticketRepository = new TicketRepository(getContext());
        // The order matters: the adapter must exist before showSummary adds to it, and the
        // repository before showSummary saves through it.
        setupSummaryList(view);
        bindBackToMapButton(view);
        bindMyTicketsButton(view);
        TicketEntity summaryTicket = getSummaryTicket();
        updateStateInfo(view, summaryTicket);
        showSummary(summaryTicket);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Both fields are null-checked, because onCreateView may not have run.
        if (summaryAdapter != null) {
            summaryAdapter.dispose();
        }
        if (ticketRepository != null) {
            ticketRepository.dispose();
        }
        super.onDestroyView();
    }
}
