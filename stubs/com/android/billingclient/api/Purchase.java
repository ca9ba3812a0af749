// Stand-in for Google Play Billing (com.android.billingclient.api.Purchase): a purchase held by the stand-in store.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

	public interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String productId;
	private final String purchaseToken;

	/**
	 * Made from a product id and a token only; Play Billing's Purchase is built from the store's
	 * purchase JSON and a signature.
	 */
	Purchase(String productId, String purchaseToken) {
		this.productId = productId;
		this.purchaseToken = purchaseToken;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	/** The store holds only completed purchases. */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
