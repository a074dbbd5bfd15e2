/*
 * Checks the purchase screens under Robolectric through minimal subclasses. The promo and shop
 * activities load their prices, expected as "R$ 0,00", and after a buy attempt the screen stays
 * open and the paid episode stays unpurchased. The promo and subscription fragments open inside
 * the home activity and try to buy, with the parental gate answered by Screens.parentalGate.
 * Afterwards the promo is still due and the yearly subscription inactive. The options screen
 * starts its share chooser only after the sum on its gate is answered rightly. Each subclass's
 * didFinishLoadingProducts sets a flag that the test waits on through Screens.waitFor.
 */
package br.com.belvizo.balboa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.belvizo.balboa.fragments.ZUPromoFragment;
import br.com.belvizo.balboa.fragments.ZUSubscriptionFragment;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.turmadamonica.MainActivity;
import br.com.belvizo.turmadamonica.R;
import br.com.belvizo.turmadamonica.Screens;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {
    /**
     * Product id of a paid episode, used both as the shop's product and as the promo fragment's
     * in-app SKU.
     */
    private static final String PAID = "br.com.belvizo.turmadamonica.pt.intrigainterplanetaria";

    /** The plainest promo screen. */
    public static class Promo extends ZUPromoActivity {
        /**
         * Set by the loading callback so the test can wait until the prices are in.
         */
        boolean loaded;

        @Override
        protected int getLayoutResourceId() {
            return R.layout.loading_fragment;
        }

        @Override
        protected void didFinishLoadingProducts() {
            loaded = true;
        }
    }

    /** The plainest shop screen, for the product it is opened with. */
    public static class Shop extends ZUShopActivity {
        boolean loaded;

        @Override
        protected int getLayoutResourceId() {
            return R.layout.loading_fragment;
        }

        @Override
        protected ArrayList<String> productsID() {
            // Asks for the product's, its collection's and its promo's ids in that order, so the
            // product must have both a collection and a promo.
            return new ArrayList<>(Arrays.asList(mProduct.getProductID(), mProduct.getCollection().getCollectionID(), mProduct.getPromo().getPromoID()));
        }

        @Override
        protected void didFinishLoadingProducts() {
            loaded = true;
        }
    }

    @Test
    public void promoAndShopScreensLoadPricesAndAnUnpaidPurchaseLeavesTheEpisodeLocked() {
        Promo promo = Robolectric.buildActivity(Promo.class).setup().get();
        Screens.waitFor(() -> promo.loaded);
        // Once loading is done, the bundle price is expected in Brazilian real format.
        assertEquals("R$ 0,00", promo.priceLanguageBundle);
        // The click handler is given no view, and the screen must still be open after the attempt.
        promo.onClickLanguageBundle(null);
        assertFalse(promo.isFinishing());

        ZUProduct product = ZUProductManager.getInstance().getProductWithID(PAID);
        // Opens the shop for the paid product, passed under the shop's product key.
        Intent open = new Intent().putExtra(ZUShopActivity.PRODUCT_KEY, product);
        Shop shop = Robolectric.buildActivity(Shop.class, open).setup().get();
        Screens.waitFor(() -> shop.loaded);
        assertEquals("R$ 0,00", shop.priceSingle);
        assertEquals("R$ 0,00", shop.priceBundle);
        shop.onClickSingle(null);
        shop.onClickCollection(null);
        assertFalse(shop.isFinishing());
        // The product is looked up afresh, so this checks the manager's current state after both
        // buy attempts.
        assertFalse(ZUProductManager.getInstance().getProductWithID(PAID).isPurchased());
    }

    /**
     * Builds and resumes the home activity and runs its pending main-thread work, so fragments can
     * be opened into it at once.
     */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The plainest promo fragment: one buy button. */
    public static class PromoPage extends ZUPromoFragment {
        boolean loaded;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Button buy = new Button(inflater.getContext());
            // The whole page is the buy button, so a click on the fragment's root view starts the
            // promo purchase.
            buy.setOnClickListener(onClickPromo());
            return buy;
        }

        @Override
        protected void didFinishLoadingProducts() {
            loaded = true;
        }
    }

    /** The plainest subscription fragment, for the yearly subscription. */
    public static class SubscriptionPage extends ZUSubscriptionFragment {
        boolean loaded;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }

        @Override
        protected void didFinishLoadingProducts() {
            // Counts as loaded only once the yearly SKU's details are present, not merely when the
            // callback runs.
            loaded = subsInfoObjects.containsKey("br.com.belvizo.turmadamonica.subs.12");
        }

        void buyYearly() {
            buySubscription("br.com.belvizo.turmadamonica.subs.12");
        }

        @Override
        protected ArrayList<String> inappsSKUs() {
            return new ArrayList<>(Arrays.asList(PAID));
        }

        @Override
        protected ArrayList<String> subscriptionsSKUs() {
            return new ArrayList<>(Arrays.asList("br.com.belvizo.turmadamonica.subs.12"));
        }
    }

    @Test
    public void promoAndSubscriptionFragmentsLoadAndBuyBehindTheGateUnpaid() {
        MainActivity main = home();
        PromoPage promo = new PromoPage();
        main.openFragment(promo, "promo");
        // Runs the fragment transaction and the work it posts before waiting for the load.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitFor(() -> promo.loaded);
        // Clicks the root view, which is the buy button.
        promo.requireView().performClick();
        Screens.parentalGate(main, true);
        // Nothing was bought, so the promo must still be due.
        assertTrue(ZUProductManager.getInstance().shouldShowPromo());

        SubscriptionPage subscription = new SubscriptionPage();
        main.openFragment(subscription, "subscription");
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitFor(() -> subscription.loaded);
        subscription.buyYearly();
        Screens.parentalGate(main, true);
        // After the gate the yearly subscription must still be inactive.
        assertFalse(ZUSubscriptionManager.getInstance().getSubscription("br.com.belvizo.turmadamonica.subs.12").isActive());
    }

    /** The plainest options screen. */
    public static class Options extends ZUOptionsActivity {
        @Override
        protected int getLayoutResourceId() {
            return R.layout.loading_fragment;
        }

        @Override
        protected String getAppName() {
            // The share text is expected to contain this name.
            return "Turma";
        }
    }

    /** Answers the framework's gate, rightly or not: the button with the sum, or another one. */
    private static void answerGate(Options options, boolean right) {
        // Share sits behind the gate, so this click opens the gate fragment, found by its tag once
        // the looper has run.
        options.onClickShare(null);
        shadowOf(Looper.getMainLooper()).idle();
        View gate = options.getFragmentManager().findFragmentByTag("br.com.belvizo.balboa.parentalcontrol").getView();
        // The right answer is the sum of the two numbers shown, for example 3 and 4 give 7.
        int sum = Integer.parseInt(((TextView) gate.findViewById(R.id.parental_control_firstNumber)).getText().toString())
                + Integer.parseInt(((TextView) gate.findViewById(R.id.parental_control_secondNumber)).getText().toString());
        for (int id : new int[]{R.id.parental_control_firstOption, R.id.parental_control_secondOption, R.id.parental_control_thirdOption}) {
            Button option = gate.findViewById(id);
            // Clicks the first option whose text equals the sum when right is true, or the first
            // one that differs from it when right is false.
            if (option.getText().toString().equals(String.valueOf(sum)) == right) {
                option.performClick();
                return;
            }
        }
    }

    @Test
    public void optionsScreenSharesOnlyOnceTheSumIsAnswered() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        answerGate(options, false);
        // A wrong answer must start nothing.
        assertEquals(null, shadowOf(options).getNextStartedActivity());
        answerGate(options, true);
        // The right answer starts a chooser, and the share intent it wraps carries text with the
        // app name.
        Intent share = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Turma"));
    }
}
