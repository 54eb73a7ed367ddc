/*
 * Renders a list of purchased tickets in a RecyclerView, one row per TicketEntity showing name,
 * price, license plate, validity dates and a colored state line. Rows come in through setItems,
 * addItem, updateItem and removeItem, and the last two match rows by rid. For tickets whose state
 * is PAYMENT_PENDING or PAYMENT_INITIAL, a row shows an update button. Pressing it disables the
 * button, shows the row's progress bar and hands the ticket to the OnSummaryClickListener. Each
 * rebind of that row, as after updateItem, hides the progress bar again and sets up the button
 * anew from the ticket's current state.
 */
package com.weltano.client.android.weltano.purchase.summary;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.http.State;
import com.weltano.client.android.weltano.purchase.formatting.DateFormatter;
import com.weltano.client.android.weltano.purchase.formatting.PriceFormatter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {

    /**
     * Holds the row's views, looked up once when the row is inflated so that binding does not
     * search the layout again.
     */
    static class SummaryViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView price;
        TextView validityStart;
        TextView validityEnd;
        TextView licensePlate;
        TextView stateText;
        ProgressBar progressBar;
        Button updateButton;

        SummaryViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_ticket_icon);
            name = view.findViewById(R.id.tv_ticket_name);
            price = view.findViewById(R.id.tv_ticket_price);
            validityStart = view.findViewById(R.id.tv_ticket_validity_start);
            validityEnd = view.findViewById(R.id.tv_ticket_validity_end);
            licensePlate = view.findViewById(R.id.tv_ticket_license_plate);
            stateText = view.findViewById(R.id.tv_ticket_state);
            progressBar = view.findViewById(R.id.pgb_update_state);
            updateButton = view.findViewById(R.id.btn_update_state);
        }
    }

    /**
     * Receives the ticket of a row whose update button was pressed; it is called on the click,
     * after the button is disabled and the spinner is shown.
     */
    public interface OnSummaryClickListener {

        void onSummaryClick(TicketEntity ticket);
    }

    /**
     * setItems replaces this with the caller's list object, so later addItem, updateItem and
     * removeItem calls change that same list.
     */
    private List<TicketEntity> items = new ArrayList<>();
    private final PriceFormatter priceFormatter = new PriceFormatter();
    private final DateFormatter dateFormatter = new DateFormatter();
    private final OnSummaryClickListener clickListener;
    private CompositeDisposable disposable = new CompositeDisposable();

    public SummaryAdapter(OnSummaryClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    /**
     * Calling this twice does no harm: after the first call the field is null, so later calls
     * return at once.
     */
    public void dispose() {
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        disposable.dispose();
        disposable = null;
    }

    /**
     * Appends at the end and redraws every row, not only the new one.
     */
    public void addItem(TicketEntity ticket) {
        items.add(ticket);
        notifyDataSetChanged();
    }

    private void bindClickAction(SummaryViewHolder holder, final TicketEntity ticket) {

        State ticketState = ticket.getState();
        // Only these two payment states get a visible button; enabling it again resets a button
        // left disabled by an earlier click on a recycled row.
        if (ticketState == State.PAYMENT_PENDING || ticketState == State.PAYMENT_INITIAL) {
            holder.updateButton.setEnabled(true);
            holder.updateButton.setVisibility(View.VISIBLE);
            holder.updateButton.setOnClickListener((view) -> {
                // Disabling the button first keeps a second tap from calling the listener again
                // for the same ticket before the row is rebound.
                holder.updateButton.setEnabled(false);
                holder.progressBar.setVisibility(View.VISIBLE);
                clickListener.onSummaryClick(ticket);
            });
        } else {
            // The button is hidden and unbound, so a recycled row that showed it for another
            // ticket does not keep that ticket's listener.
            holder.updateButton.setVisibility(View.GONE);
            holder.updateButton.setOnClickListener(null);
        }
    }

    private void bindStateText(SummaryViewHolder holder, State ticketState) {
        Context context = holder.stateText.getContext();
        String stateName = context.getString(ticketState.getTextResId());
        SpannableString infoText = new SpannableString(context.getString(R.string.shop_summary_status, stateName));
        int color = ContextCompat.getColor(context, ticketState.getColorResId());
        // Only the text from index 8 to the end is colored, so a 9-character text colors just its
        // last character. Texts shorter than 9 get no span, which also keeps the span start inside
        // the text.
        if (infoText.length() >= 9) {
            infoText.setSpan(new ForegroundColorSpan(color), 8, infoText.length(), 0);
        }
        holder.stateText.setText(infoText);
    }

    private void bindDates(SummaryViewHolder holder, TicketEntity ticket) {
        // Timestamps are multiplied by 1000 before formatting, so 60 reaches the formatter as
        // 60000; the long literal makes the product a long.
        long start = ticket.getTimestampStart() * 1000L;
        long end = ticket.getTimestampEnd() * 1000L;
        holder.validityStart.setText(dateFormatter.format(start));
        holder.validityEnd.setText(dateFormatter.format(end));
    }

    private void bindStateIcon(SummaryViewHolder holder, final TicketEntity ticket) {

        State state = ticket.getState();
        // A ticket with no state gets a transparent icon, the status text with an empty name and
        // no button, replacing whatever a recycled row showed.
        if (state != null) {
            holder.icon.setImageResource(state.getIconResId());
            bindStateText(holder, state);
            bindClickAction(holder, ticket);
        } else {
            holder.icon.setImageResource(android.R.color.transparent);
            holder.stateText.setText(holder.stateText.getContext().getString(R.string.shop_summary_status, ""));
            holder.updateButton.setVisibility(View.GONE);
            holder.updateButton.setOnClickListener(null);
        }
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {

        TicketEntity ticket = items.get(position);
        holder.name.setText(ticket.getName());
        holder.price.setText(priceFormatter.formatPrice(ticket.getValueInCents(), ticket.getCurrency()));
        holder.licensePlate.setText(ticket.getLicensePlate());
        // The progress bar is hidden on every bind, so the spinner shown by an update click
        // disappears once updateItem rebinds the row.
        holder.progressBar.setVisibility(View.GONE);
        bindStateIcon(holder, ticket);
        bindDates(holder, ticket);
    }

    public void setItems(List<TicketEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Removes every row whose rid equals the ticket's, not just the first; the i-- makes the loop
     * test index i again after the list shifts left.
     */
    public void removeItem(TicketEntity ticket) {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getRid().equals(ticket.getRid())) {
                items.remove(i);
                notifyItemRemoved(i);
                // The rows after the removed one are rebound, because their positions have
                // shifted; the next one is now at i.
                notifyItemRangeChanged(i, items.size());
                i--;
            }
        }
    }

    /**
     * Replaces every row with a matching rid and redraws each one; a ticket with no matching rid
     * changes nothing. Stored items need a non-null rid, since equals is called on it.
     */
    public void updateItem(TicketEntity ticket) {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getRid().equals(ticket.getRid())) {
                items.set(i, ticket);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary, parent, false);
        return new SummaryViewHolder(view);
    }
}
