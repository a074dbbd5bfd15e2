/*
 * Tracks which subscriptions are active and which product, collection or promo IDs they unlock.
 * Definitions come from the balboa_subs.json asset. Each subscription's payment date, period and
 * active flag are kept in a SharedPreferences file named after its subID, and load reads them
 * back. The unlocked set is the union of the items of every active subscription. Activate and
 * deactivate keep the preferences, the in-memory flag and that set in step. restorePurchases
 * brings state in line with the billing service, and validateActiveSubscriptions expires
 * subscriptions locally by period.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUSubscription;
import br.com.belvizo.balboa.support.ZUFileHelper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZUSubscriptionManager {

	private ArrayList<ZUSubscription> objects;
	/**
	 * Holds the IDs unlocked by active subscriptions; isUnlocked and shouldShowPromo read only
	 * this set.
	 */
	private Set<String> unlocked;

	private static ZUSubscriptionManager instance;

	private ZUSubscriptionManager() {
		load();
	}

	public static ZUSubscriptionManager getInstance() {
		if (instance == null) {
			instance = new ZUSubscriptionManager();
		}

		return instance;
	}

	private void load() {
		this.objects = new ArrayList<>();

		try {
			String json = ZUFileHelper.loadJSONFromAssets("balboa_subs.json");
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ZUSubscription sub = new ZUSubscription(item);
				this.objects.add(sub);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			// Other failures, such as a missing asset, are logged as a missing file, and any
			// subscriptions parsed before the failure are kept.
			Log.d("balboa", "no subscription file found.");
		}

		for (ZUSubscription sub : this.objects) {
			SharedPreferences sp = ZUApplication.getContext().getSharedPreferences(sub.getSubID(), Context.MODE_PRIVATE);
			// With no saved state, a subscription starts with payment date 0, an empty period and
			// inactive.
			sub.setLastPaymentDate(sp.getLong("lastPaymentDate", 0));
			sub.setSubscriptionPeriod(sp.getString("subscriptionPeriod", ""));
			sub.setActive(sp.getBoolean("isActive", false));
		}

		this.unlocked = new HashSet<>();
		for (ZUSubscription sub : this.objects) {

			if (sub.isActive() == false) {
				continue;
			}

			this.unlocked.addAll(sub.getItems());
		}
	}

	public boolean isUnlocked(ZUProduct product) {

		// A product counts as unlocked through its own ID, its collection's ID or its promo's ID,
		// checked in that order.
		if (this.unlocked.contains(product.getProductID())) {
			return true;
		}

		if (this.unlocked.contains(product.getCollection().getCollectionID())) {
			return true;
		}

		if (this.unlocked.contains(product.getPromo().getPromoID())) {
			return true;
		}

		return false;
	}

	public boolean isSubscription(String subID)
	{
		for (ZUSubscription sub : this.objects) {
			if (sub.getSubID().equals(subID)) {
				return true;
			}
		}
		return false;
	}

	public void restorePurchases(IInAppBillingService mService, final OnRestorePurchasesListener listener) {
		try {
			// Asks billing API version 3 for owned items of type "subs"; a RESPONSE_CODE of 0
			// means the query succeeded.
			Bundle ownedItems = mService.getPurchases(3, ZUApplication.getContext().getPackageName(), "subs", null);

			if (ownedItems.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> jsonStr = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				// An empty purchase list means nothing is owned, so every known subscription is
				// deactivated.
				if (jsonStr.isEmpty()) {
					for (ZUSubscription sub : objects) {
						deactivateSubscription(sub);
					}
				} else {
					for (int i = 0; i < jsonStr.size(); ++i) {
						try {

							JSONObject obj = new JSONObject(jsonStr.get(i));
							String subId = obj.getString("productId");
							int purchaseState = obj.getInt("purchaseState");
							long purchaseTime = obj.getLong("purchaseTime");

							ZUSubscription sub = null;
							for(ZUSubscription s : this.objects) {
								if(s.getSubID().equals(subId)) {
									sub = s;
									break;
								}
							}
							// Purchases whose productId matches no known subscription are skipped,
							// and known subscriptions missing from a non-empty list keep their
							// current state.
							if (sub == null) {
								continue;
							}
							sub.setLastPaymentDate(purchaseTime);

							// In billing version 3 a purchaseState of 0 means purchased; any other
							// state deactivates.
							if (purchaseState == 0) {
								this.activateSubscription(sub);
							} else {
								this.deactivateSubscription(sub);
							}
						} catch (JSONException err) {
							err.printStackTrace();
						}
					}
				}
				listener.onSuccess();
			}
			else {
				listener.onFail();
				// When the service answers with an error, local expiry dates decide instead.
				this.validateActiveSubscriptions();
			}
		}
		catch (Exception e) {
			listener.onFail();
			e.printStackTrace();
		}
	}

	public void validateActiveSubscriptions() {

		for (ZUSubscription sub : this.objects) {
			// Only active subscriptions with a recorded payment are checked. Expiry is the payment
			// time plus the period, for example a payment at some instant with "P1W" expires seven
			// days later. Calendar clamps month ends, so "P1M" from Jan 31 gives the last day of
			// February.
			if (sub.isActive() == true && sub.getLastPaymentDate() > 0) {
				Date today = Calendar.getInstance().getTime();
				Calendar subscriptionExpirationDate = Calendar.getInstance();
				subscriptionExpirationDate.setTimeInMillis(sub.getLastPaymentDate());

				switch (sub.getSubscriptionPeriod()) {
					case "P1W":
						subscriptionExpirationDate.add(Calendar.WEEK_OF_YEAR, 1);
						break;
					case "P1M":
						subscriptionExpirationDate.add(Calendar.MONTH, 1);
						break;
					case "P3M":
						subscriptionExpirationDate.add(Calendar.MONTH, 3);
						break;
					case "P6M":
						subscriptionExpirationDate.add(Calendar.MONTH, 6);
						break;
					case "P1Y":
						subscriptionExpirationDate.add(Calendar.YEAR, 1);
						break;
				}

				if (today.after(subscriptionExpirationDate.getTime())) {
					this.deactivateSubscription(sub);
				}
			}
		}
	}

	public void activateSubscription(String subID, long paymentDate) {

		for (ZUSubscription sub : this.objects) {
			if (sub.getSubID().equals(subID)) {
				// The date must be set before activateSubscription(sub), which saves the date it
				// finds on the subscription.
				sub.setLastPaymentDate(paymentDate);
				this.activateSubscription(sub);
				break;
			}
		}
	}

	public void activateSubscription(String subID) {

		for (ZUSubscription sub : this.objects) {
			if (sub.getSubID().equals(subID)) {
				this.activateSubscription(sub);
				break;
			}
		}
	}

	public void activateSubscription(ZUSubscription sub) {

		SharedPreferences sp = ZUApplication.getContext().getSharedPreferences(sub.getSubID(), Context.MODE_PRIVATE);
		// apply() writes the file in the background; memory is updated right after without waiting
		// for it.
		sp.edit().putLong("lastPaymentDate", sub.getLastPaymentDate())
				 .putString("subscriptionPeriod", sub.getSubscriptionPeriod())
				 .putBoolean("isActive", true).apply();

		sub.setActive(true);
		this.unlocked.addAll(sub.getItems());
	}

	public void deactivateSubscription(String subID) {

		for (ZUSubscription sub : this.objects) {
			if (sub.getSubID().equals(subID)) {
				this.deactivateSubscription(sub);
				break;
			}
		}
	}

	public void deactivateSubscription(ZUSubscription sub) {

		SharedPreferences sp = ZUApplication.getContext().getSharedPreferences(sub.getSubID(), Context.MODE_PRIVATE);
		// Only the flag is saved, so the last payment date and period stay stored. Items shared
		// with another active subscription are also removed from the unlocked set.
		sp.edit().putBoolean("isActive", false).apply();

		sub.setActive(false);
		for (String itemID : sub.getItems()) {
			this.unlocked.remove(itemID);
		}
	}

	public void setSubscriptionPeriod(String subID, String period) {
		for (ZUSubscription sub : this.objects) {
			if (sub.getSubID().equals(subID)) {
				// Changes memory only; the period reaches preferences on the next
				// activateSubscription(sub).
				sub.setSubscriptionPeriod(period);
				break;
			}
		}
	}

	public ZUSubscription getSubscription(String subID) {

		for (ZUSubscription sub : this.objects) {
			if (sub.getSubID().equals(subID)) {
				return sub;
			}
		}

		return null;
	}

	public boolean shouldShowPromo() {
		// Promo is shown only while no subscription unlocks anything.
		return this.unlocked.isEmpty();
	}

	public interface OnRestorePurchasesListener {
		void onSuccess();
		void onFail();
	}

	public ArrayList<ZUSubscription> getObjects() {
		return this.objects;
	}
}
