/*
 * Displays one document, chosen by the caller, in a web view under a toolbar titled after it with
 * an up arrow. Callers go through start, which puts the DocumentType in the intent. onCreate reads
 * it back, loads the document's URL, reports a screen view to the application and then sets up the
 * action bar. The title must be resolved in showDocument before setupActionBar runs, since the
 * toolbar reads the title field.
 */
package com.weltano.client.android.weltano.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.MainApplication;

/**
 * Displays imprint, terms of use and privacy policy.
 */
public class Info extends AppCompatActivity {

    public static void start(Context context, DocumentType documentType) {
        Intent intent = new Intent(context, Info.class);
        // Enum constants are Serializable, so the type travels in the intent and is read back with
        // getSerializableExtra under the same key.
        intent.putExtra("document", documentType);
        context.startActivity(intent);
    }

    /**
     * Empty until showDocument sets it; setupActionBar copies it into the toolbar.
     */
    private String title = "";

    private void showDocument(DocumentType documentType) {
        title = getString(documentType.getTitleRes());

        String url = getString(documentType.getUrlRes());
        WebView infoWebView = findViewById(R.id.infoWebView);
        infoWebView.loadUrl(url);

        trackDocument(documentType);
    }

    private void trackDocument(DocumentType documentType) {
        // Each document is reported to tracking under its own fixed screen name.
        switch (documentType) {
            case IMPRINT:
                ((MainApplication) getApplication()).trackScreen("Imprint");
                break;
            case TERMS_OF_USE:
                ((MainApplication) getApplication()).trackScreen("Eula");
                break;
            case PRIVACY_POLICY:
                ((MainApplication) getApplication()).trackScreen("Policy");
                break;
        }
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        DocumentType documentType = (DocumentType) getIntent()
                .getSerializableExtra("document");

        // showDocument must run first so that title is set before setupActionBar uses it.
        showDocument(documentType);
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu without inflating any items into it.
        return true;
    }

}
