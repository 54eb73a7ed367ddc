package com.weltano.client.android.weltano.carpark;

import androidx.annotation.Keep;

/**
 * Where cars drive in, when it differs from the car park's location: the same lat and lng.
 */
@Keep
public class EntranceLocation extends Location {
}
