/*
 * Draws text with a coloured outline by rendering it twice in onDraw. The first pass strokes the
 * glyphs in the outline colour, and the second fills them in the text colour. TextView exposes no
 * way to change the paint colour between passes without a relayout, so the private mCurTextColor
 * field is reached by reflection and overwritten before each pass. Outline colour and width come
 * from the strokeColor and strokeWidth attributes or the setters, and they survive configuration
 * changes through SavedState.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.belvizo.balboa.R;

import java.lang.reflect.Field;

/**
 * Suporta:
 *      strokeColor
 *      strokeWidth
 */
public class ZUTextEffectsView extends ZUTextView {

    /**
     * Fill colour for the second pass, tracked here because the reflective write bypasses the
     * public setter.
     */
    private int textColor;
    private ColorStateList outlineColor;
    private Field colorField;

    public ZUTextEffectsView(Context context) {
        this(context, null);
    }

    public ZUTextEffectsView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ZUTextEffectsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            // If the field does not exist, colorField becomes null and onDraw falls back to a
            // single plain pass.
            colorField = TextView.class.getDeclaredField("mCurTextColor");
            colorField.setAccessible(true);
            textColor = this.getTextColors().getDefaultColor();

            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZUTextEffectsView);
            outlineColor = a.getColorStateList(R.styleable.ZUTextEffectsView_strokeColor);
            // A missing strokeWidth attribute gives 0, which becomes a 1 px stroke after the
            // conversion in setOutlineStrokeWidth.
            setOutlineStrokeWidth(a.getDimensionPixelSize(R.styleable.ZUTextEffectsView_strokeWidth, 0));

            // Adiciona um espaço nas bordas do texto para evitar que a primeira e a ultima letra seja cortada
            this.setText(" " + this.getText() + " ");
            // Recycled only on the success path; a NoSuchFieldException is thrown before
            // obtainStyledAttributes, so nothing needs recycling in that case.
            a.recycle();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            colorField = null;
        }
    }

    @Override
    public void setTextColor(int color) {
        // Remembered so onDraw can restore the fill colour after the stroke pass.
        textColor = color;
        super.setTextColor(color);
    }

    public void setOutlineColor(int color) {
        outlineColor = ColorStateList.valueOf(color);
        invalidate();
    }

    public void setOutlineWidth(float width) {
        setOutlineStrokeWidth(width);
        invalidate();
    }

    private void setOutlineStrokeWidth(float width) {
        // A stroke straddles the glyph edge and the fill pass covers the inner half, so the width
        // is doubled and one pixel added. For example, 2 becomes 5 px.
        getPaint().setStrokeWidth(width * 2 + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorField != null) {
            try {
                // When no outline colour was ever set, outlineColor is null and the exception
                // thrown here is caught, so the stroke pass is skipped and only the fill is drawn.
                setColorField(outlineColor.getColorForState(getDrawableState(), 0));
                getPaint().setStyle(Paint.Style.STROKE);
                super.onDraw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always restores fill colour and style, even after a failed stroke pass, so the final
            // super.onDraw draws normal text.
            setColorField(textColor);
            getPaint().setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }

    private void setColorField(int color) {
        try {
            // Writes the colour directly into TextView's field so the next draw uses it without
            // triggering invalidate or relayout.
            colorField.setInt(this, color);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.textColor = textColor;
        ss.outlineColor = outlineColor;
        // The stored value is the converted paint width, not the width passed to the setters, and
        // restore puts it back on the paint unchanged.
        ss.outlineWidth = getPaint().getStrokeWidth();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable would fail
        // this cast.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        textColor = ss.textColor;
        outlineColor = ss.outlineColor;
        getPaint().setStrokeWidth(ss.outlineWidth);
    }

    private static class SavedState extends BaseSavedState {
        int textColor;
        ColorStateList outlineColor;
        float outlineWidth;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The read order (int, float, parcelable) must match the write order in writeToParcel.
         */
        private SavedState(Parcel in) {
            super(in);
            this.textColor = in.readInt();
            this.outlineWidth = in.readFloat();
            this.outlineColor = in.readParcelable(ColorStateList.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.textColor);
            out.writeFloat(this.outlineWidth);
            out.writeParcelable(this.outlineColor, flags);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
