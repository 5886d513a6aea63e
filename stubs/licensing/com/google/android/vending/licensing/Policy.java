package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library's policy (no registry serves that library).
 * Only the members the app calls.
 */
public interface Policy {
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	void processServerResponse(int response, ResponseData rawData);

	boolean allowAccess();
}
