/*
 * Licensing Policy whose allowAccess always returns false and whose processServerResponse keeps no
 * state from the response.
 */
package com.gallenix.nine.music.player.utils;

import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ResponseData;

public class MyPolicy implements Policy {
	@Override
	public boolean allowAccess() {
		return false;
	}

	@Override
	public void processServerResponse(int response, ResponseData rawData) {
		//we can use rawData.responseCode for details
	}
}
