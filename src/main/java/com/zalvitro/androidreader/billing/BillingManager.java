/*
 * Keeps the application context of the given context and offers purchase-flow, purchase-query and
 * dispose calls whose bodies are empty.
 */
package com.zalvitro.androidreader.billing;

import android.app.Activity;
import android.content.Context;

import callbacks.PurchaseFlowListener;
import callbacks.PurchasesQueryListener;

public class BillingManager {

	private Context context;

	public BillingManager(Context context) {
		// Keeping the application context rather than the caller's context avoids holding a
		// reference to an Activity.
		this.context = context.getApplicationContext();
	}

	public void launchPurchaseFlow(Activity activity, String articleId, PurchaseFlowListener callback) {

	}

	public void dispose() {

	}

	public void queryPurchases(PurchasesQueryListener callback) {

	}

}
