/*
 * Sells a promotion bundle for the current language next to a single product, using the billing
 * flow from ZUPurchaseActivity. The promo is read on create and its two IDs are queried for
 * prices. readResponseList files each returned detail into the single or bundle price and revenue
 * fields, which discountForLanguageBundle and the bundle button then use.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ZUPromoActivity
 * Deve ser usado para telas que darão promoções.
 *
 */
public abstract class ZUPromoActivity extends ZUPurchaseActivity {

	protected ZUPromo mPromo;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mPromo = ZUPromoManager.getInstance().getPromoForCurrentLanguage();
	}
	
	/**
	 * Percentage saved by the bundle against buying its products one at a time. It is valid only
	 * after prices have loaded, because both revenues start out null.
	 */
	protected int discountForLanguageBundle() {
		return discount(revenueLanguageBundle.getPrice(), revenueSingle.getPrice(), mPromo.getTotalProducts());
	}
	

	@Override
	protected ArrayList<String> productsID() {
		// The order does not matter to readResponseList, which matches each detail by its
		// productId.
		ArrayList<String> IDList = new ArrayList<String>();
		IDList.add(mPromo.getPromoID());
		IDList.add(mPromo.getSingleProductID());
		return IDList;
	}

	@Override
	protected void readResponseList(ArrayList<String> responseList) {
		try {
			for (String response : responseList) {
				JSONObject object = new JSONObject(response);
				String ID = object.getString("productId");
				String price = object.getString("price");
				// Amounts are read in micros as an int. Details whose ID matches neither the
				// single nor the promo ID are ignored.
				int price_amount = object.getInt("price_amount_micros");
				String price_currency = object.getString("price_currency_code");

				if (ID.equals(mPromo.getSingleProductID())) {
                    priceSingle = price;
                    revenueSingle = new ZURevenue(price_amount, price_currency);
                } else if (ID.equals(mPromo.getPromoID())) {
                    priceLanguageBundle = price;
                    revenueLanguageBundle = new ZURevenue(price_amount, price_currency);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	///////Listeners
	public void onClickLanguageBundle(View v){
		buyProduct(mPromo.getPromoID(), revenueLanguageBundle);
	}
	
	@Deprecated
    protected final View.OnClickListener languageBundleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyProduct(mPromo.getPromoID(), revenueLanguageBundle);
        }
    };
}
