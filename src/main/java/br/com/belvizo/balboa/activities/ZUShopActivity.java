/*
 * Shop screen for one product passed in the intent under PRODUCT_KEY. It offers the product alone,
 * its whole collection, or its language promo through the inherited billing flow. readResponseList
 * maps each returned detail onto the single, collection, full-price or promo fields. The discount
 * helpers and click handlers read those fields, so they depend on prices having loaded. Subclasses
 * still supply productsID and didFinishLoadingProducts.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ZUShopActivity extends ZUPurchaseActivity{

    public static final String PRODUCT_KEY = "checkout:PRODUCT_KEY";

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
        // The caller must put a ZUProduct under PRODUCT_KEY; every price and buy method reads
        // mProduct.
        mProduct = getIntent().getParcelableExtra(PRODUCT_KEY);
    }
	
	protected int discountForCollection(){
		// Discount of the collection against buying its products singly, with the count taken from
		// getTotalProducts(false).
		return discount(revenueBundle.getPrice(), revenueSingle.getPrice(), mProduct.getCollection().getTotalProducts(false));
	}
	
	protected int discountForLanguageBundle(){
		return discount(revenueLanguageBundle.getPrice(), revenueSingle.getPrice(), mProduct.getPromo().getTotalProducts());
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	protected void readResponseList(ArrayList<String> responseList) {
        try {
            for (String response : responseList) {
                JSONObject object = new JSONObject(response);
                String ID = object.getString("productId");
                String price = object.getString("price");
                int price_amount = object.getInt("price_amount_micros");
                String price_currency = object.getString("price_currency_code");

                // IDs are checked in this order and the first match wins, so a detail matching two
                // IDs fills only the earlier field.
                if (ID.equals(mProduct.getProductID())) {
                    priceSingle = price;
                    revenueSingle = new ZURevenue(price_amount, price_currency);
                } else if (ID.equals(mProduct.collection.getCollectionID())) {
                    priceBundle = price;
                    revenueBundle = new ZURevenue(price_amount, price_currency);
                } else if (ID.equals(mProduct.collection.getCollectionFullPriceID())) {
                    // The full-price ID only sets a display price; it gets no revenue and has no
                    // buy handler here.
                    priceFull = price;
                } else if (ID.equals(mProduct.getPromo().getPromoID())) {
                    priceLanguageBundle = price;
                    revenueLanguageBundle = new ZURevenue(price_amount, price_currency);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
	}


    ///////Listeners
    public void onClickSingle(View v) {
        // Each handler buys one offer with the revenue read for it, which stays null until its
        // price has loaded.
        buyProduct(mProduct.getProductID(), revenueSingle);
    }
    public void onClickCollection(View v) {
        buyProduct(mProduct.collection.getCollectionID(), revenueBundle);
    }
    public void onClickLanguageBundle(View v){
        buyProduct(mProduct.getPromo().getPromoID(), revenueLanguageBundle);
    }

    /**
     * These older listener fields do the same as the onClick methods, for layouts wired in code.
     */
    @Deprecated
    protected final View.OnClickListener singleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyProduct(mProduct.getProductID(), revenueSingle);
        }
    };
    @Deprecated
    protected final View.OnClickListener collectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyProduct(mProduct.collection.getCollectionID(), revenueBundle);
        }
    };
    @Deprecated
    protected final View.OnClickListener languageBundleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyProduct(mProduct.getPromo().getPromoID(), revenueLanguageBundle);
        }
    };
}
