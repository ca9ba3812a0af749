/*
 * Connects an activity to Google Play Billing and turns owned purchases into rewards stored in
 * saves. onCreate builds the client and starts the connection. A successful setup loads product
 * details into productsWithDetails and queries owned in-app and subscription purchases. Restored
 * purchases and new ones from the purchase flow both go through processPurchases. It adds hints or
 * skips and consumes those items, or acknowledges one-time unlocks and subscriptions and applies
 * their effect only once acknowledgment succeeds. Subclasses start purchases through the purchaseX
 * methods, read prices from the loaded details and override the hint and skip button hooks.
 */
package com.obbevel.common.billing;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ObbevelBillingActivity extends ObbevelBaseActivity {

	public final String BILLING_TAG = ObbevelBillingActivity.class.getName();
	public static final String NO_ADS_PRODUCT_ID = "no_ads";
	public static final String HINTS10_PRODUCT_ID = "10hints";
	public static final String HINTS25_PRODUCT_ID = "25hints";
	public static final String HINTS_AND_NO_ADS_PRODUCT_ID = "20hints_noads";
	public static final String SKIPS10_PRODUCT_ID = "skip10";
	public static final String SKIPS5_PRODUCT_ID = "skip5";
	public static final String UNLIMMODE_PRODUCT_ID = "unlim";
	public static final String LIMITED_OFFER_PRODUCT_ID = "limited_offer";
	public static final String SUBSA = "subscription";
	public static final String SUBSB = "subscription_month";

	/**
	 * Static product lists queried on every setup; the static initializer fills them once per
	 * class load, and getProductList picks between them by type.
	 */
	public static ArrayList<QueryProductDetailsParams.Product> skuListInApp = new ArrayList<>();
	public static ArrayList<QueryProductDetailsParams.Product> skuListSubs = new ArrayList<>();
	/**
	 * Filled asynchronously by product detail responses. purchase and the price methods read it,
	 * so they do nothing or fall back to defaults until details for an ID have arrived.
	 */
	public Map<String, ProductDetails> productsWithDetails = new HashMap<>();

	static {
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(NO_ADS_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(HINTS_AND_NO_ADS_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(HINTS10_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(HINTS25_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SKIPS5_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SKIPS10_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(UNLIMMODE_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
		skuListInApp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(LIMITED_OFFER_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());

		skuListSubs.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SUBSA).setProductType(BillingClient.ProductType.SUBS).build());
		skuListSubs.add(QueryProductDetailsParams.Product.newBuilder().setProductId(SUBSB).setProductType(BillingClient.ProductType.SUBS).build());
	}

	private BillingClient billingClient;
	protected AdHandler adHandler;
	/**
	 * Created with the activity, so posted runnables run on that thread's looper; used for UI
	 * updates triggered from billing callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * When 1, each hint pack grants ten bonus hints: 10 becomes 20, 25 becomes 35 and the 20-hint
	 * pack becomes 30.
	 */
	private int sale = 0;

	private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			final int responseCode = billingResult.getResponseCode();
			final String debugMessage = billingResult.getDebugMessage();
			printLog(BILLING_TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
			// Product details and owned purchases are fetched only after a successful connection;
			// any other code is just logged.
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				loadPurchasesInfo();
				queryPurchases();
			}
		}

		@Override
		public void onBillingServiceDisconnected() {
			printLog(BILLING_TAG, "onBillingServiceDisconnected");
			// With the client null, later queries, purchase requests and the onDestroy check all
			// return early. Reconnecting needs another call to initialize.
			billingClient = null;
		}
	};

	private ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
		@Override
		public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
			if(billingResult == null) {
				printLog(BILLING_TAG, "onSkuDetailsResponse: null BillingResult");
				return;
			}

			int responseCode = billingResult.getResponseCode();

			switch (responseCode) {
				case BillingClient.BillingResponseCode.OK:
					// Each returned product overwrites any entry with the same ID; a null or empty
					// list leaves the map unchanged. The in-app and subscription detail queries
					// both report here.
					if(list != null && list.size() > 0) {
						for (ProductDetails product : list) {
							printLog(BILLING_TAG, "Sku :" + product.getProductId() + "   " + product.getProductType());
							productsWithDetails.put(product.getProductId(), product);
						}
					}
					break;
				default:
					printLog(BILLING_TAG, "Unsuccessful query for type: " + billingResult.getDebugMessage() + ". Error code: " + responseCode);
			}
		}
	};

	private PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
		@Override
		public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
			// Restored purchases are processed whatever the response code. isRestore is true, so
			// the acknowledged branches skip their purchase events and one-time hint grants.
			processPurchases(list,true);
		}
	};

	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
			printLog(BILLING_TAG, "On Purchase updated");
			// Only successful updates that carry a list reach processPurchases; cancellations and
			// errors go no further than the first log line.
			if(billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
				printLog(BILLING_TAG, "On Purchase updated OK");
				processPurchases(list,false);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}

	public void initialize() {
		printLog(BILLING_TAG, "Creating Billing client.");
		// Purchases made through the billing flow arrive at purchasesUpdatedListener. Pending
		// purchases are enabled; they arrive with a non-PURCHASED state, which processPurchases
		// skips.
		billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
		.enablePendingPurchases().build();

		// A newly built client is normally not yet connected, so this starts the connection; setup
		// continues in billingClientStateListener.
		if (!billingClient.isReady()) {
			printLog(BILLING_TAG, "BillingClient: Start connection...");
			billingClient.startConnection(billingClientStateListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		printLog(BILLING_TAG, "ON_DESTROY");
		// A null or disconnected client is left alone.
		if (billingClient != null && billingClient.isReady()) {
			printLog(BILLING_TAG, "BillingClient can only be used once -- closing connection");
			billingClient.endConnection();
		}
	}

	/**
	 * Sends two independent async queries. Each calls purchasesResponseListener with its own list,
	 * so processPurchases runs once per product type. The subscription query is skipped when the
	 * device reports subscriptions unsupported.
	 */
	private void queryPurchases() {
		if (billingClient == null) {
			return;
		}

		QueryPurchasesParams queryPurchasesParamsInapp = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
		billingClient.queryPurchasesAsync(queryPurchasesParamsInapp, purchasesResponseListener);
		if (areSubscriptionsSupported()) {
			QueryPurchasesParams queryPurchasesParamsSubs = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
			billingClient.queryPurchasesAsync(queryPurchasesParamsSubs,purchasesResponseListener);
		}
	}

	private void processPurchases(List<Purchase> list, boolean isRestore) {
		// An empty list returns before the restore check, so an empty result never clears
		// subscription_issued or revokes no-ads.
		if(list.size() == 0) {
			printLog(BILLING_TAG, "purchase list size: " + list.size());
			return;
		}
		boolean adsRemoved = false;
		boolean subscribersAvailiable = false;
		for (Purchase purchase : list) {
			// Only the first product ID of each purchase is examined, here and in the switch
			// below.
			if (purchase.getProducts().get(0).equals(SUBSA) ||
					purchase.getProducts().get(0).equals(SUBSB) ||
					purchase.getProducts().get(0).equals(UNLIMMODE_PRODUCT_ID)) {
				subscribersAvailiable = true;
				adsRemoved = true;
			}
			if (purchase.getProducts().get(0).equals(NO_ADS_PRODUCT_ID) ||
					purchase.getProducts().get(0).equals(HINTS_AND_NO_ADS_PRODUCT_ID)) {
				adsRemoved = true;
			}
		}

		// On restore, a saved subscription flag is cleared when this list has no subscription or
		// unlimited-mode purchase. No-ads is also revoked unless the list holds a no-ads product.
		// Each query's list is processed separately, so the check sees only purchases of that
		// list's type.
		if (isRestore) {
			if (saves.getBooleanParam("subscription_issued", false) && !subscribersAvailiable) {
				saves.setBooleanParam("subscription_issued", false);
				if (!adsRemoved) {
					updateNoAds(false);
				}
			}
		}

		for (Purchase purchase : list) {
			printLog(BILLING_TAG, "Process purchase: " + purchase.getProducts().get(0));
			// Pending or unspecified purchases grant nothing and are neither consumed nor
			// acknowledged.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				printLog(BILLING_TAG, "Purchase not completed, state: " + purchase.getPurchaseState());
				continue;
			}
			switch (purchase.getProducts().get(0)) {
				case NO_ADS_PRODUCT_ID:
					acknowledgeNonConsumablePurchases(purchase,()->{
						updateNoAds(true);
						if (!isRestore) {
							EventTracker.getInstance().trackEvent("NoAds_" + Locale.getDefault().getLanguage(), "Buy", "" + saves.getSavedTOTALGames(), 1);
						}
					});
					break;
				case HINTS_AND_NO_ADS_PRODUCT_ID:
					acknowledgeNonConsumablePurchases(purchase,()->{
						// On restore only no-ads is reapplied; the hints, the button update and
						// the event happen only for a new purchase.
						if(!isRestore) {
							if (sale == 1) {
								saves.setNumberOfHints(saves.getNumberOfHints() + 20 + 10);
							} else {
								saves.setNumberOfHints(saves.getNumberOfHints() + 20);
							}

							// Posted through the handler so the button update runs on the
							// activity's looper rather than inside the acknowledgment callback.
							handler.post(new Runnable() {
								@Override
								public void run() {
									updateHintsButton();
								}
							});

							EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack2", "" + saves.getSavedTOTALGames(), 1);
						}
						updateNoAds(true);
					});
					break;
				case HINTS10_PRODUCT_ID:
					// Consumable packs are granted before the consume request is sent and whatever
					// its result, for restored and new purchases alike.
					if (sale == 1) {
						saves.setNumberOfHints(saves.getNumberOfHints() + 10 + 10);
					} else {
						saves.setNumberOfHints(saves.getNumberOfHints() + 10);
					}
					updateHintsButton();
					handleConsumablePurchases(purchase);
					EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1);
					break;
				case HINTS25_PRODUCT_ID:
					if (sale == 1) {
						saves.setNumberOfHints(saves.getNumberOfHints() + 25 + 10);
					} else {
						saves.setNumberOfHints(saves.getNumberOfHints() + 25);
					}
					updateHintsButton();
					handleConsumablePurchases(purchase);
					EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "BuyPack3", "" + saves.getSavedTOTALGames(), 1);
					break;
				case SKIPS5_PRODUCT_ID:
					saves.setNumberOfSkips(saves.getNumberOfSkips() + 5);
					updateSkipsButton();
					handleConsumablePurchases(purchase);
					EventTracker.getInstance().trackEvent("Skip_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1);
					break;
				case SKIPS10_PRODUCT_ID:
					saves.setNumberOfSkips(saves.getNumberOfSkips() + 10);
					updateSkipsButton();
					EventTracker.getInstance().trackEvent("Skip_" + Locale.getDefault().getLanguage(), "BuyPack1", "" + saves.getSavedTOTALGames(), 1);
					handleConsumablePurchases(purchase);
					break;
				// Unlimited mode is an in-app product but sets subscription_issued like a
				// subscription, so the restore check above can clear it later.
				case UNLIMMODE_PRODUCT_ID:
					acknowledgeNonConsumablePurchases(purchase,()->{
						saves.setBooleanParam("subscription_issued", true);
						updateNoAds(true);
						if (!isRestore) {
							EventTracker.getInstance().trackEvent("UnlimMode", "Buy", "" + saves.getSavedTOTALGames(), 1);
						}
					});
					break;
				case SUBSA:
				case SUBSB:
					acknowledgeNonConsumablePurchases(purchase,()->{
						saves.setBooleanParam("subscription_issued", true);
						updateNoAds(true);
						if (!isRestore) {
							// Both SUBSA and SUBSB use this branch; the saved SubscriptionType
							// only picks the event label.
							if (saves.getIntParam("SubscriptionType", 0) == 1) {
								EventTracker.getInstance().trackEvent("SubscriptionA", "BuyPackA", "" + saves.getSavedTOTALGames(), 1);
							} else {
								EventTracker.getInstance().trackEvent("SubscriptionB", "BuyPackB", "" + saves.getSavedTOTALGames(), 1);
							}
						}
					});
					break;
				case LIMITED_OFFER_PRODUCT_ID:
					acknowledgeNonConsumablePurchases(purchase,()->{
						updateNoAds(true);
						if (!isRestore) {
							// The 15 hints are added only for a new purchase; a restore just
							// reapplies no-ads.
							saves.setNumberOfHints(saves.getNumberOfHints() + 15);
							updateHintsButton();
							EventTracker.getInstance().trackEvent("Hint_" + Locale.getDefault().getLanguage(), "SpecialOffer", "" + saves.getSavedTOTALGames(), 1);
						}
					});
					break;
			}
		}
	}

	public void loadPurchasesInfo() {
		if (billingClient == null) {
			return;
		}

		// Details are requested in two calls, one per product type; both responses reach
		// productDetailsResponseListener and fill the same map.
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(getProductList(BillingClient.ProductType.INAPP)).build();
		queryProductDetails(queryProductDetailsParams);
		queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(getProductList(BillingClient.ProductType.SUBS)).build();
		queryProductDetails(queryProductDetailsParams);
	}

	public void queryProductDetails(final QueryProductDetailsParams queryProductDetailsParams){
		if(billingClient == null){
			return;
		}

		billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
	}

	private boolean areSubscriptionsSupported() {
		if (billingClient == null) {
			return false;
		}

		// False both when the client is null and when the feature check returns any code other
		// than OK.
		final BillingResult billingResult =
				billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	/**
	 * The consume result is only logged. The caller has already added the reward, so a failed
	 * consume does not take it back.
	 */
	private void handleConsumablePurchases(final Purchase purchase) {
		ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
			switch (billingResult.getResponseCode()) {
				case BillingClient.BillingResponseCode.OK:
					printLog(BILLING_TAG, "onConsumeResponse, Purchase Token: " + purchaseToken);
					break;
				default:
					printLog(BILLING_TAG, "onConsumeResponse: " + billingResult.getDebugMessage());
			}
		};
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		billingClient.consumeAsync(consumeParams,listener);
	}

	/**
	 * executeIfOwned runs inside the acknowledgment callback and only when it reports OK; any
	 * other result is logged and that reward is not applied.
	 */
	private void acknowledgeNonConsumablePurchases(final Purchase purchase, Runnable executeIfOwned) {
		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
			switch (billingResult.getResponseCode()) {
				case BillingClient.BillingResponseCode.OK:
					printLog(BILLING_TAG, "onAcknowledgePurchaseResponse OK: " + billingResult.getResponseCode());
					if (executeIfOwned != null) {
						executeIfOwned.run();
					}
					break;
				default:
					printLog(BILLING_TAG, "onAcknowledgePurchaseResponse: " + billingResult.getDebugMessage());
			}
			});
	}

	private void purchase( String purchaseId){
		printLog(BILLING_TAG, " Purchase id. BillingClient:" + billingClient);
		if(billingClient == null){
			return;
		}
		// Does nothing when details for the ID have not been loaded yet. A subscription needs an
		// offer token, taken from its first offer; one-time products launch with their details
		// alone.
		if(productsWithDetails.containsKey(purchaseId) && productsWithDetails.get(purchaseId) != null) {
			List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
			ProductDetails productDetails = productsWithDetails.get(purchaseId);
			if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){
				String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
				productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
			} else {
				productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
			}
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
			billingClient.launchBillingFlow(this, billingFlowParams);
		}
	}
	
	public void purchaseNoAds(){
		purchase(NO_ADS_PRODUCT_ID);
	}
	
	public void purchase20HintsAndNoAds(){
		purchase(HINTS_AND_NO_ADS_PRODUCT_ID);
	}

	public void purchase10Hints() {
		purchase(HINTS10_PRODUCT_ID);
	}

	public void purchase5Skips() {
		purchase(SKIPS5_PRODUCT_ID);
	}

	public void purchase10Skips() {
		purchase(SKIPS10_PRODUCT_ID);
	}

	public void purchaseUnlimMode() {
		purchase(UNLIMMODE_PRODUCT_ID);
	}

	public void purchase25Hints() {
		purchase(HINTS25_PRODUCT_ID);
	}

	public void purchaseLimitedOffer() {
		purchase(LIMITED_OFFER_PRODUCT_ID);
	}

	public void purchaseSubscriptionA() {
		purchase(SUBSA);
	}

	public void purchaseSubscriptionB() {
		purchase(SUBSB);
	}


	/**
	 * Sets the static flag and the saved setting together, then posts an ad reload through the
	 * handler so the ad view reflects the change; adHandler is skipped when null.
	 */
	public void updateNoAds(boolean value) {
		ObbevelActivity.NO_AD_NO_LINKS = value;
		saves.setAdRemoved(value);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adHandler != null) {
					adHandler.reloadAd();
				}
			}
		});
	}

	public static void printLog(String tag, String message) {
		Log.d(tag,message);
	}

	/**
	 * Empty hook for subclasses; processPurchases calls it after changing the hint count.
	 */
	public void updateHintsButton(){

	}

	/**
	 * Empty hook for subclasses; processPurchases calls it after changing the skip count.
	 */
	public void updateSkipsButton(){

	}

	public void setActualItemPrice(final AutoResizeTextViewNew purchase_btn, String ID) {
		// Uses the loaded price with spaces removed: the one-time price for in-app products, or
		// the first pricing phase of the first offer for subscriptions. Without details the button
		// keeps its current text.
		String price = productsWithDetails.get(ID) != null ? ( productsWithDetails.get(ID).getProductType().equals(BillingClient.ProductType.INAPP)) ? productsWithDetails.get(ID).getOneTimePurchaseOfferDetails().getFormattedPrice().replace(" ","") :
				productsWithDetails.get(ID).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replace(" ","") :
				(String) purchase_btn.getText();
		purchase_btn.setText(price);
	}

	/**
	 * Same price lookup as setActualItemPrice, but returns defPrice when no details are loaded for
	 * ID.
	 */
	public String getActualItemPrice(String ID, String defPrice) {
		String result = defPrice;
		if(productsWithDetails.get(ID) != null) {
			if(productsWithDetails.get(ID).getProductType().equals(BillingClient.ProductType.INAPP)){
				result = productsWithDetails.get(ID).getOneTimePurchaseOfferDetails().getFormattedPrice().replace(" ","");
			} else {
				result = productsWithDetails.get(ID).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replace(" ","");
			}
		}
		return result;
	}

	static List<QueryProductDetailsParams.Product> getProductList(String type) {
		// Any type other than INAPP returns the subscription list.
		return (type.equals(BillingClient.ProductType.INAPP)) ? skuListInApp : skuListSubs;
	}

}
