package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's strict policy: access only after a LICENSED answer.
 */
public class StrictPolicy implements Policy {
	private int mLastResponse = RETRY;

	public void processServerResponse(int response, ResponseData rawData) {
		mLastResponse = response;
	}

	public boolean allowAccess() {
		return mLastResponse == LICENSED;
	}
}
