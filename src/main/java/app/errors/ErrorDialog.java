package app.errors;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.weltano.app.R;

/**
 * Dialog for showing errors in app.
 */
public class ErrorDialog {

    /**
     * Built once in the constructor; show() only displays this same dialog, so one instance can be
     * shown again.
     */
    private AlertDialog dialog;

    /**
     * Constructor
     * @param context Activity Context
     * @param titleResId  Contains string resource id of title
     * @param textResId   Contains string resource id of error description
     * @param listener    {@link DismissListener} click on dismiss callback
     */
    public ErrorDialog(Context context, int titleResId, int textResId, DismissListener listener) {
        // Both resource ids are resolved here, so an invalid id fails at construction rather than
        // at show().
        this(context, context.getString(titleResId), context.getString(textResId), listener);
    }

    /**
     * Constructor with the default error title
     * @param context Activity Context
     * @param text    Error description
     */
    public ErrorDialog(Context context, String text) {
        // With no listener, the OK button only dismisses the dialog.
        this(context, context.getString(R.string.error_title), text, null);
    }

    /**
     * Constructor
     * @param context   Activity Context
     * @param title     Contains title of dialog
     * @param text      Error description
     * @param listener  {@link DismissListener} click on dismiss callback
     */
    public ErrorDialog(Context context, String title, String text, DismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            // Dismisses first, then notifies, so the listener runs after the dialog has closed. A
            // null listener is allowed.
            dialogInterface.dismiss();
            if(null != listener) listener.onDismiss(); });
        dialog = builder.create();
    }

    /**
     * Show dialog
     */
    public void show() {
        if(null != dialog) {
            dialog.show();
        }
    }

    /**
     * Interface to receive clicks from Ok dialog button
     */
    public interface DismissListener {
        void onDismiss();
    }
}
