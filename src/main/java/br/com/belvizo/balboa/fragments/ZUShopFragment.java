/*
 * Base shop screen that reads prices for one product, its collection bundle, the collection's
 * full-price id and its promo, and hands out click listeners that buy the single item, the bundle
 * or the promo. The product comes from the fragment arguments, and open and close sounds play on
 * attach and detach.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ZUShopFragment extends ZUPurchaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must carry a parcelable product under the key product; it is assigned
        // before super.onCreate, so mProduct is ready before onStart launches the price query.
        mProduct = this.getArguments().getParcelable("product");
        super.onCreate(savedInstanceState);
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

    @Override
    protected void readResponseList(ArrayList<String> responseList) {
        try {
            for (String item : responseList) {
                JSONObject jsonObject = new JSONObject(item);
                String sku = jsonObject.getString("productId");
                String price = jsonObject.getString("price");
                int priceMicros = jsonObject.getInt("price_amount_micros");
                String currencyCode = jsonObject.getString("price_currency_code");

                // Checks run in this order and the first match wins. The full-price id sets only a
                // display price and gets no revenue object. Because the try wraps the whole loop,
                // a JSON error on one item skips the rest of the list.
                if (sku.equals(mProduct.getProductID())) {priceSingle = price;revenueSingle = new ZURevenue(priceMicros, currencyCode);}
                else if (sku.equals(mProduct.collection.getCollectionID())) {priceBundle = price;revenueBundle = new ZURevenue(priceMicros, currencyCode);}
                else if (sku.equals(mProduct.collection.getCollectionFullPriceID())) {priceFull = price;}
                else if (sku.equals(mProduct.getPromo().getPromoID())) {priceLanguageBundle = price;revenueLanguageBundle = new ZURevenue(priceMicros, currencyCode);}
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Each listener passes the revenue read for its SKU, so onActivityResult can log that amount
     * after a confirmed purchase.
     */
    public View.OnClickListener buySingleClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {buyProduct(mProduct.getProductID(), revenueSingle);}
        };
    }

    public View.OnClickListener buyCollectionClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {buyProduct(mProduct.getCollection().getCollectionID(), revenueBundle);}
        };
    }

    public View.OnClickListener buyPromoClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) { buyProduct(mProduct.getPromo().getPromoID(), revenueLanguageBundle);}
        };
    }

    @Override
    protected String fragmentName() {return "ShopFragment";}
}
