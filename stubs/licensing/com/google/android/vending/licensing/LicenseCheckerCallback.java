package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's callback. Only the members the app calls.
 */
public interface LicenseCheckerCallback {
	int ERROR_INVALID_PACKAGE_NAME = 1;
	int ERROR_NON_MATCHING_UID = 2;
	int ERROR_NOT_MARKET_MANAGED = 3;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
