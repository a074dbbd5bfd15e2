/*
 * Models one video product inside a collection. It is built from JSON, finds its bundle files on
 * disk or in app resources, downloads and installs its zip, and reports whether it is downloaded
 * or unlocked. download passes a response handler to ZUDownloadManager, and that handler reports
 * each stage to the single ProductStatusListener set on the product. Purchase state combines the
 * free flag, ZUProductManager and ZUSubscriptionManager. Instances are Parcelable and nest their
 * collection, but the listener is not written, so it is null after unparcelling.
 */
package br.com.belvizo.balboa.models.entities;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.balboa.support.ZUFileHelper;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class ZUProduct implements Parcelable{

    public ZUCollection collection;
    public String productID;
    public String name;
    public String bundle;
    public String assets;
    public boolean free;
    public boolean embedded;
    public int order;
    /**
     * Only one listener at a time: setProductStatusListener replaces it, and every callback checks
     * it for null first.
     */
    private ProductStatusListener productStatusListener;

    public ZUProduct(){

    }

    /**
     * As in ZUCollection, JSON errors are only logged, so a missing key leaves that field and all
     * later ones at their defaults (null, false or 0).
     */
    public ZUProduct(ZUCollection collection, String productID, JSONObject jsonObject){
        this.collection = collection;
        this.productID = productID;

        try {
            this.name = jsonObject.getString("name");
            this.bundle = jsonObject.getString("bundle");
            this.assets = jsonObject.getString("assets");
            this.free = jsonObject.getBoolean("free");
            this.embedded = jsonObject.getBoolean("embedded");
            this.order = jsonObject.getInt("order");
        } catch (Exception e) {
            Log.d("balboa","malformed inapps file");
            e.printStackTrace();
        }
    }

    public ZUCollection getCollection() {
        return collection;
    }

    public String getProductID() {
        return productID;
    }

    public String getName() {
        return name;
    }

    public String getBundle() {
        return bundle;
    }

    public String getAssets() {
        return assets;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Each bundle has its own directory under the bundles path, named after the bundle.
     */
    private String getProductBundlePath(){
        return String.format("%s/%s", ZUFileHelper.getBlundesPath(),this.bundle);
    }

    /**
     * For bundle "b1" the path is <bundles>/b1/b1_video.m4v; isDownloaded checks for this file.
     */
    public String getVideoPath(){
        return String.format("%s/%s_video.m4v", getProductBundlePath(), this.bundle);
    }

    /**
     * Resolves the raw resource <bundle>_video by name at runtime, e.g. raw/b1_video, so it reads
     * the copy packaged in the app, not a downloaded file.
     */
    public AssetFileDescriptor getVideoFileDescriptor(){
        String resourceName = String.format("raw/%s_video", this.bundle);
        Context context = ZUApplication.getContext();
        int resId = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
        return context.getResources().openRawResourceFd(resId);
    }

    /**
     * Removes the whole bundle directory, so isDownloaded becomes false again for products that
     * are not embedded.
     */
    public void deleteLocalContent(){
        ZUFileHelper.removeItemAtPath(getProductBundlePath());
    }

    /**
     * With prefix P and bundle b1 this yields P/android/b1/b1.zip.
     */
    public String downloadURL(){
        return String.format("%s/android/%s/%s.zip",collection.getUrlPrefix(),this.bundle, this.bundle);
    }

    /**
     * Returns early in two cases. Low free space is reported to the listener. A download of this
     * product already in progress returns silently, so the same product is not fetched twice.
     */
    public void download() {

        if(!ZUFileHelper.isTheresEnoughSpace()) {
            if(productStatusListener != null) {
                productStatusListener.onDownloadFailedNoStorageAvailable();
            }
            return;
        }

        if(ZUDownloadManager.getInstance().isDownloadingProduct(this)) {
            return;
        }

        FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(ZUApplication.getContext()) {

            @Override
            public void onStart() {
                // Both start callbacks fire, in this order, so a listener implementing either one
                // hears of it; the finish callbacks below work the same way.
                if(productStatusListener != null) {
                    productStatusListener.onDowloadStarted();
                    productStatusListener.onDownloadStarted();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if(productStatusListener != null) {
                    productStatusListener.onDownloadFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // The zip is installed before listeners hear of success, so isDownloaded can
                // already see the video file when they run; an install that fails is a failure.
                if (!ZUDownloadManager.installProductWithFile(response)) {
                    // Reuses the failure path with a null throwable, so listeners get
                    // onDownloadFailed and no finish callback.
                    onFailure(statusCode, headers, null, response);
                    return;
                }

                if(productStatusListener != null) {
                    productStatusListener.onDowloadFinished();
                    productStatusListener.onDownloadFinished();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if(productStatusListener != null) {
                    productStatusListener.onProgress(bytesWritten, totalSize);
                }
            }
        };

        ZUDownloadManager.getInstance().downloadProduct(this, handler);
    }

    public void restore() {
        if(productStatusListener != null) {
            productStatusListener.onRestore();
        }
    }

    /**
     * Gives the same result as isDownloaded: embedded products count as downloaded with no file
     * check.
     */
    @Deprecated
    public boolean downloaded(){
        if(this.embedded) return true;

        return ZUFileHelper.fileExistsAtPath(getVideoPath());
    }

    public boolean isDownloaded(){
        if(this.embedded) return true;

        return ZUFileHelper.fileExistsAtPath(getVideoPath());
    }

    @Deprecated
    public boolean purchased(){
        if(this.free) return true;
        if(ZUProductManager.getInstance().checkPurchaseWithProductID(this.productID)) return true;
        if(ZUSubscriptionManager.getInstance().isUnlocked(this)) return true;

        return false;
    }

    /**
     * Returns at the first check that passes: the free flag, then a purchase recorded for this
     * productID, then an unlock from ZUSubscriptionManager. purchased gives the same answer.
     */
    public boolean isPurchased(){
        if(this.free) return true;
        if(ZUProductManager.getInstance().checkPurchaseWithProductID(this.productID)) return true;
        if(ZUSubscriptionManager.getInstance().isUnlocked(this)) return true;
        return false;
    }

    /**
     * Returns whatever promo ZUPromoManager holds for this product's collection ID; collection
     * must be set.
     */
    public ZUPromo getPromo(){
        return ZUPromoManager.getInstance().getPromoWithCollectionID(collection.getCollectionID());
    }

    public interface ProductStatusListener {
        void onDownloadStarted();

        void onDownloadFinished();

        void onDownloadFailed();

        void onDownloadFailedNoStorageAvailable();

        void onDowloadStarted();

        void onDowloadFinished();

        void onProgress(long bytesWritten, long totalSize);

        void onRestore();
    }

    public void setProductStatusListener(ProductStatusListener productStatusListener) {
        this.productStatusListener = productStatusListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the collection's class along with its fields, which is why the
        // reading side passes ZUCollection's class loader to readValue.
        dest.writeValue(this.collection);
        dest.writeString(this.productID);
        dest.writeString(this.name);
        dest.writeString(this.bundle);
        dest.writeString(this.assets);
        dest.writeByte((byte) (this.free ? 1 : 0));
        dest.writeByte((byte) (this.embedded ? 1 : 0));
        dest.writeInt(this.order);
    }

    /**
     * Reads in the same order writeToParcel writes; each boolean travels as one byte, and any
     * non-zero byte is true.
     */
    protected ZUProduct(Parcel in){
        this.collection = (ZUCollection) in.readValue(ZUCollection.class.getClassLoader());
        this.productID = in.readString();
        this.name = in.readString();
        this.bundle = in.readString();
        this.assets = in.readString();
        this.free = in.readByte() != 0;
        this.embedded = in.readByte() != 0;
        this.order = in.readInt();
    }

    public static final Creator<ZUProduct> CREATOR = new Creator<ZUProduct>() {
        @Override
        public ZUProduct createFromParcel(Parcel source) {
            return new ZUProduct(source);
        }

        @Override
        public ZUProduct[] newArray(int size) {
            return new ZUProduct[size];
        }
    };
}
