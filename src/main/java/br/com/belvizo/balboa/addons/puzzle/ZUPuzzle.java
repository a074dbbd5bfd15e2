/*
 * Shared bitmap helpers and layout state for puzzle cutters: scaling, carving one piece out of a
 * background through a mask, and shifting every cut piece to its centred place. The static dx, dy,
 * dxc and dyc are filled by a subclass during cutting and read while it places pieces, so they
 * describe whichever puzzle was cut last.
 */
package br.com.belvizo.balboa.addons.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public abstract class ZUPuzzle {
    static int[] dx, dy;
    static int dxc, dyc;

    static Bitmap resize(Bitmap bitmap, float newWidth, float newHeight) throws Exception{
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // A negative target on either axis leaves the matrix at identity, so the bitmap keeps its
        // size.
        if (newWidth >= 0 && newHeight >= 0)
            matrix.postScale(newWidth/w, newHeight/h);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    static Bitmap resize(Bitmap bitmap, float escala) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(escala, escala);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Draws the background shifted so the piece's region lands at the origin, then paints the mask
     * with DST_IN, which keeps only the background pixels where the mask is opaque. The horizontal
     * shift is the column times the previous mask's width, eased back by dxj; for example, with
     * j=2, a width of 100 and dxj of 50, the shift is -150. The vertical shift is the row times
     * the first mask's height, eased back by dyi.
     */
    static Bitmap getMaskedBitmap(Bitmap bg, int i, int j, int index, Bitmap[] masks, float[] dxj, float[] dyi) {
        Bitmap result = Bitmap.createBitmap(masks[index].getWidth(), masks[index].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        if(j == 0) {
            if(i == 0)
                mCanvas.drawBitmap(bg, 0, -i * masks[index].getHeight(), null);
            else
                mCanvas.drawBitmap(bg, 0, -i * masks[0].getHeight() + dyi[index], null);
        } else {
            if(i == 0)
                mCanvas.drawBitmap(bg, -j * masks[index-1].getWidth() + dxj[index], -i * masks[index].getHeight(), null);
            else
                mCanvas.drawBitmap(bg, -j * masks[index-1].getWidth() + dxj[index], -i * masks[0].getHeight() + dyi[index], null);
        }

        mCanvas.drawBitmap(masks[index], 0, 0, mPaint);

        mPaint.setXfermode(null);

        return result;
    }

    /**
     * pieces must be non-empty and ordered from top-left to bottom-right, because the puzzle
     * bounds come from the first and last entries. Example: a first piece at x=50 and a last piece
     * at x=400 with w=120 give wPuzzle 470.
     */
    static void centerMatchPositions() {
        // Runs before the loop, which reads ZUPuzzleConstants.dx and dy.
        ZUPuzzleConstants.setCenterConstants();

        for(final ZUPiece piece : ZUPuzzleManager.pieces) {
            //Center to match match spot
            piece.centerHorizontally(ZUPuzzleConstants.dx);
            piece.centerVertically(ZUPuzzleConstants.dy);
        }

        ZUPuzzleConstants.xPuzzle = ZUPuzzleManager.pieces.get(0).getX();
        ZUPuzzleConstants.yPuzzle = ZUPuzzleManager.pieces.get(0).getY();
        ZUPuzzleConstants.wPuzzle = ZUPuzzleManager.pieces.get(ZUPuzzleManager.pieces.size() - 1).getX() + ZUPuzzleManager.pieces.get(ZUPuzzleManager.pieces.size() - 1).getW() - ZUPuzzleConstants.xPuzzle;
        ZUPuzzleConstants.hPuzzle = ZUPuzzleManager.pieces.get(ZUPuzzleManager.pieces.size() - 1).getY() + ZUPuzzleManager.pieces.get(ZUPuzzleManager.pieces.size() - 1).getH() - ZUPuzzleConstants.yPuzzle;
    }

}
