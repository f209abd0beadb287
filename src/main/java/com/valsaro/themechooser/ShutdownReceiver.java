/*
 * Clears the persistent booted system property to "0" when this receiver fires, so Theme refuses
 * taps until it is set again.
 */
package com.valsaro.themechooser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

public class ShutdownReceiver extends BroadcastReceiver {
	public ShutdownReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SystemProperties.set("persist.sys.vanzo.booted",
				"0");
	}
}
