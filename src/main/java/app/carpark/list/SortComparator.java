/*
 * Orders carparks in one of two modes. DISTANCE compares distances and breaks ties by the price
 * for the current search duration. PRICE compares a rank, which is the price when one exists and
 * otherwise a value near Integer.MAX_VALUE that groups unpriced carparks by status, and breaks
 * ties by distance. The duration is read from SearchState on every comparison, not fixed when the
 * comparator is built.
 */
package app.carpark.list;

import android.content.Context;

import com.weltano.client.android.weltano.carpark.CalculatedPriceError;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.SearchState;

import java.util.Comparator;

public class SortComparator implements Comparator<Carpark> {
    public enum SortOrder {
        DISTANCE,
        PRICE
    }

    private final Context context;
    private final SortComparator.SortOrder sortOrder;

    /* package */
    SortComparator(Context context, SortOrder sortOrder) {
        this.context = context;
        this.sortOrder = sortOrder;
    }

    /**
     * Ranks from lowest to highest: any priced carpark by its price (a price of 250 ranks 250),
     * then MAX-4 for unknown opening times, MAX-3 for a failed calculation, MAX-2 when closed but
     * opening within the default duration, MAX-1 for other open carparks without a price, and MAX
     * when closed for longer.
     */
    private int priceRank(Carpark carpark) {
        int target = SearchState.getInstance().getDuration(context);

        if (carpark.hasPrice(target)) {
            return carpark.getPrice(target);
        }

        // Unknown opening times
        if (carpark.isOpen() == null) {
            return Integer.MAX_VALUE - 4;
        }

        // isOpen is known to be non-null here because the null case returned above.
        if (!carpark.isOpen()) { // Closed now
            Integer minutesUntilOpen = carpark.getMinutesUntilTransition(context.getResources().getConfiguration().locale);
            return minutesUntilOpen != null && minutesUntilOpen < Carpark.DEFAULT_DURATION
                    ? Integer.MAX_VALUE - 2
                    : Integer.MAX_VALUE;
        }

        int currentDuration = SearchState.getInstance().getDuration(context);
        CalculatedPriceError calculatedPriceError = carpark.getPriceError(currentDuration);
        if (calculatedPriceError != null && CalculatedPriceError.CALCULATION_FAILED.equals(calculatedPriceError.getCode())) {
            return Integer.MAX_VALUE - 3;
        }

        return Integer.MAX_VALUE - 1;
    }

    private int comparePriceValue(Carpark one, Carpark other) {
        int target = SearchState.getInstance().getDuration(context);
        // A carpark with no price for the duration sorts before priced ones; two such are equal.
        if (one.getPrice(target) == null) { return other.getPrice(target) == null ? 0 : -1; }
        if (other.getPrice(target) == null) { return 1; }
        return Integer.compare(one.getPrice(target), other.getPrice(target));
    }

    private int compareDistance(Carpark one, Carpark other) {
        // Both distances are unboxed, so this comparison needs a non-null distance on every
        // carpark.
        return Integer.compare(one.getDistance(), other.getDistance());
    }

    private int comparePriceRank(Carpark one, Carpark other) {
        return Integer.compare(priceRank(one), priceRank(other));
    }


    @Override
    public int compare(Carpark one, Carpark other) {
        switch (this.sortOrder) {
            case DISTANCE:
                int byDistance = compareDistance(one, other);
                return byDistance == 0 ? comparePriceValue(one, other) : byDistance;
            case PRICE:
                int byPriceRank = comparePriceRank(one, other);
                return byPriceRank == 0 ? compareDistance(one, other) : byPriceRank;
        }
        // Reached only for a sort order without a case; such pairs compare as equal.
        return 0;
    }
}
