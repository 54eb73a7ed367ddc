/*
 * Shows single-button message dialogs through a fragment manager, with one shared tag so that at
 * most one of them is attached at a time. Each public method builds a MessageDialog from string
 * resource ids and passes it to the private show, which first dismisses any dialog under that tag
 * and then adds the new one. The add is committed while allowing state loss, so these calls also
 * work from callbacks that arrive after the activity saved its state. An optional Runnable runs
 * when the dialog is dismissed.
 */
package base.common.android.app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weltano.app.R;

/**
 * Message dialogs with one OK button. One such dialog shows at a time per fragment manager; a new
 * one replaces it. They may be shown from network callbacks, after the state was saved.
 */
public class DialogUtils {
    /**
     * All message dialogs share this one tag, which is how hide finds whichever one is showing.
     */
    static final String TAG = "dialog_utils";

    /**
     * Uses the generic error title when no title is given.
     */
    public static void showMessageDialog(FragmentManager fragmentManager, int messageRes) {
        showMessageDialog(fragmentManager, messageRes, R.string.error_title);
    }

    public static void showMessageDialog(FragmentManager fragmentManager, int messageRes, int titleRes) {
        show(fragmentManager, MessageDialog.newInstance(titleRes, messageRes), null);
    }

    /**
     * The generic "something went wrong" message.
     */
    public static void showDefaultDialog(FragmentManager fragmentManager) {
        showMessageDialog(fragmentManager, R.string.error_something_went_wrong);
    }

    /**
     * The generic error; onDismiss runs when it is closed.
     */
    public static void showErrorDialog(FragmentManager fragmentManager, Runnable onDismiss) {
        show(fragmentManager, MessageDialog.newInstance(R.string.error_title, R.string.error_something_went_wrong), onDismiss);
    }

    /**
     * Dismissing while allowing state loss lets this run after the state was saved without
     * throwing.
     */
    public static void hide(FragmentManager fragmentManager) {
        DialogFragment shown = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (shown != null) {
            shown.dismissAllowingStateLoss();
        }
    }

    /**
     * Hiding first keeps at most one dialog under TAG. The onDismiss callback is kept in a field,
     * not in the arguments, so only this instance holds it.
     */
    private static void show(FragmentManager fragmentManager, MessageDialog dialog, Runnable onDismiss) {
        hide(fragmentManager);
        dialog.onDismiss = onDismiss;
        // Adds the dialog in a transaction instead of calling DialogFragment.show, whose plain
        // commit throws once the state has been saved.
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    public static class MessageDialog extends DialogFragment {
        private Runnable onDismiss;

        /**
         * Title and message travel as resource ids in the arguments under the keys "title" and
         * "message", which onCreateDialog reads back.
         */
        static MessageDialog newInstance(int titleRes, int messageRes) {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("title", titleRes);
            args.putInt("message", messageRes);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds the alert from the resource ids stored by newInstance; OK dismisses the
            // fragment.
            return new AlertDialog.Builder(requireContext(), R.style.WeltaNo_Dialog)
                    .setTitle(requireArguments().getInt("title"))
                    .setMessage(requireArguments().getInt("message"))
                    .setPositiveButton(R.string.ok_button_text, (dialog, which) -> dismiss())
                    .create();
        }

        /**
         * Runs the callback after the base handling on every dismissal of this dialog, including
         * the OK button.
         */
        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            super.onDismiss(dialog);
            if (onDismiss != null) {
                onDismiss.run();
            }
        }
    }
}
