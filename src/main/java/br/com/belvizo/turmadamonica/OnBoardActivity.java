/*
 * Supplies ZUOnBoardActivity with the tutorial's layout, its image switcher and the page images in
 * PAGES, whose length is the page count. Each advance shows PAGES[stage + 1] in the switcher. The
 * episode to play is the first playable product in the current language, as reported by
 * ZUProductManager.
 */
package br.com.belvizo.turmadamonica;

import android.widget.ImageSwitcher;

import br.com.belvizo.balboa.activities.ZUOnBoardActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

/**
 * First-run tutorial: its pages, one image each, advanced by the button.
 */
public class OnBoardActivity extends ZUOnBoardActivity {
    /**
     * The array order is the page order. Adding an image here adds a page, because getNumPages
     * reads the array's length.
     */
    private static final int[] PAGES = {R.drawable.onboard_1, R.drawable.onboard_2, R.drawable.onboard_3};

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_onboard;
    }

    @Override
    protected ImageSwitcher getImageSwitcher() {
        return findViewById(R.id.onboardSwitcher);
    }

    @Override
    protected int getFirstImage() {
        return PAGES[0];
    }

    @Override
    protected int getNumPages() {
        return PAGES.length;
    }

    @Override
    protected void onPageChangedListener() {
        // Called before the stage moves on, so the next page is stage + 1.
        getImageSwitcher().setImageResource(PAGES[stage + 1]);
    }

    @Override
    public ZUProduct getProductToPlay() {
        return ZUProductManager.getInstance().playableProductsWithLanguage(ZUConfigManager.getInstance().getCurrentLanguage()).get(0);
    }
}
