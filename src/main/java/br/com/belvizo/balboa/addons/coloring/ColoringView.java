/*
 * Keeps the finished painting in an off-screen ARGB bitmap and the stroke in progress in a Path.
 * Touch events build the path; when the finger lifts, the path is drawn into the bitmap through
 * pageCanvas and then cleared. onDraw shows the bitmap with the live path on top. onSizeChanged
 * creates the bitmap, so nothing is kept before the view has a size.
 */
package br.com.belvizo.balboa.addons.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A page to paint on: each touch stroke is drawn with the chosen colour and brush size and kept on
 * the page's bitmap.
 */
public class ColoringView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path stroke = new Path();
    /**
     * Stays null until the first non-zero size. pageCanvas always draws into it.
     */
    private Bitmap page;
    private Canvas pageCanvas;

    public ColoringView(Context context) {
        this(context, null);
    }

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
    }

    public void setBrushSize(float size) {
        // The size is in dp: with a density of 2.0, setBrushSize(10) gives a 20-pixel stroke.
        paint.setStrokeWidth(size * getResources().getDisplayMetrics().density);
    }

    /** A colour such as "#FF0000" or "red". */
    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it can't read, and the
        // paint then keeps its old colour.
        paint.setColor(Color.parseColor(color));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // The old page is copied into the new bitmap at the top-left, so paint survives a
            // resize. When the view shrinks, the part beyond the new size is cut off.
            Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pageCanvas = new Canvas(resized);
            if (page != null) {
                pageCanvas.drawBitmap(page, 0, 0, null);
            }
            page = resized;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null) {
            canvas.drawBitmap(page, 0, 0, null);
        }
        // Until the finger lifts, the live stroke exists only on screen and not in the page
        // bitmap.
        canvas.drawPath(stroke, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stroke.reset();
                stroke.moveTo(x, y);
                // A tap alone leaves a dot.
                stroke.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                stroke.lineTo(x, y);
                if (pageCanvas != null) {
                    pageCanvas.drawPath(stroke, paint);
                }
                stroke.reset();
                break;
            default:
                // Other actions, such as a cancel, return false without redrawing and leave the
                // stroke path as it is.
                return false;
        }
        invalidate();
        return true;
    }

}
