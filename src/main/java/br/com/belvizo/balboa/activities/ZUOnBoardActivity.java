/*
 * Drives a paged onboarding shown in an ImageSwitcher, with the switcher, first image, page count
 * and single product supplied by subclasses. Each advance bumps stage until the last page. There
 * the tutorial is stored as seen, the static isFirstTime is cleared and video playback starts.
 * From then on, any instance that resumes finishes itself.
 */
package br.com.belvizo.balboa.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;

public abstract class ZUOnBoardActivity extends ZUActivity {
	/**
	 * Zero-based page index, compared with getNumPages() - 1.
	 */
	protected int stage = 0;
	/**
	 * Static, so once one instance completes the onboarding, every instance in the process
	 * finishes on resume.
	 */
	protected static boolean isFirstTime = true;
	
	protected Animation in;
	protected Animation out;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null switcher surfaces as a NullPointerException, which is reported here, and the
		// activity stays open without images.
		try{
			getImageSwitcher().setFactory(new ViewSwitcher.ViewFactory() {
				
				@Override
				public View makeView() {
					ImageView myView = new ImageView(getApplicationContext());
					myView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					myView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					return myView;
				}
			});
			
			// The animations are attached after the first image is set, so the first page appears
			// without sliding.
			getImageSwitcher().setImageResource(getFirstImage());
			
			setupAnimations();
			
			getImageSwitcher().setInAnimation(in);
			getImageSwitcher().setOutAnimation(out);
		}
		catch (NullPointerException e)
		{
			if(getImageSwitcher() == null)
				System.err.println("ImageSwitcher null");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected abstract ImageSwitcher getImageSwitcher();
	
	protected abstract int getFirstImage();

	protected abstract int getNumPages();
	
	/**
	 * classe que devera ser utilizada para exibir o video.
	 * por default eh ZUVideoActivity.
	 */
	protected Class getVideoClass()
	{
		Class cls;		
		
		try {
			cls = Class.forName(ZUApplication.getContext().getPackageName() + ".VideoActivity");			
		} catch (ClassNotFoundException e) {
			cls = ZUVideoActivity.class;
		}
		
		return cls;
	}

    protected void setupAnimations()
	{
		in = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		out = AnimationUtils.loadAnimation(this, R.anim.slide_out);
	}
	
	@Override
	public void onResume()
	{
		if(isFirstTime == false)
		{
			finish();
		}
		
	    // super.onResume still runs after finish(), as Android requires it in every onResume.
	    super.onResume();
	}
	
	protected void onPageChangedListener()
	{
		
	}

	public void onClickAdvanceOnboard(View v)
	{		
		// With 3 pages, clicks at stage 0 and 1 advance, and the click at stage 2 completes.
		// onPageChangedListener runs before the increment, so it sees the old stage.
		if(stage == getNumPages() - 1)
		{
			isFirstTime = false;
			
			SharedPreferences myPrefs = ZUApplication.getContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			// commit writes the key synchronously before the video starts. ZUMainActivity reads
			// the same key to decide on onboarding and the shop.
			myPrefs.edit().putBoolean(getPackageName() + ".seenTutorial", true).commit();
			startPlayableProducts();
		}		
		else
		{
			onPageChangedListener();
			
			stage++;		
		}
	}

	@Override
	public void onBackPressed() {

	}

	public void  startPlayableProducts()
	{
		ArrayList<ZUProduct> playableProducts = ZUProductManager.getInstance().playableProductsWithLanguage(ZUConfigManager.getInstance().getCurrentLanguage());
		ZUPlaylistManager.getInstance().setItems(playableProducts, 0);

		// getVideoClass picks the app's VideoActivity or ZUVideoActivity. The playlist is set
		// before launch so the player finds its items.
		Intent i = new Intent(getApplicationContext(), getVideoClass());

		startActivity(i);
	}
	
	public void startSingleVideo()
	{	
		ZUPlaylistManager.getInstance().setItems(getProductToPlay());
		
		Intent i = new Intent(getApplicationContext(), getVideoClass());
		
		startActivity(i);
	}
	
	/**
	 * retorna o produto para ser utilizado no player quando houver o menu onboard com o unico video.
	 */
	public abstract ZUProduct getProductToPlay();
}
