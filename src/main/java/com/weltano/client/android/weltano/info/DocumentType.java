/*
 * Lists the documents the app can display, each tied to string resources for its title, its URL
 * and the label of its acceptance checkbox.
 */
package com.weltano.client.android.weltano.info;

import com.weltano.app.R;

public enum DocumentType {
    /**
     * -1 marks that IMPRINT has no acceptance label; AcceptanceActivity only ever shows
     * TERMS_OF_USE and PRIVACY_POLICY, so the label is not read for it there.
     */
    IMPRINT(R.string.document_imprint, R.string.document_url_imprint, -1),
    TERMS_OF_USE(R.string.document_terms_of_use, R.string.document_url_terms_of_use, R.string.accept_text_terms_of_use),
    PRIVACY_POLICY(R.string.document_privacy_policy, R.string.document_url_privacy_policy, R.string.accept_text_privacy_policy);

    private final int titleRes;

    private final int urlRes;

    private final int acceptTextRes;

    DocumentType(int titleRes, int urlRes, int acceptTextRes) {
        this.titleRes = titleRes;
        this.urlRes = urlRes;
        this.acceptTextRes = acceptTextRes;
    }

    public int getAcceptTextRes() {
        return acceptTextRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getUrlRes() {
        return urlRes;
    }
}
