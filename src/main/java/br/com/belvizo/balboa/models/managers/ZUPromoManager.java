/*
 * Loads localized promos once from the balboa_promos.json asset and serves them by language or by
 * collection. The items and legacyItems arrays hold objects keyed by locale ID, each mapped to one
 * promo, and these fill two maps from locale ID to promo; the default promo's key is kept beside
 * them. Lookups for the current language fall back to that default, and legacy promos only answer
 * whether a product's collection is listed by a promo with a given ID.
 */
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZUPromoManager {

	private HashMap<String, ZUPromo> objects;
	private HashMap<String, ZUPromo> legacyObjects;
	private String defaultPromoKey;

	private ZUPromoManager() {
		load();
	}

	public static ZUPromoManager getInstance() {
		return Singleton.INSTANCE;
	}

	/**
	 * The root must have "default", "items" and "legacyItems"; if any is missing, neither setup
	 * call runs and both maps stay empty.
	 */
	private void load() {
		this.objects = new HashMap<>();
		this.legacyObjects = new HashMap<>();

		try {
			String json = ZUFileHelper.loadJSONFromAssets("balboa_promos.json");
			JSONObject root = new JSONObject(json);
			this.defaultPromoKey = root.getString("default");

			JSONArray promoItems = root.getJSONArray("items");
			JSONArray legacyPromoItems = root.getJSONArray("legacyItems");

			setupPromosWithJSONArray(promoItems);
			setupLegacyPromosWithJSONArray(legacyPromoItems);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupPromosWithJSONArray(JSONArray array) {
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Iterator<String> localeIdIterator = obj.keys();

				while (localeIdIterator.hasNext()) {
					String localeId = localeIdIterator.next();
					JSONObject promoObj = obj.getJSONObject(localeId);
					ZUPromo promo = new ZUPromo(promoObj);
					// A locale ID that appears again in a later array entry replaces the earlier
					// promo.
					this.objects.put(localeId, promo);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupLegacyPromosWithJSONArray(JSONArray array) {
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Iterator<String> localeIdIterator = obj.keys();

				while (localeIdIterator.hasNext()) {
					String localeId = localeIdIterator.next();
					JSONObject promoObj = obj.getJSONObject(localeId);
					ZUPromo promo = new ZUPromo(promoObj);
					this.legacyObjects.put(localeId, promo);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, ZUPromo> getObjects() {
		return this.objects;
	}

	public HashMap<String, ZUPromo> getLegacyObjects() {
		return legacyObjects;
	}

	public ZUPromo getPromoForCurrentLanguage() {
		// Get current language
		String language = ZUConfigManager.getInstance().getCurrentLanguage();
		// An unknown language falls back to the default key; the result is null if that key is
		// missing from the items map as well.
		if ( objects.containsKey(language) ) {
			return objects.get(language);
		}
		else {
			// Return default promo
			return objects.get(defaultPromoKey);
		}
	}

	public ZUPromo getPromoWithCollectionID(String collectionID) {

		// HashMap order is unspecified, so when several promos list the same collection, which one
		// comes back is not fixed.
		for ( Map.Entry<String,ZUPromo> entry : this.objects.entrySet() ) {
			ZUPromo promo = entry.getValue();
			if ( promo.containsCollectionID(collectionID) ) {
				return promo;
			}
		}

		return null;
	}

	public boolean legacyItemsContainsProduct(ZUProduct product, String uuid) {
		for(Map.Entry<String,ZUPromo> entry : this.legacyObjects.entrySet()) {
			ZUPromo promo = entry.getValue();
			// The uuid picks the legacy promo by its promo ID; the product matches only when its
			// collection ID is one of that promo's items.
			if(promo.getPromoID().equals(uuid)) {

				ArrayList<String> items = promo.getItems();
				for(String item : items) {
					if(product.getCollection().getCollectionID().equals(item)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The instance, and with it the JSON load, is created the first time getInstance is called.
	 */
	private static class Singleton {
		private static final ZUPromoManager INSTANCE = new ZUPromoManager();
	}

}
