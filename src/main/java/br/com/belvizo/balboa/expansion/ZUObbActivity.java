/*
 * Makes app startup wait on the expansion (OBB) file. If the file is already present, the activity
 * finishes at once with RESULT_OK. Otherwise it asks for permissions, runs a Google Play license
 * check, reads the expansion URL and sizes from the license policy, checks free space, and
 * downloads the main file through the shared download manager. The steps run in a fixed order:
 * onCreate, then ZUPermissionHelper calls onPermissionGranted, then the license callback, then
 * downloadObb, whose handler passes progress and completion to the abstract hooks. Every failure
 * goes through onLicenseCallbackFail with a numeric code.
 */
package br.com.belvizo.balboa.expansion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUActivity;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Subclasses supply the license public key, both OBB versions and the progress and finish hooks.
 */
abstract public class ZUObbActivity extends ZUActivity {

    abstract public String getBASE64_PUBLIC_KEY();
    // You should also modify this salt
    public byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };
    /**
     * Both versions feed ZUObbManager's existence check; only the main version also sets the
     * expected file name.
     */
    abstract public int getMAIN_OBB_VERSION();
    abstract public int getPATCH_OBB_VERSION();

    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * Set in callLicenseCallBack; allow() and hasFreeStorage() read the expansion URL and sizes
     * from it, so both depend on the license check having answered.
     */
    private ServerManagedPolicy mServerPolicy;
    private LicenseChecker mChecker;

    /**
     * Stored under the "result" extra of each result intent built by finishObbActivity.
     */
    public static final int OBB_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The path is recorded before the check so that a later download has its destination file
        // name.
        ZUObbManager.getInstance().setMainVersionFileName(this, getMAIN_OBB_VERSION());
        // If the main and patch files are already readable, the activity ends immediately with
        // RESULT_OK.
        if (ZUObbManager.getInstance().hasObbFile(this, getMAIN_OBB_VERSION(), getPATCH_OBB_VERSION())) {
            finishObbActivity(RESULT_OK);
        }
        // super.onCreate still runs after finish(), because the lifecycle requires it.
        super.onCreate(savedInstanceState);

        // After the early finish, isFinishing is true, so no permission request or license check
        // starts.
        if (!isFinishing()) {
            requestPermissions();
        }
    }

    ZUPermissionHelper permissionHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This is the only exit point: every result, success or cancel, carries OBB_CODE before
     * finish().
     */
    private void finishObbActivity(int resultCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", OBB_CODE);
        setResult(resultCode, resultIntent);
        finish();

        showLog("finishing obbActivity with code: " + resultCode);
    }

    /**
     * Back presses are swallowed, so the activity leaves only through finishObbActivity, once the
     * download succeeds or a step fails.
     */
    @Override
    public void onBackPressed() {

    }

    private void requestPermissions() {
        permissionHelper = new ZUPermissionHelper(this);
        permissionHelper.verifyPermission();
    }

    //callback from permissionHelper onPermissionGranted
    public void onPermissionGranted() {
        callLicenseCallBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void callLicenseCallBack() {
        String deviceId = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);

        // Library calls this when it's done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Construct the LicenseChecker with a policy.
        mServerPolicy = new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId));
        mChecker = new LicenseChecker(
                this, mServerPolicy,
                getBASE64_PUBLIC_KEY());
        // checkAccess answers asynchronously on MyLicenseCheckerCallback.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Each callback returns early if the activity is already finishing, so a late answer after
     * closing does nothing.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int reason) {
            if (isFinishing()) {
                return;
            }
            String mainUrl = "";
            try {
                // Index 0 is the main expansion file, the only one downloaded. Any exception here
                // or in downloadObb's setup ends with code 100.
                mainUrl = mServerPolicy.getExpansionURL(0);
                showLog("url main: " + mainUrl);

                downloadObb(mainUrl);
            } catch (Exception e) {
                final String message = e.toString();
                showLog(message);
                String erroMsg = getResources().getString(R.string.obb_verifique);
                onLicenseCallbackFail(100, erroMsg);
            }
        }

        @Override
        public void dontAllow(int reason) {
            if (isFinishing()) {
                return;
            }

            showLog("Não foi possível baixar o arquivo de expansão.\nVerifique sua conexão.\nErro: " + reason);

            String erroMsg = getResources().getString(R.string.obb_verifique);
            // A denied license maps to code 200 and an application error to 300; both use the same
            // connection-check message.
            onLicenseCallbackFail(200, erroMsg);

        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                return;
            }

            showLog("Não foi possível baixar o arquivo de expansão.\nVerifique sua conexão.\nErro: " + errorCode);

            String erroMsg = getResources().getString(R.string.obb_verifique);
            onLicenseCallbackFail(300, erroMsg);

        }
    }

    /**
     * By default the code (100 license exception, 200 denied, 300 license error, 400 download
     * failure, 500 no space) and the message are ignored and the activity cancels; a subclass can
     * override this to use them.
     */
    public void onLicenseCallbackFail(int erroCode, String erroMessage) {
        finishObbActivity(RESULT_CANCELED);
    }

    private void downloadObb(String url) {
        // hasFreeStorage needs mServerPolicy, which is set by now because this runs from allow().
        if (!hasFreeStorage()) {
            showLog("O dispositivo não possui espaço suficiente para download do arquivo de expansão.");
            String erroMsg = getResources().getString(R.string.obb_nao_ha_espaco);
            erroMsg += "\n" + getResources().getString(R.string.obb_libere);

            onLicenseCallbackFail(500, erroMsg);
            return;
        }
        String mainFile = ZUObbManager.getInstance().getMainVersionFileName();
        // If a transfer is already running in the singleton, this handler takes over its progress
        // and result.
        if (ZUObbDownloadManager.getInstance().isDownloading()) {
            showLog("Download já está em andamento");
        }
        // mainFile, the path from setMainVersionFileName, becomes the file the download manager
        // writes to.
        ZUObbDownloadManager.getInstance().downloadObb(url, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onStart() {
                showLog("download status: onStart");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                showLog("Não foi possível baixar o arquivo de expansão.\nVerifique sua conexão.\nErro: " + statusCode);

                String erroMsg = getResources().getString(R.string.obb_verifique);
                onLicenseCallbackFail(400, erroMsg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                showLog("Download: onSuccess");
                // The subclass hook runs before the activity finishes with RESULT_OK.
                onDownloadFinish();
                finishObbActivity(RESULT_OK);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Multiplying by 1.0 forces floating-point division; for example, 5,242,880 of
                // 20,971,520 bytes gives 0.25 × 100 = 25, where integer division would stay 0
                // until the end.
                int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
                onDownloadProgress(progress);

                showLog("Download progress " + progress + "%");
            }
        }, mainFile);
    }

    public boolean hasFreeStorage() {
        //get free space in device
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The long cast makes the product long: 1,000,000 blocks × 4096 bytes = 4,096,000,000,
        // which would overflow int.
        long sdAvailSize = stat.getAvailableBlocks()
                * (long) stat.getBlockSize();

        // Index 0 is the main file and 1 the patch; both sizes count toward the requirement
        // although only the main file is downloaded.
        long mainOBBSize = mServerPolicy.getExpansionSize(0);
        long patchOBBSize = mServerPolicy.getExpansionSize(1);
        // Bytes per MiB, used only to scale the logged figures.
        long totalMB = 1048576L;

        showLog("main: " + mainOBBSize / totalMB + " patch:" + patchOBBSize / totalMB + " free:" + sdAvailSize / totalMB);
        // The comparison is strict, so free space exactly equal to the total fails.
        return sdAvailSize > mainOBBSize + patchOBBSize;
    }

    abstract public void onDownloadProgress(int progress);

    abstract public void onDownloadFinish();

    private void showLog(String msg) {
    }
}
