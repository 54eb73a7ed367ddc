/*
 * Drives RateAppHelper through the shared preferences named "rate". The first call and a second
 * one within four hours leave use_counter at 0. With last_time_app_rated moved back four hours
 * before each call, the rating dialog appears on uses 5, 8 and 13. Once disabled is set, a call
 * leaves the counter at 13.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateAppHelperTest {

    @Test
    public void aUseCountsOnceInFourHoursAndTheRequestComesOnFibonacciCountsFromFive() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SharedPreferences rate = activity.getSharedPreferences("rate", Context.MODE_PRIVATE);
        RateAppHelper.maybeShowRatePrompt(activity);
        RateAppHelper.maybeShowRatePrompt(activity);
        assertEquals("the first use and one within four hours", 0, rate.getInt("use_counter", 0));

        List<Integer> asked = new ArrayList<>();
        for (int use = 1; use <= 13; use++) {
            // 14400000 ms is four hours; moving the timestamp back that far makes each call count
            // as a new use.
            rate.edit().putLong("last_time_app_rated", System.currentTimeMillis() - 14400000L).apply();
            RateAppHelper.maybeShowRatePrompt(activity);
            // Runs the posted fragment transaction so the dialog can be found by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment request = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_dialog");
            if (request != null) {
                asked.add(use);
                // Dismissing the dialog and idling again removes it, so the next use cannot find
                // this one.
                request.dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(List.of(5, 8, 13), asked);

        // A last_time_app_rated of 1 leaves a gap far over four hours, so only the disabled flag
        // can stop the count.
        rate.edit().putBoolean("disabled", true).putLong("last_time_app_rated", 1).apply();
        RateAppHelper.maybeShowRatePrompt(activity);
        assertEquals(13, rate.getInt("use_counter", 0));
    }
}
