/*
 * Describes a promo read from JSON: a title, an ID and a list of collection IDs. Helpers count its
 * products and pick a product from it through ZUProductManager.
 */
package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZUPromo {
    private String title;
    private String promoID;
    private ArrayList<String> items;

    /**
     * Title and promoid are read before the list is created, so if either is missing, items stays
     * null. A bad entry in items keeps the entries before it.
     */
    public ZUPromo(JSONObject object){
        try {
            this.title = object.getString("title");
            this.promoID = object.getString("promoid");

            this.items = new ArrayList<>();
            JSONArray aux = object.getJSONArray("items");
            for(int i = 0; i < aux.length(); i++){
                this.items.add(aux.getString(i));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getPromoID() {
        return promoID;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public int getTotalProducts(){
        // Passing false leaves free products out of the count.
        return ZUProductManager.getInstance().totalProductsWithFreeProducts(items, false);
    }

    /**
     * Needs at least one item and looks only at the first collection. It returns the ID of the
     * last non-free product in that collection's list, or "" when there is none.
     */
    public String getSingleProductID(){
        String cid = items.get(0);
        String productID = "";
        List<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection(cid);
        for (ZUProduct p : products){
            if(p.isFree()) continue;
            productID = p.getProductID();
        }

        return productID;
    }

    public boolean containsCollectionID(String collectionID){
        for(String c : items){
            if(c.equals(collectionID)){
                return true;
            }
        }

        return false;
    }
}
