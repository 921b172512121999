/*
 * Package-private holder for a product's SKU, description, title, price and type. createInstance
 * ignores the given SKU, and each getter returns an empty string.
 */
package com.zalvitro.androidreader.billing;

class SkuDetails {

	static SkuDetails createInstance(String sku) {
		return new SkuDetails();
	}

	public String getSku() {
		return "";
	}

	public String getDescription() {
		return "";
	}

	public String getTitle() {
		return "";
	}

	String getPrice() {
		return "";
	}

	public String getType() {
		return "";
	}

}
