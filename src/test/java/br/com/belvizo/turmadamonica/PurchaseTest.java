package br.com.belvizo.turmadamonica;

import static br.com.belvizo.turmadamonica.Screens.idle;
import static br.com.belvizo.turmadamonica.Screens.parentalGate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.turmadamonica.homefragments.ShowPlayFragment;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a purchase unlocks, with the billing stand-in set to paid by the test itself. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Test
    public void aBoughtSubscriptionUnlocksEveryCollection() {
        MainActivity main = ShopTest.home();
        IInAppBillingService.StandIn.setOwned("br.com.belvizo.turmadamonica.subs.12", "subs");
        ZUProduct paid = ZUProductManager.getInstance().getProductWithID(ShopTest.PAID);
        assertFalse(ZUSubscriptionManager.getInstance().isUnlocked(paid));
        Fragment shop = ShopTest.openShop(main);
        shop.requireView().findViewById(R.id.anualButton).performClick();
        parentalGate(main, true);
        assertTrue(ZUSubscriptionManager.getInstance().isUnlocked(paid));
        assertTrue(paid.isPurchased());
    }

    @Test
    public void restoreUnlocksABoughtEpisode() {
        String bought = "br.com.belvizo.turmadamonica.pt.noreinodobueiro";
        MainActivity main = ShopTest.home();
        IInAppBillingService.StandIn.setOwned(bought, "inapp");
        assertFalse(ZUProductManager.getInstance().checkPurchaseWithProductID(bought));
        main.onClickRestore(null);
        idle();
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID(bought));
        assertFalse(ZUProductManager.getInstance().shouldShowPromo());
        // The home drops its store button at once.
        assertEquals(View.GONE, Screens.fragment(main, ShowPlayFragment.class).requireView().findViewById(R.id.storeButton).getVisibility());
    }
}
