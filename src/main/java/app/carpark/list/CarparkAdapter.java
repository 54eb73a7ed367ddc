/*
 * Feeds a ListView with the carparks that match the current SearchState payment flags, sorted in
 * one fixed order, and renders one row per carpark. Carparks are split across two lists, and
 * addCarpark, removeCarpark and refreshAvailability move them between the shown active list and
 * the held-back inactive list, re-sorting and notifying only when the active list changes. getView
 * recycles rows through a ViewHolder and resets what an earlier bind may have shown. It then binds
 * title, distance, capacity and finally status, and status binds the price and extras for open
 * carparks. At most 80 rows are reported to the list.
 */
package app.carpark.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.carpark.CalculatedPriceError;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.PriceFormatter;
import com.weltano.client.android.weltano.common.SearchState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class CarparkAdapter extends BaseAdapter {

    /**
     * Up to and including 9 free spaces shows the red badge, and 10 or more shows the green one,
     * because bindCapacity tests "greater than".
     */
    private static final Integer lowSpacesThreshold = Integer.valueOf(9);
    /**
     * getCount caps the row count here, so active carparks past this position stay sorted but are
     * never shown.
     */
    private static final Integer maxItems = 80;

    /**
     * Holds carparks that fail the current payment flags, so refreshAvailability can restore them
     * when the flags change without reloading them.
     */
    private final ArrayList<Carpark> inactiveCarparks = new ArrayList<>();
    /**
     * Holds the shown carparks, kept sorted by sortOrder. The positions given to getItem and
     * getView index into this list.
     */
    private final ArrayList<Carpark> activeCarparks = new ArrayList<>();

    /**
     * getView casts this to Activity to reach its layout inflater, so it must be an Activity.
     */
    private final Context context;
    private final SortComparator.SortOrder sortOrder;

    CarparkAdapter(final Context context, final SortComparator.SortOrder sortOrder) {
        super();

        this.context = context;
        this.sortOrder = sortOrder;
    }

    /**
     * Runs only when a new row is inflated. The holder is then stored as the row's tag, so
     * recycled rows skip these lookups on every bind.
     */
    @SuppressWarnings({"ConstantConditions"})
    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.title = view.findViewById(R.id.title);
        holder.distance = view.findViewById(R.id.distance);
        holder.price1 = view.findViewById(R.id.price1);
        holder.price2 = view.findViewById(R.id.price2);
        holder.hint = view.findViewById(R.id.text1);
        holder.noInfo = view.findViewById(R.id.no_info);
        holder.freeSpaces = view.findViewById(R.id.free_spaces);
        holder.icon = view.findViewById(R.id.icon);
        holder.badgeGreen = view.findViewById(R.id.badge_green);
        holder.badgeRed = view.findViewById(R.id.badge_red);
        holder.bubble = view.findViewById(R.id.bubble);
        holder.extras = view.findViewById(R.id.extras);

        holder.extraHeight = view.findViewById(R.id.extra_height);
        holder.extraHeightIcon = view.findViewById(R.id.extra_height_icon);

        return holder;
    }

    /**
     * Skips an id that is missing from the row, so a layout without one of the extra icons still
     * binds.
     */
    private void setExtraIcon(final View parent, final int id, final boolean enabled, final int enabledIcon, final int disabledIcon) {
        ImageView view = parent.findViewById(id);

        if (view == null) { return; }
        view.setImageResource(enabled ? enabledIcon : disabledIcon);
    }

    /**
     * Sets every one of the five extras to its active or inactive drawable, so a recycled row
     * never keeps the previous carpark's icons.
     */
    private void bindExtras(final View parent, final Carpark carpark) {
        setExtraIcon(parent, R.id.extra_disabled,
                carpark.hasDisabledSpaces(),
                R.drawable.ic_extra_handicapped_accessible_active,
                R.drawable.ic_extra_handicapped_accessible_inactive);
        setExtraIcon(parent, R.id.extra_espots,
                carpark.hasChargingStations(),
                R.drawable.ic_extra_charging_station_active,
                R.drawable.ic_extra_charging_station_inactive);
        setExtraIcon(parent, R.id.extra_xxl,
                carpark.hasXxlSpaces(),
                R.drawable.ic_extra_xxl_active,
                R.drawable.ic_extra_xxl_inactive);
        setExtraIcon(parent, R.id.extra_camera,
                carpark.hasCameraSurveillance(),
                R.drawable.ic_extra_camera_surveillance_active,
                R.drawable.ic_extra_camera_surveillance_inactive);
        setExtraIcon(parent, R.id.extra_women,
                carpark.hasWomenSpaces(),
                R.drawable.ic_extra_parking_for_women_active,
                R.drawable.ic_extra_parking_for_women_inactive);
    }

    /**
     * Has three outcomes. Unknown opening times show the no-info marker with a hint and stop. A
     * closed carpark gets a closed or "opens in" hint. An open carpark goes to bindPrice with the
     * search duration and the minutes until it closes.
     */
    private void bindStatus(final View parent, final ViewHolder holder, final Carpark carpark) {
        // isOpen returns a Boolean. The null case must be handled before the next branch unboxes
        // it.
        if (carpark.isOpen() == null) {
            holder.price1.setVisibility(View.GONE);
            holder.price2.setVisibility(View.GONE);
            holder.noInfo.setVisibility(View.VISIBLE);
            holder.hint.setText(R.string.no_opening_times_hint);
            holder.hint.setVisibility(View.VISIBLE);
            return;
        }

        // Check opening times
        if (!carpark.isOpen()) { // Closed
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.closed_68_white);
            holder.bubble.setBackgroundResource(R.drawable.oval_grey);
            holder.hint.setText(R.string.closed_hint);
            holder.hint.setVisibility(View.VISIBLE);

            // Only an opening less than Carpark.DEFAULT_DURATION minutes away switches to the
            // clock icon and the opens_in_hint text, filled with the formatted duration. A null or
            // later opening keeps the closed state.
            Integer minutesUntilOpen = carpark.getMinutesUntilTransition(context.getResources().getConfiguration().locale);
            if (minutesUntilOpen != null && minutesUntilOpen < Carpark.DEFAULT_DURATION) {
                String timeValue = PriceFormatter.formatDuration(minutesUntilOpen, context);
                String text = String.format(parent.getResources().getString(R.string.opens_in_hint), timeValue);

                holder.hint.setText(text);
                holder.hint.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.time_68_white);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.closed_68_white);
                holder.hint.setText(R.string.closed_hint);
                holder.hint.setVisibility(View.VISIBLE);

                /* Badges must be hidden again here */
                holder.badgeGreen.setVisibility(View.GONE);
                // Closed carparks further than the default duration from opening show no
                // free-space count or badge, even when bindCapacity just set them.
                holder.badgeRed.setVisibility(View.GONE);
                holder.freeSpaces.setVisibility(View.GONE);
            }

            return;
        }

        // Prices are shown for the duration currently set in SearchState, the same value
        // SortComparator reads when ordering by price.
        int dur = SearchState.getInstance().getDuration(context);
        Integer minutesUntilClose = carpark.getMinutesUntilTransition(parent.getResources().getConfiguration().locale);
        bindPrice(parent, holder, carpark, dur, minutesUntilClose);
    }

    /**
     * With no price for dur, a CALCULATION_FAILED code shows the no-prices hint on a blue bubble,
     * and any other code shows the closed icon on grey with the no-parking-in-timeframe hint.
     * Otherwise the price is split into two text parts. A closing less than DEFAULT_DURATION
     * minutes away shows a "closes in" hint and returns before the extras row is shown.
     */
    private void bindPrice(final View parent, final ViewHolder holder, final Carpark carpark, final int dur, Integer minutesUntilClose) {
        if (!carpark.hasPrice(dur)) {
            holder.price1.setVisibility(View.GONE);
            holder.price2.setVisibility(View.GONE);

            Integer priceError = carpark.getErrorCode(dur);
            // Calling equals on the constant lets a null error code fall through to the else
            // branch.
            if (CalculatedPriceError.CALCULATION_FAILED.equals(priceError)) {
                holder.noInfo.setVisibility(View.VISIBLE);
                holder.bubble.setBackgroundResource(R.drawable.oval_blue);
                holder.hint.setText(parent.getResources().getString(R.string.no_prices_hint));
                return;
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.closed_68_white);
                holder.bubble.setBackgroundResource(R.drawable.oval_grey);
                holder.hint.setText(parent.getResources().getString(R.string.no_parking_in_timeframe_hint));
            }

            holder.hint.setVisibility(View.VISIBLE);
            return;
        }

        holder.price1.setVisibility(View.VISIBLE);
        holder.price2.setVisibility(View.VISIBLE);

        // The formatter splits the price, in the carpark's currency, into the parts that fill the
        // two adjacent price views.
        PriceFormatter.PriceParts parts = PriceFormatter.splitPrice(carpark.getPrice(dur), carpark.getCurrency());
        holder.price1.setText(parts.integerPart);
        holder.price2.setText(parts.fractionPart);

        if (minutesUntilClose != null && minutesUntilClose < Carpark.DEFAULT_DURATION) {
            String displayStr = PriceFormatter.formatDuration(minutesUntilClose, context);
            String text = String.format(parent.getResources().getString(R.string.closes_in_hint), displayStr);
            holder.hint.setText(text);
            holder.hint.setVisibility(View.VISIBLE);
            return;
        }

        // The extras row appears only for open, priced carparks that do not close within the
        // default duration.
        holder.extras.setVisibility(View.VISIBLE);
        Integer ht = carpark.getMaxHeight();
        if (ht != null) {
            holder.extraHeightIcon.setImageResource(R.drawable.ic_extra_height_active);
            holder.extraHeight.setText(PriceFormatter.formatHeight(ht));
        } else {
            holder.extraHeightIcon.setImageResource(R.drawable.ic_extra_height_inactive);
            // Blanked so a recycled row does not keep another carpark's height.
            holder.extraHeight.setText("");
        }

        bindExtras(parent, carpark);
    }

    /**
     * Empties text that an earlier bind may have set. Visibility is reset separately in
     * hideExtras.
     */
    private void clearPriceViews(final ViewHolder holder) {
        holder.extraHeight.setText("");
        holder.price1.setText("");
        holder.price2.setText("");
        holder.hint.setText("");
    }

    private void bindDistance(final ViewHolder holder, final Carpark carpark) {
        if (carpark.getDistance() != null) {
            holder.distance.setText(PriceFormatter.formatDistance(carpark.getDistance(), context));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
    }

    /**
     * Matches by id, not by identity, and removes every match, so duplicates with the same id all
     * go. Callers use the returned flag to skip needless refreshes.
     */
    private boolean removeFromList(final Carpark carpark, final ArrayList<Carpark> list) {
        Iterator<Carpark> i = list.iterator();
        boolean removed = false;
        while(i.hasNext()){
            Carpark item = i.next();
            if (item.getId().equals(carpark.getId())) {
                i.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Hides the views that only some status branches show, so every bind starts from the same
     * hidden state.
     */
    private void hideExtras(final ViewHolder holder) {
        holder.extras.setVisibility(View.GONE);

        holder.icon.setVisibility(View.GONE);
        holder.noInfo.setVisibility(View.GONE);

        holder.price1.setVisibility(View.GONE);
        holder.price2.setVisibility(View.GONE);
    }

    /**
     * Unknown free spaces hide the count and both badges. Known counts show the count and exactly
     * one badge: 9 free gives red, and 10 free gives green.
     */
    private void bindCapacity(final ViewHolder holder, final Carpark carpark) {
        if (carpark.getFreeSpaces() != null) {
            holder.freeSpaces.setVisibility(View.VISIBLE);
            holder.freeSpaces.setText(PriceFormatter.formatCount(carpark.getFreeSpaces()));
            holder.badgeRed.setVisibility(carpark.getFreeSpaces() > lowSpacesThreshold ? View.GONE : View.VISIBLE);
            holder.badgeGreen.setVisibility(carpark.getFreeSpaces() > lowSpacesThreshold ? View.VISIBLE : View.GONE);
        } else {
            holder.badgeRed.setVisibility(View.GONE);
            holder.badgeGreen.setVisibility(View.GONE);
            holder.freeSpaces.setText("");
            holder.freeSpaces.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the active carparks first and moves non-matches to inactive, then moves matches from
     * inactive back to active. Items moved in the first pass are checked again in the second but
     * fail again under the same flags. The list is sorted and notified only if something moved.
     */
    void refreshAvailability() {
        boolean listChanged = false;

        Iterator<Carpark> i = activeCarparks.iterator();
        while (i.hasNext()) {
            Carpark item = i.next();

            if (!item.matchesPaymentFlags(SearchState.getInstance().getPaymentFlags())) {
                i.remove();
                inactiveCarparks.add(item);
                listChanged = true;
            }
        }

        Iterator<Carpark> f = inactiveCarparks.iterator();
        while(f.hasNext()){
            Carpark item = f.next();
            if (item.matchesPaymentFlags(SearchState.getInstance().getPaymentFlags())) {
                f.remove();
                activeCarparks.add(item);
                listChanged = true;
            }
        }

        if (listChanged) {
            sortActive();
            notifyDataSetChanged();
        }
    }

    /**
     * Drops any entry with the same id from both lists first, so reloading a carpark replaces it
     * rather than duplicating it. Only an addition to the active list sorts and notifies the list.
     */
    void addCarpark(Carpark carpark) {
        removeFromList(carpark, inactiveCarparks);
        removeFromList(carpark, activeCarparks);

        if (carpark.matchesPaymentFlags(SearchState.getInstance().getPaymentFlags())) {
            activeCarparks.add(carpark);
            sortActive();
            notifyDataSetChanged();
        } else {
            inactiveCarparks.add(carpark);
        }
    }

    /**
     * Builds a new comparator on each call. Price ordering reads the search duration while
     * comparing, so calling this after a duration change orders by the new prices.
     */
    void sortActive() {
        Collections.sort(activeCarparks, new SortComparator(context, sortOrder));
    }

    /**
     * Only a removal from the active list changes the rows, so only that one notifies.
     */
    void removeCarpark(Carpark carpark) {
        removeFromList(carpark, inactiveCarparks);
        if (removeFromList(carpark, activeCarparks)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With 120 active carparks, this returns 80 and the list shows positions 0 to 79.
        return Math.min(activeCarparks.size(), maxItems);
    }

    @Override
    public Carpark getItem(int position) {
        return activeCarparks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates with the parent for layout parameters but does not attach the row, because the
        // ListView adds rows itself.
        if (convertView == null) {
            convertView = (((Activity)context).getLayoutInflater()).inflate(R.layout.list_element, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Carpark carpark = activeCarparks.get(position);

        // These resets must run before binding, because the bind steps set only what their branch
        // needs. Blue is the default bubble, and the status branches may switch it to grey.
        hideExtras(holder);
        clearPriceViews(holder);
        holder.bubble.setBackgroundResource(R.drawable.oval_blue);

        holder.title.setText(carpark.getTitle());
        bindDistance(holder, carpark);
        bindCapacity(holder, carpark);
        // Status binds last because its closed branch hides the badges that bindCapacity may have
        // just shown.
        bindStatus(convertView, holder, carpark);

        return convertView;
    }

    /**
     * Caches one row's child views. It is filled once in createHolder and reused for as long as
     * that row view is recycled.
     */
    private static class ViewHolder {
        // Main layout
        TextView title;
        TextView distance;

        // Status messages
        TextView hint;
        ImageView icon;

        // Prices
        TextView price1;
        TextView price2;
        TextView noInfo;

        // The layout of currently active extras
        View extras;

        // Height extra
        TextView extraHeight;
        ImageView extraHeightIcon;

        // Badges
        TextView freeSpaces;
        View bubble;
        View badgeGreen;
        View badgeRed;
    }
}
