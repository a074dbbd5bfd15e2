/*
 * Exercises the consent form opened in the home screen, typed through digit buttons found by their
 * tags, and the in-app test screen's product, collection and promo lists. The consent test expects
 * a recent year to be refused with its last digit left in place, four presses of the "x" key to
 * clear the entry, and an adult's year to grant consent and close the form. The in-app test
 * expects a row count for each list and two choices when the promo is tapped.
 */
package br.com.belvizo.balboa.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.test.InAppTestActivity;
import br.com.belvizo.turmadamonica.MainActivity;
import br.com.belvizo.turmadamonica.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermsAndInAppTestTest {
    /**
     * Each key carries its digit as its tag. After typing, 200 ms of main-looper time lets delayed
     * work run.
     */
    private static void type(View perms, String digits) {
        for (char digit : digits.toCharArray()) {
            perms.findViewWithTag(String.valueOf(digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void consentFormTakesAnAdultsBirthYearOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Context app = main.getApplicationContext();
        // Clears stored consent so the form starts fresh, and commit writes it synchronously.
        app.getSharedPreferences(app.getPackageName(), 0).edit().remove("hasConsent").commit();
        main.openFragment(new ZUPermsFragment(), "PERMS");
        shadowOf(Looper.getMainLooper()).idle();
        View perms = main.getSupportFragmentManager().findFragmentByTag("PERMS").requireView();
        perms.findViewById(R.id.btnAuth).performClick();
        // The auth button must hide the intro to show the year entry.
        assertEquals(View.GONE, perms.findViewById(R.id.authIntro).getVisibility());

        type(perms, "2020");
        // Year 2020 is refused: no consent, and the fourth field still shows its 0.
        assertFalse(ZUConfigManager.getInstance().hasConsent());
        assertEquals("0", ((TextView) perms.findViewById(R.id.txtYear4)).getText().toString());
        // Four presses of the x key erase the four digits, leaving the first field empty.
        for (int i = 0; i < 4; i++) {
            perms.findViewWithTag("x").performClick();
        }
        assertEquals("", ((TextView) perms.findViewById(R.id.txtYear1)).getText().toString());
        type(perms, "1980");
        // Year 1980 is accepted, consent is stored and the form removes itself.
        assertTrue(ZUConfigManager.getInstance().hasConsent());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PERMS"));
    }

    @Test
    public void inAppTestListsProductsCollectionsAndPromosAndOffersToBuy() {
        InAppTestActivity test = Robolectric.buildActivity(InAppTestActivity.class).setup().get();
        ListView list = test.findViewById(R.id.listView);
        // The products list comes first, with eleven rows.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Ao vivo: Abertura", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        test.onClickColecoes(null);
        assertEquals(5, list.getAdapter().getCount());
        test.onClickPromos(null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("br.com.belvizo.turmadamonica.pt.todososepisodios", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.productID)).getText().toString());
        // Tapping the only promo, with no row view given, is expected to open a dialog with two
        // items.
        list.performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }
}
