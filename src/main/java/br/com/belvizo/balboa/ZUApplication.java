/*
 * Base Application that, when the process starts, keeps itself as a static context, starts a local
 * web server on a background thread, starts ads only when consent is recorded, creates the product
 * and sound manager singletons, and registers one lifecycle handler for both activity and
 * component callbacks. Subclasses supply the hook that runs once ad initialization finishes.
 * Static getters expose the context and the server's address and port, so their values depend on
 * onCreate having run first.
 */
package br.com.belvizo.balboa;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import br.com.belvizo.balboa.addons.videoplayer.chromecast.AndroidServer;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUApplicationLifecycleHandler;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class ZUApplication extends Application {
    /**
     * Assigned only in onCreate; before that getContext returns null and
     * createExplicitFromImplicitIntent cannot query the package manager.
     */
    private static Context mContext;
    public static String mLanguage;
    /**
     * Becomes true only inside the callback registered by startAds.
     */
    public static boolean adConfigFinished;
    public static boolean shouldDeferConsentForm;

    private static String ipAddress;
    private static int ipPort;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        this.setupWebServer();

        // Without stored consent, ads are not started here; startAds is public so it can be called
        // once consent is given.
        if (ZUConfigManager.getInstance().hasConsent()){
            this.startAds();
        }

        ZUProductManager.getInstance();

        ZUApplicationLifecycleHandler handler = new ZUApplicationLifecycleHandler();
        this.registerActivityLifecycleCallbacks(handler);
        this.registerComponentCallbacks(handler);

        ZUSoundManager.getInstance();
    }

    public abstract void onAdmobInitializationComplete();

    public void startAds(){
        // Set your test devices. Check your logcat output for the hashed device ID to
        // get test ads on a physical device. E.g.
        // 'Use RequestConfiguration.Builder.setTestDeviceIds(Arrays.asList("AE76E66270B60E09051240F9DABC56DC"))
        // to get test ads on this device.'
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        // Starts from the current configuration so earlier settings are kept, then marks requests
        // child-directed and sets the test device list.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The flag is set before the subclass hook runs, so the hook already sees
                // initialization as finished.
                adConfigFinished = true;
                onAdmobInitializationComplete();
            }
        });

    }

    public static Context getContext(){
        return mContext;
    }

    public static Intent createExplicitFromImplicitIntent(Intent implicitIntent) {

        PackageManager pm = mContext.getPackageManager();

        // Do our query to make sure the service exists, get a list of the services.
        List<ResolveInfo> resInfo = pm.queryIntentServices(implicitIntent, 0);

        // Check if we got something in the list?
        if (resInfo == null || resInfo.size() != 1) {
            // Zero matches and several matches both give null, because only a single match names
            // one service unambiguously.
            return null;
        }

        // Great - we've got our ServiceInfo.
        ResolveInfo serviceInfo = resInfo.get(0);

        String packageS = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageS, className);

        // found the component, so create an Intent using the original intent, but update it to
        // be explicit and have the found component
        Intent explicitIntent = new Intent(implicitIntent);
        // The copy keeps the original action and extras; only the target component is added.
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    private void setupWebServer(){
        // A valid address from an earlier run in this process skips the block, so no second server
        // is started.
        if (ZUApplication.ipAddress == null || ZUApplication.ipAddress.equals("000.000.0.000")){
            ZUApplication.ipAddress = getIPAddress();
            if (ZUApplication.ipAddress == null){
                ZUApplication.ipAddress = "000.000.0.000";
            }
            Random r = new Random();
            // nextInt(10) returns 0 to 9, so the port is 8080 to 8089.
            ipPort = r.nextInt(10) + 8080;
            Log.d("balboa","Webserver criado em " + ZUApplication.ipAddress + ":" + ZUApplication.ipPort);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AndroidServer webServer = new AndroidServer(ZUApplication.ipPort);
                        webServer.start();
                    } catch (Exception e) {
                        // A failed start is only printed; the getters still report the chosen
                        // address and port.
                        e.printStackTrace();
                    }

                }
            }).start();
        }

    }

    private String getIPAddress(){
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        String ipAddressC;
        try {
            ipAddressC = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            Log.e("WIFIIP", "Unable to get host address.");
            ipAddressC = null;
        }

        return ipAddressC;
    }

    public static String getIpAddress(){
        return ZUApplication.ipAddress;
    }

    public static String getIpPort() {
        // Before setupWebServer has run, the port is still 0, so this returns "0".
        return String.valueOf(ZUApplication.ipPort);
    }
}
