/*
 * Holds one puzzle piece: its cut image and bevel bitmaps, its current position and size, a home
 * position, and a square match zone of side ZUPuzzleConstants.sangria centred on the piece's home
 * centre. setX and setY move only the current position. centerHorizontally and centerVertically
 * shift the current position, the home position and the match zone together, and pin snaps the
 * piece back to its home position. sangria is read at construction, so it must be set before
 * pieces are built. Two Point corners describe an inner region of the bitmap, read through getXt
 * to getHt.
 */
package br.com.belvizo.balboa.addons.puzzle;

import android.graphics.Bitmap;
import android.graphics.Point;

class ZUPiece {

    private Bitmap img;
    private Bitmap bevel;
    private int x, y, w, h;
    /**
     * Match zone bounds in absolute coordinates, fixed at construction. Changing sangria later
     * does not resize an existing zone.
     */
    protected int xiMatch;
    protected int yiMatch;
    protected int xfMatch;
    protected int yfMatch;
    /**
     * Half width and half height, as offsets from the piece's top-left corner rather than absolute
     * coordinates.
     */
    private int cx;
    private int cy;
    /**
     * Home position, copied from the construction position and changed only by the center methods.
     * pin restores x and y from it.
     */
    private int x0;
    private int y0;
    public Point rightBottomEmptyArea;
    public Point leftTopEmptyArea;

    boolean alreadyAnimate;

    protected ZUPiece(Bitmap img, Bitmap bevel, int x, int y, int w, int h, Point leftTopEmptyArea, Point rightBottomEmptyArea) {
        this.x = x;
        this.y = y;
        x0 = x;
        y0 = y;
        this.w = w;
        this.h = h;
        this.bevel = bevel;
        this.img = img;

        cx = (int) (w/2f);
        cy = (int) (h/2f);

        // Example: with x=100, w=80 and sangria 30, cx is 40, so the zone runs horizontally from
        // 125 to 155.
        xiMatch = (int) (x + cx - ZUPuzzleConstants.sangria/2f);
        yiMatch = (int) (y + cy - ZUPuzzleConstants.sangria/2f);
        xfMatch = (int) (xiMatch + ZUPuzzleConstants.sangria);
        yfMatch = (int) (yiMatch + ZUPuzzleConstants.sangria);

        alreadyAnimate = false;

        this.leftTopEmptyArea = leftTopEmptyArea;
        this.rightBottomEmptyArea = rightBottomEmptyArea;
    }

    protected void centerHorizontally(float dx) {
        // The float offset is added and the sum is truncated toward zero by the compound
        // assignment on each int field.
        x += dx;
        xiMatch += dx;
        xfMatch += dx;
        x0 += dx;
    }

    protected void centerVertically(float dy) {
        y += dy;
        yiMatch += dy;
        yfMatch += dy;
        y0 += dy;
    }

    protected int getCenterX() { return cx; }
    protected int getCenterY() { return cy; }

    protected void setX(int x) { this.x = x; }

    protected void setY(int y) { this.y = y; }

    protected int getXt() { return leftTopEmptyArea.x; }

    protected int getYt() { return leftTopEmptyArea.y; }

    /**
     * getWt and getHt return the far corner's coordinates, not a width or height. The cutter
     * builds that corner with the near corner's offset already added.
     */
    protected int getWt() { return rightBottomEmptyArea.x; }

    protected int getHt() { return rightBottomEmptyArea.y; }

    protected int getX() { return x; }

    protected int getY() { return y; }

    protected int getW() { return w; }

    protected int getH() { return h; }

    protected Bitmap getBevel() { return bevel; }

    protected Bitmap getImg() {
        return img;
    }

    protected void pin() {
        x = x0;
        y = y0;
    }

    @Override
    protected ZUPiece clone() {
        return new ZUPiece(img, bevel, x, y, w, h, xiMatch, yiMatch, xfMatch, yfMatch, cx, cy, x0, y0, alreadyAnimate, leftTopEmptyArea, rightBottomEmptyArea);
    }

    private ZUPiece(Bitmap img, Bitmap bevel, int x, int y, int w, int h, int xiMatch, int yiMatch, int xfMatch, int yfMatch, int cx, int cy, int x0, int y0, boolean alreadyAnimate, Point leftTopEmptyArea, Point rightBottomEmptyArea) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.img = img;
        this.bevel = bevel;
        this.xiMatch = xiMatch;
        this.yiMatch = yiMatch;
        this.xfMatch = xfMatch;
        this.yfMatch = yfMatch;
        this.cx = cx;
        this.cy = cy;
        this.x0 = x0;
        this.y0 = y0;
        this.alreadyAnimate = alreadyAnimate;
        this.rightBottomEmptyArea = rightBottomEmptyArea;
        this.leftTopEmptyArea = leftTopEmptyArea;
    }
}
