// Stand-in for Google Play Billing (com.android.billingclient.api.ProductDetails): a product of the stand-in store's catalogue.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {

	public static class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}

	public static class PricingPhase {
		private final String formattedPrice;

		PricingPhase(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}

	public static class PricingPhases {
		private final List<PricingPhase> pricingPhaseList;

		PricingPhases(List<PricingPhase> pricingPhaseList) {
			this.pricingPhaseList = pricingPhaseList;
		}

		public List<PricingPhase> getPricingPhaseList() {
			return pricingPhaseList;
		}
	}

	public static class SubscriptionOfferDetails {
		private final String offerToken;
		private final PricingPhases pricingPhases;

		SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
			this.offerToken = offerToken;
			this.pricingPhases = pricingPhases;
		}

		public String getOfferToken() {
			return offerToken;
		}

		public PricingPhases getPricingPhases() {
			return pricingPhases;
		}
	}

	private final String productId;
	private final String productType;
	private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
	private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

	/** An in-app product has a one-time offer; a subscription has one base offer with one pricing phase. */
	ProductDetails(String productId, String productType, String formattedPrice) {
		this.productId = productId;
		this.productType = productType;
		if (BillingClient.ProductType.SUBS.equals(productType)) {
			oneTimePurchaseOfferDetails = null;
			subscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails(productId + ":base",
					new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)))));
		} else {
			oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
			subscriptionOfferDetails = null;
		}
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimePurchaseOfferDetails;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return subscriptionOfferDetails;
	}
}
