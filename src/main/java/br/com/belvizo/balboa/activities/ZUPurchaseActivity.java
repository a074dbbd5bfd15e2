/*
 * Drives in-app purchases through the Play billing service for the screens that extend it. When
 * the service connects, a background task asks for details of the IDs from productsID and hands
 * each JSON detail to readResponseList. It then calls didFinishLoadingProducts, or relaunches the
 * app if prices could not be loaded. buyProduct starts checkout with a fresh random payload and
 * remembers the revenue, and onActivityResult activates the returned product only when that
 * payload matches. The service reference, payload and revenue are shared between these steps, so
 * buying needs the service to be connected.
 */
package br.com.belvizo.balboa.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZUPurchaseActivity extends ZUActivity {

    /**
     * INAPP
     */
    public static final String INAPP_ITEM_TYPE = "inapp";
    /**
     * Billing API version sent with every request.
     */
    public static final int INAPP_API_VERSION = 3;
    /**
     * Response codes this class reacts to; any other code is ignored.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    /**
     * Identifies the checkout result in onActivityResult.
     */
    private static final int REQUEST_CODE_CHECKOUT = 1001;
    /**
     * Random payload of the latest checkout, compared with the one returned by the store.
     */
    private String payLoad;
    /**
     * Revenue of the product in the latest checkout, logged on success.
     */
    private ZURevenue mRevenue;

    /**
     * IAB
     */
    protected String priceSingle, priceFull, priceBundle, priceLanguageBundle;
    /**
     * Set by loadProducts on the background thread and read in onPostExecute on the main thread.
     */
    private boolean isPriceLoaded;
    private DownloadInfoTask task;
    protected ZUProduct mProduct;
    protected ZURevenue revenueSingle, revenueBundle, revenueLanguageBundle;

	/**
	 * IAB_METHODS
	 */
	@Override
	protected ServiceConnection getServiceConnection() {
        // Loading starts only once the service is bound, since loadProducts uses mService.
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                task = new DownloadInfoTask();
                task.execute();
            }
        };

	}

    protected void buyProduct(String productID, ZURevenue revenue) {
        ZUAnalytics.logInitiatedCheckout();
        try {
            String packageName = ZUApplication.getContext().getPackageName();
            // A new 36-character payload for each attempt means a result from an earlier checkout
            // fails the match in onActivityResult.
            ZURandomString randomString = new ZURandomString(36);
            payLoad = randomString.nextString();
            mRevenue = revenue;

            //inapp call
            Bundle buyIntentBundle = mService.getBuyIntent(INAPP_API_VERSION, packageName, productID, INAPP_ITEM_TYPE, payLoad);
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_CHECKOUT, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }

            // An item already owned is activated locally and the screen closes, since no checkout
            // is needed.
            if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                ZUProductManager.getInstance().activateProductWithID(productID, true);
                finish();
            }

            // Codes other than these three leave the screen as it is, with no message.
            if (responseCode == BILLING_RESPONSE_RESULT_ERROR) {
                showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.shop_fail), false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHECKOUT) {
            // A cancelled or failed checkout can return no data.
            if (data == null) {
                return;
            }
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    // Only a result carrying this screen's latest payload unlocks the product and
                    // logs revenue; a mismatch is dropped without notice.
                    if (jo.getString("developerPayload").equals(this.payLoad)) {
                        ZUAnalytics.logRevenue(this.mRevenue);
                        ZUProductManager.getInstance().activateProductWithID(sku, true);
                        ZUAnalytics.logPurchaseScreen(this.getClass().getName());
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class DownloadInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadProducts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Without prices, the app restarts from its launch activity with the task above it
            // cleared, instead of showing a shop with no prices.
            if (isPriceLoaded) {
                didFinishLoadingProducts();
            } else {
                Context context = getApplicationContext();
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            hideLoading();
        }
    }

    protected void loadProducts() {
        Bundle querySkus = new Bundle();
        ArrayList<String> inappID = productsID();
        querySkus.putStringArrayList("ITEM_ID_LIST", inappID);

        try {
            String packageName = ZUApplication.getContext().getPackageName();
            // One request covers all IDs; DETAILS_LIST holds one JSON string for each product the
            // store returns.
            Bundle skuDetails = mService.getSkuDetails(INAPP_API_VERSION, packageName, INAPP_ITEM_TYPE, querySkus);

            if (skuDetails.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
                isPriceLoaded = true;
                readResponseList(skuDetails.getStringArrayList("DETAILS_LIST"));
            } else {
                isPriceLoaded = false;
            }

        } catch (Exception e) {
            // Any failure, including an unbound service, counts as not loaded.
            isPriceLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * IDs to price; subclasses list every product their buttons can buy.
     */
    protected abstract ArrayList<String> productsID();

    protected abstract void readResponseList(ArrayList<String> responseList);

    /**
     * Called on the main thread after prices load; subclasses fill their views here.
     */
    protected abstract void didFinishLoadingProducts();

    /**
     * Rounds up the bundle's share of the summed single prices, then returns its distance from
     * 100. Example: bundle 20, single 5 and 5 collections give 20 / 25 * 100 = 80, so 20 percent
     * off.
     */
    public int discount(double bundlePrice, double singlePrice, int hmanyCollections) {
        double discount = Math.ceil(bundlePrice / (hmanyCollections * singlePrice) * 100);
        return (int) Math.abs(discount - 100);
    }
}
