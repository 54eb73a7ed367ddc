/*
 * Walks the user through accepting each required document in turn before the main screen opens. On
 * create it binds the views, loads the stored acceptance flags and shows the first document not
 * yet accepted. The accept button works only while the checkbox is ticked; it records acceptance
 * for the shown document and moves on to the next one. Once both the terms of use and the privacy
 * policy are recorded, it starts Main and finishes itself. A user who accepted both earlier goes
 * straight through without seeing a document.
 */
package com.weltano.client.android.weltano.info;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.Main;

/**
 * Asks the user to accept the terms of use and the privacy policy before the main screen is opened.
 */
public class AcceptanceActivity extends AppCompatActivity {

    private AcceptancePreferences preferences;

    private WebView documentView;

    private CheckBox acceptCheckBox;

    /**
     * Set by showDocument and read by acceptCurrentDocument to decide which acceptance flag to
     * store.
     */
    private DocumentType currentDocument;

    private void showDocument(DocumentType documentType) {
        currentDocument = documentType;
        String url = getString(documentType.getUrlRes());
        documentView.loadUrl(url);

        acceptCheckBox.setText(documentType.getAcceptTextRes());
        // If the box was ticked, unticking it fires the listener bound in bindViews and disables
        // the accept button, so each new document needs its own confirmation.
        acceptCheckBox.setChecked(false);
    }

    private void acceptCurrentDocument() {
        switch (currentDocument) {
            case TERMS_OF_USE:
                preferences.markTermsOfUseAccepted();
                break;
            case PRIVACY_POLICY:
                preferences.markPrivacyPolicyAccepted();
                break;
            // IMPRINT has no acceptance flag, so nothing is stored and the flow just re-evaluates
            // which document comes next.
            default:
        }

        showNextDocument();
    }

    private void showNextDocument() {
        DocumentType document;

        // Terms of use are checked first, so they are shown before the privacy policy whenever
        // neither is accepted.
        if (!preferences.isTermsOfUseAccepted()) {
            document = DocumentType.TERMS_OF_USE;
        } else if (!preferences.isPrivacyPolicyAccepted()) {
            document = DocumentType.PRIVACY_POLICY;
        } else {
            startActivity(new Intent(this, Main.class));
            // Finishing removes this screen, so going back from Main does not return to the
            // acceptance flow.
            finish();
            return;
        }

        showDocument(document);
    }

    private void bindViews() {
        documentView = findViewById(R.id.accept_document_view);
        acceptCheckBox = findViewById(R.id.cb_accept);
        Button acceptButton = findViewById(R.id.btn_accept);

        acceptButton.setOnClickListener(view -> acceptCurrentDocument());

        acceptCheckBox.setOnCheckedChangeListener((buttonView, isChecked)
                -> acceptButton.setEnabled(isChecked));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accept_document);
        // Views must be bound before showNextDocument, which writes to documentView and
        // acceptCheckBox.
        bindViews();

        preferences = new AcceptancePreferences(this);
        showNextDocument();
    }
}
