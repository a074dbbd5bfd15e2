/*
 * Holds one subscription offer: its ID, title and the item IDs it unlocks come from a JSON object,
 * while payment date, period and active flag start at defaults and are set afterwards by the
 * manager.
 */
package br.com.belvizo.turmadamonica.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZUSubscription {
    /**
     * Period codes in ISO 8601 duration form, matched against the stored period when expiry is
     * checked.
     */
    public static final String ONE_WEEK = "P1W";
    public static final String ONE_MONTH = "P1M";
    public static final String THREE_MONTHS = "P3M";
    public static final String SIX_MONTHS = "P6M";
    public static final String ONE_YEAR = "P1Y";

    private String subID;
    private String title;
    private ArrayList<String> items;
    private String subscriptionPeriod;

    private long lastPaymentDate;
    private boolean isActive;

    /**
     * Requires title, subid and an items string array; on a JSON error the fields read before it
     * stay set and the rest stay null.
     */
    public ZUSubscription(JSONObject obj) {
        try {
            this.title = obj.getString("title");
            this.subID = obj.getString("subid");
            this.items = new ArrayList<String>();
            JSONArray items = obj.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                this.items.add(items.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubID() {
        return subID;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public long getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(long lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
