/*
 * Base activity for the app's screens. Before inflating the subclass layout it applies the saved
 * language, then binds the Play in-app billing service, whose interface goes into a static field
 * shared by every instance. While resumed, it listens for purchase-update broadcasts and restores
 * products and subscriptions, recreating the screen on success. Outbound actions such as more apps
 * and external links pass through a parental-control fragment shown in an overlay, and a language
 * change restarts the app's MainActivity. Interstitial ads are loaded and shown only while the
 * product manager says promos apply, and the held ad is dropped after each use.
 */
package br.com.belvizo.balboa.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.balboa.support.ZUAnalytics;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

public abstract class ZUActivity extends AppCompatActivity {
    protected View mView;
    /**
     * Static, so every ZUActivity shares one billing interface: each instance's connection
     * overwrites it, and any disconnect sets it to null for all of them.
     */
    public static IInAppBillingService mService;
    /**
     * Assigned while the object is being constructed, so an override of getServiceConnection runs
     * before any subclass field initializer has run.
     */
    ServiceConnection mServiceConn = getServiceConnection();
    protected ZUParentalControl parentalControlFragment;
    protected FragmentManager fragmentManager;
    final String TAG = "balboa";
    private ViewGroup viewGroup;
    private View loading;
    protected InterstitialAd interstitialAdMob;


    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while
     * this screen is in front.
     */
    public BroadcastReceiver promoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Product and subscription restores are started independently with the same billing
            // interface, which may still be null if the service has not connected yet.
            ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
                @Override
                public void onSuccess() {
                    // The dialog is built before recreate(), so it is shown on the instance that
                    // is being torn down.
                    ZUActivity.this.showAlertDialog(getResources().getString(R.string.success), getResources().getString(R.string.balboa_promocode_success), false);
                    recreate();
                }

                @Override
                public void onFail() {
                    ZUActivity.this.showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.balboa_promocode_fail), false);
                }
            });


            // A successful subscription restore recreates the screen without a message, and a
            // failure is ignored.
            ZUSubscriptionManager.getInstance().restorePurchases(mService, new ZUSubscriptionManager.OnRestorePurchasesListener() {
                @Override
                public void onSuccess() {
                    recreate();

                }

                @Override
                public void onFail() {

                }
            });
        }
    };


    public void setupPromotions() {
        // The receiver reacts only to this action string, which the billing app broadcasts when
        // purchases change.
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        this.registerReceiver(promoReceiver, filter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh Configuration carries only the locale, so other configuration fields are reset
        // by updateConfiguration.
        Configuration cf = new Configuration();
        cf.locale = new Locale(ZUConfigManager.getInstance().getCurrentLanguage());
        // The locale is applied before super.onCreate and setContentView so that the inflated
        // layout and its strings use the chosen language.
        this.getBaseContext().getResources().updateConfiguration(cf, this.getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        // Binding starts here and is released in onDestroy, so the connection lasts for the whole
        // life of the activity.
        bindInAppBillingService(mServiceConn);
    }


    @Override
    public void onStart() {
        super.onStart();

        try {
            // Loads and initializes the AsyncTask class on this thread; a missing class is only
            // printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered again on each
        // resume.
        setupPromotions();
        try {

            // fragmentManager is set only by showParentalControl, so this clears any
            // parental-control overlays still on the platform back stack when the user returns.
            if (fragmentManager != null)
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            // Unregistering a receiver that is not registered throws, and the catch swallows that
            // case.
            this.unregisterReceiver(promoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connection bound in onCreate; the static mService is left as it was.
        unbindInappBillingService(mServiceConn);
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        // Keeps the view that the framework creates for each inflated tag, so mView ends up
        // holding the most recent one.
        mView = super.onCreateView(view, name, context, attrs);
        return mView;
    }

    @Override
    public void onBackPressed() {
        // Only the support fragment back stack is counted, so parental-control fragments added
        // through the platform manager do not affect this branch.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            closeFragments();
        } else {
            super.onBackPressed();
        }
    }

    public void closeFragments() {
        getSupportFragmentManager().popBackStack();
    }


    public void showLoading() {
        // The loading view is attached to the window's root view, so it covers the content
        // regardless of the subclass layout.
        viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = inflater.inflate(R.layout.loading_fragment, null);

        viewGroup.addView(loading);
    }

    /**
     * Requires an earlier showLoading call, since viewGroup and loading are set only there.
     */
    public void hideLoading() {
        viewGroup.removeView(loading);
    }


    private void displayMetrics(Boolean debug) {
        if (debug) {
            // density times 160 gives dots per inch, for example a density of 2.0 logs 320.
            Log.e("dpi", Integer.toString((int) (getResources().getDisplayMetrics().density * 160.0F)));
        }
    }

    public void enableImmersiveMode(final View decorView) {
        decorView.setSystemUiVisibility(setSystemUiVisibility());
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the system clears the fullscreen flag, for example because the user swiped
                // the bars in, the same flags are applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(setSystemUiVisibility());
                }
            }
        });

    }

    public int setSystemUiVisibility() {
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // Below API 19 only low-profile mode is requested, because the immersive-sticky flag used
        // in the other branch does not exist there.
        if (Build.VERSION.SDK_INT < 19)
            return uiOptions;
        else {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return uiOptions;

    }

    public void onClickMoreApps(View v) {
        // The crosslink screen opens only after the parental check succeeds.
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                Intent i = new Intent(getApplicationContext(), ZUCrosslinkActivity.class);
                startActivity(i);
            }
        });
    }

    public void onClickRestore(View v) {
        ZUAnalytics.logClickedRestorePurchases();
        // On success the activity closes, and on failure it stays open with an error dialog.
        ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFail() {
                showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.balboa_restore_fail), false);
            }
        });


    }

    public void onClickClose(View v) {
        try {
            finish();

        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    protected final View.OnClickListener restorePurchasesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZUAnalytics.logClickedRestorePurchases();
            ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFail() {
                    showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.balboa_restore_fail), false);
                }
            });
        }
    };

    @Deprecated
    protected final View.OnClickListener openMoreAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedMoreApps();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ZUConfigManager.getInstance().getMoreAppsURLPrefix()));
                    startActivity(i);
                }
            });
        }
    };

    /**
     * The url is captured by the listener and opened with ACTION_VIEW only after the parental
     * check succeeds.
     */
    protected View.OnClickListener externalLinkClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        super.onParentalControlSuccess();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                });
            }
        };
    }

    public void didClickChangeLanguage(View v) {
        int count = ZUConfigManager.getInstance().getAvailableLanguages().size();
        String[] languageNames = new String[count];

        for (int i = 0; i < count; i++) {
            // Each available language code is used as the name of a string resource that holds its
            // display name, so every code needs a matching string resource.
            languageNames[i] = getString(this.getResources().getIdentifier(ZUConfigManager.getInstance().getAvailableLanguages().get(i), "string", this.getPackageName()));
        }

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.balboa_language);
        b.setItems(languageNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index `which` maps back to the same list order that built languageNames;
                // choosing the current language does nothing.
                String language = ZUConfigManager.getInstance().getAvailableLanguages().get(which);
                if (!language.equals(ZUConfigManager.getInstance().getCurrentLanguage())) {
                    ZUConfigManager.getInstance().setCurrentLanguage(language);
                    try {
                        // The main screen is found by appending ".MainActivity" to the application
                        // package, so that class must exist under that name.
                        Intent intent = new Intent(ZUActivity.this.getApplicationContext(), Class.forName(ZUApplication.getContext().getPackageName() + ".MainActivity"));
                        // CLEAR_TOP and NEW_TASK restart MainActivity, so its onCreate runs again
                        // and picks up the new locale; a failure only logs the message.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ZUActivity.this.startActivity(intent);
                        ZUActivity.this.finish();
                    } catch (Exception ex) {
                        Log.e("balboa", ex.getMessage());
                    }

                }
            }

        });
        b.create();
        b.show();
    }

    protected ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // Wraps the raw binder in the billing interface and stores it in the shared static
                // field.
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
    }

    public void bindInAppBillingService(ServiceConnection mServiceConn) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the service intent explicit, which newer Android versions
        // require before bindService will accept it.
        serviceIntent.setPackage("com.android.vending");
        this.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void unbindInappBillingService(ServiceConnection mServiceConn) {
        // A null connection is skipped, so unbindService is called only with an actual connection.
        if (mServiceConn != null) this.unbindService(mServiceConn);
    }

    protected abstract int getLayoutResourceId();


    public void showParentalControl(final ZUParentalControl.ParentalControlListenerSuccess success) {
        // Each call adds another full-screen FrameLayout with the fixed id 666 on top of the
        // content to host the fragment.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(666);
        addContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fragmentManager = getFragmentManager();
        parentalControlFragment = new ZUParentalControl();
        parentalControlFragment.setParentalControlListenerSuccess(success);

        // When the check fails, the fragment is popped off the back stack.
        parentalControlFragment.setParentalControlListenerFail(new ZUParentalControl.ParentalControlListenerFail() {
            @Override
            public void onParentalControlFail() {
                fragmentManager.popBackStack();
            }
        });

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(frameLayout.getId(), parentalControlFragment, "br.com.belvizo.balboa.parentalcontrol");
        // Adding to the back stack is what lets the fail listener, back navigation and onResume
        // remove the fragment with popBackStack.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showAlertDialog(String title, String message, final boolean finishActivity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // finishActivity is captured when the dialog is built and decides whether pressing
                // OK closes the screen.
                if (finishActivity) ZUActivity.this.finish();
            }
        });

        builder.create();
        // No dialog is shown while the activity is finishing, since it would need a window that is
        // going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    public void loadInterstitial() {
        if (shouldLoadAd()) {
            String admobID = ZUConfigManager.getInstance().getAdmobID();
            // At most one ad is held at a time; a new load starts only when no ad is stored.
            if (interstitialAdMob == null) {
                InterstitialAd.load(this, admobID, getAdRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        Log.d("TAG", "onAdLoaded.");
                        // The loaded ad is stored only here, and the callbacks below clear it
                        // again.
                        interstitialAdMob = interstitialAd;
                        interstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                Log.d("TAG", "The ad was dismissed.");
                                interstitialAdMob = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                interstitialAdMob = null;

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The reference is cleared as soon as the ad is shown, because an
                                // interstitial can be shown only once; reloadAd then loads a new
                                // one.
                                interstitialAdMob = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load leaves the field null, so the next reloadAd or
                        // loadInterstitial call tries again.
                        interstitialAdMob = null;
                        Log.d("TAG", "onAdFailedToLoad.");
                    }
                });
            }
        }

    }

    public void showInterstitial() {
        // canShowAd guarantees a non-null ad, so the show call cannot dereference null.
        if (canShowAd()) {
            interstitialAdMob.show(this);
        }
    }

    public boolean shouldLoadAd() {
        // Loading waits until the application's ad configuration has finished, in addition to the
        // promo check.
        return ZUProductManager.getInstance().shouldShowPromo() && ZUApplication.adConfigFinished;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean canShowAd() {
        return ZUProductManager.getInstance().shouldShowPromo() && interstitialAdMob != null;
    }

    public void reloadAd() {
        // Starts a load only when nothing is held, so it can be called after each show without
        // starting duplicate loads.
        if (interstitialAdMob == null) loadInterstitial();
    }
}
