/*
 * Lists the tickets offered for purchase and keeps at most one of them selected. setTickets wraps
 * each Ticket in a TicketItem that carries a selected flag, and selectItem clears every flag
 * before setting one. Only rows whose validity window contains the current time are clickable. A
 * click selects the row, reports the ticket to the listener and redraws all rows so that the old
 * check mark goes away. Rows outside the window are drawn with an overlay and a disabled check
 * box.
 */
package com.weltano.client.android.weltano.purchase.tickets;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.purchase.http.Ticket;
import com.weltano.client.android.weltano.purchase.http.TicketDetails;
import com.weltano.client.android.weltano.purchase.formatting.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    static class TicketViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView descriptionView;
        TextView priceView;
        CheckBox checkBox;
        View unavailableOverlay;

        TicketViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.ticket_name);
            descriptionView = view.findViewById(R.id.ticket_description);
            priceView = view.findViewById(R.id.price_label);
            checkBox = view.findViewById(R.id.ticket_selector);
            unavailableOverlay = view.findViewById(R.id.ticket_not_available_overlay);
        }
    }

    /**
     * Pairs a ticket with its selection flag; the flag lives here, not in the views, so it
     * survives row recycling.
     */
    private static class TicketItem {

        private final Ticket ticket;
        private boolean selected = false;

        private TicketItem(final Ticket ticket) {
            this.ticket = ticket;
        }

        public Ticket getTicket() {
            return ticket;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
        }

        boolean isSelected() {
            return selected;
        }
    }

    interface OnTicketSelectedListener {

        void onTicketSelected(Ticket ticket);
    }

    private List<TicketItem> items = new ArrayList<>();
    private final PriceFormatter priceFormatter = new PriceFormatter();
    private OnTicketSelectedListener selectionListener;

    TicketAdapter() {
        super();
    }

    /**
     * Clears every flag, then sets the given one, so at most one item in the list is selected
     * afterwards.
     */
    private void selectItem(TicketItem ticketItem) {
        for (TicketItem i : items) {
            i.setSelected(false);
        }
        ticketItem.setSelected(true);
    }

    private void bindDescription(TicketViewHolder holder, TicketDetails ticket) {
        String description = ticket.getDescription();
        holder.descriptionView.setText(description);
        // TextUtils.isEmpty is true for null and for "", so either one hides the description view.
        int descVisibility = TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE;
        holder.descriptionView.setVisibility(descVisibility);
    }

    private void bindClick(TicketViewHolder holder, final TicketItem ticketItem) {
        holder.itemView.setOnClickListener((v) -> {
            selectItem(ticketItem);
            if (null != selectionListener) {
                selectionListener.onTicketSelected(ticketItem.getTicket());
            }
            // A full redraw is needed because the row that was checked before, wherever it is,
            // must be unchecked too.
            notifyDataSetChanged();
        });
    }

    /**
     * The window is half-open and in seconds: with start 100 and end 200, the ticket is valid at
     * 100 and at 199 but not at 200.
     */
    private boolean isValidNow(TicketDetails ticket) {
        Long timeNow = System.currentTimeMillis() / 1000L;
        Long startTime = ticket.getValidFromInSecs();
        Long endTime = ticket.getValidUntilInSecs();

        return timeNow.compareTo(startTime) >= 0
                && timeNow.compareTo(endTime) < 0;
    }


    private List<TicketItem> wrapTickets(List<Ticket> tickets) {
        List<TicketItem> items = new ArrayList<>(tickets.size());
        for (Ticket ticket : tickets) {
            items.add(new TicketItem(ticket));
        }
        return items;
    }

    private void bindAvailability(TicketViewHolder holder, TicketDetails ticket) {

        boolean isAvailable = isValidNow(ticket);
        holder.unavailableOverlay
                .setVisibility(isAvailable ? View.GONE : View.VISIBLE);
        holder.checkBox
                .setEnabled(isAvailable);

    }

    /**
     * Matches by id and takes the first match only; a null ticket or an id not in the list leaves
     * the selection unchanged. It does not notify, so the check mark shows when rows are next
     * bound.
     */
    public void selectTicketById(final Ticket ticket) {

        if (null == ticket) {
            return;
        }

        for (TicketItem item : items) {
            if (item.getTicket().getId().equals(ticket.getId())) {
                selectItem(item);
                break;
            }
        }
    }

    public void setSelectionListener(OnTicketSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {

        final TicketItem ticketItem = items.get(position);
        TicketDetails ticket = ticketItem.getTicket().getDetails();
        holder.nameView.setText(ticket.getTitle());
        bindDescription(holder, ticket);
        bindAvailability(holder, ticket);
        holder.priceView.setText(priceFormatter.formatPrice(ticket.getValueInCents(), ticket.getCurrency()));
        holder.checkBox.setChecked(ticketItem.isSelected());
        // The check box only mirrors isSelected; taps go to the whole row instead.
        holder.checkBox.setClickable(false);

        // Rows outside their validity window get no listener, and lose one a recycled row had.
        if (isValidNow(ticket)) {
            bindClick(holder, ticketItem);
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Replaces all items with new unselected wrappers, so any earlier selection is dropped until
     * selectTicketById sets it again.
     */
    public void setTickets(List<Ticket> items) {
        this.items = wrapTickets(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket, parent, false);
        return new TicketViewHolder(view);
    }
}
