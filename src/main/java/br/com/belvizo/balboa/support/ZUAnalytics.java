/*
 * Turns app events into event names with optional string attributes and passes them to the two
 * private logEvent overloads. Each click helper sends one fixed CLICKED_ name with no attributes.
 * The video-ended and purchase-screen helpers first build a one-entry map, keyed NAME for the
 * product's name and SCREEN for the description. Event names and attribute keys are kept as
 * constants, so every call site uses the same spelling.
 */
package br.com.belvizo.balboa.support;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;

import java.util.HashMap;
import java.util.Map;

public class ZUAnalytics {

	/**
	 * Attribute key under which video events carry the product name.
	 */
	private static final String kZUAnalyticsVideoEventKey = "NAME";
	private static final String kZUAnalyticsVideoStartedEventName = "VIDEO_STARTED";
	private static final String kZUAnalyticsVideoEndedEventName = "VIDEO_ENDED";
	/**
	 * Attribute key under which a purchase event carries the screen description.
	 */
	private static final String kZUAnalyticsPurchasedKey = "SCREEN";
	private static final String kZUAnalyticsPurchased = "PURCHASED";

	private static final String kZUAnalyticsClickedShareApp = "CLICKED_SHARE_APP";
	private static final String kZUAnalyticsClickedMoreApps = "CLICKED_MORE_APPS";
	private static final String kZUAnalyticsClickedHelp = "CLICKED_HELP";
	private static final String kZUAnalyticsClickedRateApp = "CLICKED_RATE_APP";
	private static final String kZUAnalyticsClickedPartner = "CLICKED_PARTNER";
	private static final String kZUAnalyticsClickedBelviZo = "CLICKED_BELVIZO";
	private static final String kZUAnalyticsClickedRestorePurchases = "CLICKED_RESTORE_PURCHASES";

	/* Events */

	public static void logInitiatedCheckout(){
	}

	public static void logRevenue(ZURevenue value) {
	}

	public static void logVideoStartedWithZUVideoAsset(ZUProduct product) {
	}

	public static void logVideoEndedWithZUVideoAsset(ZUProduct product) {
		Map<String, String> attributes = new HashMap<>();

		attributes.put(kZUAnalyticsVideoEventKey, product.getName());
		logEvent(kZUAnalyticsVideoEndedEventName, attributes);

	}

	public static void logPurchaseScreen(String description) {

		// A null description skips the event, so a SCREEN attribute is never null.
		if (description == null) {
			return;
		}

		Map<String, String> attributes = new HashMap<>();
		attributes.put(kZUAnalyticsPurchasedKey, description);

		logEvent(kZUAnalyticsPurchased, attributes);
	}

	public static void logClickedShareApp() {
		logEvent(kZUAnalyticsClickedShareApp);
	}

	public static void logClickedMoreApps() {
		logEvent(kZUAnalyticsClickedMoreApps);
	}

	public static void logClickedHelp() {
		logEvent(kZUAnalyticsClickedHelp);
	}

	public static void logClickedRateApp() {
		logEvent(kZUAnalyticsClickedRateApp);
	}

	public static void logClickedPartner() {
		logEvent(kZUAnalyticsClickedPartner);
	}

	public static void logClickedBelviZo() {
		logEvent(kZUAnalyticsClickedBelviZo);
	}

	public static void logClickedRestorePurchases() {
		logEvent(kZUAnalyticsClickedRestorePurchases);
	}


	/**
	 * Overload for events that carry no attributes, used by each click helper.
	 */
	private static void logEvent(String event) {
	}

	private static void logEvent(String event, Map<String, String> attributes) {
	}

}
