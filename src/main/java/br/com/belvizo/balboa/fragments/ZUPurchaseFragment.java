/*
 * Base screen for selling one-time in-app products through the Play billing service held in
 * ZUActivity.mService. On each start, DownloadInfoTask shows the loading indicator and queries SKU
 * details for the ids from productsID() on a background thread. It passes the details list to the
 * subclass's readResponseList. Back on the UI thread it calls didFinishLoadingProducts if prices
 * loaded, or closes the fragments if they did not. buyProduct runs behind the parental-control
 * gate, stores a random payload and the chosen revenue, and launches the purchase flow.
 * onActivityResult activates the product and logs revenue only when the returned payload matches
 * the stored one.
 */
package br.com.belvizo.balboa.fragments;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZUPurchaseFragment extends Fragment {

    /**
     * Display price strings that subclasses fill in readResponseList; the revenue fields below
     * hold the matching amounts used for discounts and analytics.
     */
    protected String priceFull;
    protected String priceSingle;
    protected String priceBundle;
    protected String priceLanguageBundle;

    protected ZURevenue revenueSingle;
    protected ZURevenue revenueBundle;
    protected ZURevenue revenueLanguageBundle;
    /**
     * Revenue of the purchase in progress; buyProduct sets it and onActivityResult logs it once
     * the purchase is confirmed.
     */
    protected ZURevenue mRevenue;

    protected ZUProduct mProduct;
    /**
     * Written by loadProducts on the background thread and read in onPostExecute to choose between
     * showing products and closing the screen.
     */
    protected boolean isPriceLoaded;

    /**
     * Payload of the latest buy request; onActivityResult accepts only results whose
     * developerPayload equals it.
     */
    protected String payLoad;
    protected DownloadInfoTask task;
    ZUActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ZUActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new task is created on every start because an AsyncTask instance can execute only
        // once, so returning to the screen reloads prices.
        task = new DownloadInfoTask();
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected abstract void didFinishLoadingProducts();

    private class DownloadInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {mActivity.showLoading();}

        @Override
        protected Void doInBackground(Void... params) {
            loadProducts();
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // isAdded keeps the subclass callback and closeFragments from running after the
            // fragment was detached during the query; hideLoading runs either way.
            if(isAdded()){
                if(isPriceLoaded) {didFinishLoadingProducts();}
                else{try{mActivity.closeFragments();}catch (Exception e){e.printStackTrace();}}
            }
            mActivity.hideLoading();
        }
    }

    /**
     * Needs revenueBundle and revenueSingle to have been set by readResponseList, and uses the
     * product count ZUProductManager reports for this product's collection.
     */
    protected int discountForCollection(){
        return discount(revenueBundle.getPrice(), revenueSingle.getPrice(),
            ZUProductManager.getInstance().totalProductsWithFreeProducts(mProduct.getCollection().getCollectionID(), false));
    }

    /**
     * Same comparison for the language bundle, with the count taken across every collection that
     * shares this product's group and language.
     */
    protected int discountForLanguageBundle(){
        return discount(revenueLanguageBundle.getPrice(), revenueSingle.getPrice(), totalProductsWithFreeProducts());
    }

    protected abstract ArrayList<String> productsID();

    protected abstract String fragmentName();

    protected abstract void readResponseList(ArrayList<String> responseList);

    protected void buyProduct(final String sku, final ZURevenue revenue) {
        mActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logInitiatedCheckout();
                try {
                    String packageName = ZUApplication.getContext().getPackageName();
                    payLoad = new ZURandomString(36).nextString();
                    mRevenue = revenue;

                    // Billing API version 3 with item type inapp; the payload comes back inside
                    // the purchase data so the result can be matched to this request.
                    Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, packageName, sku, "inapp", payLoad);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");

                    // 0: ok
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // Request code 1001 is the one onActivityResult filters on.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
                    }
                    // 7: item already owned
                    if (response == 7) {
                        // The product is already owned, so it is unlocked locally and no purchase
                        // flow is started.
                        ZUProductManager.getInstance().activateProductWithID(sku, true);
                        mActivity.closeFragments();
                    }
                    // 6: error
                    if (response == 6) {
                        mActivity.showAlertDialog(getString(R.string.error), getString(R.string.shop_fail), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // A cancelled or failed flow can return no data, and then nothing is changed.
            if (data == null) {return;}
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // -1: Activity.RESULT_OK
            if (resultCode == -1) {
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String productID = jsonObject.getString("productId");
                    String payLoad = jsonObject.getString("developerPayload");
                    // The local payLoad shadows the field, so this compares the returned payload
                    // with the stored one; if no buy was started on this instance, the field is
                    // null and the result is ignored.
                    if (payLoad.equals(this.payLoad)) {
                        ZUAnalytics.logRevenue(mRevenue);
                        ZUProductManager.getInstance().activateProductWithID(productID, true);
                        ZUAnalytics.logPurchaseScreen(fragmentName());
                        try {
                            // The main activity reloads its collection so the newly unlocked
                            // product appears before the purchase screens close.
                            if (mActivity instanceof ZUMainActivity) {((ZUMainActivity) mActivity).loadCollection();}
                            mActivity.closeFragments();
                        } catch (Exception e) {e.printStackTrace();}
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        }
    }

    /**
     * Runs on the background thread from DownloadInfoTask; any exception, including a missing
     * billing service, leaves isPriceLoaded false.
     */
    protected void loadProducts(){
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", productsID());
        try{
            String packageName = ZUApplication.getContext().getPackageName();
            Bundle skuDetails = ZUActivity.mService.getSkuDetails(3, packageName, "inapp", query);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                isPriceLoaded = true;
                readResponseList(skuDetails.getStringArrayList("DETAILS_LIST"));
            }else{isPriceLoaded = false;}
        }catch (Exception e){isPriceLoaded = false;e.printStackTrace();}
    }

    /**
     * Gives the percentage saved by the bundle against totalProducts single purchases, rounded up
     * before subtracting. Example: bundle 9.99, single 1.99, 6 products gives 9.99/11.94*100 =
     * 83.67, which rounds up to 84, and |84-100| = 16. If totalProducts or pcPrice is zero, the
     * double division yields infinity or NaN, and the int cast turns these into Integer.MAX_VALUE
     * or 0.
     */
    public int discount(double bundlePrice, double pcPrice,int totalProducts){
        return (int) Math.abs(Math.ceil((bundlePrice/(totalProducts*pcPrice)) * 100) - 100);
    }

    /**
     * Collects the ids of every collection whose group and language match this product's
     * collection, including that collection itself, and asks ZUProductManager for their combined
     * product count.
     */
    protected int totalProductsWithFreeProducts() {
        List<String> productsIds = new ArrayList<>();
        for(ZUCollection collection : ZUProductManager.getInstance().getCollections()){
            if(collection.getGroup().equals(mProduct.getCollection().getGroup()) && collection.getLanguage().equals(mProduct.getCollection().getLanguage())){
                productsIds.add(collection.getCollectionID());
            }
        }
        return ZUProductManager.getInstance().totalProductsWithFreeProducts(productsIds, false);
    }
}
