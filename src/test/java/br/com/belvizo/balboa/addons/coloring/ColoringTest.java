/*
 * Draws one horizontal stroke on a coloring page and reads rendered pixels back to check that the
 * chosen colour lands on the stroke and nowhere away from it. The native graphics mode makes
 * Robolectric render real pixels, so drawing the view into a bitmap yields actual colours.
 */
package br.com.belvizo.balboa.addons.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import br.com.belvizo.turmadamonica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {
    /** The plainest coloring screen: one page filling the window. */
    public static class Coloring extends ZUColoringActivity {
        private ColoringView page;

        @Override
        protected int getLayoutResourceId() {
            return R.layout.loading_fragment;
        }

        @Override
        public ColoringView getColoringView() {
            // Built on the first call and made the whole window's content, so later calls reuse
            // the same page.
            if (page == null) {
                page = new ColoringView(this);
                setContentView(page);
            }
            return page;
        }
    }

    private static int pixel(View view, int x, int y) {
        // ARGB_8888 keeps full colour, so a painted pixel compares exactly with Color.RED.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture.getPixel(x, y);
    }

    @Test
    public void aStrokePaintsTheChosenColourWhereTouched() {
        Coloring coloring = Robolectric.buildActivity(Coloring.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ColoringView page = coloring.getColoringView();
        View red = new View(coloring);
        // The brush handlers are given the colour and size as strings in the clicked view's tag.
        red.setTag("#FF0000");
        coloring.onClickBrushColor(red);
        View size = new View(coloring);
        size.setTag("20");
        coloring.onClickBrushSize(size);
        // The colour at the test point before any stroke, kept for comparison.
        int before = pixel(page, 150, 100);

        long now = SystemClock.uptimeMillis();
        // The stroke runs along y = 100 from x 50 through 150 to 250, so (150, 100) is mid-stroke,
        // while (150, 300) is 200 pixels below it, well beyond a size-20 brush.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 100, 0));
        assertNotEquals(before, pixel(page, 150, 100));
        assertEquals(Color.RED, pixel(page, 150, 100));
        // Away from the stroke the page is untouched.
        assertEquals(before, pixel(page, 150, 300));
    }
}
