/*
 * Does the work of the card page's script in payment tests. It checks that the app evaluated
 * pay(), then posts the card fields as JSON to the check path on the page's host. It then calls
 * the page's JavaScript interface by method name with the answer.
 */
package com.weltano.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The host's browser for the card page: Robolectric's WebView runs no script, so this does what
 * the page's pay() does when the app calls it: it sends the typed card to the provider's check
 * and hands the answer to the app's bridge.
 */
final class HostBrowser {
    private HostBrowser() {
    }

    static void pay(WebView page, String cardPan, String expiry, String cvc) throws Exception {
        ShadowWebView web = shadowOf(page);
        // The card is only sent if pay() was the last script the app evaluated.
        if (!"pay();".equals(web.getLastEvaluatedJavascript())) {
            throw new AssertionError("The app did not call pay(), it ran " + web.getLastEvaluatedJavascript());
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardpan", cardPan);
        card.addProperty("cardexpiredate", expiry);
        card.addProperty("cardcvc2", cvc);
        String answer = post(new URL(new URL(web.getLastLoadedUrl()), "/payment/check"), card.toString());
        Object bridge = web.getJavascriptInterface("PPAndroid");
        JsonObject result = JsonParser.parseString(answer).getAsJsonObject();
        // On VALID the bridge gets the whole answer; otherwise it gets only the errormessage
        // field. An answer without status throws here.
        if ("VALID".equals(result.get("status").getAsString())) {
            call(bridge, "handleCCCResponse", answer);
        } else {
            call(bridge, "showError", result.get("errormessage").getAsString());
        }
        Host.settle();
    }

    private static void call(Object bridge, String method, String argument) throws Exception {
        // getMethod finds public methods only, inherited ones included, taking a single String.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, argument);
    }

    private static String post(URL url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a failed check fails
        // the test.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        }
    }
}
