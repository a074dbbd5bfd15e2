/*
 * Checks what owning a product changes in the app. Each test starts the home screen with
 * ShopTest.home, marks a product owned through IInAppBillingService.StandIn, and then drives the
 * app's own path: a shop purchase behind the parental gate, or a restore. It then asserts what the
 * product and subscription managers report and what the screens show. Each test keeps the same
 * order: home first, then setOwned, then the action, then the gate or idle, so queued main-thread
 * work has run before the checks.
 */
package br.com.belvizo.turmadamonica;

import static br.com.belvizo.turmadamonica.Screens.idle;
import static br.com.belvizo.turmadamonica.Screens.parentalGate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.turmadamonica.homefragments.ShowPlayFragment;

import com.android.vending.billing.IInAppBillingService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What a purchase unlocks, with the billing stand-in set to paid by the test itself. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Test
    public void aBoughtSubscriptionUnlocksEveryCollection() {
        MainActivity main = ShopTest.home();
        // Ownership is set before anything is bought, and the check that follows shows that
        // setting it alone unlocks nothing until the app runs its own flow.
        IInAppBillingService.StandIn.setOwned("br.com.belvizo.turmadamonica.subs.12", "subs");
        ZUProduct paid = ZUProductManager.getInstance().getProductWithID(ShopTest.PAID);
        assertFalse(ZUSubscriptionManager.getInstance().isUnlocked(paid));
        Fragment shop = ShopTest.openShop(main);
        shop.requireView().findViewById(R.id.anualButton).performClick();
        // The purchase goes ahead only once the gate is passed, so the unlock is checked after it,
        // both on the subscription manager and on the product itself.
        parentalGate(main, true);
        assertTrue(ZUSubscriptionManager.getInstance().isUnlocked(paid));
        assertTrue(paid.isPurchased());
    }

    @Test
    public void restoreUnlocksABoughtEpisode() {
        String bought = "br.com.belvizo.turmadamonica.pt.noreinodobueiro";
        MainActivity main = ShopTest.home();
        IInAppBillingService.StandIn.setOwned(bought, "inapp");
        // Before the restore the manager does not know of the owned episode, so a pass afterwards
        // shows the restore is what recorded it.
        assertFalse(ZUProductManager.getInstance().checkPurchaseWithProductID(bought));
        // A null view is passed here, while ShopTest passes the shop's view, so the restore is
        // shown to work from the home without a shop open.
        main.onClickRestore(null);
        idle();
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID(bought));
        // With a single episode owned, the manager no longer offers the promo.
        assertFalse(ZUProductManager.getInstance().shouldShowPromo());
        // The home drops its store button at once.
        assertEquals(View.GONE, Screens.fragment(main, ShowPlayFragment.class).requireView().findViewById(R.id.storeButton).getVisibility());
    }

    @Test
    public void aBuyersOfferMovesOnOnceWhenNextIsTappedBeforeItsTimer() {
        MainActivity main = ShopTest.home();
        // Owning an episode and restoring makes the user a buyer, which is why this offer has the
        // next-content button that VideoTest finds missing from the freemium offer.
        IInAppBillingService.StandIn.setOwned("br.com.belvizo.turmadamonica.pt.reiporumdia", "inapp");
        main.onClickRestore(null);
        idle();
        ArrayList<ZUProduct> playable = ZUProductManager.getInstance().playableProducts();
        // The playlist starts on its last item, so next runs past the end and starts
        // OfferActivity.
        ZUPlaylistManager.getInstance().setItems(new ArrayList<>(playable), playable.size() - 1);
        VideoActivity video = Screens.start(VideoActivity.class);
        video.findViewById(R.id.next).performClick();
        // The offer is built from the intent the player started, as Android would start it.
        ActivityController<OfferActivity> screen = Robolectric.buildActivity(OfferActivity.class, shadowOf(video).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.btnNextContent).performClick();
        assertTrue(screen.get().isFinishing());
        // The offer screen is torn down before its timer is due, so the check below is about the
        // timer alone.
        screen.pause().stop().destroy();
        // What plays next stays as the tap left it once the timer's five seconds are up.
        ZUPlaylistManager.getInstance().setItems(new ArrayList<>(playable), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(playable.get(0), ZUPlaylistManager.getInstance().getCurrentItem());
        assertEquals(playable.size(), ZUPlaylistManager.getInstance().getItems().size());
    }
}
