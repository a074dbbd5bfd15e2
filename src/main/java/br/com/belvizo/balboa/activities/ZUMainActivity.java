/*
 * Provides the base main screen, which reacts to the billing service connection, the activity
 * lifecycle and button clicks. The first billing connection in the process restores product and
 * subscription purchases, and a successful restore reloads the collection. Each resume tries the
 * onboarding, the shop and the consent form in turn. Each of these waits until the intro rule
 * holds: either no intro is configured, or the intro has already played. App-specific screens are
 * found by reflection on the application package name, trying a fragment class first and then an
 * activity. The static activeCollection and isFirstRun are shared by every instance in the
 * process.
 */
package br.com.belvizo.balboa.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.fragments.ZUPermsFragment;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;
import br.com.belvizo.balboa.test.InAppTestActivity;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
abstract public class ZUMainActivity extends ZUActivity {

    /**
     * Request code passed to getErrorDialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Index of the selected collection. It is static, so it outlives activity recreation within
     * the process. onClickCollection sets it from a view tag, and onClickLanguage pulls it back
     * into range when the language changes.
     */
    public static int activeCollection = 0;

    /**
     * Stays true until the first billing connection starts the restores. It also gates
     * openIntroActivity, so once it is false the intro is no longer launched in this process.
     */
    protected static boolean isFirstRun = true;

    @Override
    protected ServiceConnection getServiceConnection() {
        // The billing binder is kept in mService. Both the first-connection restores and
        // onClickRestore hand it to the managers.
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Restores started before the service reconnects receive null here.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                mService = IInAppBillingService.Stub.asInterface(service);

                // Purchases are restored only on the first connection in the process. Later
                // reconnections just refresh mService.
                if (isFirstRun) {
                    // The product and subscription restores run side by side. Each success calls
                    // loadCollection, so it may run twice, and each failure is ignored.
                    ZUProductManager.getInstance()
                            .restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
                                @Override
                                public void onSuccess() {
                                    loadCollection();
                                }

                                @Override
                                public void onFail() {

                                }
                            });
                    ZUSubscriptionManager.getInstance()
                            .restorePurchases(mService, new ZUSubscriptionManager.OnRestorePurchasesListener() {
                                @Override
                                public void onSuccess() {
                                    loadCollection();
                                }

                                @Override
                                public void onFail() {

                                }
                            });
                    // The flag is cleared right after the restores start, not in their callbacks.
                    // A reconnection while they are still pending therefore does not start them
                    // again.
                    isFirstRun = false;
                }
            }
        };
    }

    abstract protected void openFragment(Fragment f, String tag, boolean addToBackstack);

    /**
     * Called from every onResume, so the perms fragment opens again on each resume for as long as
     * all three checks pass.
     */
    public void openConsentForm() {

        // VERIFICA SE POSSUI INTRO E SE JA EXIBIU O MESMO
        boolean introConditions = !ZUConfigManager.getInstance().hasIntro() || ZUIntroActivity.hasPlayedIntro;
        if(introConditions) {
            if (ZUApplication.shouldDeferConsentForm == false && !ZUConfigManager.getInstance().hasConsent()) {
                Fragment f = new ZUPermsFragment();
                this.openFragment(f, "PERMS", true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intro activity is started before this activity's own setup runs, so it opens on top
        // of the main screen.
        openIntroActivity();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each opener checks the intro rule and its own preferences independently, so more than
        // one of them can open a screen on the same resume.
        openOnboardModal();
        openShopOnResume();
        openConsentForm();
        ZUSoundManager.getInstance().playBG();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example to a dialog, pauses the music even though the activity is
        // still resumed.
        if(hasFocus)
        {
            ZUSoundManager.getInstance().playBG();
        }
        else
        {
            ZUSoundManager.getInstance().pauseBG();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        ZUSoundManager.getInstance().pauseBG();
    }

    @Override
    public void onBackPressed() {
        // Any back-stack entry makes back close the fragments through closeFragments. The default
        // behavior runs only when the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            closeFragments();
        } else {
            super.onBackPressed();
        }
    }

    // Handlers

    @Override
    public void onClickRestore(View view) {
        ZUAnalytics.logClickedRestorePurchases();

        // Only ZUProductManager is restored here, not subscriptions. Success closes the open
        // fragments before reloading, and failure shows an alert.
        ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
            @Override
            public void onSuccess() {
                closeFragments();
                loadCollection();
            }

            @Override
            public void onFail() {
                showAlertDialog(getString(R.string.error), getString(R.string.balboa_restore_fail), false);
            }
        });
    }

    @Override
    public void onClickClose(View view) {
        closeFragments();
    }

    /**
     * Builds "<package>.fragments.OptionsFragment" and creates it with its public no-argument
     * constructor. Any failure, such as a missing class, a missing constructor or a non-Fragment
     * class, falls back to "<package>.OptionsActivity". If that also fails, the error is only
     * logged.
     */
    public void onClickOption(View view) {
        Fragment optionsFragment;
        try {
            Class optionsClass = Class.forName(ZUApplication.getContext().getPackageName() + ".fragments.OptionsFragment");
            optionsFragment = (Fragment) optionsClass.getConstructor().newInstance();
            openFragment(optionsFragment, "options", true);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(view.getContext(), Class.forName(ZUApplication.getContext().getPackageName() + ".OptionsActivity"));
                startActivity(intent);
            } catch (Exception e2) {
                Log.e("balboa", e2.getMessage());
            }
        }
    }

    /**
     * Same lookup as onClickOption: PlaylistFragment first, then PlaylistActivity.
     */
    public void onClickPlaylist(View view) {
        Fragment playlistFragment;
        try {
            Class playlistClass = Class.forName(ZUApplication.getContext().getPackageName() + ".fragments.PlaylistFragment");
            playlistFragment = (Fragment) playlistClass.getConstructor().newInstance();
            openFragment(playlistFragment, "playlist", true);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(view.getContext(), Class.forName(ZUApplication.getContext().getPackageName() + ".PlaylistActivity"));
                startActivity(intent);
            } catch (Exception e2) {
                Log.e("balboa", e2.getMessage());
            }
        }
    }

    // Para utilizacao em desenvolvimento para rodar o teste de integracao das libs de compra.
    public void onClickInAppTest(View view) {
        try {
            Intent intent = new Intent(this, InAppTestActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("balboa", e.getMessage());
        }
    }

    public void onClickLanguage(View view) {
        // The tag holds the language string. Clicking the current language does nothing.
        String newLanguage = (String) view.getTag();

        if (!newLanguage.equals(ZUApplication.mLanguage)) {
            ZUApplication.mLanguage = newLanguage;

            // Clamps the index to the last collection, e.g. index 5 with 3 collections becomes 2.
            if (activeCollection >= ZUProductManager.getInstance().collectionsWithLanguage(ZUApplication.mLanguage).size()) {
                activeCollection = ZUProductManager.getInstance().collectionsWithLanguage(ZUApplication.mLanguage).size() - 1;
            }

            loadCollection();
        }
    }

    public void onClickCollection(View view) {

        // The tag must hold a decimal index, otherwise parseInt throws NumberFormatException.
        int num = Integer.parseInt((String) view.getTag());

        if (num != activeCollection) {
            // Every sibling is deselected before the clicked view is selected, so only one child
            // of the parent stays selected.
            ViewGroup parent = (ViewGroup) view.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);

            activeCollection = num;

            loadCollection();
        }
    }

    // Loaders

    public void loadCollection() {

    }

    // Openers

    public void openShopOnResume() {
        // SE O USUARIO POSSUI INTRO E ELE JA EXIBIU O MESMO
        boolean introConditions = !ZUConfigManager.getInstance().hasIntro() || ZUIntroActivity.hasPlayedIntro;
        // The shop is considered only after the intro rule holds, promo is enabled, and either the
        // onboarding or the tutorial flag is set.
        if (introConditions && ZUProductManager.getInstance().shouldShowPromo()) {

            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            if (prefs.getBoolean(getPackageName() + ".seenOnboard", false) || prefs.getBoolean(getPackageName() + ".seenTutorial", false)) {
                // isShopFirstTime defaults to true. The first qualifying resume only stores false
                // and opens nothing, and each later qualifying resume opens the shop.
                if (!prefs.getBoolean(getPackageName() + ".isShopFirstTime", true)) {
                    // Takes the first playable product of the current language, or none if it
                    // has no playable product.
                    List<ZUProduct> products = ZUProductManager.getInstance().playableProductsWithLanguage(ZUConfigManager.getInstance().getCurrentLanguage());
                    openShop(products.isEmpty() ? null : products.get(0));
                } else {
                    prefs.edit().putBoolean(getPackageName() + ".isShopFirstTime", false).apply();
                }
            }
        }
    }

    @Deprecated
    public void openPromoModal() {
        Class promoClass;
        Fragment promoFragment;
        // A promo is not shown while the onboard fragment is present, and a second promo is not
        // added while one tagged "promo" exists. If the lookup fails, openPromoActivity is used
        // instead, and it checks shouldShowPromo again.
        if (getSupportFragmentManager().findFragmentByTag("onboard") == null && ZUProductManager.getInstance().shouldShowPromo()) {
            try {
                promoClass = Class.forName(ZUApplication.getContext().getPackageName() + ".fragments.PromoFragment");
                if (getSupportFragmentManager().findFragmentByTag("promo") == null) {
                    promoFragment = (Fragment) promoClass.getConstructor().newInstance();
                    openFragment(promoFragment, "promo", true);
                }
            } catch (Exception e) {
                openPromoActivity();
            }
        }
    }

    protected void openIntroActivity() {
        // All three must hold: an intro is configured, it hasn't played, and billing restores have
        // not yet been started in this process.
        if (ZUConfigManager.getInstance().hasIntro() && !ZUIntroActivity.hasPlayedIntro && isFirstRun) {
            try {
                Intent intent = new Intent(this, Class.forName(ZUApplication.getContext().getPackageName() + ".IntroActivity"));
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    protected void openOnBoardActivity() {
        boolean introConditions = !ZUConfigManager.getInstance().hasIntro() || ZUIntroActivity.hasPlayedIntro;
        if (introConditions) {
            // Reads the same preferences file and seenTutorial key as openOnboardModal, so both
            // agree on whether the tutorial was seen.
            SharedPreferences myPrefs = ZUApplication.getContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            boolean hasSeenOnboardTut = myPrefs.getBoolean(getPackageName() + ".seenTutorial", false);


            if (hasSeenOnboardTut == false) {
                try {
                    Intent intent = new Intent(this, Class.forName(ZUApplication.getContext().getPackageName() + ".OnBoardActivity"));
                    Log.d("balboa", "open OnBoard");
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void openOnboardModal() {

        // SE O USUARIO POSSUI INTRO E ELE JA EXIBIU O MESMO
        boolean introConditions = !ZUConfigManager.getInstance().hasIntro() || ZUIntroActivity.hasPlayedIntro;
        if (introConditions) {

            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            boolean seenTutorial = prefs.getBoolean(getPackageName() + ".seenTutorial", false);
            if (!seenTutorial) {

                Class onboardClass;
                Fragment onboardFragment;

                try {
                    final String onboardFragmentClassName = ZUApplication.getContext().getPackageName() + ".fragments.OnboardFragment";
                    onboardClass = Class.forName(onboardFragmentClassName);
                    onboardFragment = (Fragment) onboardClass.getConstructor().newInstance();
                    // Added without the back stack, so onBackPressed's back-stack check doesn't
                    // close the onboarding.
                    openFragment(onboardFragment, "onboard", false);
                } catch (Exception e) {
                    // Any failure to build the fragment falls back to the activity, which repeats
                    // the intro and tutorial checks.
                    openOnBoardActivity();
                }
            }
        }
    }

    /**
     * The fragment receives the product under "product", and the fallback activity receives it
     * under "checkout:PRODUCT_KEY". The product may be null when openShopOnResume found no
     * playable product.
     */
    protected void openShop(ZUProduct product) {
        Class shopClass;
        Fragment shopFragment;
        try {
            shopClass = Class.forName(ZUApplication.getContext().getPackageName() + ".fragments.ShopFragment");
            shopFragment = (Fragment) shopClass.getConstructor().newInstance();
            Bundle args = new Bundle();
            args.putParcelable("product", product);
            shopFragment.setArguments(args);
            openFragment(shopFragment, "shop", true);
        } catch (Exception e) {
            Class shopActivityClass = null;
            try {
                shopActivityClass = Class.forName(ZUApplication.getContext().getPackageName() + ".ShopActivity");
                Intent intent = new Intent(this, shopActivityClass);
                intent.putExtra("checkout:PRODUCT_KEY", product);
                startActivity(intent);
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Deprecated
    public void openPromoActivity() {
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            Class promoActivityClass;
            try {
                promoActivityClass = Class.forName(ZUApplication.getContext().getPackageName() + ".PromoActivity");
                Intent activityIntent = new Intent(this, promoActivityClass);
                startActivity(activityIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected void openVideo(ZUProduct product) {
        Intent intent = null;

        try {
            // Uses "<package>.VideoActivity" when it exists, otherwise ZUVideoActivity.
            Class cls = Class.forName(ZUApplication.getContext().getPackageName() + ".VideoActivity");
            intent = new Intent(this, cls);
        } catch (ClassNotFoundException e) {
            intent = new Intent(this, ZUVideoActivity.class);
        }

        ArrayList<ZUProduct> playableProducts = ZUProductManager.getInstance().playableProducts();
        ArrayList<ZUProduct> auxPlayableProducts = new ArrayList<>();
        // Keeps the playable products in the chosen product's language and moves any with the
        // chosen ID to the front, with the rest in their original order. For example,
        // same-language [A, B, C] with B chosen gives [B, A, C], and index 0 then starts playback
        // on B.
        for (int i = 0; i < playableProducts.size(); i++) {
            ZUProduct p = playableProducts.get(i);

            if (p.collection.getLanguage().equals(product.getCollection().getLanguage())) {
					if (playableProducts.get(i).getProductID().equals(product.getProductID())) {
						auxPlayableProducts.add(0, p);
					} else {
						auxPlayableProducts.add(p);
					}
            }
        }
        ZUPlaylistManager.getInstance().setItems(auxPlayableProducts, 0);

        startActivity(intent);
    }

    protected boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns true only on SUCCESS. A resolvable error shows Google's dialog, an unresolvable
        // one finishes the activity, and both return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("balboa", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
