/*
 * Runs at most one expansion download at a time through a shared AsyncHttpClient held by a
 * process-wide singleton. Each downloadObb call records the caller's handler as currentDownload. A
 * request starts only when nothing is running, and its internal handler forwards progress, success
 * and failure to whichever handler is current when each event fires. A call made during a transfer
 * therefore has its URL and file name ignored, and the earlier handler receives no further events.
 * isDownloading is cleared on success or failure.
 */
package br.com.belvizo.balboa.expansion;

import br.com.belvizo.balboa.ZUApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class ZUObbDownloadManager {

    /**
     * Static, but created in the private constructor, so it exists once the singleton is built; it
     * allows at most 3 concurrent connections.
     */
    private static AsyncHttpClient httpClient;

    private boolean isDownloading;
    private ZUDownload currentDownload;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class Singleton {
        private static final ZUObbDownloadManager INSTANCE = new ZUObbDownloadManager();
    }

    private ZUObbDownloadManager() {
        httpClient = new AsyncHttpClient();
        httpClient.setMaxConnections(3);
    }

    public static ZUObbDownloadManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void downloadObb(String url, FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler, String name) {
        // Creating a ZUDownload fires the caller's onStart immediately. While a download is
        // running, the caller's handler takes over its events instead of starting another one.
        ZUDownload zuDownload = new ZUDownload(url, fileAsyncHttpResponseHandler);
        // This is replaced even while a download runs; the running request's forwarding handler
        // reads the field again on every event.
        currentDownload = zuDownload;
        if (!isDownloading) {
            download(zuDownload, name);
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    private void download(ZUDownload zuDownload, String name) {
        isDownloading = true;
        // The response body is written to the file at name.
        FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(new File(name)) {
            @Override
            public void onStart() {
                // The caller's onStart was already called in the ZUDownload constructor.
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // The flag is cleared before forwarding, so a handler that starts a new download
                // from this callback is not ignored.
                isDownloading = false;
                currentDownload.getFileAsyncHttpResponseHandler().onFailure(statusCode, headers, throwable, file);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                isDownloading = false;
                currentDownload.getFileAsyncHttpResponseHandler().onSuccess(statusCode, headers, response);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress events leave isDownloading unchanged.
                currentDownload.getFileAsyncHttpResponseHandler().onProgress(bytesWritten, totalSize);
            }
        };
        httpClient.get(ZUApplication.getContext(), zuDownload.getURL(), fileAsyncHttpResponseHandler);
    }

    private class ZUDownload {
        private String URL;
        private FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler;

        public ZUDownload(String URL, FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler) {
            this.URL = URL;
            this.fileAsyncHttpResponseHandler = fileAsyncHttpResponseHandler;
            fileAsyncHttpResponseHandler.onStart();
        }

        public String getURL() {
            return URL;
        }

        public FileAsyncHttpResponseHandler getFileAsyncHttpResponseHandler() {
            return fileAsyncHttpResponseHandler;
        }
    }
}
