/*
 * Tests Main's rating, feedback and update prompts, which read and write the "rate" shared
 * preferences. fifthUse seeds those preferences with four earlier uses and a last time just over
 * four hours back, launches Main and waits for the rate dialog. dialog fetches an AlertDialog by
 * its fragment tag, and press clicks one of its buttons and settles. The update tests have the
 * server block that key and then move the map, so the next request brings up the update dialog.
 * The last test sends the package-replaced broadcast to check what an upgrade resets.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.common.UpdateAppDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {
    private StandInServer server;
    /**
     * Same preferences file the app reads; tests seed it before launch and check it afterwards.
     */
    private SharedPreferences rate;

    @Before
    public void start() throws Exception {
        server = Host.boot();
        rate = RuntimeEnvironment.getApplication().getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    /** Starts the app for its fifth counted use, more than four hours after the fourth. */
    private ActivityController<Main> fifthUse() {
        // 14,400,000 ms is four hours, so the extra millisecond puts the last time strictly past
        // that mark. apply updates the in-memory preferences at once, so the launch that follows
        // already sees these values.
        rate.edit().putInt("use_counter", 4).putLong("last_time_app_rated", System.currentTimeMillis() - 14400001L).apply();
        ActivityController<Main> main = Host.launch();
        Host.waitFor("the rate request", () -> dialog(main, "rate_dialog") != null);
        return main;
    }

    private static AlertDialog dialog(ActivityController<Main> main, String tag) {
        DialogFragment fragment = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null until the fragment has been added, which the waits treat as not yet shown.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.settle();
    }

    @Test
    public void yesToTheRateRequestAsksForAStoreRating() {
        ActivityController<Main> main = fifthUse();
        assertEquals(main.get().getString(R.string.rate_request),
                ((TextView) dialog(main, "rate_dialog").findViewById(R.id.message)).getText().toString());
        // The dialog is looked up again before the second press, because the first press may
        // change what the tag holds. After both presses the store intent must be started and
        // "disabled" must be true.
        press(dialog(main, "rate_dialog"), AlertDialog.BUTTON_POSITIVE);
        press(dialog(main, "rate_dialog"), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.weltano.app", store.getDataString());
        assertTrue(rate.getBoolean("disabled", false));
    }

    @Test
    public void withoutAnAppStoreTheRatingAndTheUpdateButtonsLeaveTheAppRunning() {
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, as on
        // a device without an app store. The rating and update buttons must still leave Main
        // running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<Main> main = fifthUse();
        press(dialog(main, "rate_dialog"), AlertDialog.BUTTON_POSITIVE);
        press(dialog(main, "rate_dialog"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(rate.getBoolean("disabled", false));

        server.setBlocked("YOUR_API_KEY");
        Host.map(main.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.2, 12.4), 13f));
        Host.waitFor("the update prompt", () -> dialog(main, UpdateAppDialogFragment.TAG) != null);
        press(dialog(main, UpdateAppDialogFragment.TAG), AlertDialog.BUTTON_POSITIVE);
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void noToTheRateRequestTakesFeedbackThatIsPostedAndStopsThePrompts() {
        ActivityController<Main> main = fifthUse();
        press(dialog(main, "rate_dialog"), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog feedback = dialog(main, "feedback_dialog");
        Button submit = feedback.getButton(AlertDialog.BUTTON_POSITIVE);
        // Submit stays disabled while the text is empty or only spaces, and is enabled once real
        // text is typed.
        assertFalse(submit.isEnabled());
        TextView text = feedback.findViewById(R.id.edit_text);
        text.setText("   ");
        assertFalse(submit.isEnabled());
        text.setText("More car parks in the east, please");
        assertTrue(submit.isEnabled());
        press(feedback, AlertDialog.BUTTON_POSITIVE);
        // The "disabled" flag is set once the feedback has been handled, so waiting on it means
        // the server has received the post; its first entry must be the exact text.
        Host.waitFor("the thanks", () -> rate.getBoolean("disabled", false));
        assertEquals("More car parks in the east, please", server.getFeedback().get(0));
        // The thanks toast uses a custom view, so its text is read from the view's message field
        // rather than from the toast's plain text.
        assertEquals(main.get().getString(R.string.thanks_for_feedback),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aBlockedApiKeyKeepsTheUpdatePromptUpWithItsStoreLink() {
        ActivityController<Main> main = Host.launch();
        server.setBlocked("YOUR_API_KEY");
        Host.map(main.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.2, 12.4), 13f));
        Host.waitFor("the update prompt", () -> dialog(main, UpdateAppDialogFragment.TAG) != null);
        AlertDialog update = dialog(main, UpdateAppDialogFragment.TAG);
        // Back must not close the update dialog, and its positive button opens a VIEW intent while
        // the dialog stays up.
        update.onBackPressed();
        assertTrue(update.isShowing());
        press(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main.get()).getNextStartedActivity().getAction());

        // After a manual dismissal, covering and then uncovering Main must bring the dialog back,
        // so the block outlasts a dismissal.
        update.dismiss();
        Host.cover(main, true);
        Host.cover(main, false);
        assertTrue(dialog(main, UpdateAppDialogFragment.TAG).isShowing());
    }

    @Test
    public void anUpgradeResetsThePromptsAndKeepsTheUserId() {
        SharedPreferences uuid = RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE);
        uuid.edit().putString("weltano_user_uuid", "kept-id").apply();
        // An older stored rate version with prompts disabled is the state before the upgrade. The
        // broadcast must re-enable prompts, store 20200 and leave the uuid preferences as they
        // were.
        rate.edit().putInt("rate_app_version", 20100).putBoolean("disabled", true).apply();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Host.settle();
        assertFalse(rate.getBoolean("disabled", false));
        assertEquals(20200, rate.getInt("rate_app_version", 0));
        assertEquals("kept-id", uuid.getString("weltano_user_uuid", null));
    }
}
