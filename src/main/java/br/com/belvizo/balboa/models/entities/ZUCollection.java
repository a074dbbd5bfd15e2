/*
 * Holds one collection's catalogue data, read from a JSON object, and carries it between Android
 * components as a Parcelable. The JSON constructor fills the fields. The Parcel constructor
 * restores them in the same order that writeToParcel wrote them. Product counts are handed to
 * ZUProductManager by collection ID.
 */
package br.com.belvizo.balboa.models.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.json.JSONObject;

public class ZUCollection implements Parcelable{

    private String group;
    private String collectionID;
    private String name;
    private String language;
    private String urlPrefix;
    private int order;

    /**
     * Fields are read in order, and any JSON error is only printed, so a missing key leaves that
     * field and every later one unset. Group is the one optional key; it becomes "" when absent or
     * null.
     */
    public ZUCollection(String collectionID, JSONObject jsonObject) {
        this.collectionID = collectionID;

        try {

            group = "";
            if(!jsonObject.isNull("group")){
                group = jsonObject.getString("group");
            }

            name = jsonObject.getString("name");
            language = jsonObject.getString("language");
            urlPrefix = jsonObject.getString("urlPrefix");

            // Products build their download URL as urlPrefix + "/android/…", so a prefix that
            // already ends in /android would double that segment; the process exits instead.
            if(urlPrefix.endsWith("/android")) {
                Log.e("Balboa", "urlPrefix em balboa_inapps não deve conter /android");
                System.exit(0);
            }

            order = jsonObject.getInt("order");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getCollectionID() {
        return collectionID;
    }

    /**
     * For ID "abc" this returns "abc.fullprice".
     */
    public String getCollectionFullPriceID() {
        return String.format("%s.fullprice", collectionID);
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public int getOrder() {
        return order;
    }

    public int getTotalProducts(boolean withFreeProducts){
        return ZUProductManager.getInstance().totalProductsWithFreeProducts(collectionID,withFreeProducts);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.collectionID);
        dest.writeString(this.group);
        dest.writeString(this.name);
        dest.writeString(this.language);
        dest.writeString(this.urlPrefix);
        dest.writeInt(this.order);
    }

    /**
     * Must read in exactly the order writeToParcel writes: ID, group, name, language, prefix, then
     * order.
     */
    protected ZUCollection(Parcel in){
        this.collectionID = in.readString();
        this.group = in.readString();
        this.name = in.readString();
        this.language = in.readString();
        this.urlPrefix = in.readString();
        this.order = in.readInt();
    }

    public static final Creator<ZUCollection> CREATOR = new Creator<ZUCollection>() {
        @Override
        public ZUCollection createFromParcel(Parcel source) {
            return new ZUCollection(source);
        }

        @Override
        public ZUCollection[] newArray(int size) {
            return new ZUCollection[size];
        }
    };
}
