/*
 * Shows a non-cancelable dialog with one toggle row per payment flag held in SearchState, and
 * writes the edited flags back when it closes. onCreateDialog snapshots the flags and keeps a
 * working copy that each FilterItem click updates through onItemClicked. onDismiss compares the
 * two arrays, stores the copy only if they differ, and then notifies the host activity.
 */
package com.weltano.client.android.weltano.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weltano.app.R;

import java.util.Arrays;

public class FilterDialogFragment extends DialogFragment implements FilterItem.FilterItemListener {

    public final static String TAG = FilterDialogFragment.class.getSimpleName();

    // -------------------------------------------------------------------------------------------

    private boolean[] originalSelection;
    private boolean[] currentSelection;

    private FilterDialogListener listener;

    // -------------------------------------------------------------------------------------------

    public static void show(FragmentManager fragmentManager) {
        // Reuses an instance found by tag and shows it only if it is not already added, so
        // repeated calls don't stack duplicate dialogs.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FilterDialogFragment();
        }
        if (!fragment.isAdded()) {
            fragment.show(fragmentManager, TAG);
        }
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The host activity must implement FilterDialogListener, otherwise this cast throws
        // ClassCastException.
        listener = (FilterDialogListener) getActivity();

        originalSelection = SearchState.getInstance().getPaymentFlags();
        // A separate copy is needed: if both fields pointed at one array, the equality check in
        // onDismiss would always pass and edits would never be saved.
        currentSelection = Arrays.copyOf(originalSelection, originalSelection.length);

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());

        for (int i = 0; i < originalSelection.length; i++) {
            // Each row receives its position i, which FilterItem hands back as its index into
            // currentSelection.
            builder.addPanelItem(getActivity(), i, originalSelection[i], this);
        }

        builder.setTitle(getString(R.string.dialog_filter));
        builder.setCancelable(false);

        return builder.create();
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public void onItemClicked(FilterItem item) {
        currentSelection[item.getIndex()] = item.isChecked();
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here because the dialog exists only after onCreateDialog has returned.
        getDialog()
                .getWindow()
                .getAttributes()
                .windowAnimations = R.style.DialogAnimation;
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // For example, starting from [true, false, false, false], toggling row 1 twice leaves the
        // arrays equal, so SearchState is left untouched.
        if (!Arrays.equals(originalSelection, currentSelection)) {
            SearchState.getInstance().setPaymentFlags(currentSelection);
        }

        // The listener is notified whether or not the flags changed.
        listener.onFilterDialogDismissed();
    }

    // -------------------------------------------------------------------------------------------

    interface FilterDialogListener {
        void onFilterDialogDismissed();
    }

    // -------------------------------------------------------------------------------------------
}
