/*
 * getInstance builds a fresh tracker on every call, so instances share no state. reset,
 * onRequestFailed and setVerificationState have empty bodies.
 */
package com.zalvitro.androidreader.billing;

public class VerificationTracker {

	private VerificationTracker() {

	}

	public static VerificationTracker getInstance() {
		return new VerificationTracker();
	}

	public void reset() {

	}

	public void onRequestFailed() {

	}

	public void setVerificationState(String editionId, Purchase.VerificationState state) {

	}

}
