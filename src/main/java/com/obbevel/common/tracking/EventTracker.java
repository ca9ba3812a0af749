/*
 * Singleton that keeps an application Context so game code can send analytics events to
 * FirebaseAnalytics and read a device id from saved data. Enum-typed events are turned into their
 * display names and passed to the string form, which builds the parameter bundle.
 */
package com.obbevel.common.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.obbevel.common.saves.SavesHandler;

/**
 * initInstance must run before getInstance. trackEvent logs its event to FirebaseAnalytics: the
 * category is the event name, action, label and value its parameters. The other tracking methods
 * have empty bodies, so calls record nothing.
 */
public class EventTracker {

	private static final double ECOMMERCE_COMMISION = 0.3;
	private static final double ECOMMERCE_TAX_TOTAL = 0.0;
	private static final double ECOMMERCE_SHIPPING_COST = 0.0;
	private static final String ECOMMERCE_CURRENCY = "EUR";
	/**
	 * Set once by initInstance; later calls keep the first context.
	 */
	static EventTracker INSTANCE;
	Context context;

	private EventTracker(Context p_context) {
		this.context = p_context;
	}

	public static void initInstance(Context p_context) {
		if (INSTANCE == null) {
			INSTANCE = new EventTracker(p_context);
		}
	}

	public static EventTracker getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("EventTracker not instanciated. Call initInstance from your main activity.");
		}
		return INSTANCE;
	}

	public String getUserId() {
		// A new SavesHandler is built on each call to read the device id.
		return (new SavesHandler(context, "").getDeviceId());
	}

	public void trackView(String p_view) {
	}

	public void trackMenuEvent(final String menuItem) {
	}

	public void trackEvent(TrackerCategory category, TrackerAction action, TrackerLabel label, long value) {
		// Enum values become their display names, e.g. PUSH, OPEN and SHOW become "Push", "Open"
		// and "Show".
		trackEvent(category.getName(), action.getName(), label.getName(), value);
	}

	public void trackEvent(String category, String action, String label, long value) {
		Bundle params = new Bundle();
		params.putString("action", action);
		params.putString("label", label);
		params.putLong("value", value);
		// FirebaseAnalytics.getInstance is looked up on every call with the stored context.
		FirebaseAnalytics.getInstance(context).logEvent(category, params);
	}

	public void trackGameEnded(final SavesHandler savesHandler) {
	}

	public void trackEcommerceEvent(String orderId, String productCategoryName, Double productRenewPrice,
	                                String sku, String name, String purchaseData, String signatureData) {
	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}

	public enum TrackerCategory {
		/**
		 * toString and getName both return the display name, not the constant name, so the display
		 * name is what reaches the event log.
		 */
		GAMEPLAY("Gameplay"),
		FEATURE("Feature"),
		MENU("Menu"),
		TUTORIAL("Tutorial"),
		MONETIZATION("Monetization"),
		PUSH("Push");
		private String name;

		TrackerCategory(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		public String getName() {
			return name;
		}
	}

	public enum TrackerAction {
		FINISH("Finish"), START("Start"), REFER("Refer"), RATE("Rate"),
		NOAD("NoAdOffer"), CLICK("Click"), FIRST_FINISH("FirstFinish"),
		REWARDED_VIDEO("RewardedVideo"), FIRST_START("FirstStart"), OPEN("Open"), SENT("Sent"),
		UPDATE("Update");
		private String name;

		TrackerAction(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		public String getName() {
			return name;
		}
	}

	public enum TrackerLabel {
		GAME("Game"), OFFER("Offer"), ACCEPT("Accept"), REJECT("Reject"), DONE("Done"),
		SHOW("Show"), DENY("Deny"), RECORD("Record"), INFO("Info");

		private String name;

		TrackerLabel(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		public String getName() {
			return name;
		}
	}
}
