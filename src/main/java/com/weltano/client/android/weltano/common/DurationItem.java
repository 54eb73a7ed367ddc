/*
 * Backs one selectable duration row in a dialog. It inflates the row and shows a radio indicator
 * that is opaque when selected and faded to 0.2 when not. A click flips the selection, calls
 * onItemClicked, then replays the indicator animation; toggle flips and animates without that
 * call. onItemAnimated runs when the 200 ms scale-up ends.
 */
package com.weltano.client.android.weltano.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.app.R;

class DurationItem {
    private final Integer value;
    private Context context;
    private View rootView;
    private Boolean selected;
    private DurationItemListener listener;
    private ImageView indicatorView;
    private String label;

    DurationItem(Context context, Integer durationValue, String durationLabel, Boolean selected, DurationItemListener listener) {
        this.context = context;
        this.listener = listener;
        this.value = durationValue;
        this.label = durationLabel;
        this.selected = selected;
        // createView reads selected, label and context, so it has to run after they are assigned.
        rootView = createView();
    }

    void animateIn() {
        // The indicator is shrunk to zero and redrawn for the new state before it grows back to
        // full size, so the change shows as a pop.
        indicatorView.setScaleX(0f);
        indicatorView.setScaleY(0f);
        indicatorView.setImageResource(isSelected() ? R.drawable.radio_button_on_k_24_blue : R.drawable.radio_button_off_24_black);
        indicatorView.setAlpha(isSelected() ? 1f : 0.2f);
        final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                indicatorView, PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f)
        );
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after a cancel, since Android calls onAnimationEnd after
                // onAnimationCancel.
                listener.onItemAnimated(DurationItem.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    View createView() {
        final View durationItemView = LayoutInflater.from(getContext()).inflate(R.layout.duration_item, null);
        indicatorView = durationItemView.findViewById(R.id.duration_selector);
        indicatorView.setImageResource(isSelected() ? R.drawable.radio_button_on_k_24_blue : R.drawable.radio_button_off_24_black);
        indicatorView.setAlpha(isSelected() ? 1f : 0.2f);
        final TextView durationLabel = durationItemView.findViewById(R.id.duration_value);
        durationLabel.setText(label);
        durationItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs, so an item that was unselected
                // reports isSelected() true inside onItemClicked.
                selected = !selected;
                listener.onItemClicked(DurationItem.this);
                animateIn();
            }
        });
        return durationItemView;
    }

    /**
     * Flips the item from code: onItemClicked is not called, but onItemAnimated still runs when
     * the animation ends.
     */
    void toggle() {
        selected = !selected;
        animateIn();
    }

    Context getContext() {
        return context;
    }

    Integer getValue() {
        return value;
    }

    View getRootView() {
        return rootView;
    }

    Boolean isSelected() {
        return selected;
    }

    interface DurationItemListener {
        void onItemClicked(DurationItem durationItem);

        void onItemAnimated(DurationItem durationItem);
    }
}
