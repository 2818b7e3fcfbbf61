package com.elnevel.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the in-app billing helper for the screens that sell or check the data export. The
 * instance exists before any Context; setContext creates the helper once.
 */
public class Billing {
	private static final String SKU_DATA_EXPORT = "data_export";
	private static final int PURCHASE_REQUEST_CODE = 10001;
	private static Billing sInstance;

	private Context mContext;
	private IabHelper mIabHelper;

	private Billing() {
	}

	public static synchronized Billing getInstance() {
		if (sInstance == null)
			sInstance = new Billing();
		return sInstance;
	}

	public void setContext(Context context) {
		mContext = context;
		if (mIabHelper == null)
			mIabHelper = new IabHelper(context.getApplicationContext());
	}

	public void clearContext() {
		mContext = null;
	}

	public IabHelper getIabHelper() {
		return mIabHelper;
	}

	public void launchPurchaseFlow(Activity activity, IabHelper.OnIabPurchaseFinishedListener listener) {
		mIabHelper.launchPurchaseFlow(activity, SKU_DATA_EXPORT, PURCHASE_REQUEST_CODE, listener);
	}
}
