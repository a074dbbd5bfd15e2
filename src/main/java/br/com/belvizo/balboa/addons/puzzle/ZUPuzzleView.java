package br.com.belvizo.balboa.addons.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Single view that draws the frame, the pinned pieces, the loose pieces and the held piece, in
 * that order so the held piece is drawn on top.
 */
public class ZUPuzzleView extends View {
    private static ZUPuzzleView instance;

    private static Paint paint = new Paint();
    private int strokeColor;
    private float strokeWidth;
    static ZUPiece pieceTemp = null;

    private Canvas canvas;

    public interface PuzzleViewListener {

        void onPiecePinned(int index);

        void onPuzzleFinished();

    }

    public ZUPuzzleView(Context context, PuzzleViewListener listener, float strokeWidth, int strokeColor) {
        super(context);

        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;

        ZUPuzzleManager.puzzleViewListener = listener;
        // refresh redraws only the latest view made, and throws if no view has been made yet.
        instance = this;
    }

    public static void refresh() {
        instance.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The draw helpers use this stored canvas, so they work only during onDraw.
        this.canvas = canvas;

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Draw the background frame
        drawRectangle(ZUPuzzleConstants.xPuzzle, ZUPuzzleConstants.yPuzzle, ZUPuzzleConstants.wPuzzle, ZUPuzzleConstants.hPuzzle, paint);

        // Draw the ended pieces
        for (ZUPiece piece : ZUPuzzleManager.piecesPinned) {
            // Pinned pieces are skipped until their animation ends, since the overlay shows them
            // until then.
            if (piece.alreadyAnimate) {
                drawImg(piece.getImg(), piece.getX(), piece.getY());
                drawImg(piece.getBevel(), piece.getX(), piece.getY());
            }
        }

        // Draw unused pieces
        for (ZUPiece piece : ZUPuzzleManager.pieces) {

            // Drop shadow drawn as a dimmed black copy, offset by one twenty fifth of the piece
            // size, for example 4 px for a 100 px piece.
            Paint mPaint = new Paint();
            mPaint.setAlpha(100);
            mPaint.setColorFilter(new LightingColorFilter(Color.BLACK, 0));
            drawImg(piece.getImg(), piece.getX() + piece.getW() / 25, piece.getY() + piece.getH() / 25, mPaint);
            drawImg(piece.getImg(), piece.getX(), piece.getY());
            drawImg(piece.getBevel(), piece.getX(), piece.getY());
        }

        // Draw the piece that the user is handling
        if (pieceTemp != null) {

            Paint mPaint = new Paint();
            mPaint.setAlpha(100);
            mPaint.setColorFilter(new LightingColorFilter(Color.BLACK, 0));
            drawImg(pieceTemp.getImg(), pieceTemp.getX() + pieceTemp.getW() / 25, pieceTemp.getY() + pieceTemp.getH() / 25, mPaint);
            drawImg(pieceTemp.getImg(), pieceTemp.getX(), pieceTemp.getY());
            drawImg(pieceTemp.getBevel(), pieceTemp.getX(), pieceTemp.getY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delegate the events to process them on the static functions
        ZUPuzzleManager.touchEvents(event);
        // Taking every event is what lets ACTION_MOVE and ACTION_UP reach the manager after
        // ACTION_DOWN.
        return true;
    }

    private void drawRectangle(float x, float y, float w, float h, Paint p) {
        // Method wrapper to draw rectangles:

        // x = x-coordinate of the upper-left corner of the rectangle to draw
        // y = y-coordinate of the upper-left corner of the rectangle to draw
        // w = width of the rectangle
        // h = height of the rectangle
        // p = paint used to draw

        float right = x + w;
        float lower = y + h;
        canvas.drawRect(x, y, right, lower, p);
    }

    private void drawImg(Bitmap bm, float x, float y) {
        // bm = bitmap
        // x = x-coordinate of the upper-left corner where the bitmap would be drawn
        // y = y-coordinate of the upper-left corner where the bitmap would be drawn
        paint.setAntiAlias(true);
        canvas.drawBitmap(bm, x, y, paint);
    }

    /**
     * This paint parameter hides the shared static paint, so the shadow alpha and filter never
     * reach the frame or the normal drawing.
     */
    private void drawImg(Bitmap bm, float x, float y, Paint paint) {
        paint.setAntiAlias(true);
        canvas.drawBitmap(bm, x, y, paint);
    }
}
