/*
 * Shows a single-choice list of durations read from the duration_names string array, with the row
 * at SearchState's current duration index marked as selected. A click toggles the old row and
 * records the clicked row's value as the new index. The dialog closes only after a row reports its
 * animation is done. On dismiss, the chosen index is written back to SearchState only if it
 * changed, and then the host activity is notified through DismissListener.
 */
package com.weltano.client.android.weltano.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weltano.app.R;

import java.util.ArrayList;

public class DurationPickerDialogFragment
        extends DialogFragment
        implements DurationItem.DurationItemListener
{
    public static final String TAG = DurationPickerDialogFragment.class.getSimpleName();

    private ArrayList<DurationItem> options = new ArrayList<>();
    private int selectedIndex;
    private DismissListener listener;
    private int originalIndex;

    /**
     * Reuses a fragment already registered under TAG and calls show only when it is not added, so
     * repeated calls do not stack a second dialog.
     */
    public static void show(FragmentManager fragmentManager) {
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (dialogFragment == null) {
            dialogFragment = new DurationPickerDialogFragment();
        }
        if(! dialogFragment.isAdded()) {
            dialogFragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement DismissListener, or this cast throws ClassCastException
        // when the dialog is built.
        listener = (DismissListener) getActivity();
        selectedIndex = SearchState.getInstance().getDurationIndex();
        // Kept so that onDismiss can tell whether the user actually changed the selection.
        originalIndex = selectedIndex;
        String[] durationStrings =
                getActivity().getResources().getStringArray(R.array.duration_names);

        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(getActivity());
        for (int i = 0; i < durationStrings.length; i++) {
            Boolean selected = false;
            if (i == selectedIndex) {
                selected = true;
            }
            // The loop index i is passed as the item's value, and onItemClicked reads it back as
            // selectedIndex.
            DurationItem durationItem = dialogBuilder.createDurationItem(
                    getActivity(),
                    i,
                    durationStrings[i],
                    selected,
                    this);
            // Items are added in array order, so options.get(selectedIndex) finds the row for that
            // position.
            options.add(durationItem);
        }

        dialogBuilder.setTitle(getString(R.string.choose_duration));
        // Back presses and outside taps do not close the dialog. The fragment's flag, which
        // DialogFragment sets on its dialog over the builder's.
        setCancelable(false);
        return dialogBuilder.create();
    }

    @Override
    public void onItemAnimated(DurationItem durationItem) {
        dismiss();
    }

    @Override
    public void onItemClicked(DurationItem durationItem) {
        // The stored index must lie within the array. For example, with index 2 selected, a click
        // on item 4 toggles option 2 and then sets selectedIndex to 4.
        options.get(selectedIndex).toggle();
        selectedIndex = durationItem.getValue();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The dialog and its window exist by this point, so the enter and exit animation style can
        // be applied.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // An unchanged choice, for example a user who reopens the dialog and picks the same row,
        // leaves SearchState untouched.
        if (selectedIndex != originalIndex) {
            SearchState.getInstance().setDurationIndex(selectedIndex);
        }
        listener.onDismissed();
    }

    interface DismissListener {
        void onDismissed();
    }
}
