/*
 * Base screen for selling both one-time in-app items and subscriptions through the Play billing
 * service in ZUActivity.mService. On each start, DownloadInfoTask shows the loading indicator and,
 * on a background thread, queries in-app SKU details and then subscription SKU details. Both
 * results feed readResponseList, which files each item's JSON into the in-app or subscription map
 * and records a revenue per SKU. On the UI thread the subclass builds its view only when both
 * queries succeeded; otherwise the fragments close. buyInApp and buySubscription sit behind the
 * parental-control gate and share one payload field, which onActivityResult checks before
 * activating the purchase according to the SKU lists.
 */
package br.com.belvizo.balboa.fragments;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZUSubscriptionFragment extends Fragment {

    /**
     * Billing API version and item type strings passed to every getSkuDetails and getBuyIntent
     * call.
     */
    protected static final int INAPP_API_VERSION = 3;
    protected static final String INAPP_ITEM_TYPE = "inapp";
    protected static final String SUBS_ITEM_TYPE = "subs";

    /**
     * Set by the two load methods on the background thread and read on the UI thread in
     * onPostExecute.
     */
    protected boolean  isInAppsLoaded;
    protected boolean  isSubsLoaded;

    /**
     * Payload of the latest buy request of either kind; a second request overwrites it, so only
     * the result of the latest request is accepted.
     */
    private String payLoad;
    private String packageName;

    protected DownloadInfoTask task;
    protected ZUActivity mActivity;

    /**
     * All three maps are keyed by SKU and filled by readResponseList from both queries, so an id
     * returned by both queries keeps the later entry.
     */
    protected Map<String, ZURevenue> revenueObjects;
    protected Map<String, JSONObject> inAppsInfoObjects;
    protected Map<String, JSONObject> subsInfoObjects;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ZUActivity) getActivity();

        // The maps are created here, before onStart launches the task that fills them.
        inAppsInfoObjects = new HashMap<>();
        subsInfoObjects = new HashMap<>();
        revenueObjects = new HashMap<>();

        // Cached once and reused by every billing call, including those made from the background
        // thread.
        packageName = ZUApplication.getContext().getPackageName();
    }

    @Override
    public void onStart() {
        super.onStart();
        task = new DownloadInfoTask();
        task.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ZUSoundManager.getInstance().playOpen();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ZUSoundManager.getInstance().playClose();
    }

    protected abstract void didFinishLoadingProducts();

    protected abstract ArrayList<String> inappsSKUs();

    protected abstract ArrayList<String> subscriptionsSKUs();

    protected String fragmentName() {return "SubscriptionFragment";}

    private class DownloadInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {mActivity.showLoading();}

        @Override
        protected Void doInBackground(Void... params) {
            // Each load catches its own exceptions, so a failed in-app query still lets the
            // subscription query run; both flags must be true afterwards for the screen to be
            // shown.
            loadinApps();
            loadSubscription();

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // isAdded keeps the subclass callback and closeFragments from running after
            // detachment; hideLoading runs in every case.
            if(isAdded()){
                if(isInAppsLoaded && isSubsLoaded) {didFinishLoadingProducts();}
                else{try{mActivity.closeFragments();}catch (Exception e){e.printStackTrace();}}
            }
            mActivity.hideLoading();
        }
    }

    protected void loadinApps() {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", inappsSKUs());
        try{
            Bundle skuDetails = ZUActivity.mService.getSkuDetails(INAPP_API_VERSION, packageName, INAPP_ITEM_TYPE, query);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                isInAppsLoaded = true;
                readResponseList(skuDetails.getStringArrayList("DETAILS_LIST"));
            }else{isInAppsLoaded = false;}
        }catch (Exception e){isInAppsLoaded = false;e.printStackTrace();}
    }

    protected void loadSubscription() {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", subscriptionsSKUs());
        try{
            // Same query as loadinApps but with the subs item type; isSubsLoaded is set true on
            // response 0 and false when an exception is thrown.
            Bundle skuDetails = ZUActivity.mService.getSkuDetails(INAPP_API_VERSION, packageName, SUBS_ITEM_TYPE, query);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                isSubsLoaded = true;
                readResponseList(skuDetails.getStringArrayList("DETAILS_LIST"));
            }
        }catch (Exception e){isSubsLoaded = false;e.printStackTrace();}
    }

    /**
     * Runs once per query with that query's details list. Each item goes into inAppsInfoObjects
     * and/or subsInfoObjects depending on which subclass list contains its SKU, while
     * revenueObjects receives every item. The single try means a malformed item stops processing
     * of the remaining items in that list.
     */
    protected void readResponseList(ArrayList<String> responseList) {
        try {
            for (String item : responseList) {
                JSONObject jsonObject = new JSONObject(item);
                String sku = jsonObject.getString("productId");
                if(inappsSKUs().contains(sku)){inAppsInfoObjects.put(sku, jsonObject);}
                if(subscriptionsSKUs().contains(sku)){subsInfoObjects.put(sku, jsonObject);}

                int priceMicros = jsonObject.getInt("price_amount_micros");
                String localizedCountry = jsonObject.getString("price_currency_code");
                ZURevenue revenue = new ZURevenue(priceMicros, localizedCountry);
                revenueObjects.put(sku, revenue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates a fresh payload and requests an in-app buy intent. It launches the flow on 0,
     * unlocks the item locally on 7 and shows the localized error on 6.
     */
    protected void buyInApp(final String sku) {
        mActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                try {
                    payLoad = new ZURandomString(36).nextString();
                    Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(INAPP_API_VERSION, packageName, sku, INAPP_ITEM_TYPE, payLoad);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    // 0: ok
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // Request code 1001 routes the result to onActivityResult below.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
                    }
                    // 7: item already owned
                    if (response == 7) {
                        ZUProductManager.getInstance().activateProductWithID(sku, true);
                        mActivity.closeFragments();
                    }
                    // 6: error
                    if (response == 6) {
                        mActivity.showAlertDialog(getString(R.string.error), getString(R.string.shop_fail), false);
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    /**
     * Same gate and payload handling as buyInApp, but requests a subs buy intent.
     */
    protected void buySubscription(final String sku) {
        mActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                try {
                    payLoad = new ZURandomString(36).nextString();
                    Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(INAPP_API_VERSION, packageName, sku, SUBS_ITEM_TYPE, payLoad);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    // 0: ok
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
                    }
                    // 7: item already owned
                    if (response == 7) {
                        // Already owned: activated through the overload without a purchase time,
                        // since this path has no purchase data.
                        ZUSubscriptionManager.getInstance().activateSubscription(sku);
                    }
                    // 6: error
                    if (response == 6) {
                        // Shows a cancelable alert with a fixed message instead of the localized
                        // strings used by buyInApp.
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
                        dlgAlert.setMessage("BILLING_RESPONSE_RESULT_ERROR");
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show();
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // A cancelled or failed flow can return no data, and then nothing is activated.
            if (data == null) {return;}
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // -1: Activity.RESULT_OK
            if (resultCode == -1) {
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String productID = jsonObject.getString("productId");
                    String payLoad = jsonObject.getString("developerPayload");
                    // The local payLoad shadows the field; a result is acted on only when it
                    // matches the payload of the latest buy request from this instance.
                    if (payLoad.equals(this.payLoad)) {
                        // A SKU is activated once for each list that contains it. Revenue is then
                        // logged from revenueObjects whether or not either list matched.
                        if(inappsSKUs().contains(productID)){ activateInApp(productID, jsonObject);}
                        if(subscriptionsSKUs().contains(productID)){ activateSubscription(productID, jsonObject);}

                        ZUAnalytics.logRevenue(revenueObjects.get(productID));
                        ZUAnalytics.logPurchaseScreen(fragmentName());
                        try {
                            // The main activity reloads its collection before the purchase screens
                            // close.
                            if (mActivity instanceof ZUMainActivity) {((ZUMainActivity) mActivity).loadCollection();}
                            mActivity.closeFragments();
                        } catch (Exception e) {e.printStackTrace();}
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        }
    }

    /**
     * Unlocks the SKU through ZUProductManager; overrides also receive the purchase JSON.
     */
    protected void activateInApp(String sku, JSONObject object){ZUProductManager.getInstance().activateProductWithID(sku, true);}

    /**
     * purchaseState 0 is the purchased state in Play billing purchase data. In that case the
     * subscription is activated with its purchaseTime; any other state deactivates it. A missing
     * field throws, is only logged, and leaves the subscription unchanged.
     */
    protected void activateSubscription(String sku, JSONObject object){
        try{
            int purchaseState = object.getInt("purchaseState");
            long purchaseTime = object.getLong("purchaseTime");
            if(purchaseState == 0){ZUSubscriptionManager.getInstance().activateSubscription(sku, purchaseTime);}
            else{ZUSubscriptionManager.getInstance().deactivateSubscription(sku);}
        }catch (Exception e){e.printStackTrace();}
    }
}
