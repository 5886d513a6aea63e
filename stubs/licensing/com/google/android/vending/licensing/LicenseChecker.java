package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's checker. It stands for the licence server, which can't be
 * reached here, and that server always refuses: every check hands NOT_LICENSED to the policy and
 * ends in the callback's dontAllow(Policy.NOT_LICENSED). No key, setting or test makes it allow.
 */
public class LicenseChecker {
	private final Policy mPolicy;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mPolicy = policy;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		ResponseData data = new ResponseData();
		data.responseCode = Policy.NOT_LICENSED;
		mPolicy.processServerResponse(Policy.NOT_LICENSED, data);
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
