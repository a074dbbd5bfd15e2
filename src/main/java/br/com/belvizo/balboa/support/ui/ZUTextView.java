/*
 * TextView that loads a custom typeface from the app's assets at fonts/<name>, where the name
 * comes from the font_legacy attribute. Loading is skipped in the layout editor preview and when
 * no name is given.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.belvizo.balboa.R;

public class ZUTextView extends TextView {

    public ZUTextView(Context context) {
        this(context, null);
    }

    public ZUTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ZUTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZUTextView, 0, 0);

        try {
            String font = ta.getString(R.styleable.ZUTextView_font_legacy);

            // createFromAsset throws when the asset is missing; the catch below swallows it and
            // the default typeface stays.
            if (!isInEditMode() && !TextUtils.isEmpty(font)) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s",font));
                setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycles the attribute array whether or not the font loaded.
            ta.recycle();
        }
        // Only sees a listener already attached during construction; one set later does not pass
        // through here.
        if(hasOnClickListeners()) {
            setClickable(true);
        }
    }
}
