/*
 * Describes each extra as a fixed set of resources: a name string, an icon for the active state
 * and an icon for the inactive state. The only constructor is private, so the nested classes are
 * the only subclasses. Most extras are singletons reached through INSTANCE and compare by
 * identity. Height is created per value, overrides both icon getters to draw that value as text
 * over the icon, and compares by value.
 */
package app.extras;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.PriceFormatter;

public abstract class ExtraRes {
    /**
     * Drawable resource ids for the enabled and disabled icons. ExtrasAdapter chooses between them
     * using ExtraItem.isEnabled.
     */
    private final int activeRes;
    private final int inactiveRes;
    private final int nameRes;

    public Drawable getActiveDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, this.activeRes);
        // Turns a null result from ContextCompat.getDrawable into an immediate
        // NullPointerException, so callers and the Height overlay never receive null.
        if (drawable == null) {
            throw new NullPointerException();
        }
        return drawable;
    }

    public Drawable getInactiveDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, this.inactiveRes);
        if (drawable == null) {
            throw new NullPointerException();
        }
        return drawable;
    }

    public final String getName(Context context) {
        return context.getString(this.nameRes);
    }

    public static final class Xxl extends ExtraRes {
        /**
         * Single shared instance. Because this class does not override equals, ExtraItem equality
         * relies on this reference, which stays unique because the constructor is private.
         */
        public static final ExtraRes.Xxl INSTANCE = new ExtraRes.Xxl();

        private Xxl() {
            super(R.string.extra_xxl, R.drawable.ic_extra_xxl_active, R.drawable.ic_extra_xxl_inactive);
        }
    }

    public static final class CameraSurveillance extends ExtraRes {
        public static final ExtraRes.CameraSurveillance INSTANCE = new ExtraRes.CameraSurveillance();

        private CameraSurveillance() {
            super(R.string.extra_camera_surveillance, R.drawable.ic_extra_camera_surveillance_active, R.drawable.ic_extra_camera_surveillance_inactive);
        }
    }

    public static final class ChargingStations extends ExtraRes {
        public static final ExtraRes.ChargingStations INSTANCE = new ExtraRes.ChargingStations();

        private ChargingStations() {
            super(R.string.extra_charging_stations, R.drawable.ic_extra_charging_station_active, R.drawable.ic_extra_charging_station_inactive);
        }
    }

    public static final class Height extends ExtraRes {
        /**
         * The number drawn on the icon. It may be null, in which case an empty string is drawn.
         */
        private final Integer value;

        @Override
        public Drawable getActiveDrawable(Context context) {
            // Each call builds a new LayerDrawable, so every bind gets fresh drawables instead of
            // reusing one.
            return this.applyValue(context, super.getActiveDrawable(context));
        }

        @Override
        public Drawable getInactiveDrawable(Context context) {
            return this.applyValue(context, super.getInactiveDrawable(context));
        }

        // Overlays the formatted height value as text on top of the icon
        private final Drawable applyValue(Context context, Drawable drawable) {
            int color = ContextCompat.getColor(context, R.color.extraActive);
            // The integer is rendered with PriceFormatter.formatPrice, and a null value skips
            // formatting and yields "".
            String formattedValue = this.value == null ? "" : PriceFormatter.formatPrice(this.value);
            Resources resources = context.getResources();
            // Layers are drawn in array order, so the text is painted over the icon. LayerDrawable
            // gives each layer the full bounds, and TextDrawable centers its text within them. The
            // 11 is a text size that TextDrawable reads as sp.
            Drawable[] layers = new Drawable[]{drawable, new TextDrawable(resources, formattedValue, color, 11)};
            return new LayerDrawable(layers);
        }

        @Override
        public boolean equals(Object obj) {
            // Two Height extras are equal when their values are equal, including when both are
            // null. The resource ids are fixed by the constructor, so they need no comparison.
            if (this != obj) {
                if (obj instanceof ExtraRes.Height) {
                    ExtraRes.Height other = (ExtraRes.Height)obj;
                    if (java.util.Objects.equals(this.value, other.value)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // Stays consistent with equals: equal values give equal hashes, and null hashes to 0.
            return this.value != null ? this.value.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Height(value=" + this.value + ")";
        }

        public Height(Integer value) {
            super(R.string.extra_height, R.drawable.ic_extra_height_active, R.drawable.ic_extra_height_inactive);
            this.value = value;
        }
    }

    public static final class ParkingForWomen extends ExtraRes {
        public static final ExtraRes.ParkingForWomen INSTANCE = new ExtraRes.ParkingForWomen();

        private ParkingForWomen() {
            super(R.string.extra_parking_for_women, R.drawable.ic_extra_parking_for_women_active, R.drawable.ic_extra_parking_for_women_inactive);
        }
    }

    public static final class HandicappedAccessible extends ExtraRes {
        public static final ExtraRes.HandicappedAccessible INSTANCE = new ExtraRes.HandicappedAccessible();

        private HandicappedAccessible() {
            super(R.string.extra_handicapped_accessible, R.drawable.ic_extra_handicapped_accessible_active, R.drawable.ic_extra_handicapped_accessible_inactive);
        }
    }

    public static final class Toilets extends ExtraRes {
        public static final ExtraRes.Toilets INSTANCE = new ExtraRes.Toilets();

        private Toilets() {
            super(R.string.extra_toilets, R.drawable.ic_extra_toilets_active, R.drawable.ic_extra_toilets_inactive);
        }
    }

    public static final class FamilySpaces extends ExtraRes {
        public static final ExtraRes.FamilySpaces INSTANCE = new ExtraRes.FamilySpaces();

        private FamilySpaces() {
            super(R.string.extra_family_spaces, R.drawable.ic_extra_family_spaces_active, R.drawable.ic_extra_family_spaces_inactive);
        }
    }

    /**
     * Being private, this constructor limits subclasses to the nested classes. The argument order
     * is name, active icon, then inactive icon.
     */
    private ExtraRes(int nameRes, int activeRes, int inactiveRes) {
        this.nameRes = nameRes;
        this.activeRes = activeRes;
        this.inactiveRes = inactiveRes;
    }

}
