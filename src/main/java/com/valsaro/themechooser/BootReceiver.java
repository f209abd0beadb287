/*
 * Marks the device as booted by setting the persistent booted system property to "1" when this
 * receiver fires.
 */
package com.valsaro.themechooser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

public class BootReceiver extends BroadcastReceiver {
	public BootReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SystemProperties.set("persist.sys.vanzo.booted",
				"1");
	}
}
