/*
 * Tracks which subscriptions are active and which item IDs they unlock. On first access the
 * singleton reads subscription definitions from a bundled JSON asset. It restores each one's
 * payment date, period and active flag from a SharedPreferences file named after its subID, and
 * gathers the items of active ones into the unlocked set. Restored purchases, local expiry checks
 * and direct calls all end in activateSubscription or deactivateSubscription, which persist the
 * flag and keep unlocked in step.
 */
package br.com.belvizo.turmadamonica.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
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
    public interface OnRestorePurchasesListener {
        public void onSuccess();
        public void onFail();
    }

    /**
     * Union of the item IDs listed by active subscriptions; products, collections and promos are
     * matched against these IDs.
     */
    private Set<String> unlocked;
    private ArrayList<ZUSubscription> objects;

    private static ZUSubscriptionManager instance;

    private ZUSubscriptionManager() {
        this.load();
    }

    public static ZUSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new ZUSubscriptionManager();
        }

        return instance;
    }

    /**
     * A malformed asset stops parsing at the bad entry, keeping the subscriptions read before it.
     * Missing preferences give a zero payment date, an empty period and inactive.
     */
    private void load() {
        this.objects = new ArrayList<>();

        try {
            JSONArray json = new JSONArray(ZUFileHelper.loadJSONFromAssets("balboa_subs.json"));
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                ZUSubscription zuSubscription = new ZUSubscription(obj);
                this.objects.add(zuSubscription);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for(ZUSubscription subscription : objects) {
            SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(subscription.getSubID(), Context.MODE_PRIVATE);
            subscription.setLastPaymentDate(prefs.getLong("lastPaymentDate", 0));
            subscription.setSubscriptionPeriod(prefs.getString("subscriptionPeriod", ""));
            subscription.setActive(prefs.getBoolean("isActive", false));
        }

        this.unlocked = new HashSet<>();
        for(ZUSubscription subscription : objects) {
            if (subscription.isActive()) {
                this.unlocked.addAll(subscription.getItems());
            }
        }
    }

    /**
     * Matches the product's own ID, then its collection ID, then its promo ID, so an unlocked
     * collection or promo ID covers any product belonging to it.
     */
    public boolean isUnlocked(ZUProduct product) {
        return (this.unlocked.contains(product.getProductID()) ||
                this.unlocked.contains(product.getCollection().getCollectionID()) ||
                this.unlocked.contains(product.getPromo().getPromoID()));
    }

    public boolean isSubscription(String subID) {
        for(ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks billing API version 3 for owned subscriptions. An empty list deactivates every known
     * subscription. Otherwise each purchase sets its subscription's payment date, then activates
     * it when purchaseState is 0 (purchased) and deactivates it otherwise. Subscriptions absent
     * from the list are left unchanged. A non-zero response code reports failure and falls back to
     * the local expiry check; a thrown exception only reports failure.
     */
    public void restorePurchases(IInAppBillingService service, final OnRestorePurchasesListener listener) {
        try {
            Bundle ownedItems = service.getPurchases(3, ZUApplication.getContext().getPackageName(), "subs", null);

            if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> items = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (items.isEmpty()) {
                    for(ZUSubscription subscription : objects) {
                        this.deactivateSubscription(subscription);
                    }
                } else {
                    for (int i = 0; i < items.size(); ++i) {
                        try {
                            JSONObject o = new JSONObject(items.get(i));
                            String productID = o.getString("productId");
                            int purchaseState = o.getInt("purchaseState");
                            long purchaseTime = o.getLong("purchaseTime");

                            // A purchase whose productId matches no known subscription is applied
                            // to the first loaded one.
                            ZUSubscription sub = objects.get(0);
                            for (ZUSubscription subscription : objects) {
                                if (subscription.getSubID().equals(productID)) {
                                    sub = subscription;
                                    break;
                                }
                            }

                            sub.setLastPaymentDate(purchaseTime);

                            if (purchaseState == 0) {
                                this.activateSubscription(sub);
                            } else {
                                this.deactivateSubscription(sub);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                listener.onSuccess();
            } else {
                listener.onFail();

                this.validateActiveSubscriptions();
            }
        } catch (Exception e) {
            listener.onFail();

            e.printStackTrace();
        }
    }

    /**
     * The stored payment time plus the stored period gives the end, and an active subscription
     * whose end is before now is deactivated; a P3M payment stays active for three calendar
     * months. A period matching no constant, such as the empty default, adds nothing, so the end
     * is the payment time itself. A zero payment date means none was recorded and is skipped.
     */
    public void validateActiveSubscriptions() {
        for(ZUSubscription subscription : objects) {
            if (subscription.isActive() && subscription.getLastPaymentDate() > 0) {
                Date today = Calendar.getInstance().getTime();
                Calendar calLastPayment = Calendar.getInstance();
                calLastPayment.setTimeInMillis(subscription.getLastPaymentDate());

                switch (subscription.getSubscriptionPeriod()) {
                    case ZUSubscription.ONE_WEEK:
                        calLastPayment.add(Calendar.WEEK_OF_YEAR, 1);
                        break;
                    case ZUSubscription.ONE_MONTH:
                        calLastPayment.add(Calendar.MONTH, 1);
                        break;
                    case ZUSubscription.THREE_MONTHS:
                        calLastPayment.add(Calendar.MONTH, 3);
                        break;
                    case ZUSubscription.SIX_MONTHS:
                        calLastPayment.add(Calendar.MONTH, 6);
                        break;
                    case ZUSubscription.ONE_YEAR:
                        calLastPayment.add(Calendar.YEAR, 1);
                        break;
                }

                if (today.after(calLastPayment.getTime())) {
                    this.deactivateSubscription(subscription);
                }
            }
        }
    }

    /**
     * Sets the purchase date before activating so that date is what gets persisted; an unknown
     * subID does nothing.
     */
    public void activateSubscription(String subID, long purchaseDate) {
        for(ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                subscription.setLastPaymentDate(purchaseDate);
                this.activateSubscription(subscription);
                break;
            }
        }
    }

    /**
     * Keeps whatever payment date is already held.
     */
    public void activateSubscription(String subID) {
        for(ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                this.activateSubscription(subscription);
                break;
            }
        }
    }

    /**
     * Persists payment date, period and active flag with apply, then updates memory; set the
     * period first if it should be saved.
     */
    public void activateSubscription(ZUSubscription subscription) {
        SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(subscription.getSubID(), Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("lastPaymentDate", subscription.getLastPaymentDate())
                .putString("subscriptionPeriod", subscription.getSubscriptionPeriod())
                .putBoolean("isActive", true).apply();

        subscription.setActive(true);
        this.unlocked.addAll(subscription.getItems());
    }

    public void deactivateSubscription(String subID) {
        for(ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                this.deactivateSubscription(subscription);
                break;
            }
        }
    }

    /**
     * Only the flag is written, so the stored payment date and period remain for a later
     * activation.
     */
    public void deactivateSubscription(ZUSubscription subscription) {
        SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(subscription.getSubID(), Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("isActive", false).apply();

        subscription.setActive(false);
        for(String unlockID: subscription.getItems()) {
            this.unlocked.remove(unlockID);
        }
    }

    /**
     * Changes the period in memory only; it reaches storage at that subscription's next
     * activation.
     */
    public void setSubscriptionPeriod(String subID, String subscriptionPeriod) {
        for(ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                subscription.setSubscriptionPeriod(subscriptionPeriod);
                break;
            }
        }
    }

    /**
     * Returns null for an unknown subID.
     */
    public ZUSubscription getSubscription(String subID) {
        for(ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                return subscription;
            }
        }

        return null;
    }

    /**
     * True while no active subscription has unlocked any item.
     */
    public boolean shouldShowPromo() {
        return this.unlocked.isEmpty();
    }

    /**
     * Returns the manager's own list, so a caller's changes affect it.
     */
    public ArrayList<ZUSubscription> getObjects() {
        return objects;
    }
}
