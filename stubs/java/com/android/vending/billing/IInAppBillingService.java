/*
 * Stand-in for Google Play's in-app billing service (AIDL version 3), which no registry here serves.
 * It lives in this process and answers unpaid: nothing is owned and a buy request comes back
 * cancelled. Only a test's own call to StandIn.setOwned marks a product or subscription as bought.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IInAppBillingService extends IInterface {
    int BILLING_RESPONSE_RESULT_OK = 0;
    int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /** The service is this process's stand-in, whatever binder the connection hands over. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return StandIn.INSTANCE;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class StandIn extends Stub {
        static final StandIn INSTANCE = new StandIn();
        /** sku -> type ("inapp" or "subs") of what a test marked as bought. */
        private static final Map<String, String> owned = new LinkedHashMap<>();

        /** For tests only: marks a product ("inapp") or subscription ("subs") as bought. */
        public static synchronized void setOwned(String sku, String type) {
            owned.put(sku, type);
        }

        /** For tests only: forgets every purchase. */
        public static synchronized void reset() {
            owned.clear();
        }

        /**
         * Lists each asked product at no price, subscriptions yearly with a week's trial; there is no
         * store catalogue behind the stand-in.
         */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String period = "subs".equals(type) ? ",\"subscriptionPeriod\":\"P1Y\",\"freeTrialPeriod\":\"P1W\"" : "";
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"R$ 0,00\",\"price_amount_micros\":0,\"price_currency_code\":\"BRL\"" + period + "}");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", owned.containsKey(sku) ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_USER_CANCELED);
            return bundle;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            for (Map.Entry<String, String> entry : owned.entrySet()) {
                if (entry.getValue().equals(type)) {
                    skus.add(entry.getKey());
                    data.add("{\"productId\":\"" + entry.getKey() + "\",\"purchaseState\":0,\"purchaseTime\":" + System.currentTimeMillis() + "}");
                }
            }
            // Puts no INAPP_DATA_SIGNATURE_LIST and ignores continuationToken, unlike Play, which
            // signs each purchase and pages long lists.
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }
    }
}
