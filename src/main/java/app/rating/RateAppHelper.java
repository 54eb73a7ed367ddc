/*
 * Runs the app-rating prompt from counters in the "rate" preferences. Uses are counted at most
 * once every four hours. At counts 5, 8, 13, 21 and later Fibonacci numbers, RateRequestDialog
 * opens and leads either to AskForRateDialog or to FeedbackDialog. Rating or sent feedback sets
 * "disabled", which stops all prompts. checkAppVersion clears the whole file, including
 * "disabled", when the stored version differs from 20200.
 */
package app.rating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.CustomDialogBuilder;
import com.weltano.client.android.weltano.common.Logger;
import com.weltano.client.android.weltano.common.StyledButtonDialogFragment;

public class RateAppHelper {
    /**
     * Tag for log messages from this class.
     */
    public static final String TAG = RateAppHelper.class.getSimpleName();

    /**
     * The context must be a FragmentActivity, because showRateDialog casts it.
     */
    public static void maybeShowRatePrompt(Context context) {
        SharedPreferences settings = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
        boolean disabled = settings.getBoolean("disabled", false);
        if (disabled)
            return;

        // Starts at 0 when no use has been counted yet.
        int count = settings.getInt("use_counter", 0);
        long now = System.currentTimeMillis();

        long lastTimeAppRated = settings.getLong("last_time_app_rated", 0);

        // On the first call this stores now - 1, so that call fails the four-hour test and counts
        // nothing. The first use is counted on a call at least four hours later.
        if (lastTimeAppRated == 0) {
            settings.edit().putLong("last_time_app_rated", now - 1).apply();
            // apply updates the in-memory values at once, so this read already returns now - 1.
            lastTimeAppRated = settings.getLong("last_time_app_rated", 0);
        }

        // a use is counted at most once every four hours
        if (now >= lastTimeAppRated + 14400000L) {
            count++;
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("use_counter", count);
            editor.putLong("last_time_app_rated", now);
            // For example, at count 5, 5·25+4 = 129 and 5·25−4 = 121 = 11², so the prompt opens.
            // At count 6, neither 184 nor 176 is a square, so it does not. The dialog opens before
            // the new counter is saved.
            if (count > 4 && isFibonacci(count)) {
                Logger.log(TAG, "**** Request for rating");
                showRateDialog(context);
            }
            editor.apply();
        }
    }

    /**
     * Uses the rule that n is a Fibonacci number exactly when 5n²+4 or 5n²−4 is a perfect square.
     * A whole square root leaves no fractional part.
     */
    private static boolean isFibonacci(int Number) {
        double test1 = 5 * Math.pow(Number, 2) + 4;
        double test2 = 5 * Math.pow(Number, 2) - 4;
        return Math.sqrt(test1) % 1 == 0 || Math.sqrt(test2) % 1 == 0;
    }

    public static void checkAppVersion(Context context) {
        //When the app version changes (updates), we show the
        //rate dialog msg again (so reset the counters,
        //which are stored in the shared preferences)
        SharedPreferences settings = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The default equals the current version, so a fresh install does not clear anything.
        int storedVersion = settings.getInt("rate_app_version", 20200);

        if (storedVersion != 20200) {
            Logger.log(TAG, "**** This is a new version of the app");
            // An editor applies clear before its puts, whatever the call order, so the version
            // written below survives.
            editor.clear();
        }

        editor.putInt("rate_app_version", 20200);
        editor.apply();
    }

    /**
     * Both this dialog and AskForRateDialog are added under the tag "rate_dialog".
     */
    public static void showRateDialog(Context context) {
        DialogFragment dialogFragment = new RateRequestDialog();
        dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "rate_dialog");
    }

    //Asks the user to rate the app in the Play Store
    public static class AskForRateDialog extends StyledButtonDialogFragment {

        /**
         * "No" leaves "disabled" unset, so the prompt returns at later Fibonacci counts.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
            builder.setMessageResource(R.string.ask_for_rate);
            builder.setPositiveButton(R.string.ask_for_rate_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the Play Store listing, where a store is installed. After that,
                            // "disabled" stops all later rating prompts.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.weltano.app")));
                            } catch (ActivityNotFoundException e) {
                                // no app store on the device
                            }
                            // Writes to the same "rate" file that maybeShowRatePrompt reads.
                            SharedPreferences settings = getActivity().getSharedPreferences("rate", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("disabled", true);
                            editor.apply();
                        }
                    })
                    .setNegativeButton(R.string.ask_for_rate_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            return builder.create();
        }

    }

    //First dialog: leads either to rating or to feedback
    public static class RateRequestDialog extends StyledButtonDialogFragment {

        /**
         * Yes opens AskForRateDialog, and No opens FeedbackDialog. Only those dialogs change the
         * stored settings.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
            builder.setMessageResource(R.string.rate_request);
            builder.setPositiveButton(R.string.rate_request_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            new AskForRateDialog().show(getActivity().getSupportFragmentManager(), "rate_dialog");
                        }
                    })
                    .setNegativeButton(R.string.rate_request_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new FeedbackDialog().show(getActivity().getSupportFragmentManager(), "feedback_dialog");
                        }

                    });

            return builder.create();
        }

    }

}
