/*
 * Gives a purchase's SKU, token and original purchase, each as an empty string, plus the
 * VerificationState values.
 */
package com.zalvitro.androidreader.billing;

public class Purchase {

	public enum VerificationState {
		PENDING,
		VERIFIED,
		FAILED
	}

	public String getSku() {
		return "";
	}

	public String getToken() {
		return "";
	}

	public String getOriginalPurchase() {
		return "";
	}

}
