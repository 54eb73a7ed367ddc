/*
 * Puts one tap listener on the toggle icon inside root. Each tap flips the field between masked
 * and plain text and keeps the icon and its spoken description in step with that state. The
 * context is only used to resolve the description strings.
 */
package com.weltano.client.android.weltano.views;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.weltano.app.R;

/**
 * Shows or hides the text of a password field when its toggle icon is tapped.
 */
public class PasswordToggle {
    private final Context context;

    public PasswordToggle(Context context) {
        this.context = context;
    }

    /**
     * root must hold the password_toggle icon; field starts hidden.
     */
    public void attach(View root, final EditText field) {
        final ImageView toggle = root.findViewById(R.id.password_toggle);
        toggle.setContentDescription(context.getString(R.string.show_password));
        toggle.setOnClickListener(v -> {
            // The field's current transformation is the state: a PasswordTransformationMethod
            // means the text is masked, so this tap reveals it by clearing the method.
            boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
            field.setTransformationMethod(hidden ? null : PasswordTransformationMethod.getInstance());
            // Keeps the cursor after the last character once the transformation has changed.
            field.setSelection(field.getText().length());
            toggle.setImageResource(hidden ? R.drawable.ic_visibility_off : R.drawable.ic_visibility);
            toggle.setContentDescription(context.getString(hidden ? R.string.hide_password : R.string.show_password));
        });
    }
}
