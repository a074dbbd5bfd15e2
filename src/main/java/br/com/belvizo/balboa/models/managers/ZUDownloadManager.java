/*
 * Runs product downloads one at a time. Callers queue a product together with their own handler,
 * and one shared handler receives every HTTP callback, forwards it to the current download's
 * handler, and then starts the next queued download. The queue, currentDownload and isDownloading
 * are shared between calls; a download starts from downloadProduct only when the queue was empty
 * and nothing is running. If the free-space check fails, every waiting download is failed and the
 * queue is emptied. installProductWithFile unpacks a downloaded zip into the bundles folder after
 * checking that each entry stays inside it, and deletes the zip whether or not that works.
 */
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Handles all the downloads and installs and enqueues the downloads
 */

public class ZUDownloadManager {
    private static class Singleton {
        private static final ZUDownloadManager INSTANCE = new ZUDownloadManager();
    }
    /**
     * Static, but assigned in the private constructor, which the holder runs only once.
     */
    private static AsyncHttpClient httpClient;
    private Queue<ZUDownload> downloadsQueue;
    private ZUDownload currentDownload;
    private boolean isDownloading;

    private class ZUDownload {
        private ZUProduct product;
        private FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler;

        public ZUDownload(ZUProduct product, FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler) {
            this.product = product;
            this.fileAsyncHttpResponseHandler = fileAsyncHttpResponseHandler;
            // The caller's onStart runs at enqueue time, so it fires even while the download is
            // still waiting in the queue.
            fileAsyncHttpResponseHandler.onStart();
        }

        public ZUProduct getProduct() {
            return product;
        }

        public FileAsyncHttpResponseHandler getFileAsyncHttpResponseHandler() {
            return fileAsyncHttpResponseHandler;
        }
    }

    private FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(ZUApplication.getContext()){
        @Override
        public void onStart() {
            // The handler's onStart already ran when its ZUDownload was queued.
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            // The caller's handler runs before proccessQueue, so it finishes its work on this
            // result before the next request starts.
            currentDownload.getFileAsyncHttpResponseHandler().onFailure(statusCode, headers, throwable, file);
            proccessQueue();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            currentDownload.getFileAsyncHttpResponseHandler().onSuccess(statusCode, headers, file);
            proccessQueue();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Progress is only forwarded; the queue does not move until a success or a failure.
            currentDownload.getFileAsyncHttpResponseHandler().onProgress(bytesWritten, totalSize);
        }
    };
    public static ZUDownloadManager getInstance(){
        return Singleton.INSTANCE;
    }
    private ZUDownloadManager(){
        httpClient = new AsyncHttpClient();
        // Allows up to three connections, although this class sends only one request at a time.
        httpClient.setMaxConnections(3);
        downloadsQueue = new LinkedList<ZUDownload>();
    }

    /**
     * Downloads the product with the desired filehandler
     * @param product Product to be downloaded
     * @param fileAsyncHttpResponseHandler The filehandler to handle the download
     */
    public void downloadProduct(ZUProduct product, FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler){
        ZUDownload download = new ZUDownload(product, fileAsyncHttpResponseHandler);

        downloadsQueue.add(download);

        // Trace: on an empty queue, the first call makes the size 1 and starts at once. A second
        // call during that download makes the size 2 and only waits, because the running download
        // is still in the queue.
        if (downloadsQueue.size() == 1){
            if (!isDownloading) {
                currentDownload = download;
                download(currentDownload);
            }
        }
    }

    /**
     * Installs the file from the desired path at the application documents folder and deletes the source file
     * @return False if the file could not be installed
     */
    public static boolean installProductWithFile(File file) {
        boolean installed = false;
        try {
            ZipFile zipFile = new ZipFile(file.getAbsolutePath());
            String destination = ZUFileHelper.getBlundesPath();
            File destinationDir = new File(destination).getCanonicalFile();
            for (Object header : zipFile.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                File target = new File(destinationDir, entryName).getCanonicalFile();
                // Canonical paths resolve "..", so with destination /x/bundles an entry "../a"
                // becomes /x/a and is rejected. Adding the separator stops a sibling such as
                // /x/bundles2 from passing the prefix test. The check runs before extractAll, so
                // nothing is unpacked when any entry fails.
                if (!target.equals(destinationDir) && !target.getPath().startsWith(destinationDir.getPath() + File.separator))
                    throw new IOException("Zip entry outside of target folder: " + entryName);
            }
            zipFile.extractAll(destination);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Deletes the zip on both success and failure; the result of delete() is not checked.
        file.delete();
        return installed;
    }

    /**
     * Handles if the product is being downloading
     * @param product Product to check if its downloading
     * @return True if its being downloading
     */
    public boolean isDownloadingProduct(ZUProduct product) {
        // Returns false whenever no download is running, even if items are queued. Products are
        // matched by product ID, not by reference.
        if (isDownloading) {
            if (currentDownload.getProduct().getProductID().equals(product.getProductID()))
                return true;

            for (ZUDownload download : downloadsQueue) {
                if (download.getProduct().getProductID().equals(product.getProductID()))
                    return true;
            }
        }

        return false;
    }

    private void proccessQueue(){
        // ZUDownload does not override equals, so remove() drops this exact instance.
        if (currentDownload != null)
            downloadsQueue.remove(currentDownload);

        if (!downloadsQueue.isEmpty()) {
            // When there is not enough space, each waiting handler receives onFailure with status
            // 0 and null headers, throwable and file, so handlers must accept nulls.
            if (ZUFileHelper.isTheresEnoughSpace()) {
                currentDownload = downloadsQueue.poll();
                download(currentDownload);
            } else {
                for (ZUDownload download : downloadsQueue)
                    download.getFileAsyncHttpResponseHandler().onFailure(0, null, (Throwable) null, null);
                downloadsQueue.clear();
                isDownloading = false;
            }
        } else {
            isDownloading = false;
        }
    }

    private void download(ZUDownload download){
        isDownloading = true;
        // Every response goes to the shared responseHandler, which sends it on to whichever
        // download currentDownload points to.
        httpClient.get(ZUApplication.getContext(), download.getProduct().downloadURL(), responseHandler);
    }
}
