/*
 * Sends a user's free-text feedback as an authenticated POST through the request queue inherited
 * from ApiRequests. submitFeedback wraps the message in a FeedbackMessage body, builds a
 * FeedbackRequest aimed at the base endpoint plus a feedback path, and enqueues it. The caller's
 * SubmitCallback fires only from the success listener, while failures are logged and go no
 * further.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSender extends ApiRequests {

    private final static String TAG = FeedbackSender.class.getSimpleName();

    // -------------------------------------------------------------------------------------------

    public FeedbackSender(Context context) {
        super(context);
    }

    // -------------------------------------------------------------------------------------------

    public interface SubmitCallback {
        /**
         * Called once the server answers successfully; there is no matching method for failures.
         */
        void onSubmitted();
    }

    // -------------------------------------------------------------------------------------------

    public void submitFeedback(final String message, final SubmitCallback callback) {

        Logger.log(TAG, "**** submit()");

        // The callback must be non-null, because the success listener calls it without a check;
        // the response body is only logged and is not passed on.
        enqueue(new FeedbackRequest(message, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.log(TAG, "**** onResponse(): " + response.toString());
                callback.onSubmitted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors end here: the callback is not invoked, so a caller sees a failure only as
                // onSubmitted never arriving.
                Logger.log(TAG, "**** onErrorResponse()");
            }
        }));
    }

    // -------------------------------------------------------------------------------------------

    private class FeedbackRequest extends PostRequest {

        private FeedbackRequest(final String message,
                                final Response.Listener<JSONObject> listener,
                                final Response.ErrorListener errorListener) {

            super(new FeedbackMessage(message), listener, errorListener);
            // addAuthHeader runs after super(...), since a Java constructor must call its
            // superclass constructor first.
            addAuthHeader();
        }

        // -----------------------------------------------------------------------------------------

        @Override
        String getEndpoint() {
            // Appends the feedback path to whatever base endpoint PostRequest returns.
            return super.getEndpoint() + "/feedbackRatings";
        }

        // -----------------------------------------------------------------------------------------
    }

    // -------------------------------------------------------------------------------------------

    private class FeedbackMessage extends JsonBodyProvider {

        private final String message;

        // -----------------------------------------------------------------------------------------

        private FeedbackMessage(final String message) {
            this.message = message;
        }

        // -----------------------------------------------------------------------------------------

        @Override
        JSONObject getBody() {
            JSONObject feedbackMessageObject = new JSONObject();
            try {
                // Produces a body of the form {"message": "<text>"}; if put throws, the stack
                // trace is printed and an empty object is returned instead.
                feedbackMessageObject.put("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return feedbackMessageObject;
        }

        // -----------------------------------------------------------------------------------------
    }

    // -------------------------------------------------------------------------------------------

    static String getTag() {
        return TAG;
    }

    // -------------------------------------------------------------------------------------------
}
