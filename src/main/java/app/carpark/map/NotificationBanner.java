/*
 * Shows and hides a message banner in the current LocationActivity by scaling it between zero and
 * full size over 200 ms. The field state records which message is up, and both show and hide
 * compare against it. show sets the text that matches the requested state and grows the banner.
 * hide shrinks the banner only when the caller names the state that is currently shown, so a late
 * hide for an older message leaves a newer one in place.
 */
package app.carpark.map;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.LocationActivity;

class NotificationBanner {
    private final RelativeLayout banner;
    private final Context context;
    /**
     * NULL means no message is current, so any show call other than show(NULL) goes ahead.
     */
    private BannerState state = BannerState.NULL;

    /**
     * The context is cast to LocationActivity, so any other context throws ClassCastException. The
     * banner starts gone and at scale zero, so the first show grows it from nothing.
     */
    NotificationBanner(final Context context) {
        this.context = context;
        banner = ((LocationActivity) context).findViewById(R.id.notification);
        banner.setVisibility(View.GONE);
        banner.setScaleY(0);
        banner.setScaleX(0);
    }

    void hide(final BannerState bannerState) {
        if(state != bannerState) return;

        // Shrinks to scale zero but leaves the visibility at VISIBLE.
        state = BannerState.NULL;

        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0);

        final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(banner, pvhX, pvhY);
        oa.setDuration(200);
        oa.start();

    }

    /**
     * For example, show(NO_MATCH) while ZOOM_TOO_LOW is up swaps the text and runs the grow
     * animation again. Any other state, including NULL, gets empty text.
     */
    void show(final BannerState requestedState) {
        if (state == requestedState) return;

        state = requestedState;
        final String text;
        if(requestedState == BannerState.ZOOM_TOO_LOW) {
            text = context.getString(R.string.zoom_too_low);
        } else if(requestedState == BannerState.NO_MATCH) {
            text = context.getString(R.string.no_match);
        } else if(requestedState == BannerState.NO_COVERAGE) {
            text = context.getString(R.string.no_coverage);
        } else {
            text = "";
        }
        final TextView messageView = banner.findViewById(R.id.notification_message);
        messageView.setText(text);

        banner.setVisibility(View.VISIBLE);

        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1);

        final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(banner, pvhX, pvhY);
        oa.setDuration(200);
        oa.start();
    }

    public enum BannerState {
        NULL, NO_COVERAGE, NO_MATCH, ZOOM_TOO_LOW
    }
}
