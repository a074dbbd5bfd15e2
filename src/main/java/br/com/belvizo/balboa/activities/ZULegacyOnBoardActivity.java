/*
 * Shows a swipeable on-board tutorial with next and previous buttons and a row of page-marker
 * images that track the current page. The page count and every view come from abstract getters,
 * and each page is a fragment of the app's fragments.OnBoardPage class, created by reflection with
 * its index passed as an argument. Opening the screen marks the tutorial as seen in shared
 * preferences. Reaching the last page sets a static flag, and after that a resumed instance steps
 * back through the base back handling.
 */
package br.com.belvizo.balboa.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.fragments.ZUOnBoardPage;

import java.util.ArrayList;

public abstract class ZULegacyOnBoardActivity extends ZUActivity {

    /**
     * Computed during construction, so the subclass's getNumPages runs before its own fields are
     * initialized and must not depend on them.
     */
    private final int NUM_PAGES = getNumPages();
    private ViewPager mPager;
    /**
     * Static, so reaching the last page once affects every later instance in the same process.
     */
    private static boolean isFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPager = getViewPager();
        PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        getNextButton().setOnClickListener(nextButtonClickListener());
        getPrevButton().setOnClickListener(prevButtonClickListener());


        // Collected once from the marker layout, so every child must be an ImageView, and the
        // last-page branch needs at least NUM_PAGES of them.
        final ArrayList<ImageView> balls = new ArrayList<>();
        for (int i = 0; i < getPageMarkersLinearLayout().getChildCount(); i++) {
            balls.add((ImageView) getPageMarkersLinearLayout().getChildAt(i));
        }

        // For example, with 4 pages, selecting position 2 makes marker 2 active, marks the others
        // inactive and shows both buttons.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Each end hides its own button and shows the other one; the middle shows both.
                if (position == 0) {
                    balls.get(0).setImageDrawable(getActivePageMakerDrawable());
                    for (int i = 1; i < balls.size(); i++) {
                        balls.get(i).setImageDrawable(getInactivePageMakerDrawable());
                    }
                    getPrevButton().setVisibility(View.INVISIBLE);
                    getNextButton().setVisibility(View.VISIBLE);
                } else if (position == NUM_PAGES - 1) {
                    balls.get(NUM_PAGES - 1).setImageDrawable(getActivePageMakerDrawable());
                    for (int i = 0; i < balls.size() - 1; i++) {
                        balls.get(i).setImageDrawable(getInactivePageMakerDrawable());
                    }
                    getNextButton().setVisibility(View.INVISIBLE);
                    getPrevButton().setVisibility(View.VISIBLE);
                    // Reaching the last page is what makes onResume step back on later resumes.
                    isFirstTime = false;
                } else {

                    for (int i = 0; i < balls.size(); i++) {
                        if (i == position) {
                            balls.get(i).setImageDrawable(getActivePageMakerDrawable());
                        } else {
                            balls.get(i).setImageDrawable(getInactivePageMakerDrawable());
                        }
                    }

                    getNextButton().setVisibility(View.VISIBLE);
                    getPrevButton().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Stores pkg + ".seenTutorial" = true in preferences named after the package; commit
        // writes synchronously, and this happens as soon as the screen opens.
        ZUApplication.getContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getPackageName() + ".seenTutorial", true).commit();
    }

    @Override
    public void onResume() {
        // After the last page has been reached, resuming calls ZUActivity's back handling,
        // skipping this class's page-by-page version.
        if (!isFirstTime) {
            super.onBackPressed();
        }
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // On the first page, back leaves through the base handling; on any other page it moves one
        // page back.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Returns null if the class cannot be found or built, and getItem calls setArguments on the
     * result without checking.
     */
    protected ZUOnBoardPage getOnBoardPage() {
        ZUOnBoardPage page = null;
        try {
            page = (ZUOnBoardPage) Class.forName(ZUApplication.getContext().getPackageName() + ".fragments.OnBoardPage")
                    .getConstructor()
                    .newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    public View.OnClickListener nextButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager limits the target to a valid page, so pressing next on the last page
                // stays on the last page.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        };
    }

    public View.OnClickListener prevButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, going back from page 0 stays on page 0.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        };
    }

    public abstract ViewPager getViewPager();

    public abstract ImageButton getNextButton();

    public abstract ImageButton getPrevButton();

    public abstract LinearLayout getPageMarkersLinearLayout();

    public abstract Drawable getActivePageMakerDrawable();

    public abstract Drawable getInactivePageMakerDrawable();

    protected abstract int getNumPages();

    // SlideShow' Pager Adapter
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = getOnBoardPage();
            Bundle b = new Bundle();
            b.putInt("page", position);
            f.setArguments(b);
            return f;
        }

        @Override
        public int getCount() {
            // Uses the count fixed at construction, so the pager and the markers agree on the
            // number of pages.
            return NUM_PAGES;
        }
    }
}
