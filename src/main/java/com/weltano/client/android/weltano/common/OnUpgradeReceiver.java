/*
 * On each broadcast it receives, it has the rating helper check the app version and creates the
 * user UUID; the Logger call has no effect because Logger.log is empty.
 */
package com.weltano.client.android.weltano.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.rating.RateAppHelper;

public class OnUpgradeReceiver extends BroadcastReceiver {

	public static final String TAG = OnUpgradeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log(TAG, "**** ParkingApp was reinstalled!");

		RateAppHelper.checkAppVersion(context);

		UserUuidStore.createUserUuid(context);
	}
}
