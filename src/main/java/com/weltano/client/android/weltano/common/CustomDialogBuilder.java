/*
 * Builds AlertDialogs whose content is one inflated custom layout rather than the platform's own
 * title, message and icon areas. The constructor inflates the layout, keeps references to its
 * parts and sets it as the dialog view. The standard setTitle, setMessage and setIcon overloads
 * are redirected to fill those parts and make them visible. Extra rows such as duration and filter
 * items are appended to a custom panel, and a text field can be revealed with a hint.
 */
package com.weltano.client.android.weltano.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltano.app.R;

public class CustomDialogBuilder extends AlertDialog.Builder {
    private TextView titleView;
    private LinearLayout titleTemplate;
    private TextView messageView;
    private ImageView iconView;
    private LinearLayout customPanel;
    private ScrollView scrollView;
    private EditText editText;

    public CustomDialogBuilder(Context context) {
        super(context);
        final View view = View.inflate(context, R.layout.custom_dialog, null);
        bindViews(view);
        setView(view);
    }

    /**
     * Appends the view to the custom panel and shows the panel; a null view still makes the panel
     * visible. Repeated calls stack rows in call order.
     */
    private void addCustomView(View view) {
        if (view != null) {
            customPanel.addView(view);
        }
        customPanel.setVisibility(View.VISIBLE);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.alertTitle);
        titleTemplate = view.findViewById(R.id.title_template);
        messageView = view.findViewById(R.id.message);
        iconView = view.findViewById(R.id.icon);
        editText = view.findViewById(R.id.edit_text);
        scrollView = view.findViewById(R.id.contentPanel);
        customPanel = view.findViewById(R.id.customPanel);
    }

    public EditText getEditText() {
        return editText;
    }

    public CustomDialogBuilder setTitleColor(Integer color) {
        titleView.setTextColor(color);
        return this;
    }

    /**
     * Adds the row's view to the dialog and returns the item itself, so the caller can keep it to
     * read its value or toggle it later.
     */
    DurationItem createDurationItem(Context context, Integer durationValue, String durationLabel, Boolean selected, DurationItem.DurationItemListener durationItemListener) {
        final DurationItem durationItem = new DurationItem(context, durationValue, durationLabel, selected, durationItemListener);
        addCustomView(durationItem.getRootView());
        return durationItem;
    }

    /**
     * Shows both the input and the scroll content area, so the field appears even when no message
     * was set.
     */
    public void setEditHint(int resId) {
        editText.setHint(resId);
        editText.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Routes the icon into the custom layout's icon view instead of the platform's title area;
     * like every override here, it returns this same builder.
     */
    @Override
    public AlertDialog.Builder setIcon(int drawableRes) {
        setIconResource(drawableRes);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        setIconDrawable(icon);
        return this;
    }

    public CustomDialogBuilder setIconResource(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialogBuilder setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }


    @Override
    public AlertDialog.Builder setMessage(int messageRes) {
        setMessageResource(messageRes);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        setMessageText(message);
        return this;
    }

    public CustomDialogBuilder setMessageResource(int messageRes) {
        messageView.setText(messageRes);
        messageView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialogBuilder setMessageText(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The title row appears only because the title template is made visible; setting the text
     * alone would leave it hidden.
     */
    @Override
    public AlertDialog.Builder setTitle(int titleRes) {
        setTitleResource(titleRes);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        setTitleText(title);
        return this;
    }

    public CustomDialogBuilder setTitleResource(int textRes) {
        titleView.setText(textRes);
        titleTemplate.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialogBuilder setTitleText(CharSequence title) {
        titleView.setText(title);
        titleTemplate.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Unlike createDurationItem, the FilterItem is not returned; only its view stays in the panel.
     */
    void addPanelItem(Context context, Integer id, Boolean checked, FilterItem.FilterItemListener filterItemListener) {
        addCustomView(new FilterItem(context, id, checked, filterItemListener).getView());
    }

}
