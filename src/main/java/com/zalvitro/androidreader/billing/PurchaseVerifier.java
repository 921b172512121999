/*
 * Offers a static create factory that returns null for any argument.
 */
package com.zalvitro.androidreader.billing;

abstract public class PurchaseVerifier {

	public static PurchaseVerifier create(String articleDetails) {
		return null;
	}

}
