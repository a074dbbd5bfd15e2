package br.com.belvizo.balboa.models.managers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the stored products
 */

public class ZUProductManager {
    /**
     * The holder gives a single instance created on the first getInstance() call.
     */
    private static class Singleton {
        private static final ZUProductManager INSTANCE = new ZUProductManager();
    }
    private List<ZUProduct> objects;
    private List<ZUCollection> collections;
    /**
     * This uses the same package-named file as ZUConfigManager. Purchase flags are booleans keyed
     * by the raw product ID, so product IDs must not be "defaultLanguage" or "hasConsent".
     */
    private SharedPreferences sharedPreferences;

    public interface OnRestorePurchasesListener{
        void onSuccess();
        void onFail();
    }
    public static ZUProductManager getInstance(){
        return Singleton.INSTANCE;
    }
    public List<ZUCollection> getCollections(){ return collections;}
    public List<ZUProduct> getObjects() {
        return objects;
    }

    private ZUProductManager() {
        checkPurchasedProductsDatabase();
        load();
    }

    /**
     * balboa_inapps.json is an array of collections, each with "id" and an "items" array. A parse
     * error stops the loop. Products already read from the failing collection stay in objects, but
     * that collection is not added.
     */
    private void load(){
        objects = new ArrayList<ZUProduct>();
        collections = new ArrayList<ZUCollection>();

        try {
            JSONArray collectionsArray = new JSONArray(ZUFileHelper.loadJSONFromAssets("balboa_inapps.json"));

            for (int index = 0; index < collectionsArray.length(); index++) {
                JSONObject collectionObject = collectionsArray.getJSONObject(index);
                ZUCollection collection = new ZUCollection(collectionObject.getString("id"), collectionObject);

                JSONArray arrayObjects = collectionObject.getJSONArray("items");
                for (int indexObject = 0; indexObject < arrayObjects.length(); indexObject++) {

                    JSONObject productObject = arrayObjects.getJSONObject(indexObject);

                    ZUProduct zuProduct = new ZUProduct(collection, productObject.getString("id"), productObject);
                    objects.add(zuProduct);
                }

                collections.add(collection);
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }

        // Both lists sort ascending by getOrder(), and ties keep file order because
        // Collections.sort is stable. Orders 3 and 10 give -7, so 3 comes first. The order values
        // must be close enough that their difference cannot overflow an int.
        Collections.sort(objects, new Comparator<ZUProduct>() {
            public int compare(ZUProduct p1, ZUProduct p2) {
                return p1.getOrder() - p2.getOrder();
            }
        });
        Collections.sort(collections, new Comparator<ZUCollection>() {
            public int compare(ZUCollection p1, ZUCollection p2) {
                return p1.getOrder() - p2.getOrder();
            }
        });
    }

    private void checkPurchasedProductsDatabase() {
        String packageName = ZUApplication.getContext().getPackageName();
        // Mode 0 is MODE_PRIVATE.
        sharedPreferences = ZUApplication.getContext().getSharedPreferences(packageName, 0);
    }
    private void addPurchasedProductWithID(String productID) {
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        // Flags are only ever set to true in this class and are never cleared.
        preferencesEditor.putBoolean(productID, true).commit();
    }

    /**
     * @param withFreeProducts Flag to know if the lessons with price 0 should be included
     * @return Integer with the total lesson numbers between all collections
     */
    public int totalProductsWithFreeProducts(boolean withFreeProducts) {
        int counter = 0;

        for (ZUCollection zuCollection : collections) {
            // Each product belongs to one collection, so summing per collection counts each
            // product once.
            counter += totalProductsWithFreeProducts(zuCollection.getCollectionID(), withFreeProducts);
        }

        return counter;
    }

    /**
     * @param collectionId Id of the collection to be checked
     * @param withFreeProducts Flag to know if the lessons with price 0 should be included
     * @return Integer with the total lessons from a given collection id
     */
    public int totalProductsWithFreeProducts(String collectionId, boolean withFreeProducts) {
        int counter = 0;

        for (ZUProduct object : objects) {
            if (object.getCollection().getCollectionID().equals(collectionId)) {
                // Free products are skipped only when withFreeProducts is false.
                if (!withFreeProducts && object.isFree())
                    continue;
                else
                    counter++;
            }
        }

        return counter;
    }

    /**
     * @param collectionIDs List of collections id
     * @param withFreeProducts Flag to know if the lessons with price 0 should be included
     * @return Integer with the total lesson numbers in the given collection ids
     */
    public int totalProductsWithFreeProducts(List<String> collectionIDs, boolean withFreeProducts) {
        int counter = 0;

        // Repeated IDs are counted again. For ["a", "a"] with three products in "a", the result is
        // 6.
        for (String collectionID : collectionIDs) {
            counter += totalProductsWithFreeProducts(collectionID, withFreeProducts);
        }

        return counter;
    }

    /**
     * @return All the lessons that are downloaded and not embedded
     */
    public ArrayList<ZUProduct> downloadedProducts() {
        ArrayList<ZUProduct> downloadedProducts = new ArrayList<>();

        for(ZUProduct product : objects) {
            // Embedded products are excluded here, but playableProducts() includes them.
            if (product.isDownloaded() && !product.isEmbedded())
                downloadedProducts.add(product);
        }

        return downloadedProducts;
    }

    /**
     * @param group Name of the group to be filtered
     * @return All the lessons that are downloaded and not embedded in a specific group
     */
    public ArrayList<ZUProduct> downloadedProducts(String group) {
        ArrayList<ZUProduct> downloadedProducts = new ArrayList<>();

        for(ZUProduct product : objects) {
            if (product.isDownloaded() && !product.isEmbedded() && product.getCollection().getGroup().equals(group))
                downloadedProducts.add(product);
        }

        return downloadedProducts;
    }

    /**
     * @return All the lessons downloaded
     */
    public ArrayList<ZUProduct> playableProducts() {
        ArrayList<ZUProduct> playableProducts = new ArrayList<>();

        for(ZUProduct product : objects) {
            if (product.isDownloaded())
                playableProducts.add(product);
        }

        return playableProducts;
    }

    /**
     * @param group Name of the group to filter
     * @return All the lessons downloaded from a specific group
     */
    public ArrayList<ZUProduct> playableProducts(String group) {
        ArrayList<ZUProduct> playableProducts = new ArrayList<>();

        for(ZUProduct product : objects) {
            if (product.isDownloaded() && product.getCollection().getGroup().equals(group))
                playableProducts.add(product);
        }

        return playableProducts;
    }

    /**
     * @param language Language string to be used in the filter ("pt", "en")
     * @return All the lessons downloaded with a specific language
     */
    public ArrayList<ZUProduct> playableProductsWithLanguage(String language) {
        ArrayList<ZUProduct> playableProducts = new ArrayList<>();

        for(ZUProduct product : objects) {
            if (product.isDownloaded() && product.getCollection().getLanguage().equals(language))
                playableProducts.add(product);
        }

        return playableProducts;
    }

    /**
     * @param language Language string to be used in the filter ("pt", "en")
     * @return All the collections with a specific language
     */
    public ArrayList<ZUCollection> collectionsWithLanguage(String language) {
        ArrayList<ZUCollection> productsCollection = new ArrayList<>();

        for(ZUCollection zuCollection : collections) {
            if (zuCollection.getLanguage().equals(language))
                productsCollection.add(zuCollection);
        }
        return productsCollection;
    }

    /**
     * @param language Language string to be used in the filter ("pt", "en")
     * @param group Name of the group to filter
     * @return All the collections with a specific language and group
     */
    public ArrayList<ZUCollection> collectionsWithLanguage(String language, String group) {
        ArrayList<ZUCollection> productsCollection = new ArrayList<>();

        for(ZUCollection zuCollection : collections) {
            if (zuCollection.getLanguage().equals(language) && zuCollection.getGroup().equals(group))
                productsCollection.add(zuCollection);
        }

        return productsCollection;
    }

    /**
     * @param collection Collection to be filter with
     * @return All the lessons downloaded with a specific collection
     */
    public ArrayList<ZUProduct> playableProductsWithCollection(ZUCollection collection) {
        ArrayList<ZUProduct> playableProduct = new ArrayList<>();

        // Results keep the getOrder() sort order.
        for (ZUProduct zuProduct : productsWithCollection(collection)) {
            if (zuProduct.isDownloaded())
                playableProduct.add(zuProduct);
        }

        return playableProduct;
    }

    /**
     * @param collection Collection to be filter with
     * @return All the lessons with a specific collection
     */
    public List<ZUProduct> productsWithCollection(ZUCollection collection) {
        return productsWithCollection(collection.getCollectionID());
    }

    /**
     * @param collectionID Collection id to be filter with
     * @return All the lessons with a specific collection id
     */
    public List<ZUProduct> productsWithCollection(String collectionID) {
        List<ZUProduct> collectionProducts = new ArrayList<>();

        for (ZUProduct zuProduct : objects) {
            if (zuProduct.collection.getCollectionID().equals(collectionID))
                collectionProducts.add(zuProduct);
        }

        return collectionProducts;
    }

    /**
     * @param productID The ZUProduct ID
     * @return The product with the id
     */
    public ZUProduct getProductWithID(String productID) {
        // This returns null when no product has the ID.
        List<ZUProduct> products = ZUProductManager.getInstance().getObjects();

        for (ZUProduct product : products) {
            if (product.getProductID().equals(productID))
                return product;
        }

        return null;
    }

    /**
     * Activates the lessons from the desired ID id was an old legacy product will also be activated
     * @param legacyId ID to be activated
     * @param download If the product is not already downloaded and this flag is true the product will be downloaded
     */
    public void activateProductWithID(String legacyId, boolean download) {
        // One ID can activate many products. It matches a product's own ID, its collection ID, its
        // promo ID, or the promo manager's legacy list. getPromo() must never be null, because it
        // is dereferenced whenever the first two tests fail.
        for (ZUProduct product : objects) {
            if (!product.productID.equals(legacyId) && !product.collection.getCollectionID().equals(legacyId) && !product.getPromo().getPromoID().equals(legacyId) && !ZUPromoManager.getInstance().legacyItemsContainsProduct(product, legacyId))
                continue;

            // The purchase is recorded before any download or restore starts.
            addPurchasedProductWithID(product.productID);

            // A product that is not downloaded is restored instead of downloaded when download is
            // false.
            if (!product.isDownloaded() && download)
                product.download();
            else
                product.restore();
        }
    }

    /**
     * This returns false for any ID that has never been activated.
     */
    public boolean checkPurchaseWithProductID(String productID) {
        return sharedPreferences.getBoolean(productID, false);
    }

    /**
     * @return True if the user neither owns any of the products, nor has a subscription
     */
    public boolean shouldShowPromo() {
        // Any owned or subscription-unlocked product hides the promo. An empty catalog returns
        // true.
        for (final ZUProduct product : ZUProductManager.getInstance().getObjects()) {
            if (checkPurchaseWithProductID(product.productID) || ZUSubscriptionManager.getInstance().isUnlocked(product)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Restore all the purchases of the user and activate the products
     * @param listener Listener to handle if the restore was successful or not
     */
    public void restorePurchases(IInAppBillingService service, final OnRestorePurchasesListener listener) {
        try {
            // This uses billing API version 3 and in-app items only. The null continuation token
            // requests the first page of owned items.
            Bundle ownedItems = service.getPurchases(3, ZUApplication.getContext().getPackageName(), "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            // A response code of 0 means the billing request succeeded.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                for (int index = 0; index < ownedSkus.size(); index++) {
                    String productInfo = ownedSkus.get(index);

                    // Each owned SKU is treated as a legacy ID and activated without downloading.
                    activateProductWithID(productInfo, false);
                }

                // All flags have been committed synchronously before the listener is told of
                // success.
                listener.onSuccess();
            } else {
                listener.onFail();
            }

        } catch (RemoteException e) {
            // A RemoteException means the billing service call failed, and it is reported as a
            // failure.
            listener.onFail();
            e.printStackTrace();
        }
    }
}
