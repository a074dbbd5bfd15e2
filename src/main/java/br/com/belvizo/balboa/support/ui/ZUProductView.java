/*
 * Base class for a product tile: subclasses supply a layout resource that is inflated into this
 * RelativeLayout on every constructor path. A view built with a product registers itself as that
 * product's status listener, so it receives download callbacks; of these, only the two download
 * failures show a toast. onClickProductView builds the click handler that routes by product state:
 * not purchased goes to the shop callback, purchased but not downloaded starts a download, and
 * downloaded content is sent either to the cast session or to the video callback.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUUIHelper;

public abstract class ZUProductView extends RelativeLayout implements ZUProduct.ProductStatusListener {

    protected ZUProduct product;
    /**
     * Must be assigned before a click reaches the shop or video branch; it is dereferenced there
     * without a null check.
     */
    public OnProductClickListener onProductClickListener;

    public ZUProductView(Context context) {
        super(context);
        init(context, null);
    }

    public ZUProductView(Context context, ZUProduct product) {
        super(context);
        this.product = product;
        // Registers for download callbacks; the product must be non-null here.
        this.product.setProductStatusListener(this);
        init(context, null);
    }

    public ZUProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZUProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ZUProductView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inicia a view
     * @param context         Contexto
     */
    private void init(Context context, AttributeSet attrs) {
        // Calls the subclass hook from the superclass constructor, so getLayoutResourceId runs
        // before subclass fields are initialised and must not depend on them.
        inflate(context, getLayoutResourceId(), this);
    }

    /**
     * Carrega o recurso de layout que representara a view
     * @return int
     */
    protected abstract int getLayoutResourceId();

    /*
    GETTERS & SETTERS
     */

    public ZUProduct getProduct() {
        return product;
    }

    /**
     * Unlike the constructor that takes a product, this does not register the view as the
     * product's status listener.
     */
    public void setProduct(ZUProduct product) {
        this.product = product;
    }

    /**
     * Delegate para abrir o conteudo
     */
    public OnClickListener onClickProductView() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the product at click time, so it must be set before the view can be
                // clicked.
                if (product.isPurchased()) {
                    if(product.isDownloaded()) {
                        // While a cast session is active, the product becomes the playlist and is
                        // loaded on the receiver; the context must be a ZUActivity for the cast.
                        if (ZUChromecastManager.isCasting) {
                            ZUPlaylistManager.getInstance().setItems(product);
                            ZUChromecastManager.loadMediaChromecast((ZUActivity)getContext());
                        } else {
                            onProductClickListener.openVideoWithProduct(product);
                        }
                    } else {
                        // Purchased but not downloaded; progress and results come back through the
                        // listener methods below.
                        product.download();
                    }
                } else {
                    onProductClickListener.openShopWithProduct(product);
                }
            }
        };
    }

    @Override
    public void onDownloadStarted() {

    }
    @Deprecated
    @Override
    public void onDowloadStarted() {

    }

    @Override
    public void onProgress(long progress, long total) {

    }

    @Override
    public void onDownloadFailedNoStorageAvailable() {
        ZUUIHelper.showToast(getContext().getString(R.string.download_error_storage));
    }

    @Override
    public void onDownloadFailed() {
        ZUUIHelper.showToast(getContext().getString(R.string.download_error_connection));
    }

    @Override
    public void onDownloadFinished() {

    }
    @Deprecated
    @Override
    public void onDowloadFinished() {

    }

    @Override
    public void onRestore() {

    }

    /**
     * Implemented by the host screen to receive the two navigation outcomes of a click.
     */
    public interface OnProductClickListener {
        void openVideoWithProduct(ZUProduct product);
        void openShopWithProduct(ZUProduct product);
    }

}
