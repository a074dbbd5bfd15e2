/*
 * Shows a subscription shop with a yearly and a semester plan, and runs each purchase through the
 * in-app billing service reached via the host activity's mService. onStart starts
 * DownloadInfoTask, which queries subscription details off the UI thread; readResponseList stores
 * the price, period and trial fields, and didFinishLoadingSubscriptions then binds them to the
 * views and wires the buy buttons. A button tap records the period in ZUSubscriptionManager, asks
 * for parental control and then calls subscribe, whose purchase flow returns through
 * onActivityResult with request code 1001. Meanwhile LayoutAnimationTask cycles the screen's
 * colours and images every five seconds until onStop clears isAnimating.
 */
package br.com.belvizo.turmadamonica.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.fragments.ZUShopFragment;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.support.ZURandomString;
import br.com.belvizo.balboa.support.ZUTrialPeriod;
import br.com.belvizo.turmadamonica.MainActivity;
import br.com.belvizo.turmadamonica.R;
import br.com.belvizo.balboa.models.entities.ZUSubscription;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends ZUShopFragment {

    /**
     * Item type passed to both getSkuDetails and getBuyIntent, so queries and purchases only cover
     * subscription items.
     */
    public static final String SUBS_ITEM_TYPE = "subs";
    /**
     * Store ids of the two plans; readResponseList matches details against them, and subscribe and
     * the button handlers pass them on.
     */
    public static final String CURRENT_SUBSCRIPTION_YEAR = "br.com.belvizo.turmadamonica.subs.12";
    public static final String CURRENT_SUBSCRIPTION_SEMESTER = "br.com.belvizo.turmadamonica.subs.6";
    /**
     * Anchored at the start and reading only optional year, week and day parts; the numbers land
     * in groups 2, 4 and 6, and any other unit adds nothing.
     */
    private static final String REGEX = "^P((\\d*)Y)?((\\d*)W)?((\\d*)D)?";

    /**
     * Filled by readResponseList from the details response; a null period means that plan was not
     * returned, and didFinishLoadingSubscriptions then leaves its views untouched.
     */
    private String subscriptionPeriodYear, subscriptionPeriodSemester;
    private String priceSubYear, priceSubSemester;
    /**
     * Stay null when the details carry no freeTrialPeriod, because optString is given null as its
     * fallback, and the trial label is then not set.
     */
    private String freeTrialPeriodYear, freeTrialPeriodSemester;

    /**
     * Set on the background thread in loadSubscriptions and read in DownloadInfoTask.onPostExecute
     * to choose between showing the plans and closing the screen.
     */
    private boolean isPriceSubscriptionLoaded;

    protected ZUActivity mActivity;
    private ZURevenue mSubRevenue;

    /**
     * Shared between the UI thread and LayoutAnimationTask's background loop: set true in its
     * onPreExecute and false in onStop, which ends the loop.
     */
    private boolean isAnimating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once so the billing service, parental control and closeFragments can be reached
        // from callbacks that run later.
        mActivity = (ZUActivity) getActivity();

    }

    @Override
    protected void didFinishLoadingProducts() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        view.findViewById(R.id.closeButton).setOnClickListener((View v) -> {
            ((MainActivity) getActivity()).closeFragments();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, so prices are queried again whenever the fragment returns to the
        // foreground.
        new DownloadInfoTask().execute();
    }

    /**
     * Runs on the UI thread from DownloadInfoTask.onPostExecute, and only after details were
     * loaded, so the fields read here are already filled.
     */
    protected void didFinishLoadingSubscriptions() {

        TextView priceAnual = getView().findViewById(R.id.priceAnual);
        TextView freeTimeAnual = getView().findViewById(R.id.freeTimeAnual);
        TextView chargeDescriptionAnual = getView().findViewById(R.id.chargeDescriptionAnual);
        ImageButton anualButton = getView().findViewById(R.id.anualButton);

        TextView priceSemester = getView().findViewById(R.id.priceSemester);
        TextView freeTimeSemester = getView().findViewById(R.id.freeTimeSemester);
        TextView chargeDescriptionSemester = getView().findViewById(R.id.chargeDescriptionSemester);
        ImageButton semesterButton = getView().findViewById(R.id.semesterButton);

        if (subscriptionPeriodYear != null) {
            priceAnual.setText(priceSubYear);
            if (freeTrialPeriodYear != null)
                freeTimeAnual.setText(ZUTrialPeriod.parseDuration(freeTrialPeriodYear) + " dias grátis");
            chargeDescriptionAnual.setText(getString(R.string.n_desc_purchase_year, priceSubYear));

            // The price view is revealed by animating its alpha to 1 once the text is in place.
            priceAnual.animate().alpha(1f);

            anualButton.setOnClickListener((View v) -> {
                // The period is stored before parental control and the purchase start, so the
                // manager already holds it when the purchase result arrives.
                ZUSubscriptionManager.getInstance().setSubscriptionPeriod(CURRENT_SUBSCRIPTION_YEAR, subscriptionPeriodYear);
                mActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        super.onParentalControlSuccess();
                        // The purchase starts only after parental control reports success;
                        // dismissing the check starts nothing.
                        subscribe(CURRENT_SUBSCRIPTION_YEAR);
                    }
                });
            });
        }

        if (subscriptionPeriodSemester != null) {
            priceSemester.setText(priceSubSemester);
            if (freeTrialPeriodSemester != null)
                freeTimeSemester.setText(ZUTrialPeriod.parseDuration(freeTrialPeriodSemester) + " dias grátis");
            chargeDescriptionSemester.setText(getString(R.string.n_desc_purchase_semester, priceSubSemester));

            priceSemester.animate().alpha(1f);

            semesterButton.setOnClickListener((View v) -> {
                ZUSubscriptionManager.getInstance().setSubscriptionPeriod(CURRENT_SUBSCRIPTION_SEMESTER, subscriptionPeriodSemester);
                mActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        super.onParentalControlSuccess();
                        subscribe(CURRENT_SUBSCRIPTION_SEMESTER);
                    }
                });
            });
        } else {
            try {
                mActivity.closeFragments();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on the thread pool because its loop lasts until onStop; on the default serial
        // executor it would hold up every AsyncTask queued after it.
        new LayoutAnimationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private class DownloadInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The billing query runs in the background; isAdded in onPostExecute then guards
            // against the fragment having been detached meanwhile.
            loadSubscriptions();
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            if (isAdded()) {
                // A failed or non-zero response leaves the flag false, and the shop closes rather
                // than show empty prices.
                if (isPriceSubscriptionLoaded) {
                    didFinishLoadingSubscriptions();
                } else {
                    try {
                        mActivity.closeFragments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class LayoutAnimationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Selects the next transition: 0 leads to 1, 1 to 2, and 2 back to 0, so a full cycle
         * takes three ticks, or fifteen seconds.
         */
        int state = 0;
        View root, bottom;
        ImageButton shopButton;
        ImageView image;

        @Override
        protected void onPreExecute() {
            // The views are looked up here on the UI thread and then only used inside
            // runOnUiThread, never from the background loop directly.
            root = getView().findViewById(R.id.subscriptionRoot);
            bottom = getView().findViewById(R.id.bottomFiller);
            image = getView().findViewById(R.id.shopImage);
            shopButton = getView().findViewById(R.id.anualButton);
            isAnimating = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (isAnimating) {
                try {
                    // Sleeps before each change, so the first transition comes five seconds after
                    // the plans are shown.
                    Thread.sleep(5000);

                    // When the fragment is detached, requireNonNull throws, the outer catch
                    // swallows it, and the loop keeps sleeping until isAnimating goes false.
                    Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                        // These defaults are the pairs used by case 2; cases 0 and 1 overwrite all
                        // four.
                        @ColorInt
                        int rootFrom = Color.parseColor("#FF9020");
                        @ColorInt
                        int rootTo = Color.parseColor("#FFE100");
                        @ColorInt
                        int bottomFrom = Color.parseColor("#FFA930");
                        @ColorInt
                        int bottomTo = Color.parseColor("#FFF4A8");
                        @DrawableRes
                        int imageTo;
                        @DrawableRes
                        int shopButtonTo;
                        // state is read and advanced only inside this UI-thread block, so each
                        // tick moves one step.
                        switch (state) {
                            case 0:
                                rootFrom = Color.parseColor("#FFE100");
                                rootTo = Color.parseColor("#D18ABF");
                                bottomFrom = Color.parseColor("#FFF4A8");
                                bottomTo = Color.parseColor("#E2A3CD");
                                shopButtonTo = R.drawable.pink_shop_pattern;
                                imageTo = R.drawable.sh_pic2;
                                state = 1;
                                break;
                            case 1:
                                rootFrom = Color.parseColor("#D18ABF");
                                rootTo = Color.parseColor("#FF9020");
                                bottomFrom = Color.parseColor("#E2A3CD");
                                bottomTo = Color.parseColor("#FFA930");
                                shopButtonTo = R.drawable.orange_shop_pattern;
                                imageTo = R.drawable.sh_pic3;
                                state = 2;
                                break;

                            default:
                            case 2:
                                imageTo = R.drawable.sh_pic1;
                                shopButtonTo = R.drawable.yellow_shop_pattern;
                                state = 0;
                                break;
                        }

                        // Root and bottom backgrounds blend between their two colours over 500 ms,
                        // with ArgbEvaluator interpolating each channel.
                        ValueAnimator rootColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), rootFrom, rootTo);
                        rootColorAnimation.setDuration(500);
                        rootColorAnimation.addUpdateListener(animator -> root.setBackgroundColor((int) animator.getAnimatedValue()));
                        rootColorAnimation.start();

                        ValueAnimator bottomColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bottomFrom, bottomTo);
                        bottomColorAnimation.setDuration(500);
                        bottomColorAnimation.addUpdateListener(animator -> bottom.setBackgroundColor((int) animator.getAnimatedValue()));
                        bottomColorAnimation.start();

                        // The image fades out in 250 ms, swaps its drawable when the fade ends,
                        // then fades back in 250 ms, so the swap is hidden; clearing the listener
                        // stops the fade-in from starting another swap.
                        image.animate().alpha(0f).setDuration(250).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    // getResources throws once the fragment is no longer attached,
                                    // and the empty catch keeps that from crashing inside an
                                    // animation callback.
                                    image.setImageDrawable(getResources().getDrawable(imageTo));
                                    image.animate().alpha(1f).setDuration(250).setListener(null);

                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // Same fade, swap and fade sequence as the image, applied to the yearly
                        // plan's button, the one looked up in onPreExecute.
                        shopButton.animate().alpha(0f).setDuration(250).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    shopButton.setImageDrawable(getResources().getDrawable(shopButtonTo));
                                    shopButton.animate().alpha(1f).setDuration(250).setListener(null);

                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    });

                } catch (Exception e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
        }

        @Override
        protected void onProgressUpdate(Void... unused) {
        }
    }

    /**
     * Returns a listener that asks for parental control; its success callback does nothing beyond
     * the parent's and starts no purchase.
     */
    protected View.OnClickListener onClickSubscribe() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                mActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        super.onParentalControlSuccess();
                    }
                });
            }
        };
    }

    /**
     * Turns an ISO 8601 period into a day count using 365 days a year and 7 a week: "P1Y" gives
     * "365", "P1W3D" gives 7 + 3 = "10", "P6M" gives "0", and null gives "".
     */
    public String parseDuration(String dur) {
        if (dur != null) {
            int duration = 0;
            // ISO 8601 duration, counted in days
            Pattern pattern = Pattern.compile(REGEX);
            Matcher m = pattern.matcher(dur);
            // With the ^ anchor and no multiline flag, find succeeds at most once, at the start of
            // the string.
            while (m.find()) {

                if (m.group(1) != null)
                    duration = duration + Integer.valueOf(m.group(2)) * 365;

                if (m.group(3) != null)
                    duration = duration + Integer.valueOf(m.group(4)) * 7;

                if (m.group(5) != null)
                    duration = duration + Integer.valueOf(m.group(6));
            }

            return duration + "";
        }
        return "";
    }

    /**
     * Ids come from the inherited mProduct in this order: product, its collection, then its promo.
     */
    protected ArrayList<String> productsID() {
        ArrayList<String> productIDList = new ArrayList<String>();
        productIDList.add(mProduct.getProductID());
        productIDList.add(mProduct.collection.getCollectionID());
        productIDList.add(mProduct.getPromo().getPromoID());

        return productIDList;
    }

    protected void subscribe(String subscriptionID) {
        try {
            // Buy intent Bundle
            Bundle buyIntentBundle = null;

            String packageName = getActivity().getPackageName();
            // A fresh 36-character random payload is kept in payLoad; onActivityResult only
            // honours a purchase whose developerPayload matches it, so the last subscribe call
            // wins.
            payLoad = new ZURandomString(36).nextString();

            // The leading 3 is the billing API version, the same one loadSubscriptions uses.
            buyIntentBundle = mActivity.mService.getBuyIntent(3, packageName, subscriptionID, SUBS_ITEM_TYPE,
                    payLoad);

            // Get the buy intent response code
            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            switch (response) {
                case 7: // item already owned
                    // The user with google account credentials on devise has already
                    // purchased the subscriptionID in the app market.
                    // This subscriptionID is now a valid subscriptionID tied to the account
                    ZUSubscriptionManager.getInstance().activateSubscription(subscriptionID);
                    break;
                case 6: // error
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("BILLING_RESPONSE_RESULT_ERROR")
                            .setCancelable(true);

                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                case 0: // ok
                    // Get the intent to purchase a subscriptionID to the subscriptionID market.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    // Request code 1001 is what onActivityResult checks; the three zeros pass no
                    // fill-in flags and no extra flags.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0), null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results reach here only for request code 1001 with data; a missing RESPONSE_CODE extra reads
     * as 0, which counts as success.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

            if (responseCode == 0) {

                try {
                    JSONObject purchaseJson = new JSONObject(purchaseData);
                    String productID = purchaseJson.getString("productId");
                    String jsonPayLoad = purchaseJson.getString("developerPayload");

                    // Subscription results are checked and stored here; any other product id goes
                    // to the parent's onActivityResult.
                    if (ZUSubscriptionManager.getInstance().isSubscription(productID)) {
                        if (jsonPayLoad.equals(payLoad)) {
                            int purchaseState = purchaseJson.getInt("purchaseState");
                            long purchaseTime = purchaseJson.getLong("purchaseTime");
                            // purchaseState 0 activates the plan with its purchase time; any other
                            // state deactivates it.
                            if (purchaseState == 0) {
                                ZUSubscriptionManager.getInstance().activateSubscription(productID, purchaseTime);
                            } else {
                                ZUSubscriptionManager.getInstance().deactivateSubscription(productID);
                            }

                            if (mActivity instanceof ZUMainActivity) {
                                ((ZUMainActivity) mActivity).loadCollection();
                                ((MainActivity) mActivity).updateAllLists();
                            }
                            // The shop closes only when the payload matched; a mismatch leaves
                            // every state untouched.
                            mActivity.closeFragments();
                        }
                    } else {
                        // Handle a product
                        super.onActivityResult(requestCode, resultCode, data);
                    }

                    // Runs after every successful result, whether or not the payload matched or
                    // the id was a subscription. A View tagged with the product's collection
                    // order, and given a new FrameLayout as parent, is passed to onClickCollection
                    // as if that collection had been tapped, and the lists are refreshed; failures
                    // are only logged.
                    try {
                        if (mActivity instanceof ZUMainActivity) {
                            View collectionView = new View(getContext());
                            collectionView.setTag(String.valueOf(mProduct.getCollection().getOrder()));
                            new android.widget.FrameLayout(getContext()).addView(collectionView);
                            ((ZUMainActivity) mActivity).onClickCollection(collectionView);
                            ((MainActivity) mActivity).updateAllLists();
                            Log.d("Tiago", "BBBBBBBBBBBBBBB");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from DownloadInfoTask.doInBackground, so it blocks on the billing call off the UI
     * thread.
     */
    protected void loadSubscriptions() {
        ArrayList<String> productIds = new ArrayList<>();

        // Every subscription id the manager knows about is queried, not only the two plans shown
        // here; readResponseList picks the two out.
        for (ZUSubscription sub : ZUSubscriptionManager.getInstance().getObjects()) {
            productIds.add(sub.getSubID());
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", productIds);

        try {
            String packageName = getActivity().getPackageName();
            // Any exception, including a missing service or activity, is caught below and counts
            // as not loaded.
            Bundle skuDetails = mActivity.mService.getSkuDetails(3, packageName, SUBS_ITEM_TYPE, querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");

            if (response == 0) {
                readResponseList(skuDetails.getStringArrayList("DETAILS_LIST"));
                // Set only after readResponseList returns, so the flag is true even if some
                // entries were skipped as malformed.
                this.isPriceSubscriptionLoaded = true;
            }

        } catch (Exception e) {
            this.isPriceSubscriptionLoaded = false;
        }
    }

    /**
     * Walks each details JSON string; entries for ids other than the two plans are ignored.
     */
    protected void readResponseList(ArrayList<String> responseList) {
        for (String thisResponse : responseList) {
            JSONObject thisResponseJSON = null;
            try {
                thisResponseJSON = new JSONObject(thisResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                // A string that is not valid JSON is skipped and the rest are still read.
                continue;
            }

            String productId = null;
            try {
                productId = thisResponseJSON.getString("productId");

                if (productId.equals(CURRENT_SUBSCRIPTION_YEAR)) {

                    // getString throws on a missing key, so the fields set before it keep their
                    // values and the later ones stay as they were.
                    subscriptionPeriodYear = thisResponseJSON.getString("subscriptionPeriod");
                    freeTrialPeriodYear = thisResponseJSON.optString("freeTrialPeriod", null);

                    priceSubYear = thisResponseJSON.getString("price");
                } else if (productId.equals(CURRENT_SUBSCRIPTION_SEMESTER)) {
                    subscriptionPeriodSemester = thisResponseJSON.getString("subscriptionPeriod");
                    freeTrialPeriodSemester = thisResponseJSON.optString("freeTrialPeriod", null);

                    priceSubSemester = thisResponseJSON.getString("price");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the animation loop; a tick already asleep still posts one more transition before
        // the loop checks the flag.
        isAnimating = false;
    }
}
