/*
 * Base activity for a coloring screen: a subclass supplies the drawing view, and this class routes
 * brush color and size buttons to it and shares a snapshot of a view group as a PNG. The click
 * handlers take their value from the clicked view's tag, so each color or size button must carry a
 * string tag.
 */
package br.com.belvizo.balboa.addons.coloring;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.balboa.activities.ZUActivity;

import java.util.UUID;

public abstract class ZUColoringActivity extends ZUActivity {
    /**
     * Current brush size. It starts at 10 in onCreate and afterwards holds the last integer parsed
     * from a size button's tag.
     */
    protected float brushSize;

    public abstract ColoringView getColoringView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getColoringView();
        // The size is pushed to the view right after super.onCreate, so getColoringView must
        // already return a non-null view at this point.
        brushSize = 10;
        getColoringView().setBrushSize(brushSize);
    }

    public void onClickBrushColor(final View view) {
        // The tag must be a String, or the cast throws ClassCastException.
        final String color = (String) view.getTag();
        getColoringView().setColor(color);
    }

    public void onClickBrushSize(final View view) {
        final String brushText = (String) view.getTag();
        // The tag must be a plain integer string such as "15". Anything else makes parseInt throw
        // NumberFormatException before the assignment, so the stored size stays unchanged.
        brushSize = Integer.parseInt(brushText);
        getColoringView().setBrushSize(brushSize);
    }

    public View.OnClickListener onClickShareImage(final ViewGroup viewGroup) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(viewGroup);
            }
        };
    }

    public void shareImage(ViewGroup viewGroup) {
        // The drawing cache has to be enabled before getDrawingCache is read, and it is destroyed
        // afterwards whether or not saving worked.
        viewGroup.setDrawingCacheEnabled(true);
        // Snapshots the view group's drawing cache into the media store under a random .png name;
        // the returned string is parsed as the share URI, and nothing is shared if saving failed.
        String imgSaved = MediaStore.Images.Media.insertImage(getContentResolver(), viewGroup.getDrawingCache(), UUID.randomUUID().toString() + ".png", "drawing");
        if (imgSaved != null) {
            Uri uri = Uri.parse(imgSaved);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share"));
        }
        viewGroup.destroyDrawingCache();
    }
}
