/*
 * Lists a car park's opening times in a RecyclerView, one row per weekday entry, with today's
 * entry moved to the front and shown with the today label and its hours in blue. The constructor
 * copies the given entries and rotates them once, so the order stays fixed for the adapter's life.
 * While collapsed, only the first row is shown, which is today's entry whenever one exists;
 * setExpanded switches to the full list and redraws it. Weekday values count from zero, and every
 * day check adds one to compare with Calendar's DAY_OF_WEEK.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.carpark.OpeningTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class OpeningTimesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean expanded;

    /**
     * The adapter's own copy of the entries; its order after rotation decides which row comes
     * first and which one the collapsed list shows.
     */
    private final List<OpeningTime> openingTimes = new ArrayList<>();

    public OpeningTimesAdapter(List<? extends OpeningTime> openingTimes) {
        this.openingTimes.addAll(openingTimes);
        rotateToToday();
    }

    /**
     * Returns the today string for the current weekday, otherwise the full weekday name in the
     * device locale; the calendar is only used to look up the name for the day field just set.
     */
    private String getDayName(Context context, int dayOfWeek) {
        if (isToday(dayOfWeek))
            return context.getString(R.string.today);

        Locale locale = getLocale(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
    }

    /**
     * Reads the first configured locale, using the locale list from Android N on and the single
     * locale field before it, and falls back to English when none is set.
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

    /**
     * Reads the current date on each call, so a row bound after midnight is judged against the new
     * day. Example: weekday 1 plus one is Calendar.MONDAY, so it counts as today on a Monday.
     */
    private boolean isToday(int dayOfWeek) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.DAY_OF_WEEK) == dayOfWeek + 1;
    }

    /**
     * Does nothing when the list is empty or no entry falls on today; otherwise it moves head
     * entries to the tail until today's entry leads, keeping the cyclic order. Searching first is
     * what lets the while loop end. Example: entries for weekdays 0 to 6 on a Wednesday (weekday
     * 3) end up as 3, 4, 5, 6, 0, 1, 2.
     */
    private void rotateToToday() {
        if (openingTimes.isEmpty()) return;

        OpeningTime todayTime = null;
        for (OpeningTime openingTime : openingTimes) {
            if (isToday(openingTime.getWeekday())) {
                todayTime = openingTime;
                break;
            }
        }

        if (todayTime != null) {
            // Rotate opening times to display today item first
            while (!isToday(openingTimes.get(0).getWeekday())) {
                OpeningTime openingTime = openingTimes.remove(0);
                openingTimes.add(openingTime);
            }
        }
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public final boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getItemCount() {
        // Collapsed shows a single row, position 0, and empty data shows none.
        if (openingTimes.isEmpty()) return 0;

        if (expanded) {
            return openingTimes.size();
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opening_time, parent, false);
        return new OpeningTimeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OpeningTimeViewHolder openingTimeHolder = (OpeningTimeViewHolder) holder;
        OpeningTime openingTime = openingTimes.get(position);
        openingTimeHolder.bind(openingTime);
    }

    public final class OpeningTimeViewHolder extends RecyclerView.ViewHolder {
        private final TextView dayView;
        private final TextView timeView;

        public OpeningTimeViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.ot_day);
            timeView = itemView.findViewById(R.id.ot_time);
        }

        public final void bind(OpeningTime openingTime) {
            dayView.setText(getDayName(itemView.getContext(), openingTime.getWeekday()));

            String timeText = openingTime.getStart() + " - " + openingTime.getEnd();
            timeView.setText(timeText);

            // Both branches set a color because a recycled holder keeps the color of the row it
            // showed before.
            if (isToday(openingTime.getWeekday())) {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.blue_500);
                timeView.setTextColor(color);
            } else {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.black);
                timeView.setTextColor(color);
            }
        }
    }

}
