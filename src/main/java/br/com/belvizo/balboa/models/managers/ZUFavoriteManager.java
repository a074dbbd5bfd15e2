/*
 * Keeps named lists of favorite product IDs in the "BALBOA_FAVS" preferences file as Gson JSON
 * arrays: "preferencesKey" holds the list names, and each name holds one list of IDs. The lists
 * are read into memory on the first getInstance call, and each change updates the in-memory list
 * and then writes it back with commit(). The overloads without a key work on the list whose name
 * is first in preferencesKey, which starts as "default".
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles the favorites preferences
 */

public class ZUFavoriteManager {
    private static ZUFavoriteManager favoriteManager;
    private SharedPreferences preferences;
    /**
     * Maps each list name to its product IDs, in the order the user arranged them.
     */
    private HashMap<String,List<String>> idsPreferences;
    /**
     * List names in stored order; index 0 is the list used by every overload without a key.
     */
    private List<String> preferencesKey;


    /**
     * Created on the first call; the favorites are read from preferences only at that moment.
     */
    public static ZUFavoriteManager getInstance() {
        if (favoriteManager == null)
            favoriteManager = new ZUFavoriteManager();
        return favoriteManager;
    }
    private ZUFavoriteManager() {
        checkFavoriteDatabase();
    }

    private void checkFavoriteDatabase(){
        preferences = ZUApplication.getContext().getSharedPreferences("BALBOA_FAVS", Context.MODE_PRIVATE);

        //recupera lista da memoria
        Gson gson = new Gson();
        String preferencesKeyJSON = preferences.getString("preferencesKey",null);

        if (preferencesKeyJSON != null) {
            String[] array = gson.fromJson(preferencesKeyJSON, String[].class);
            // Wrapped in LinkedList because Arrays.asList gives a fixed-size list, and add or
            // remove on it would throw UnsupportedOperationException.
            preferencesKey = new LinkedList<>(Arrays.asList(array));
            idsPreferences = new HashMap<>();

            for (int index = 0; index < preferencesKey.size(); index++) {
                String key = preferencesKey.get(index);
                String json = preferences.getString(key, "");
                String[] responseArray = gson.fromJson(json, String[].class);
                idsPreferences.put(key, new LinkedList<>(Arrays.asList(responseArray)));
            }
        } else {
            // First run: a single empty "default" list is created, and nothing is written until
            // the first change.
            preferencesKey = new ArrayList<String>();
            preferencesKey.add("default");
            idsPreferences = new HashMap<>();
            idsPreferences.put("default", new ArrayList<String>());
        }
    }

    //pega lista de favoritos desejado
    public boolean isProductFavorite(ZUProduct product) {
        return idsPreferences.get(preferencesKey.get(0)).contains(product.getProductID());
    }
    private boolean isProductFavorite(ZUProduct product, String key) {
        // The key must already be in the map; no list is created for an unknown key.
        return idsPreferences.get(key).contains(product.getProductID());
    }

    //salvar no shared Preferences
    private void saveData() {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        Gson gson = new Gson();

        preferencesEditor.putString("preferencesKey", gson.toJson(preferencesKey));

        // Writes the name list, and writes the first list under the literal key "default".
        preferencesEditor.putString("default",gson.toJson(idsPreferences.get(preferencesKey.get(0))));

        preferencesEditor.commit();
    }
    /**
     * Writes the name list and only the named list; the other stored lists are left untouched.
     */
    private void saveData(String preferenceKey) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        Gson gson = new Gson();

        preferencesEditor.putString("preferencesKey", gson.toJson(preferencesKey));

        preferencesEditor.putString(preferenceKey,gson.toJson(idsPreferences.get(preferenceKey)));

        preferencesEditor.commit();
    }

    /**
     * Returns the live list, so caller edits change memory but are saved only at the next write.
     */
    public List<String> defaultList() {
        return idsPreferences.get(preferencesKey.get(0));

    }
    public ArrayList<ZUProduct> defaultProductList() {
        ArrayList<ZUProduct> defaultProducts = new ArrayList<>();
        for (String productId : idsPreferences.get(preferencesKey.get(0))) {
            // getProductWithID returns null for an ID with no product, so the result can contain
            // nulls.
            defaultProducts.add(ZUProductManager.getInstance().getProductWithID(productId));
        }
        return defaultProducts;
    }

    public void addProduct(ZUProduct product){
        // Adding an ID already present does nothing and skips the write.
        if (!isProductFavorite(product)) {
            idsPreferences.get(preferencesKey.get(0)).add(product.getProductID());
            saveData();
        }
    }
    public void addProduct(ZUProduct product, String preferenceKey) {
        if (!isProductFavorite(product,preferenceKey)) {
            idsPreferences.get(preferenceKey).add(product.getProductID());
            saveData(preferenceKey);
        }
    }

    public void removeProduct(ZUProduct product) {
        if (isProductFavorite(product)) {
            List<String> tmpList = idsPreferences.get(preferencesKey.get(0));
            // The ID is a String, so this is remove(Object), which drops the first equal entry.
            tmpList.remove(product.getProductID());
            idsPreferences.remove(preferencesKey.get(0));
            idsPreferences.put(preferencesKey.get(0), tmpList);
            saveData();
        }
    }
    public void removeProduct(ZUProduct product, String preferenceKey){
        if (isProductFavorite(product, preferenceKey)) {
            List<String> tmpList = idsPreferences.get(preferenceKey);
            tmpList.remove(product.getProductID());
            idsPreferences.remove(preferenceKey);
            idsPreferences.put(preferenceKey, tmpList);
            saveData(preferenceKey);
        }
    }

    public void moveProductAtIndex(int fromIndex, int toIndex) {
        List<String> tmpList = idsPreferences.get(preferencesKey.get(0));
        // toIndex counts positions after the removal: [a,b,c,d] moved from 0 to 2 gives [b,c,a,d].
        // An index out of range throws IndexOutOfBoundsException before anything is saved.
        String tmpID = tmpList.get(fromIndex);
        tmpList.remove(fromIndex);
        tmpList.add(toIndex,tmpID);
        idsPreferences.remove(preferencesKey.get(0));
        idsPreferences.put(preferencesKey.get(0), tmpList);
        saveData();
    }
    public void moveProductAtIndex(int fromIndex, int toIndex, String preferenceKey){
        List<String> tmpList = idsPreferences.get(preferenceKey);
        String tmpID = tmpList.get(fromIndex);
        tmpList.remove(fromIndex);
        tmpList.add(toIndex,tmpID);

        idsPreferences.remove(preferenceKey);
        idsPreferences.put(preferenceKey, tmpList);
        saveData(preferenceKey);
    }

    /**
     * Returns the live list of names, not a copy.
     */
    public List<String> getPreferencesList() {
        return preferencesKey;
    }
}
