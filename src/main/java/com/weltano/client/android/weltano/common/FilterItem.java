/*
 * Builds one tappable row of the filter dialog: an icon chosen by index, a title from a string
 * array at the same index, and a check icon that reflects a boolean state. Tapping the row flips
 * the state, replays the check icon's pop-in animation and reports the item to its
 * FilterItemListener, which reads getIndex and isChecked.
 */
package com.weltano.client.android.weltano.common;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.app.R;

class FilterItem {

    private Context context;
    private FilterItemListener listener;

    private View view;
    private ImageView checkIcon;

    private final Integer index;
    private Boolean checked;

    // -------------------------------------------------------------------------------------------

    FilterItem(final Context context, final Integer index, final Boolean checked,
            final FilterItemListener listener) {

        this.context = context;
        this.listener = listener;

        this.index = index;
        this.checked = checked;

        // createView reads context, index, checked and listener, so it has to run after those
        // fields are assigned.
        this.view = createView();
    }

    // -------------------------------------------------------------------------------------------

    private void updateCheckIcon() {

        // Collapsing to zero scale first lets the animator below grow the icon back to full size
        // over 200 ms on every state change.
        checkIcon.setScaleX(0.0F);
        checkIcon.setScaleY(0.0F);

        checkIcon.setImageResource(isChecked() ? R.drawable.checked_24_blue : R.drawable.checkbox_outline_24_black);
        // Unchecked icons are drawn at 20% opacity and checked ones fully opaque; a null checked
        // value would throw here when unboxed.
        checkIcon.setAlpha(isChecked() ? 1.0F : 0.2F);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(checkIcon,
                PropertyValuesHolder.ofFloat("scaleX", 1.0F),
                PropertyValuesHolder.ofFloat("scaleY", 1.0F));

        scaleAnimator.setDuration(200);
        scaleAnimator.start();
    }

    // -------------------------------------------------------------------------------------------

    private View createView() {

        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.filter_item, null);

        final ImageView filterIcon = itemView.findViewById(R.id.filter_icon);
        // Only indices 0 to 3 set an icon; any other index keeps whatever the layout defines.
        switch (index) {
            case 0:
                filterIcon.setImageResource(R.drawable.ic_extra_handicapped_accessible_inactive);
                break;

            case 1:
                filterIcon.setImageResource(R.drawable.ic_extra_parking_for_women_inactive);
                break;

            case 2:
                filterIcon.setImageResource(R.drawable.ic_extra_charging_station_inactive);
                break;

            case 3:
                filterIcon.setImageResource(R.drawable.ic_extra_camera_surveillance_inactive);
                break;
        }

        final TextView title = itemView.findViewById(R.id.filter_title);
        // The index must be less than the array's length, or this throws
        // ArrayIndexOutOfBoundsException.
        title.setText(getContext().getResources().getStringArray(R.array.filters)[index]);

        // checkIcon is assigned here, before the first updateCheckIcon call dereferences it.
        checkIcon = itemView.findViewById(R.id.checkbox_icon);
        updateCheckIcon();

        itemView.setOnClickListener(view -> {
            // State is flipped and redrawn before the listener runs, so the listener reads the new
            // value through isChecked.
            checked = !isChecked();
            updateCheckIcon();
            listener.onItemClicked(this);
        });

        return itemView;
    }

    // -------------------------------------------------------------------------------------------

    Context getContext() {
        return context;
    }

    Integer getIndex() {
        return index;
    }

    Boolean isChecked() {
        return checked;
    }

    View getView() {
        return view;
    }

    // -------------------------------------------------------------------------------------------

    interface FilterItemListener {
        void onItemClicked(final FilterItem item);
    }

    // -------------------------------------------------------------------------------------------
}
