// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): a local store that answers unpaid.
// It holds no purchases until a test's own call to addTestPurchase; the next purchase query or billing flow
// for that product then reports it as PURCHASED. A billing flow for any other product is canceled by the user.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
	}

	/** List prices of the stand-in's catalogue, by product type. */
	private static final double INAPP_PRICE = 0.99;
	private static final double SUBS_PRICE = 2.99;

	/** Purchases held by the store; only addTestPurchase adds one. */
	private static final List<Purchase> purchases = new ArrayList<>();

	/** The type of each product, as the app asked about it. */
	private static final Map<String, String> productTypes = new HashMap<>();

	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/** The stand-in has no pending purchases to enable. */
		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds with no checks; Play Billing's build throws when no listener is set or when
		 * pending purchases were not enabled.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/** Test hook: the store now holds a purchase of productId. */
	public static void addTestPurchase(String productId) {
		synchronized (purchases) {
			purchases.add(new Purchase(productId, UUID.randomUUID().toString()));
		}
	}

	/** Test hook: the store holds no purchases any more. */
	public static void clearTestPurchases() {
		synchronized (purchases) {
			purchases.clear();
		}
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Always reports OK on the next turn of the main looper and never calls
	 * onBillingServiceDisconnected, where Play Billing binds to the Play Store service and can
	 * fail.
	 */
	public void startConnection(final BillingClientStateListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
			}
		});
	}

	public void endConnection() {
		ready = false;
	}

	/** The stand-in supports every feature. */
	public BillingResult isFeatureSupported(String feature) {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/**
	 * Answers with a detail for every product asked for, at the fixed prices above, even before a
	 * connection; Play Billing returns only products set up for the app and answers
	 * SERVICE_DISCONNECTED when it is not connected.
	 */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> details = new ArrayList<>();
		NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.getDefault());
		for (QueryProductDetailsParams.Product product : params.productList) {
			synchronized (productTypes) {
				productTypes.put(product.productId, product.productType);
			}
			boolean subs = ProductType.SUBS.equals(product.productType);
			details.add(new ProductDetails(product.productId, product.productType,
					currency.format(subs ? SUBS_PRICE : INAPP_PRICE)));
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
			}
		});
	}

	/** The held purchases of the asked type (a product the app never asked about counts as in-app). */
	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		final List<Purchase> result = new ArrayList<>();
		synchronized (purchases) {
			for (Purchase purchase : purchases) {
				String type;
				synchronized (productTypes) {
					type = productTypes.containsKey(purchase.getProducts().get(0)) ? productTypes.get(purchase.getProducts().get(0)) : ProductType.INAPP;
				}
				if (type.equals(params.productType)) {
					result.add(purchase);
				}
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), result);
			}
		});
	}

	/**
	 * The flow reports a held purchase of the product as bought; otherwise the user cancels it. Either
	 * way the answer goes to the PurchasesUpdatedListener on the main thread.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
		Purchase held = null;
		synchronized (purchases) {
			for (Purchase purchase : purchases) {
				if (purchase.getProducts().get(0).equals(productId)) {
					held = purchase;
					break;
				}
			}
		}
		final Purchase bought = held;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (purchasesUpdatedListener == null) {
					return;
				}
				if (bought != null) {
					purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(bought));
				} else {
					purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
				}
			}
		});
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/** A consumed purchase is no longer held. */
	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		synchronized (purchases) {
			for (int i = 0; i < purchases.size(); i++) {
				if (purchases.get(i).getPurchaseToken().equals(params.purchaseToken)) {
					purchases.remove(i);
					break;
				}
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
			}
		});
	}

	/**
	 * Ignores the token and always answers OK, acknowledging nothing.
	 */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
			}
		});
	}
}
