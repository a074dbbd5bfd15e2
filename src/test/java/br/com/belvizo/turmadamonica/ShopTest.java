/*
 * Exercises the shop, the options menu and the language picker, each from a started MainActivity.
 * home and openShop are shared with PurchaseTest: home starts the main screen and drops the
 * activities it launched, and openShop returns only once the semester price has text, since prices
 * come from work that ends on a background thread. Tests tap buttons, answer or close the parental
 * gate through Screens, and then assert on the product manager, on fragments found by tag, and on
 * the intents the main activity started. PAID names an episode that no test here buys, so it shows
 * whether content stayed locked.
 */
package br.com.belvizo.turmadamonica;

import static br.com.belvizo.turmadamonica.Screens.idle;
import static br.com.belvizo.turmadamonica.Screens.parentalGate;
import static br.com.belvizo.turmadamonica.Screens.start;
import static br.com.belvizo.turmadamonica.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUCrosslinkActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadamonica.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    static final String PAID = "br.com.belvizo.turmadamonica.pt.teatrodefantoches";

    static MainActivity home() {
        MainActivity main = start(MainActivity.class);
        // Clearing the queue means later getNextStartedActivity calls return only what the test's
        // own taps started, not what the home launched on start, such as an onboarding screen.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    static Fragment openShop(MainActivity main) {
        main.openShop();
        idle();
        Fragment shop = main.getSupportFragmentManager().findFragmentByTag("shop");
        // The lambda looks the view up again on each try; waitFor gives up with an AssertionError
        // after 100 tries of 50 ms, about five seconds, if the price never shows.
        waitFor(() -> ((TextView) shop.requireView().findViewById(R.id.priceSemester)).length() > 0);
        return shop;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void shopListsBothSubscriptionsWithPriceAndTrial() {
        MainActivity main = home();
        // The billing connection outlives a closed screen, here the player.
        ZUPlaylistManager.getInstance().setItems(ZUProductManager.getInstance().playableProducts(), 0);
        Robolectric.buildActivity(VideoActivity.class).setup().destroy();
        Fragment shop = openShop(main);
        // Every amount reads R$ 0,00, so these checks fix the wording around the amount: the
        // period and the trial.
        assertEquals("R$ 0,00", text(shop, R.id.priceAnual));
        assertEquals("R$ 0,00 por ano", text(shop, R.id.chargeDescriptionAnual));
        assertEquals("7 dias grátis", text(shop, R.id.freeTimeAnual));
        assertEquals("R$ 0,00 por semestre", text(shop, R.id.chargeDescriptionSemester));
    }

    @Test
    public void subscribingGoesThroughTheParentalGateAndUnpaidLeavesContentLocked() {
        MainActivity main = home();
        Fragment shop = openShop(main);
        shop.requireView().findViewById(R.id.anualButton).performClick();
        // Closing the gate removes its fragment, which the next line checks, so the semester tap
        // opens a fresh gate.
        parentalGate(main, false);
        assertNull(main.getFragmentManager().findFragmentByTag("br.com.belvizo.turmadamonica.parentalcontrol"));
        shop.requireView().findViewById(R.id.semesterButton).performClick();
        // Passing the gate with nothing marked owned leaves the episode locked and the promo still
        // offered.
        parentalGate(main, true);
        assertFalse(ZUProductManager.getInstance().getProductWithID(PAID).isPurchased());
        assertTrue(ZUProductManager.getInstance().shouldShowPromo());
    }

    @Test
    public void restoreWithNothingBoughtClosesTheShopAndUnlocksNothing() {
        MainActivity main = home();
        Fragment shop = openShop(main);
        // With nothing owned, the restore still closes the shop and unlocks nothing.
        main.onClickRestore(shop.requireView());
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("shop"));
        assertFalse(ZUProductManager.getInstance().getProductWithID(PAID).isPurchased());
    }

    @Test
    public void collectionAndLanguageTapsSelectAnExistingCollection() {
        MainActivity main = home();
        Fragment shop = openShop(main);
        // A purchase result selects the shop's collection, the first one's order being 1.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"other\",\"developerPayload\":\"x\",\"purchaseState\":0,\"purchaseTime\":0}");
        // The extras carry a response code and purchase data for a product id matching no
        // catalogue item, so the check is only that a successful result handed to the shop selects
        // a collection.
        shop.onActivityResult(1001, Activity.RESULT_OK, result);
        assertEquals(1, ZUMainActivity.activeCollection);
        // Nine is past the end on purpose, and the language is set to one that differs from the
        // tapped tag, so the tap has something to switch.
        ZUMainActivity.activeCollection = 9;
        ZUApplication.mLanguage = "en";
        // A bare view is enough because onClickLanguage is given only the tag it carries; the view
        // needs no layout.
        View language = new View(main);
        language.setTag("pt");
        main.onClickLanguage(language);
        // Clamped to the last of the five collections.
        assertEquals(4, ZUMainActivity.activeCollection);
    }

    /**
     * Taps an options button, passes the gate and returns the next activity the home started, or
     * null when the option starts none.
     */
    private static Intent optionAfterGate(MainActivity main, int button) {
        Fragment options = main.getSupportFragmentManager().findFragmentByTag("options");
        options.requireView().findViewById(button).performClick();
        parentalGate(main, true);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void optionsActOnlyAfterTheParentalGate() {
        MainActivity main = home();
        main.displayOptions();
        idle();
        Fragment options = main.getSupportFragmentManager().findFragmentByTag("options");
        options.requireView().findViewById(R.id.opReview).performClick();
        parentalGate(main, false);
        // With the gate closed nothing is started, so the review action waits for the gate.
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent share = optionAfterGate(main, R.id.opShare);
        // Share is wrapped in a chooser; the text of the wrapped intent carries the store link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=br.com.belvizo.turmadamonica"));
        assertEquals("market://details?id=br.com.belvizo.turmadamonica", optionAfterGate(main, R.id.opReview).getDataString());
        assertEquals("http://www.studio.example/parceiro/", optionAfterGate(main, R.id.opPartner).getDataString());
        assertEquals(ZUCrosslinkActivity.class.getName(), optionAfterGate(main, R.id.opBelviZo).getComponent().getClassName());
        // Help starts no activity; it adds a WebViewFragment tagged help instead, read next.
        assertNull(optionAfterGate(main, R.id.opHelp));
        WebViewFragment help = (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("help");
        assertEquals("http://www.studio.example/suporte/", help.getUrl());
        // The system recreates a fragment from its class and saved arguments.
        WebViewFragment recreated = new WebViewFragment();
        // A fresh fragment given only the saved arguments yields the same URL, so the URL has to
        // come from the arguments and not from a field set when help was opened.
        recreated.setArguments(help.getArguments());
        assertEquals("http://www.studio.example/suporte/", recreated.getUrl());
    }

    @Test
    public void languagePickerListsTheAppsLanguages() {
        MainActivity main = home();
        main.displayOptions();
        idle();
        main.didClickChangeLanguage(null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The app offers a single language, so the picker holds one item.
        assertEquals(1, dialog.getItems().length);
        assertEquals("Português", dialog.getItems()[0].toString());
    }
}
