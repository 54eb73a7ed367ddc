/*
 * Lists the price slots of one range; each row names the slot kind and its length and shows the
 * formatted price. A row's name depends on the rows before it: an EVERY slot reads as every next
 * once a FIRST slot comes earlier. onBindViewHolder works this out before each bind, since rows
 * can be bound in any order and holders are reused. The holder then turns the slot's type, units
 * and amount into text through string and plural resources.
 */
package com.weltano.client.android.weltano.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.carpark.Prices;
import com.weltano.client.android.weltano.common.PriceFormatter;

import java.util.List;

public final class PriceSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Prices> prices;
    private final String currencyCode;

    @SuppressWarnings("unchecked")
    public PriceSlotAdapter(List<? extends Prices> prices, String currencyCode) {
        this.prices = (List<Prices>) prices;
        this.currencyCode = currencyCode;
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_slot, parent, false);
        return new PriceSlotViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PriceSlotViewHolder holder = (PriceSlotViewHolder) viewHolder;
        // Reset first because a recycled holder keeps the flag from its previous row; then every
        // earlier slot is checked for a FIRST type, ignoring case. Example: slots FIRST then EVERY
        // give false for position 0 and true for position 1.
        holder.firstSeen = false;
        for (int i = 0; i < position; i++) {
            holder.firstSeen |= "FIRST".equalsIgnoreCase(prices.get(i).getType());
        }
        holder.bind(prices.get(position));
    }

    public final class PriceSlotViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView valueView;

        /**
         * Set on each bind when a FIRST price comes before the bound one in the list, so such an
         * EVERY price reads as "every next".
         */
        private boolean firstSeen;

        public PriceSlotViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.price_slot_name);
            valueView = itemView.findViewById(R.id.price_slot_value);
        }

        /**
         * Types are matched without regard to case; an unknown type adds no label, yet the space
         * is still appended, so the name then starts with a space.
         */
        private StringBuilder buildPriceName(Prices price) {
            StringBuilder priceName = new StringBuilder();

            if ("FIRST".equalsIgnoreCase(price.getType())) {
                priceName.append(itemView.getContext().getString(R.string.first));
                firstSeen = true;
            } else if ("EVERY".equalsIgnoreCase(price.getType()) && firstSeen) {
                priceName.append(itemView.getContext().getString(R.string.every_next));
            } else if ("EVERY".equalsIgnoreCase(price.getType()) && !firstSeen) {
                priceName.append(itemView.getContext().getString(R.string.every));
            } else if ("FIXED".equalsIgnoreCase(price.getType())) {
                priceName.append(itemView.getContext().getString(R.string.fixed));
            } else if ("MAXIMUM".equalsIgnoreCase(price.getType())) {
                priceName.append(itemView.getContext().getString(R.string.maximum));
            }

            priceName.append(" ");

            // Parse price units. Only support minutes, hours and days.
            int unitValue = -1;
            // Known unit names pick a plural resource; any other unit leaves -1, and the name ends
            // with the label and a space.
            if ("MINUTES".equalsIgnoreCase(price.getUnits())) {
                unitValue = R.plurals.minutes;
            } else if ("HOURS".equalsIgnoreCase(price.getUnits())) {
                unitValue = R.plurals.hours;
            } else if ("DAYS".equalsIgnoreCase(price.getUnits())) {
                unitValue = R.plurals.days;
            }

            if (unitValue != -1) {
                // The amount both picks the plural form and fills the format argument, so an
                // amount of 2 with HOURS takes the form for 2 and prints the number.
                String units = itemView.getContext().getResources().getQuantityString(
                        unitValue, price.getAmount(), price.getAmount());
                priceName.append(units);
            }

            return priceName;
        }

        public final void bind(Prices price) {
            StringBuilder priceName = buildPriceName(price);
            nameView.setText(priceName);

            // The value and currency code are handed to PriceFormatter, which produces the price
            // text.
            String priceValue = PriceFormatter.formatPriceWithCurrency(price.getValue(), currencyCode);
            valueView.setText(priceValue);
        }
    }

}
