/*
 * Checks that each legal document in Main's drawer opens Info with the matching action bar title
 * and loads the matching page URL into its web view.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.info.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void eachDocumentOfTheDrawerOpensInfoWithItsTitleAndPage() throws Exception {
        Host.boot();
        ActivityController<Main> main = Host.launch();
        // Each row holds a drawer item, its expected title and its expected URL. All three use the
        // same Main, because Host.next takes the latest started intent each time.
        int[][] documents = {
                {R.id.nav_eula, R.string.document_terms_of_use, R.string.document_url_terms_of_use},
                {R.id.nav_imprint, R.string.document_imprint, R.string.document_url_imprint},
                {R.id.nav_policy, R.string.document_privacy_policy, R.string.document_url_privacy_policy}};
        for (int[] document : documents) {
            Host.drawer(main.get(), document[0]);
            Info info = Host.next(main.get(), Info.class).get();
            assertEquals(info.getString(document[1]), info.getSupportActionBar().getTitle());
            assertEquals(info.getString(document[2]), shadowOf((android.webkit.WebView) info.findViewById(R.id.infoWebView)).getLastLoadedUrl());
        }
    }
}
