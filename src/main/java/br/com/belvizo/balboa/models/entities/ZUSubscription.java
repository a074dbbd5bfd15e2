/*
 * Describes a subscription read from JSON: a title, an ID and a list of item IDs. It also holds
 * state that other code sets later: whether it is active, the last payment time and the billing
 * period.
 */
package br.com.belvizo.balboa.models.entities;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZUSubscription {

    private String title;
    private String subID;
    private ArrayList<String> items;
    private boolean isActive;
    private long lastPaymentDate;
    private String subscriptionPeriod;

    /**
     * The period constants are ISO 8601 duration strings, e.g. P3M for three months, for
     * comparison with getSubscriptionPeriod.
     */
    public static final String ONE_WEEK = "P1W";
    public static final String ONE_MONTH = "P1M";
    public static final String THREE_MONTHS = "P3M";
    public static final String SIX_MONTHS = "P6M";
    public static final String ONE_YEAR = "P1Y";

    /**
     * Only JSONException is caught, so a missing title or subid leaves items null. isActive,
     * lastPaymentDate and subscriptionPeriod start as false, 0 and null until their setters are
     * called.
     */
    public ZUSubscription(JSONObject object){
        try {
            this.title = object.getString("title");
            this.subID = object.getString("subid");

            this.items = new ArrayList<>();
            JSONArray aux = object.getJSONArray("items");
            for(int i = 0; i < aux.length(); i++){
                this.items.add(aux.getString(i));
            }

        } catch (JSONException e) {
            Log.d("balboa","malformed subscription file");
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
