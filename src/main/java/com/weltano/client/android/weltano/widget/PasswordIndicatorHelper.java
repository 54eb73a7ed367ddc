/*
 * Keeps five rule lines under a new-password field in step with what is typed. attach finds the
 * indicator once and marks every rule for the empty text, then checks all the rules again after
 * each edit. A rule is met when the whole password matches its pattern; a met rule is activated
 * and gets a checked icon and blue text.
 */
package com.weltano.client.android.weltano.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltano.app.R;

/**
 * Ticks the password rules of the password_indicator as the new password meets them: at least
 * eight characters, a lower-case and an upper-case letter, a digit and a symbol.
 */
public class PasswordIndicatorHelper {
    /**
     * The two arrays are paired by index: the view at position i shows the rule RULE_PATTERNS[i],
     * so both arrays must keep the same length and order.
     */
    private static final int[] RULE_VIEWS = {R.id.rule_length, R.id.rule_lower_case, R.id.rule_upper_case, R.id.rule_digit, R.id.rule_symbol};
    /**
     * String.matches needs the whole text to match, hence the .* around the one-character rules.
     * The symbol rule counts anything that is not an ASCII letter or digit, so the hyphen in
     * "Fresh-456" meets it, and so would a space or "ä".
     */
    private static final String[] RULE_PATTERNS = {".{8,}", ".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"};

    private final Context context;

    public PasswordIndicatorHelper(Context context) {
        this.context = context;
    }

    public void attach(View root, EditText newPassword) {
        final View indicator = root.findViewById(R.id.password_indicator);
        // Sets the starting state before any typing; an empty password meets none of the rules.
        update(indicator, "");
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All five rules are checked on each change, so deleting characters unticks rules
                // as well.
                update(indicator, s.toString());
            }
        });
    }

    private void update(View indicator, String password) {
        for (int i = 0; i < RULE_VIEWS.length; i++) {
            TextView rule = indicator.findViewById(RULE_VIEWS[i]);
            boolean met = password.matches(RULE_PATTERNS[i]);
            rule.setActivated(met);
            rule.setCompoundDrawablesWithIntrinsicBounds(met ? R.drawable.checked_24_blue : R.drawable.checkbox_outline_24_black, 0, 0, 0);
            rule.setTextColor(context.getResources().getColor(met ? R.color.blue_500 : R.color.body_text_2));
        }
    }
}
