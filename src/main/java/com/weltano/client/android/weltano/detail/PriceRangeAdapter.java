/*
 * Lists a car park's price ranges, each row giving a weekday and time description above a nested
 * list of its price slots. The adapter keeps the given list and currency code. Each bind builds a
 * fresh layout manager and a PriceSlotAdapter for the range's prices with the same currency code,
 * so a nested list is rebuilt whenever its row is rebound.
 */
package com.weltano.client.android.weltano.detail;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.carpark.Range;

import kotlin.collections.CollectionsKt;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class PriceRangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Range> ranges;
    private final String currencyCode;

    /**
     * The wildcard list is cast to a list of Range and only read from; it is kept without copying.
     */
    @SuppressWarnings("unchecked")
    public PriceRangeAdapter(List<? extends Range> ranges, String currencyCode) {
        this.ranges = (List<Range>) ranges;
        this.currencyCode = currencyCode;
    }

    /**
     * Short weekday name in the device locale with a dot added, where dayOfWeek counts from zero
     * and is shifted by one to Calendar's DAY_OF_WEEK. Example: 1 becomes Calendar.MONDAY and
     * reads Mon. in English.
     */
    private String getShortDayName(Context context, int dayOfWeek) {
        Locale locale = getLocale(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);

        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale) + ".";
    }

    /**
     * Same lookup as in the opening times adapter: the first entry of the locale list on Android N
     * and later, the single locale field before that, and English when none is set.
     */
    private Locale getLocale(Context context) {
        Locale locale = null;

        int sdk = Build.VERSION.SDK_INT;
        Configuration configuration = context.getResources().getConfiguration();

        if (sdk >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }

        return locale != null ? locale : Locale.ENGLISH;
    }

    @Override
    public int getItemCount() {
        return ranges.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_range, parent, false);
        return new PriceRangeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PriceRangeViewHolder holder = (PriceRangeViewHolder) viewHolder;
        holder.bind(ranges.get(position));
    }

    public final class PriceRangeViewHolder extends RecyclerView.ViewHolder {
        private final TextView description;
        private final RecyclerView ratesList;

        public PriceRangeViewHolder(View itemView) {
            super(itemView);

            description = itemView.findViewById(R.id.price_range_description);
            ratesList = itemView.findViewById(R.id.rv_price_range);
        }

        public final void bind(Range range) {
            // Build range description. Use abbreviated day names
            // and add the time range as the last item of the list.

            String weekdaysString;
            // A full set of seven weekdays is shown as a span between two short names instead of
            // all seven.
            if(range.getWeekdays().size() == 7) {
                weekdaysString = getShortDayName(itemView.getContext(), Calendar.SUNDAY)
                        + " - " + getShortDayName(itemView.getContext(), Calendar.SATURDAY);
            } else {
                // Otherwise each weekday is mapped to its short name and joined with a comma and
                // space, with no prefix or suffix and a limit of -1, so nothing is cut off.
                // Example: weekdays 1 and 2 give Mon., Tue. in English.
                weekdaysString = CollectionsKt.joinToString(range.getWeekdays(), ", ",
                        "", "", -1, "...", it ->
                                getShortDayName(itemView.getContext(), it));
            }
            String timeString = range.getStart() + " - " + range.getEnd();

            // Example: weekdays 1 and 2 with a start and end that print as 08:00 and 18:00 read
            // Mon., Tue. 08:00 - 18:00.
            String descriptionText = weekdaysString + " " + timeString;
            description.setText(descriptionText);

            // Set price slots
            ratesList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            PriceSlotAdapter priceSlotsAdapter = new PriceSlotAdapter(range.getPrices(), currencyCode);
            ratesList.setAdapter(priceSlotsAdapter);
        }
    }

}
