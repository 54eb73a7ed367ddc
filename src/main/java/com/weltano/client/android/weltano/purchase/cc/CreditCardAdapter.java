/*
 * Lists the checkout card options and hosts the web payment form for the new-card option. Each
 * bind sets the title, truncated PAN, selection highlight and click handling. When the new-card
 * option is selected, its row shows the form and loads the payment page with the user's bearer
 * token. requestPseudoCard runs the page's pay() script in the web view of the last bound selected
 * row. The page answers through the JavaScript bridge, whose calls are posted to the main thread
 * and passed to the PseudoCardListener set by the fragment. Selection lives on the
 * CreditCardOption objects, so the list shares that state with its creator.
 */
package com.weltano.client.android.weltano.purchase.cc;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.CreditCardViewHolder> {

    /**
     * The name under which the bridge object is exposed to the page's JavaScript, and the script
     * run to submit the form.
     */
    private static final String JAVASCRIPT_INTERFACE = "PPAndroid";
    private static final String JAVASCRIPT_PREFIX = "javascript:";
    private static final String JAVASCRIPT_METHOD_PAY = "pay();";
    private static final String JAVASCRIPT_LOG_TAG = "JAVASCRIPT";
    private static final String JAVASCRIPT_LOG_PATTERN = "%s -- From line %d of %s";

    private static final String PAYONE_URL = "https://pay-frame.example/payment/iframe/android.html";
    /**
     * The page request carries an Authorization header built as "Bearer " followed by the current
     * token.
     */
    private static final String IFRAME_AUTH_KEY = "Authorization";
    private static final String IFRAME_AUTH_VALUE = "Bearer %s";
    private static final String TAG = CreditCardAdapter.class.getSimpleName();

    private List<CreditCardOption> creditCardOptions = new ArrayList<>();

    /**
     * Bound to the looper of the thread that creates the adapter. Bridge methods run on a WebView
     * background thread, so their callbacks are posted through this handler.
     */
    private final Handler mainHandler = new Handler();
    private PseudoCardListener onPseudoCardListener;

    /**
     * Web view of the most recently bound selected row, set in setSelected, where pay() runs; null
     * until a selected row has been bound.
     */
    private WebView payOneWebView;

    CreditCardAdapter() {
        super();
    }

    /**
     * Only a selected NEW option shows its form. Each such bind reloads the page, so every
     * notifyDataSetChanged after a selection change reloads the form.
     */
    private void handleWebViewVisibility(CreditCardViewHolder viewHolder, CreditCardOption creditCardOption) {
        boolean shouldShowWebView = creditCardOption.getType() == CreditCardOption.CreditCardOptionType.NEW && creditCardOption.isSelected();
        if (shouldShowWebView) {
            viewHolder.formWrapper.setVisibility(View.VISIBLE);
            loadPayoneIFrame(viewHolder.webView);
        } else {
            viewHolder.formWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Enables JavaScript and registers the bridge. It routes page load errors to
     * onPseudoCardFailed on the main thread, copies console messages to the log, then loads the
     * page with the current token.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPayoneIFrame(WebView iFrame) {
        WebSettings settings = iFrame.getSettings();
        settings.setJavaScriptEnabled(true);

        iFrame.addJavascriptInterface(new PayoneInterface(), JAVASCRIPT_INTERFACE);
        iFrame.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "WebViewClient-Error: " + errorCode + " - " + description);
                if (onPseudoCardListener != null) {
                    mainHandler.post(() -> onPseudoCardListener.onPseudoCardFailed(errorCode));
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        iFrame.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Each log line gives the console message, then its line number and source.
                Log.d(JAVASCRIPT_LOG_TAG, String.format(JAVASCRIPT_LOG_PATTERN, consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));

                return super.onConsoleMessage(consoleMessage);
            }
        });

        Map<String, String> headers = new HashMap<>();
        headers.put(IFRAME_AUTH_KEY, String.format(IFRAME_AUTH_VALUE, CognitoAuthManager.getEnduserInstance(iFrame.getContext()).getCurrentUser().getToken()));
        // The system property weltano.payment.url points the page elsewhere.
        iFrame.loadUrl(System.getProperty("weltano.payment.url", PAYONE_URL), headers);
    }

    /**
     * On KitKat and later the script runs through evaluateJavascript with no result callback;
     * older versions receive it as a javascript: URL.
     */
    private void pay(WebView iFrame) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            iFrame.evaluateJavascript(JAVASCRIPT_METHOD_PAY, null);
        } else {
            iFrame.loadUrl(JAVASCRIPT_PREFIX + JAVASCRIPT_METHOD_PAY);
        }
    }

    private void setClickListener(RecyclerView.ViewHolder holder, CreditCardOption creditCardOption) {
        // Tapping an unselected row clears every flag, marks this option and rebinds all rows,
        // which moves the highlight and shows or hides the form; tapping the selected row does
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            if (!creditCardOption.isSelected()) {
                for (CreditCardOption option : creditCardOptions) {
                    option.setSelected(false);
                }
                creditCardOption.setSelected(true);
                notifyDataSetChanged();
            }
        });
    }


    /**
     * The checkbox only mirrors the state and is made non-clickable so taps reach the row
     * listener. A selected row gets the green edge, and its web view becomes the one pay() uses,
     * even for a stored-card row.
     */
    private void setSelected(CreditCardViewHolder viewHolder, boolean isSelected) {
        viewHolder.selector.setChecked(isSelected);
        viewHolder.selector.setClickable(false);
        if (isSelected) {
            viewHolder.root.setBackgroundResource(R.drawable.green_edging);
            payOneWebView = viewHolder.webView;
        } else {
            viewHolder.root.setBackgroundResource(android.R.color.transparent);
        }
    }


    /**
     * Shows the truncated PAN as subtitle when non-empty and hides the subtitle otherwise, so a
     * reused row never keeps an old number.
     */
    private void setTruncatedPanIfAvailable(CreditCardViewHolder viewHolder, CreditCardOption creditCardOption) {
        String truncatedCardPanData = creditCardOption.getTruncatedCardPan();

        boolean hasTruncatedCardPan = truncatedCardPanData != null && !truncatedCardPanData.isEmpty();
        if (hasTruncatedCardPan) {
            viewHolder.subtitleView.setText(truncatedCardPanData);
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return creditCardOptions.size();
    }

    /**
     * Returns the first flagged option, or null when none is flagged.
     */
    public CreditCardOption getSelectedCreditCardItem() {
        for(CreditCardOption item : creditCardOptions) {
            if (item.isSelected()) {
                return item;
            }
        }

        return null;
    }

    /**
     * handleWebViewVisibility runs before setSelected, so the page load starts before
     * payOneWebView points at this row's web view.
     */
    @Override
    public void onBindViewHolder(CreditCardViewHolder holder, int position) {
        CreditCardOption creditCardOption = creditCardOptions.get(position);

        holder.titleView.setText(creditCardOption.getType().getLabelResId());

        setTruncatedPanIfAvailable(holder, creditCardOption);

        handleWebViewVisibility(holder, creditCardOption);

        setSelected(holder, creditCardOption.isSelected());

        setClickListener(holder, creditCardOption);
    }

    @Override
    public CreditCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_creditcard, parent, false);

        return new CreditCardViewHolder(view);
    }

    /**
     * pay() runs only for a NEW option with a listener set. The result tells whether the script
     * was sent, not whether a card was produced.
     */
    public boolean requestPseudoCard(CreditCardOption optionToPay) {
        boolean isNewCard = optionToPay.getType() == CreditCardOption.CreditCardOptionType.NEW;
        boolean hasListener = onPseudoCardListener != null;
        boolean canRequestPseudoCard = isNewCard && hasListener;

        if (canRequestPseudoCard) {
            pay(payOneWebView);
        }

        return canRequestPseudoCard;
    }

    /**
     * Keeps the given list itself rather than a copy, so later flag changes by the caller show up
     * here, then redraws all rows.
     */
    public void setCreditCardOptions(List<CreditCardOption> creditCardOptions) {
        this.creditCardOptions = creditCardOptions;
        notifyDataSetChanged();
    }

    public void setOnPseudoCardListener(PseudoCardListener pseudoCardListener) {
        this.onPseudoCardListener = pseudoCardListener;
    }

    static class CreditCardViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout root;

        TextView titleView;
        TextView subtitleView;
        CheckBox selector;
        FrameLayout formWrapper;
        WebView webView;

        CreditCardViewHolder(View view) {
            super(view);
            this.root = view.findViewById(R.id.item_creditcard);
            this.titleView = view.findViewById(R.id.title);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.selector = view.findViewById(R.id.selector);
            this.formWrapper = view.findViewById(R.id.creditcard_form_wrapper);
            this.webView = view.findViewById(R.id.creditcard_form);
        }
    }

    /**
     * Received carries the parsed page reply, error carries a form message, and failed carries the
     * web view load error code; all are invoked through mainHandler.
     */
    interface PseudoCardListener {
        void onPseudoCardReceived(PayoneResponse payResponse);
        void onPseudoCardError(String errorMessage);
        void onPseudoCardFailed(int errorCode);
    }

    /**
     * Bridge called by the JavaScript of the payment page.
     */
    @Keep
    class PayoneInterface {
        /**
         * The page passes JSON, which Gson parses on the bridge thread; the result is then posted
         * to the main thread.
         */
        @JavascriptInterface
        public void handleCCCResponse(String data) {
            PayoneResponse payoneResponse = PayoneResponse.parse(data);
            Log.d(TAG, "Truncated Pan: " + payoneResponse.getTruncatedCardPan());
            if (onPseudoCardListener != null) {
                mainHandler.post(() -> onPseudoCardListener.onPseudoCardReceived(payoneResponse));
            }
        }

        @JavascriptInterface
        public void showError(String errorMessage) {
            Log.d(TAG, "PayOne-Error: " + errorMessage);
            // Null or empty messages are only logged, not forwarded.
            boolean shouldForwardError = onPseudoCardListener != null && errorMessage != null && !errorMessage.isEmpty();
            if (shouldForwardError) {
                mainHandler.post(() -> onPseudoCardListener.onPseudoCardError(errorMessage));
            }
        }
    }
}
