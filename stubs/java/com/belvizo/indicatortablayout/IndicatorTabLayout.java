/*
 * Small working replacement for the indicator tab layout library, which no registry here serves:
 * a scrolling strip with one tab per page of a ViewPager (title and icon from IFTabAdapter), an
 * indicator bar that follows the pager, and tabs that switch pages when tapped.
 */
package com.belvizo.indicatortablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * setViewPager must be called first: it builds one TextView tab per pager page, and updateTabs
 * does nothing until an adapter is set. After that, the page listener moves the indicator bar and
 * marks the selected tab. Each tab gets the adapter's black or white icon, chosen by the text
 * colour's luminance, and falls back to getIcon when that icon is zero.
 */
public class IndicatorTabLayout extends HorizontalScrollView {
    public interface OnClickTabListener {
        void onClick(int position);
    }

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private IFTabAdapter adapter;
    private OnClickTabListener onClickTabListener;
    private int textColor;
    private boolean shouldJumpToStart;
    private int indicatorPosition;
    private float indicatorOffset;

    public IndicatorTabLayout(Context context) {
        this(context, null);
    }

    public IndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        textColor = 0xFF000000;
        indicatorPaint.setColor(0xFFE53935);
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        this.onClickTabListener = listener;
    }

    /** Takes a colour resource; titles and icons are redrawn in it. */
    public void setTabTextColor(int colorResId) {
        textColor = ContextCompat.getColor(getContext(), colorResId);
        updateTabs();
    }

    /** The next page selection scrolls the strip back to its first tab. */
    public void setShouldJumpToStart(boolean shouldJumpToStart) {
        this.shouldJumpToStart = shouldJumpToStart;
    }

    public void setViewPager(ViewPager pager, IFTabAdapter tabAdapter) {
        this.viewPager = pager;
        this.adapter = tabAdapter;
        strip.removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickTabListener != null) {
                        onClickTabListener.onClick(position);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorPosition = position;
                indicatorOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                indicatorPosition = position;
                indicatorOffset = 0;
                updateTabs();
                if (shouldJumpToStart) {
                    shouldJumpToStart = false;
                    smoothScrollTo(0, 0);
                } else if (position < strip.getChildCount()) {
                    View tab = strip.getChildAt(position);
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicatorPosition = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        if (adapter == null) {
            return;
        }
        int luminance = (((textColor >> 16) & 0xff) * 299 + ((textColor >> 8) & 0xff) * 587 + (textColor & 0xff) * 114) / 1000;
        boolean dark = luminance < 128;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            String title = adapter.getTitle(i);
            tab.setText(adapter.isEnableBadge(i) ? title + " \u2022" : title);
            tab.setTextColor(textColor);
            int icon = dark ? adapter.getIconBlack(i) : adapter.getIconWhite(i);
            tab.setCompoundDrawablesWithIntrinsicBounds(icon != 0 ? icon : adapter.getIcon(i), 0, 0, 0);
            tab.setSelected(viewPager != null && i == viewPager.getCurrentItem());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicatorPosition >= strip.getChildCount()) {
            return;
        }
        // The bar slides from the current tab towards the next one as the pager scrolls.
        View current = strip.getChildAt(indicatorPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (indicatorOffset > 0 && indicatorPosition + 1 < strip.getChildCount()) {
            View next = strip.getChildAt(indicatorPosition + 1);
            left += (next.getLeft() - left) * indicatorOffset;
            right += (next.getRight() - right) * indicatorOffset;
        }
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
