/*
 * Purchase screen for the promotion of the current language. onCreate loads the promo and its
 * single product. productsID asks for prices of both the promo and the single product, and
 * readResponseList parses each returned JSON detail string into display price and revenue fields.
 * The promo button buys the promo ID with the revenue parsed for it. Opening and closing sounds
 * play on attach and detach.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ZUPromoFragment extends ZUPurchaseFragment {

    protected ZUPromo mPromo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so they already hold values while the
        // parent's onCreate runs.
        mPromo = ZUPromoManager.getInstance().getPromoForCurrentLanguage();
        mProduct = ZUProductManager.getInstance().getProductWithID(mPromo.getSingleProductID());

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
    protected ArrayList<String> productsID() {
        // The promo ID is listed first and the single product ID second.
        ArrayList<String> productsID = new ArrayList<>();
        productsID.add(mPromo.getPromoID());
        productsID.add(mPromo.getSingleProductID());

        return productsID;
    }

    @Override
    protected void readResponseList(ArrayList<String> skuDetailsList) {
        // Each entry is matched by productId, and entries with other IDs are ignored.
        // price_amount_micros is the price in millionths of the currency unit, so 4990000 means
        // 4.99. A missing key or malformed entry throws, which ends the loop, and later entries
        // are left unread.
        try {
            for (String skuDetails : skuDetailsList) {
                JSONObject productResponse = new JSONObject(skuDetails);

                String productID = productResponse.getString("productId");
                String price = productResponse.getString("price");
                int priceMicrosAmount = productResponse.getInt("price_amount_micros");
                String priceCode = productResponse.getString("price_currency_code");

                if (productID.equals(mPromo.getSingleProductID())) {
                    priceSingle = price;
                    revenueSingle = new ZURevenue(priceMicrosAmount, priceCode);
                } else if (productID.equals(mPromo.getPromoID())) {
                    priceLanguageBundle = price;
                    revenueLanguageBundle = new ZURevenue(priceMicrosAmount, priceCode);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public View.OnClickListener onClickPromo() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes revenueLanguageBundle, which stays unset until readResponseList has
                // parsed the promo's details.
                buyProduct(mPromo.getPromoID(), revenueLanguageBundle);
            }
        };
    }

    @Override
    protected String fragmentName() {
        return "PromoClassicFragment";
    }
}
