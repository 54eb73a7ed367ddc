/*
 * Collects free-text feedback in a dialog. Submit is enabled only while the text has
 * non-whitespace characters. The text goes to FeedbackSender, and once it is sent, rating prompts
 * are switched off and a thank-you toast is shown.
 */
package app.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.CustomDialogBuilder;
import com.weltano.client.android.weltano.common.FeedbackSender;
import com.weltano.client.android.weltano.common.MainApplication;
import com.weltano.client.android.weltano.common.StyledButtonDialogFragment;
import com.weltano.client.android.weltano.common.ToastFactory;

public class FeedbackDialog extends StyledButtonDialogFragment {


    /**
     * getButton can give null before the dialog has been shown, so a null button is skipped.
     */
    private void setButtonEnabled(final Button button, final boolean enabled) {
        if (button != null) button.setEnabled(enabled);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());

        // Attaches the watcher before create, so every edit updates the submit button.
        final EditText editText = builder.getEditText();
        builder.setEditHint(R.string.feedback_hint);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Requires the builder to produce an AlertDialog. For example, "   " trims to
                // empty and disables submit, while " hi" enables it.
                final Button button = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                setButtonEnabled(button, !TextUtils.isEmpty(s.toString().trim()));
            }
        });

        builder.setTitleResource(R.string.feedback);
        builder.setMessageResource(R.string.feedback_request);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Sends the text untrimmed. The success callback runs after the dialog has
                        // already closed.
                        new FeedbackSender(getActivity()).submitFeedback(editText.getText().toString(), new FeedbackSender.SubmitCallback() {
                            @Override
                            public void onSubmitted() {
                                // Writes the same "rate" file and "disabled" key that
                                // RateAppHelper checks, so no more rating prompts follow sent
                                // feedback. The dialog is closed by now, so the application's
                                // preferences are used.
                                SharedPreferences settings = MainApplication.getInstance().getSharedPreferences("rate", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean("disabled", true);
                                editor.apply();
                                ToastFactory.makeCustomToast(R.string.thanks_for_feedback).show();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel adds nothing to the dialog's own dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return builder.create();
    }

    /**
     * DialogFragment shows the dialog in super.onStart, and only then do its buttons exist. So the
     * initial disable must come after that call, matching the empty text box.
     */
    @Override
    public void onStart() {
        super.onStart();

        final Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        setButtonEnabled(button, false);
    }
}
