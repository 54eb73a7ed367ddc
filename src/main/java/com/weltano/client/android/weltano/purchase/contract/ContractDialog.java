/*
 * Shows a full-screen dialog with a contract page in a WebView, an accept checkbox that enables
 * the accept button, and a close icon. newInstance stores the contract type and button text in the
 * arguments and keeps the listener in a field. onCreateView turns the type into a content object
 * that supplies the page URL and the checkbox label, and onViewCreated then sets the button text.
 * Accept calls onAccept and close calls onClose, and each then dismisses the dialog.
 */
package com.weltano.client.android.weltano.purchase.contract;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.weltano.app.R;

public class ContractDialog extends DialogFragment {

    public static final String TAG = ContractDialog.class.getSimpleName();

    /**
     * Pairs the string resource holding a contract page's URL with the resource for its checkbox
     * label. EulaContent and PolicyContent are the two implementations that resolveContract picks
     * from.
     */
    private interface ContractContent {

        int getContractUrlRes();

        int getAcceptLabelRes();
    }

    private static class EulaContent implements ContractContent {

        @Override
        public int getContractUrlRes() {
            return R.string.arena_regensburg_weltano_contract_one;
        }

        @Override
        public int getAcceptLabelRes() {
            return R.string.shop_accept_contract_one;
        }

    }

    private static class PolicyContent implements ContractContent {

        @Override
        public int getContractUrlRes() {
            return R.string.arena_regensburg_weltano_contract_two;
        }

        @Override
        public int getAcceptLabelRes() {
            return R.string.shop_accept_contract_two;
        }

    }

    /**
     * The order of the constants matters: newInstance stores the ordinal, and resolveContract
     * indexes values() with it. Reordering the constants would change which contract existing
     * arguments open.
     */
    public enum ContractType {
        EULA,
        POLICY
    }

    public static ContractDialog newInstance(ContractType type, String acceptBtnText, ContractListener listener) {
        ContractDialog fragment = new ContractDialog();
        Bundle args = new Bundle();
        args.putInt("contract_number", type.ordinal());
        args.putString("accept_button_text", acceptBtnText);
        fragment.setArguments(args);

        fragment.listener = listener;

        return fragment;
    }

    public interface ContractListener {
        void onAccept();
        void onClose();
    }

    private ContractListener listener;
    private Button acceptButton;

    private void setupCheckBox(View v, ContractContent content) {
        CheckBox checkBox = v.findViewById(R.id.cb_accept_contract);
        // The lambda reads the acceptButton field only when the box changes, so setupAcceptButton
        // must have assigned it first. Unticking the box disables the button again.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> acceptButton.setEnabled(isChecked));
        checkBox.setText(getString(content.getAcceptLabelRes()));
    }

    private void setupContractView(View v, ContractContent content) {
        WebView webView = v.findViewById(R.id.wv_contract);
        WebSettings webSettings = webView.getSettings();
        // With both settings off, the page is laid out at the view's own width instead of in a
        // wide viewport zoomed out to fit.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);

        String url = getString(content.getContractUrlRes());
        webView.loadUrl(url);
    }

    private void setupAcceptButton(View v) {
        acceptButton = v.findViewById(R.id.btn_accept);
        // With no listener, as after a recreation, the click only closes the dialog.
        acceptButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAccept();
            }
            dismiss();
        });
    }

    private void setupCloseButton(View v) {
        ImageView closeButton = v.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(view -> {
            if (listener != null) listener.onClose();
            dismiss();
        });
    }

    /**
     * Falls back to EULA when there are no arguments. contract_number must be a valid ordinal (0
     * or 1), because any other value is out of range for values().
     */
    private ContractContent resolveContract() {
        ContractType type = ContractType.EULA;

        Bundle arguments = getArguments();
        if (arguments != null) {
            int contractNumber = arguments.getInt("contract_number", 0);
            type = ContractType.values()[contractNumber];
        }

        switch (type) {
            case EULA:
            default:
                return new EulaContent();

            case POLICY:
                return new PolicyContent();
        }
    }

    /**
     * requestFeature only works before the dialog window receives its content, which is why
     * onCreateView calls this before anything else.
     */
    private void requestNoTitle() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        requestNoTitle();

        View v = inflater.inflate(R.layout.dialog_contract, container, false);

        ContractContent contractContent = resolveContract();
        setupContractView(v, contractContent);
        setupAcceptButton(v);
        setupCloseButton(v);
        setupCheckBox(v, contractContent);


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // This runs after super.onStart has shown the dialog, so the full-screen size and the
            // translucent black backdrop apply to the window that is on screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.color.black_alpha_80);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        // Taps outside the dialog do not close it. The accept button and the close icon are then
        // the ways out that notify the listener.
        dialog.setCanceledOnTouchOutside(false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The text is set only once the view exists, and it replaces any label the layout
            // gives the button.
            String acceptBtnText = arguments.getString("accept_button_text");
            acceptButton.setText(acceptBtnText);
        }
    }
}
