/*
 * Draws a carpark as a custom map marker. A pin layout is inflated off screen, filled from the
 * carpark and the selected duration, measured and drawn into a bitmap that becomes the marker
 * icon. startLoad sets loading and runs a create task, refresh runs an update task while loading,
 * and removeMarker clears the marker and resets loading and scaled. Tasks render in the background
 * and apply the bitmap only if loading is still set.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.weltano.app.R;
import com.weltano.client.android.weltano.carpark.CalculatedPriceError;

public class PinMarker {
    /**
     * Counts up to and including this value show the red badge, higher counts the green one: 9
     * shows red, 10 shows green.
     */
    private static final Integer spacesThreshold = 9;
    private final Context context;
    final GoogleMap map;
    Marker marker;
    boolean scaled = false;
    /**
     * True from startLoad until removeMarker; tasks check it when they finish, so nothing is added
     * or updated for a pin that has since been removed.
     */
    boolean loading = false;
    Carpark carpark;

    public PinMarker(Carpark carpark, GoogleMap map, Context context) {
        this.carpark = carpark;
        this.map = map;
        this.context = context;
    }

    /**
     * Mobile-payment pins get their own drawable at both sizes, other scaled pins the plain scaled
     * drawable, and other unscaled pins a colour by type: the lecturer type gets turquoise, the
     * student type orange.
     */
    private void updatePinIcon(ImageView background) {
        int imageId;
        if (scaled && carpark.isMobilePaymentAvailable()) {
            imageId = R.drawable.pin_mobile_payment_selected;
        } else if (!scaled && carpark.isMobilePaymentAvailable()) {
            imageId = R.drawable.pin_mobile_payment;
        } else if (scaled) {
            imageId = R.drawable.pin_scaled;
            Log.d("greyPin", "was changed here 3");
        } else {
            imageId = "UNIVERSITY_DETROIT_MERCY_STUDENT".equals(carpark.getType()) ? R.drawable.pin_orange : "UNIVERSITY_DETROIT_MERCY_LECTURER".equals(carpark.getType()) ? R.drawable.pin_turquoise : R.drawable.pin;
        }
        background.setImageResource(imageId);
    }

    /**
     * The green university badge appears only when getFreeSpaces() is exactly 1 and the red one
     * only when it is exactly 0. A null count shows neither.
     */
    private void bindPinText(RelativeLayout rootView, TextView title, TextView freeSpaces, View greenBadge, View redBadge, boolean scaled) {
        // Only the scaled layout recolours the title for the two university types.
        if (scaled) {
            if ("UNIVERSITY_DETROIT_MERCY_STUDENT".equals(carpark.getType())) {
                title.setTextColor(ContextCompat.getColor(context, R.color.universityProjectStudent));
            } else if ("UNIVERSITY_DETROIT_MERCY_LECTURER".equals(carpark.getType())) {
                title.setTextColor(ContextCompat.getColor(context, R.color.universityProjectLecturer));
            }
        }
        title.setText(carpark.getTitle());
        title.setVisibility(View.VISIBLE);
        boolean showGreenUniversityTown = !(carpark.getFreeSpaces() == null || carpark.getFreeSpaces() != 1);
        boolean showRedUniversityTown = !(carpark.getFreeSpaces() == null || carpark.getFreeSpaces() != 0);
        rootView.findViewById(R.id.pin_badge_green_university).setVisibility(showGreenUniversityTown ? View.VISIBLE : View.GONE);
        redBadge.setVisibility(showRedUniversityTown ? View.VISIBLE : View.GONE);
        greenBadge.setVisibility(View.GONE);

        freeSpaces.setText(PriceFormatter.formatCount(carpark.getFreeSpaces()));
        freeSpaces.setVisibility(View.GONE);
    }

    /**
     * Builds the view anew on each call, so nothing carries over between renders; it runs in a
     * PinBitmapTask's doInBackground.
     */
    private Bitmap renderBitmap() {
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
        final RelativeLayout rootView = new RelativeLayout(context);
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(scaled ? R.layout.pin_layout_scaled : R.layout.pin_layout, rootView, true);

        final TextView price1 = rootView.findViewById(R.id.price1);
        final TextView price2 = rootView.findViewById(R.id.price2);
        final ImageView pinBackground = rootView.findViewById(R.id.pin_background);
        final ImageView icon = rootView.findViewById(R.id.icon);
        final TextView noInformation = rootView.findViewById(R.id.no_info);
        final TextView freeSpaces = rootView.findViewById(R.id.free_spaces);
        final View greenBadge = rootView.findViewById(R.id.pin_badge_green);
        final View redBadge = rootView.findViewById(R.id.pin_badge_red);
        // set default values (invisible views)
        icon.setVisibility(View.GONE);
        redBadge.setVisibility(View.GONE);
        greenBadge.setVisibility(View.GONE);
        noInformation.setVisibility(View.GONE);
        price1.setVisibility(View.GONE);
        price2.setVisibility(View.GONE);
        price1.setText("");
        price2.setText("");
        freeSpaces.setText("");

        // Sets the normal background first; the closed and no-price branches below may replace it
        // with the grey pin.
        updatePinIcon(pinBackground);

        // setup badge
        if (carpark.getFreeSpaces() != null) {
            freeSpaces.setText(PriceFormatter.formatCount(carpark.getFreeSpaces()));
            redBadge.setVisibility(carpark.getFreeSpaces() <= spacesThreshold ? View.VISIBLE : View.GONE);
            greenBadge.setVisibility(carpark.getFreeSpaces() <= spacesThreshold ? View.GONE : View.VISIBLE);
        }

        if (carpark.isOpen() == null) {
            // unknown opening status
            price1.setVisibility(View.GONE);
            price2.setVisibility(View.GONE);
            noInformation.setVisibility(View.VISIBLE);
        } else if (!carpark.isOpen()) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.closed_68_white);
            final Integer minutesUntilChange = carpark.getMinutesUntilTransition(context.getResources().getConfiguration().locale);
            // A carpark changing state in fewer than Carpark.DEFAULT_DURATION minutes gets the
            // clock icon and keeps its badge; otherwise the closed icon shows and the badges and
            // count are hidden.
            if (minutesUntilChange != null && minutesUntilChange < Carpark.DEFAULT_DURATION) {
                icon.setImageResource(R.drawable.time_68_white);
            } else {
                icon.setImageResource(R.drawable.closed_68_white);
                redBadge.setVisibility(View.GONE);
                greenBadge.setVisibility(View.GONE);
                freeSpaces.setVisibility(View.GONE);
            }

            icon.setVisibility(View.VISIBLE);
            pinBackground.setImageResource(scaled ? R.drawable.pin_grey_scaled : R.drawable.pin_grey);
            Log.d("greyPin", "was changed here 1");
        } else {
            // The price depends on the duration currently selected in SearchState, so a pin
            // reflects a new duration only after it is rendered again.
            final int durationValue = SearchState.getInstance().getDuration(context);

            if ("UNIVERSITY_DETROIT_MERCY_STUDENT".equals(carpark.getType()) || "UNIVERSITY_DETROIT_MERCY_LECTURER".equals(carpark.getType())) {
                bindPinText(rootView, noInformation, freeSpaces, greenBadge, redBadge, scaled);
            } else if (carpark.hasPrice(durationValue)) {
                // Mobile-payment pins show no price text; their pin drawable from updatePinIcon
                // sets them apart.
                if (!carpark.isMobilePaymentAvailable()) {
                    final PriceFormatter.PriceParts parts = PriceFormatter.splitPrice(carpark.getPrice(durationValue), carpark.getCurrency());
                    price1.setText(parts.integerPart);
                    price2.setText(parts.fractionPart);
                    price2.setVisibility(View.VISIBLE);
                    price1.setVisibility(View.VISIBLE);

                }

            } else {
                price1.setVisibility(View.GONE);
                price2.setVisibility(View.GONE);
                // A failed calculation shows the no-information text on a normal pin; any other
                // error shows the closed icon on a grey pin.
                if (carpark.getErrorCode(durationValue) == CalculatedPriceError.CALCULATION_FAILED) {
                    noInformation.setVisibility(View.VISIBLE);
                    updatePinIcon(pinBackground);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.closed_68_white);
                    pinBackground.setImageResource(scaled ? R.drawable.pin_grey_scaled : R.drawable.pin_grey);
                    Log.d("greyPin", "was changed here 2");
                }
            }
        }
        rootView.setLayoutParams(layoutParams);

        // Measuring with UNSPECIFIED in both directions lets the view take its content's size, and
        // that size becomes the bitmap's width and height.
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        rootView.measure(measureSpec, measureSpec);
        // Layout has to follow measure so children get positions and sizes; without it they would
        // have no bounds to draw into.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        Bitmap layoutBitmap = Bitmap.createBitmap(rootView.getMeasuredWidth(),
                rootView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layoutBitmap);
        rootView.draw(canvas);
        return layoutBitmap;
    }

    final int getDurationValue() {
        return SearchState.getInstance().getDuration(context);
    }

    /**
     * Unknown or closed status, or no price for the selected duration, gives 2; open priced pins
     * get 4 with mobile payment and 3 without. The marker has to be set first.
     */
    final void updateScale() {
        Boolean open = carpark.isOpen();
        if (open == null || !carpark.isOpen() || !carpark.hasPrice(getDurationValue())) {
            marker.setZIndex(2f);
        } else if (carpark.isMobilePaymentAvailable()) {
            marker.setZIndex(4f);
        } else {
            marker.setZIndex(3f);
        }
    }

    public void setCarpark(Carpark carpark) {
        this.carpark = carpark;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    /**
     * Depends only on the payment filter flags in SearchState, not on opening status or price.
     */
    public boolean isAvailable() {
        SearchState searchState = SearchState.getInstance();
        return carpark.matchesPaymentFlags(searchState.getPaymentFlags());
    }

    public Carpark getCarpark() {
        return carpark;
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Returns whether the pin was scaled, so the caller can tell it just removed the enlarged pin;
     * a pin that is not loading is left alone and gives false. Clearing loading makes a task still
     * rendering drop its result.
     */
    public boolean removeMarker() {
        if (loading) {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            loading = false;
            boolean wasScaled = scaled;
            scaled = false;
            return wasScaled;
        }
        return false;
    }

    public boolean isScaled() {
        return scaled;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * loading is set before the task starts, so its result is applied when it finishes.
     */
    public void startLoad() {
        loading = true;
        new MarkerCreateTask(this).execute();
    }

    public void refresh() {
        if (loading) {
            new MarkerUpdateTask(this).execute();
        }
    }

    /**
     * Renders in doInBackground, and subclasses apply the bitmap in onPostExecute on the main
     * thread; being an inner class, it needs a PinMarker instance, hence pinMarker.super() in the
     * subclasses.
     */
    class PinBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            return renderBitmap();
        }
    }


}
