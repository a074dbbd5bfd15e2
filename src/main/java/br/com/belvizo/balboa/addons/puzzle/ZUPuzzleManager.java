/*
 * Keeps the puzzle's game state in static fields and turns touch events into piece moves. pieces
 * holds the loose pieces in draw order, with the last one drawn on top, and piecesPinned holds the
 * placed pieces. During a drag the touched piece leaves pieces and is held in
 * ZUPuzzleView.pieceTemp. On release it is pinned if its center falls inside its match rectangle;
 * otherwise it is pushed back on screen and returned to pieces. The listener and the view instance
 * must exist before touches arrive; the ZUPuzzleView constructor sets both.
 */
package br.com.belvizo.balboa.addons.puzzle;

import android.view.MotionEvent;

import java.util.ArrayList;

public class ZUPuzzleManager {

    public static int level = 0;
    /**
     * Offset from the touch point to the held piece's top-left corner, captured on ACTION_DOWN so
     * the piece does not jump under the finger.
     */
    private static int dx = 0;
    private static int dy = 0;
    private static int numberOfPiecesPinned = 0;

    static ZUPuzzleView.PuzzleViewListener puzzleViewListener;

    public static ArrayList<ZUPiece> pieces = new ArrayList<>();
    public static ArrayList<ZUPiece> piecesPinned = new ArrayList<>();

    public static void setLevel(int level) {
        ZUPuzzleManager.level = level;
        ZUPuzzleManager.numberOfPiecesPinned = 0;
    }

    /**
     * The hit area is the piece's bounds shifted by getXt/getYt and shrunk by getWt/getHt. For
     * example, x=100, xt=10, w=80 and wt=20 give a horizontal range of 110 to 170, with inclusive
     * edges.
     */
    public static boolean touchInsidePiece(final ZUPiece piece, final float x, final float y) {
        final float px = piece.getX() + piece.getXt();
        final float py = piece.getY() + piece.getYt();
        final float pw = piece.getW() - piece.getWt();
        final float ph = piece.getH() - piece.getHt();
        return x >= px && x <= (px + pw) && y >= py && y <= (py + ph);
    }

    public static boolean win() {
        // Because level equals the piece count (6, 12 or 24), the puzzle is won once every piece
        // is pinned.
        return numberOfPiecesPinned == level;
    }

    /**
     * Compares the piece's absolute center with its inclusive match rectangle. A hit also
     * increments the pinned counter, so call this only once per release.
     */
    public static boolean match(final ZUPiece piece) {
        final int centerX = piece.getX() + piece.getCenterX();
        final int centerY = piece.getY() + piece.getCenterY();
        if (centerX >= piece.xiMatch && centerX <= piece.xfMatch
                && centerY >= piece.yiMatch && centerY <= piece.yfMatch) {
            numberOfPiecesPinned++;
            return true;
        }
        return false;
    }

    public static void touchEvents(final MotionEvent motionEvent) {

        final int action = motionEvent.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                ZUPuzzleView.pieceTemp = null;
                // Scanning from the end picks the topmost piece; the loop stops at the first hit.
                for (int i = pieces.size() - 1; i >= 0; i--) {
                    if (touchInsidePiece(pieces.get(i), motionEvent.getX(), motionEvent.getY())) {

                        ZUPuzzleView.pieceTemp = pieces.get(i).clone();
                        // Removing the original keeps the held piece from being drawn twice while
                        // it is dragged.
                        pieces.remove(i);

                        final float x = motionEvent.getX();
                        final float y = motionEvent.getY();

                        dx = (int) (x - ZUPuzzleView.pieceTemp.getX());
                        dy = (int) (y - ZUPuzzleView.pieceTemp.getY());

                        break;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (ZUPuzzleView.pieceTemp != null) {
                    // For example, a piece at x=120 touched at 150 gives dx=30; moving the finger
                    // to 200 puts the piece at 170.
                    int newX = (int) motionEvent.getX() - dx;
                    int newY = (int) motionEvent.getY() - dy;
                    ZUPuzzleView.pieceTemp.setX(newX);
                    ZUPuzzleView.pieceTemp.setY(newY);
                }
                break;

            // A cancelled gesture is handled the same as a release.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (ZUPuzzleView.pieceTemp != null) {

                    if (match(ZUPuzzleView.pieceTemp)) {
                        piecesPinned.add(ZUPuzzleView.pieceTemp);
                        ZUPuzzleView.pieceTemp.pin();
                        puzzleViewListener.onPiecePinned(piecesPinned.size() - 1);

                        if (win()) {
                            puzzleViewListener.onPuzzleFinished();
                        }

                    } else {
                        // This is the same hit rectangle used by touchInsidePiece, used here to
                        // keep the piece reachable.
                        final int rpx = ZUPuzzleView.pieceTemp.getX() + ZUPuzzleView.pieceTemp.getXt();
                        final int rpy = ZUPuzzleView.pieceTemp.getY() + ZUPuzzleView.pieceTemp.getYt();
                        final int rpw = (ZUPuzzleView.pieceTemp.getW() - ZUPuzzleView.pieceTemp.getWt());
                        final int rph = (ZUPuzzleView.pieceTemp.getH() - ZUPuzzleView.pieceTemp.getHt());

                        // Left side of the piece outside screen
                        if (rpx < 0) {
                            ZUPuzzleView.pieceTemp.setX(-ZUPuzzleView.pieceTemp.getXt());
                        }
                        // Right side of the piece outside screen
                        else if ((rpx + rpw) > ZUPuzzleConstants.screenWidth) {
                            // Solves x + xt + (w - wt) = screenWidth for x, so the right edge of
                            // the hit area lands on the screen edge.
                            ZUPuzzleView.pieceTemp.setX(ZUPuzzleConstants.screenWidth - ZUPuzzleView.pieceTemp.getW() + ZUPuzzleView.pieceTemp.getWt() - ZUPuzzleView.pieceTemp.getXt());
                        }
                        // Upper side of the piece outside screen
                        if (rpy < 0) {
                            ZUPuzzleView.pieceTemp.setY(-ZUPuzzleView.pieceTemp.getYt());
                        }
                        // Lower side of the piece outside screen
                        else if ((rpy + rph) > ZUPuzzleConstants.screenHeight) {
                            ZUPuzzleView.pieceTemp.setY(ZUPuzzleConstants.screenHeight - ZUPuzzleView.pieceTemp.getH() + ZUPuzzleView.pieceTemp.getHt() - ZUPuzzleView.pieceTemp.getYt());
                        }
                        // Appending the piece puts it on top of the draw order.
                        pieces.add(ZUPuzzleView.pieceTemp);
                    }

                    ZUPuzzleView.pieceTemp = null;
                }
        }

        // Redraws after every event, including touches that hit no piece.
        ZUPuzzleView.refresh();
    }
}
