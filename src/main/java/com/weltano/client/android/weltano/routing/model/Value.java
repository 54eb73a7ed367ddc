/*
 * Gson holder for a numeric "value" field, used for leg durations in seconds.
 */
package com.weltano.client.android.weltano.routing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Value
{
    @SerializedName("value")
    @Expose
    private Integer value;

    Integer getValue()
    {
        return value;
    }
}
