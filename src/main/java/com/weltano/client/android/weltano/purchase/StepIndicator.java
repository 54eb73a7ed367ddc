/*
 * Keeps a stack of visited purchase steps and paints a five-ring progress bar to match the top
 * step. pushStep and popStep change the stack and then repaint. The repaint works in two parts:
 * resetSteps gives every ring and line its idle drawable, then highlightStep marks the current
 * ring and the lines leading to it. bind must run first, since the repaint uses the views it
 * finds, and it also restores the stack from a saved Bundle that saveState fills.
 */
package com.weltano.client.android.weltano.purchase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weltano.app.R;

import java.util.ArrayList;

public class StepIndicator {

    /**
     * The key is prefixed with the class name so it stays apart from other entries in the
     * activity's saved state.
     */
    private static final String stepStackKey = StepIndicator.class.getCanonicalName() + ".STEP_STACK";
    private ImageView ticketsRing;
    private ImageView billingRing;
    private ImageView checkoutRing;
    private ImageView summaryRing;
    private ImageView inventoryRing;
    private View line1;
    private View line2;
    private View line3;
    private View line4;

    /**
     * Holds step names rather than enums, so the whole list fits into a Bundle as a string array;
     * the last entry is the current step.
     */
    private ArrayList<String> stepStack = new ArrayList<>();

    StepIndicator() {}

    /**
     * Each step makes only its own ring solid, plus every line up to it; e.g. CHECKOUT is the
     * third ring and solidifies line1 and line2. Earlier rings keep the idle drawable from
     * resetSteps, and a null step would throw in the switch.
     */
    private void highlightStep(ShopStep step) {
        switch (step) {
            case SUMMARY:
                inventoryRing.setImageResource(R.drawable.ring_green);
                line1.setBackgroundResource(R.drawable.indicator_line_green);
                line2.setBackgroundResource(R.drawable.indicator_line_green);
                line3.setBackgroundResource(R.drawable.indicator_line_green);
                line4.setBackgroundResource(R.drawable.indicator_line_green);
                break;
            case PURCHASE_SUMMARY:
                summaryRing.setImageResource(R.drawable.ring_green);
                line1.setBackgroundResource(R.drawable.indicator_line_green);
                line2.setBackgroundResource(R.drawable.indicator_line_green);
                line3.setBackgroundResource(R.drawable.indicator_line_green);
                break;
            case CHECKOUT:
                checkoutRing.setImageResource(R.drawable.ring_green);
                line1.setBackgroundResource(R.drawable.indicator_line_green);
                line2.setBackgroundResource(R.drawable.indicator_line_green);
                break;
            case BILLING_ADDRESS:
                billingRing.setImageResource(R.drawable.ring_green);
                line1.setBackgroundResource(R.drawable.indicator_line_green);
                break;
            case TICKETS:
                ticketsRing.setImageResource(R.drawable.ring_green);
                break;
        }
    }

    private void resetSteps() {
        ticketsRing.setImageResource(R.drawable.circle_green);
        billingRing.setImageResource(R.drawable.circle_green);
        checkoutRing.setImageResource(R.drawable.circle_green);
        summaryRing.setImageResource(R.drawable.circle_green);
        inventoryRing.setImageResource(R.drawable.circle_green);
        line1.setBackgroundResource(R.drawable.indicator_dashed_line_green);
        line2.setBackgroundResource(R.drawable.indicator_dashed_line_green);
        line3.setBackgroundResource(R.drawable.indicator_dashed_line_green);
        line4.setBackgroundResource(R.drawable.indicator_dashed_line_green);
    }

    public ShopStep currentStep() {
        // Empty before the first push; callers that pass the result to highlightStep first make
        // sure the stack is not empty.
        if (stepStack.size() == 0) {
            return null;
        }

        return ShopStep.valueOf(stepStack.get(stepStack.size() - 1));
    }

    public void saveState(Bundle outState) {
        outState.putStringArrayList(stepStackKey, stepStack);
    }

    public void bind(View root, Bundle savedInstanceState) {
        ticketsRing = root.findViewById(R.id.iv_step_tickets);
        billingRing = root.findViewById(R.id.iv_step_billing_address);
        checkoutRing = root.findViewById(R.id.iv_step_checkout);
        summaryRing = root.findViewById(R.id.iv_step_summary);
        inventoryRing = root.findViewById(R.id.iv_step_inventory);

        line1 = root.findViewById(R.id.dashed_line_1);
        line2 = root.findViewById(R.id.dashed_line_2);
        line3 = root.findViewById(R.id.dashed_line_3);
        line4 = root.findViewById(R.id.dashed_line_4);

        if (savedInstanceState != null) {
            ArrayList<String> savedStack = savedInstanceState.getStringArrayList(StepIndicator.stepStackKey);
            // A missing list is treated as an empty stack.
            stepStack = savedStack != null ? savedStack : new ArrayList<>();
            // A saved but empty stack falls back to the first step.
            if (stepStack.isEmpty()) {
                pushStep(ShopStep.TICKETS);
            } else {
                // show the restored step without pushing it a second time
                resetSteps();
                highlightStep(currentStep());
            }
        } else {
            // On a fresh start the bar is idle and the stack empty; the activity pushes the first
            // step itself.
            resetSteps();
        }
    }

    public void pushStep(ShopStep step) {
        stepStack.add(step.name());
        resetSteps();
        highlightStep(step);
    }

    public boolean popStep() {
        // The first step is never removed, so currentStep stays non-null; e.g. [TICKETS,
        // BILLING_ADDRESS] pops to TICKETS, then [TICKETS] returns false.
        if (stepStack.size() <= 1) {
            return false;
        }

        stepStack.remove(stepStack.size() - 1);
        resetSteps();
        highlightStep(currentStep());
        return true;
    }
}
