/*
 * Checks product tiles, the product list view and the text-effects view under Robolectric. Tiles
 * built from the first seven catalogue products must send clicks to the video or shop callback.
 * ZUProductListView must pack those tiles into rows. redPixels renders views into bitmaps, so the
 * outline test can compare counts of red pixels.
 */
package br.com.belvizo.balboa.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadamonica.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes view.draw rasterize text into the bitmap that redPixels reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductViewsTest {
    /** The plainest product tile: an episode row. */
    static class Tile extends ZUProductView {
        Tile(Context context, ZUProduct product) {
            super(context, product);
        }

        @Override
        protected int getLayoutResourceId() {
            return R.layout.video_list_item;
        }

        /**
         * Every download callback is a no-op, because these tests only click tiles and lay them
         * out.
         */
        @Override public void onDownloadStarted() { }
        @Override public void onDownloadFinished() { }
        @Override public void onDownloadFailed() { }
        @Override public void onDownloadFailedNoStorageAvailable() { }
        @Override public void onDowloadStarted() { }
        @Override public void onDowloadFinished() { }
        @Override public void onProgress(long bytesWritten, long totalSize) { }
        @Override public void onRestore() { }
    }

    @Test
    public void productTilesOpenTheVideoOrTheShopAndTheListPutsThemInRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Slot 0 records the product passed to the video callback and slot 1 the one passed to the
        // shop. An array is used because the anonymous listener can only write through a final
        // reference.
        final ZUProduct[] opened = new ZUProduct[2];
        ZUProductView.OnProductClickListener listener = new ZUProductView.OnProductClickListener() {
            @Override
            public void openVideoWithProduct(ZUProduct product) {
                opened[0] = product;
            }

            @Override
            public void openShopWithProduct(ZUProduct product) {
                opened[1] = product;
            }
        };
        ArrayList<ZUProductView> tiles = new ArrayList<>();
        // The catalogue must hold at least seven products, and the checks below depend on their
        // order.
        for (ZUProduct product : ZUProductManager.getInstance().getObjects().subList(0, 7)) {
            Tile tile = new Tile(context, product);
            tile.onProductClickListener = listener;
            tiles.add(tile);
        }
        // The first episode is free and embedded, the fifth one paid.
        tiles.get(0).onClickProductView().onClick(tiles.get(0));
        // assertSame requires the very product object the tile holds, not just an equal one.
        assertSame(tiles.get(0).getProduct(), opened[0]);
        tiles.get(4).onClickProductView().onClick(tiles.get(4));
        assertSame(tiles.get(4).getProduct(), opened[1]);

        // With three tiles per row, seven tiles fill rows of 3, 3 and 1. So there are three row
        // layouts, and the last holds the single leftover tile.
        ZUProductListView grid = new ZUProductListView(context, tiles, 3);
        assertEquals(3, grid.getChildCount());
        assertEquals(3, ((LinearLayout) grid.getChildAt(0)).getChildCount());
        assertEquals(1, ((LinearLayout) grid.getChildAt(2)).getChildCount());
    }

    @Test
    public void textEffectsViewDrawsItsOutline() {
        ZUTextEffectsView plain = new ZUTextEffectsView(RuntimeEnvironment.getApplication());
        ZUTextEffectsView outlined = new ZUTextEffectsView(RuntimeEnvironment.getApplication());
        for (ZUTextEffectsView text : new ZUTextEffectsView[]{plain, outlined}) {
            text.setText("Mônica");
            text.setTextSize(40);
            text.setTextColor(Color.WHITE);
        }
        // Both views share text, size and white fill, and only this one gets a red outline. So the
        // counts can differ only through the outline.
        outlined.setOutlineColor(Color.RED);
        outlined.setOutlineWidth(4);
        assertNotEquals(redPixels(plain), redPixels(outlined));
    }

    private static int redPixels(View view) {
        // Exact 600 by 200 specs give both views the same size, so their counts are comparable.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 200);
        Bitmap picture = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int red = 0;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 200; y++) {
                // Only pixels exactly equal to opaque red count; blended edge pixels are ignored.
                if (picture.getPixel(x, y) == Color.RED) {
                    red++;
                }
            }
        }
        return red;
    }
}
