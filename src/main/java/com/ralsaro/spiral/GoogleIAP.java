/*
 * Sells and restores in-app products for SpiralActivity through the anjlab BillingProcessor. The
 * processor is created in the constructor, initialized on create and resume, and released on
 * pause. When it reports that it is ready, the product ids passed to the constructor are looked
 * up, and their details are cached and reported to the activity. A purchase stores its product as
 * pending so that a later billing error can be reported as a failure of that product.
 */
package com.ralsaro.spiral;

import android.content.*;

import com.anjlab.android.iab.v3.*;

import java.util.HashMap;

public class GoogleIAP implements BillingProcessor.IBillingHandler
{
	private SpiralActivity mActivity;
	private String[] mProducts;
	private BillingProcessor mBillingProcessor;
	private HashMap<String, SkuDetails> mDetails = new HashMap<>();
	/**
	 * Set by purchase and cleared by the next success or billing error, so an error with nothing
	 * pending reports no failure.
	 */
	private String mPendingPurchase;

	public GoogleIAP(SpiralActivity i_activity, String[] i_products, String i_base64PublicKey)
	{
		mActivity = i_activity;
		mProducts = i_products;
		mBillingProcessor = BillingProcessor.newBillingProcessor(i_activity, i_base64PublicKey, this);
	}

	public void onCreate(Context i_context, String[] i_products) { mBillingProcessor.initialize(); }
	public void onPause() { mBillingProcessor.release(); }
	public void onResume() { mBillingProcessor.initialize(); }
	public void onActivityResult(int i_requestCode, int i_resultCode, Intent i_data) { mBillingProcessor.handleActivityResult(i_requestCode, i_resultCode, i_data); }
	/**
	 * Products not found at initialization give an empty string here and 0 below.
	 */
	public String getIAPPrice(String i_product) { return mDetails.containsKey(i_product) ? mDetails.get(i_product).priceText : ""; }
	public float getIAPValue(String i_product) { return mDetails.containsKey(i_product) ? mDetails.get(i_product).priceValue.floatValue() : 0; }

	public void purchase(String i_product)
	{
		mPendingPurchase = i_product;
		// A refused start goes through onBillingError, which reports the pending product as failed
		// and clears it.
		if (!mBillingProcessor.purchase(mActivity, i_product))
		{
			onBillingError(Constants.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE, null);
		}
	}

	public void restorePurchases()
	{
		if (!mBillingProcessor.loadOwnedPurchasesFromGoogle())
		{
			mActivity.RestoreFailed(Constants.BILLING_ERROR_FAILED_LOAD_PURCHASES);
			// When loading fails, RestoreSucceeded is not called.
			return;
		}
		for (String product : mBillingProcessor.listOwnedProducts())
		{
			if (mBillingProcessor.isValidTransactionDetails(mBillingProcessor.getPurchaseTransactionDetails(product)))
			{
				mActivity.PurchaseSucceeded(product);
			}
		}
		mActivity.RestoreSucceeded(0);
	}

	@Override public void onBillingInitialized()
	{
		for (String product : mProducts)
		{
			SkuDetails details = mBillingProcessor.getPurchaseListingDetails(product);
			if (details != null)
			{
				mDetails.put(product, details);
				SpiralActivity.OnStoreItemPriceReceived(product, details.priceValue.floatValue(), details.priceText);
			}
		}
	}

	@Override public void onProductPurchased(String i_productId, TransactionDetails i_details)
	{
		// Cleared so that a later billing error is not reported as a failure of this product.
		mPendingPurchase = null;
		mActivity.PurchaseSucceeded(i_productId);
	}

	@Override public void onBillingError(int i_errorCode, Throwable i_error)
	{
		if (mPendingPurchase != null)
		{
			mActivity.PurchaseFailed(mPendingPurchase);
			mPendingPurchase = null;
		}
	}

	@Override public void onPurchaseHistoryRestored() {}
}
