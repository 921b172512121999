/*
 * Holds the outcome of a purchase check. It can only be built through createFromEncodedJson,
 * because the constructor is private, and that factory ignores its json argument. Every flag
 * returns false, getEditionId returns 0 and every text getter returns an empty string.
 */
package com.zalvitro.androidreader.billing;

public class PurchaseVerificationResult {

	public static PurchaseVerificationResult createFromEncodedJson(String json) {
		return new PurchaseVerificationResult();
	}

	private PurchaseVerificationResult() {

	}

	/**
	 * The flags are boxed Booleans but never return null here, so unboxing them at call sites
	 * cannot throw.
	 */
	public Boolean verificationSucceeded() {
		return false;
	}

	public Boolean hasAccessKey() {
		return false;
	}

	public Boolean requestFailedToSend() {
		return false;
	}


	public String getAccessKey() {
		return "";
	}

	public String getArticleViewUrl() {
		return "";
	}

	public String getContentDecryptionKey() {
		return "";
	}

	public long getEditionId() {
		return 0;
	}

	public String getErrorCode() {
		return "";
	}

	public String getErrorStatus() {
		return "";
	}

	public String getErrorThrown() {
		return "";
	}

	public String getMessageForErrorStatus() {
		return "";
	}

	public String getPurchaseVerificationType() {
		return "";
	}

	public String getUrl() {
		return "";
	}

	public String getWrapperZipUrl() {
		return "";
	}

}
