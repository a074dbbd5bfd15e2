/*
 * Customizes the shared video player. Thumbnails are found by drawable name, and interstitial ads
 * load and show only while the subscription manager reports promo. A static flag lets the offer
 * screen request the shop. Once a collection name has been read after a resume, reaching playlist
 * index 0 opens the offer screen.
 */
package br.com.belvizo.turmadamonica;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;

public class VideoActivity extends ZUVideoActivity {
	public static boolean openShop = false;
	private boolean firstRun = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getImageResouce(ZUProduct product) {
		// Looks up a drawable named "pl_th_" plus the product's assets value; getIdentifier
		// returns 0 when no such drawable exists.
		return getResources().getIdentifier("pl_th_" + product.getAssets(), "drawable", getPackageName());
	}

	@Override
	public String getCollectionName(ZUProduct product) {
		// Side effect of reading the name: after the first call since onResume, any call made at
		// playlist index 0 starts OfferActivity.
		if (isLast() && !firstRun) {
			startActivity(new Intent(this, OfferActivity.class));
		}

		firstRun = false;
		return product.getCollection().getName();
	}

	@Override
	public void loadInterstitial() {
		if (ZUSubscriptionManager.getInstance().shouldShowPromo()) {
				super.loadInterstitial();
		}
	}

	@Override
	public void showInterstitial() {
		if (ZUSubscriptionManager.getInstance().shouldShowPromo()) {
			super.showInterstitial();
		}
	}

	@Override
	public void showInterstialBetweenVideos(boolean completed) {
		// With no interstitial object, the player resumes directly instead of going through an ad.
		if (super.interstitialAdMob != null) {
			super.showInterstialBetweenVideos(completed);
		}
		else{
			this.resumeVideoPlayer(completed);
		}
	}

	public boolean isLast(){
		return ZUPlaylistManager.getInstance().getIndex() == 0;
	}

	@Override
	public void onResume() {
		// Reset on every resume, so the next collection-name lookup does not open the offer
		// screen.
		this.firstRun = true;
		super.onResume();
		controllerFragment.setPauseButton();

		if (openShop) {
			// Cleared before finishing so the request is handled once; the application-level flag
			// carries it on.
			openShop = false;
			Application.openShopFromOffer = true;
			finish();
		}
	}

	protected void openFragment(Fragment fragment, String tag, boolean withBackStack) {
		// Adds the fragment only when none with that tag exists, so repeated calls don't stack
		// copies; commitAllowingStateLoss lets the commit run even after state is saved.
		if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			if (withBackStack) {
				ft.addToBackStack(tag);
			}

			ft.setCustomAnimations
					(R.anim.slide_up, R.anim.slide_down,
					 R.anim.slide_up, R.anim.slide_down);

			ft.add(R.id.video_view, fragment, tag);
			ft.commitAllowingStateLoss();
		}
	}
}
