/*
 * Lists archived tickets, showing name, price, license plate, state icon and validity window, with
 * a checkbox on each row. The rids of checked rows collect in selectedIds, and each change reports
 * the new count to the OnSelectionChangedListener. Replacing the list through setTickets clears
 * the selection and reports zero. The fragment reads the selection through getSelectedIds to
 * delete those tickets.
 */
package com.weltano.client.android.weltano.inventory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.formatting.DateFormatter;
import com.weltano.client.android.weltano.purchase.formatting.PriceFormatter;
import com.weltano.client.android.weltano.purchase.http.State;

import java.util.ArrayList;
import java.util.List;

class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {

    private final PriceFormatter priceFormatter = new PriceFormatter();
    private final DateFormatter dateFormatter = new DateFormatter();
    private List<TicketEntity> tickets = new ArrayList<>();
    /**
     * Holds the rids of checked rows in check order. getSelectedIds returns this live list, so
     * callers copy it before working with it elsewhere.
     */
    private List<String> selectedIds = new ArrayList<>();
    private OnSelectionChangedListener selectionListener;

    /**
     * Each bind shows the row unchecked, then installs a listener tied to this ticket. Checking
     * adds its rid and unchecking removes one occurrence; the listener, if set, then receives the
     * new size, for example 1 after the first check.
     */
    private void bindCheckListener(TicketViewHolder holder, final TicketEntity ticket) {
        holder.checkBox.setChecked(false);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final List<String> idList = selectedIds;
            final String ticketId = ticket.getRid();
            if (isChecked) {
                idList.add(ticketId);
            } else {
                idList.remove(ticketId);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedIds.size());
            }
        });
    }

    private void bindValidity(TicketViewHolder holder, TicketEntity ticket) {
        // Stored timestamps are in seconds
        final long timestampStart = ticket.getTimestampStart() * 1000L;
        final long timestampEnd = ticket.getTimestampEnd() * 1000L;

        holder.validityStartView.setText(dateFormatter.format(timestampStart));
        holder.validityEndView.setText(dateFormatter.format(timestampEnd));
    }

    private void bindIcon(TicketViewHolder holder, TicketEntity ticket) {
        final State state = ticket.getState();
        // A ticket without a state gets the transparent color as its icon, so the icon shows
        // blank.
        int drawableRes = state != null ? state.getIconResId() : android.R.color.transparent;
        holder.iconView.setImageResource(drawableRes);
    }

    int getSelectedCount() {
        return selectedIds.size();
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        final TicketEntity ticket = tickets.get(position);
        holder.nameView.setText(ticket.getName());
        // The price is formatted from the integer cent value together with the ticket's currency.
        holder.priceView.setText(
                priceFormatter.formatPrice(ticket.getValueInCents(), ticket.getCurrency()));
        holder.licensePlateView.setText(ticket.getLicensePlate());
        bindIcon(holder, ticket);
        bindValidity(holder, ticket);
        bindCheckListener(holder, ticket);
    }

    /**
     * Keeps the given list reference without copying it. Old rids may not appear in the new list,
     * so the selection is cleared and the listener is told the count is 0.
     */
    public void setTickets(List<TicketEntity> tickets) {
        this.tickets = tickets;
        this.selectedIds.clear();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedIds.size());
        }
        // Rebinds every row, which also resets each checkbox to unchecked.
        notifyDataSetChanged();
    }

    List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them to the parent, because the RecyclerView
        // attaches them itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inventory,
                parent, false);
        return new TicketViewHolder(view);
    }

    /**
     * Looks up each row's views once per holder, so binding does not repeat the findViewById
     * calls.
     */
    static class TicketViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        TextView priceView;
        TextView validityStartView;
        TextView validityEndView;
        TextView licensePlateView;
        CheckBox checkBox;

        TicketViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_ticket_icon);
            nameView = itemView.findViewById(R.id.tv_ticket_name);
            priceView = itemView.findViewById(R.id.tv_ticket_price);
            validityStartView = itemView.findViewById(R.id.tv_ticket_validity_start);
            validityEndView = itemView.findViewById(R.id.tv_ticket_validity_end);
            licensePlateView = itemView.findViewById(R.id.tv_ticket_license_plate);
            checkBox = itemView.findViewById(R.id.cb_ticket_selector);
        }
    }

    /**
     * Receives the number of selected rows after every selection change and after each list
     * replacement.
     */
    interface OnSelectionChangedListener {
        void onSelectionChanged(int selectionCount);
    }
}
