/*
 * Plays an easy puzzle to completion by sending touch events to its board. The loose and pinned
 * pieces sit in static lists on ZUPuzzleManager, which the test reads to find pieces and check
 * progress. A piece being dragged leaves the loose list until it is dropped or the drag is
 * cancelled. Each drag takes the last loose piece and computes the offset that puts its centre in
 * the middle of its place, and the sixth pin must trigger the finished callback.
 */
package br.com.belvizo.balboa.addons.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.turmadamonica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    /** The plainest puzzle screen: the window's content is its board. */
    public static class Puzzle extends ZUPuzzleActivity {
        boolean finished;

        @Override
        protected int getLayoutResourceId() {
            return R.layout.loading_fragment;
        }

        @Override
        public ViewGroup getContainerView() {
            // Pieces go into the window's content view, whose first child is used as the board
            // below.
            return findViewById(android.R.id.content);
        }

        @Override
        public Drawable getPuzzleImage() {
            return getResources().getDrawable(R.drawable.video_placeholder);
        }

        @Override
        public void onPuzzleFinished() {
            finished = true;
        }
    }

    /**
     * Presses, makes one move straight to the target and lifts there, all with the same timestamp.
     */
    private static void drag(View board, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void sixPiecePuzzleIsSolvedPieceByPiece() {
        Puzzle puzzle = Robolectric.buildActivity(Puzzle.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A new game once the board has its size.
        puzzle.resetPuzzleClickListener(ZUPuzzleConstants.EASY).onClick(null);
        View board = puzzle.getContainerView().getChildAt(0);
        // Easy mode is expected to cut the image into six pieces.
        assertEquals(6, ZUPuzzleManager.pieces.size());

        // A piece dropped away from its place stays loose.
        ZUPiece first = ZUPuzzleManager.pieces.get(ZUPuzzleManager.pieces.size() - 1);
        // Presses one pixel in from the piece's position plus its offset, and drops it 200 pixels
        // past the far ends of its place.
        drag(board, first.getX() + first.getXt() + 1, first.getY() + first.getYt() + 1, first.xfMatch + 200, first.yfMatch + 200);
        assertTrue(ZUPuzzleManager.piecesPinned.isEmpty());

        // A drag that the system cancels leaves the piece on the board.
        ZUPiece top = ZUPuzzleManager.pieces.get(ZUPuzzleManager.pieces.size() - 1);
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, top.getX() + top.getXt() + 1, top.getY() + top.getYt() + 1, 0));
        // While the press lasts, the piece is out of the loose list.
        assertEquals(5, ZUPuzzleManager.pieces.size());
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The cancel carries no position, and the piece must be back among the loose ones.
        assertEquals(6, ZUPuzzleManager.pieces.size());

        // Loose pieces may overlap, so each drag takes the topmost one, the last drawn.
        for (int pinned = 0; pinned < 6; pinned++) {
            assertFalse(puzzle.finished);
            ZUPiece piece = ZUPuzzleManager.pieces.get(ZUPuzzleManager.pieces.size() - 1);
            float fromX = piece.getX() + piece.getXt() + 1;
            float fromY = piece.getY() + piece.getYt() + 1;
            // Moves the piece so that its centre lands in the middle of its place.
            float toX = fromX + (piece.xiMatch + piece.xfMatch) / 2f - (piece.getX() + piece.getCenterX());
            float toY = fromY + (piece.yiMatch + piece.yfMatch) / 2f - (piece.getY() + piece.getCenterY());
            drag(board, fromX, fromY, toX, toY);
        }
        assertEquals(6, ZUPuzzleManager.piecesPinned.size());
        // Only after all six pins is the finished callback expected to have run.
        assertTrue(puzzle.finished);
    }
}
