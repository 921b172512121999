/*
 * Offers accessors for an edition's id, access flags, key, SKU, URLs and decryption key. Every
 * getter returns a fixed default (0, false or an empty string) and every setter leaves the object
 * unchanged, so no value set is ever read back.
 */
package com.zalvitro.androidreader.billing;

public class Edition {

	public Long getEditionId() {
		return 0L;
	}

	public boolean getAccess() {
		return false;
	}

	/**
	 * Package-private, like getIsOwned, setPrice and setIsOwned, so only code in the billing
	 * package can call it.
	 */
	boolean getHasKey() {
		return false;
	}

	boolean getIsOwned() {
		return false;
	}


	public String getKey() {
		return "";
	}

	public void setKey(String key) {

	}

	public String getSku() {
		return "";
	}

	public String getArticleViewUrl() {
		return "";
	}

	public void setArticleViewUrl(String articleViewUrl) {

	}

	public String getUrl() {
		return "";
	}

	public void setUrl(String url) {

	}

	public String getWrapperZipUrl() {
		return "";
	}

	public void setWrapperZipUrl(String wrapperZipUrl) {

	}

	public String getContentDecryptionKey() {
		return "";
	}

	public void setContentDecryptionKey(String contentDecryptionKey) {

	}

	void setPrice(String price) {

	}

	void setIsOwned(boolean isOwned) {

	}

}
