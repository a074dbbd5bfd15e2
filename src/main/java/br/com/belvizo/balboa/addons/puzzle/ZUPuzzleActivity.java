/*
 * An abstract activity that builds a drag-and-drop jigsaw inside a container view and from an
 * image, both supplied by a subclass. Setup waits until the window first gains focus, then records
 * the container's width and height and cuts the pieces with the helper class that matches the
 * level. It then replaces the container's children with a new ZUPuzzleView. The level, pieces and
 * screen size live in static fields of ZUPuzzleManager and ZUPuzzleConstants, which the view also
 * reads. When the manager reports a pinned piece, a temporary overlay plays the pin animation
 * before the view draws that piece itself.
 */
package br.com.belvizo.balboa.addons.puzzle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUActivity;

public abstract class ZUPuzzleActivity extends ZUActivity implements ZUPuzzleView.PuzzleViewListener {

    /**
     * Makes setup run only on the first focus gain, so later focus changes do not rebuild and
     * reshuffle the puzzle.
     */
    private boolean screenCreated = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !screenCreated) {
            setupPuzzle(getLevel());
            setupInterface();
            screenCreated = true;
        }
    }

    protected void setupInterface() {
        ZUPuzzleView puzzleView = new ZUPuzzleView(this, this, getStrokeWidth(), getStrokeColor());
        // Clearing the container drops any earlier puzzle view and any pin overlays still
        // attached.
        getContainerView().removeAllViews();
        getContainerView().addView(puzzleView);
    }

    protected void setupPuzzle(int level) {

        // setLevel also resets the pinned counter, so a reset starts with zero pieces pinned.
        ZUPuzzleManager.setLevel(level);
        Drawable backGround = getPuzzleImage();

        // If the image is null, only the alert is shown and the static pieces stay as they were,
        // but setupInterface still runs afterwards.
        if (backGround == null) {
            showAlertDialog("test", "can't load image", true);

        } else {
            setScreenSize();
            if (ZUPuzzleManager.level == ZUPuzzleConstants.EASY) {
                ZUPuzzle6Pieces.cutPieces(backGround, this);
                ZUPuzzle6Pieces.centerMatchPositions();
                ZUPuzzle6Pieces.randomizePieces();
            } else if (ZUPuzzleManager.level == ZUPuzzleConstants.MEDIUM) {
                ZUPuzzle12Pieces.cutPieces(backGround, this);
                ZUPuzzle12Pieces.centerMatchPositions();
                ZUPuzzle12Pieces.randomizePieces();
            } else {
                ZUPuzzle24Pieces.cutPieces(backGround, this);
                ZUPuzzle24Pieces.centerMatchPositions();
                ZUPuzzle24Pieces.randomizePieces();
            }
        }
    }

    private void setScreenSize() {
        ZUPuzzleConstants.screenWidth = getContainerView().getWidth();
        ZUPuzzleConstants.screenHeight = getContainerView().getHeight();
    }

    /**
     * The returned listener restarts the puzzle at the given level, for example on a reset button.
     */
    public View.OnClickListener resetPuzzleClickListener(final int level) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupPuzzle(level);
                setupInterface();
            }
        };
    }

    @Override
    public void onPiecePinned(final int index) {

        // The index comes from ZUPuzzleManager as piecesPinned.size() - 1, which is the piece
        // pinned last.
        int x = ZUPuzzleManager.piecesPinned.get(index).getX();
        int y = ZUPuzzleManager.piecesPinned.get(index).getY();

        Bitmap bitmap = ZUPuzzleManager.piecesPinned.get(index).getImg();
        Bitmap bevel = ZUPuzzleManager.piecesPinned.get(index).getBevel();

        // The overlay sits at the piece's own coordinates and stacks the image and bevel, so the
        // animation plays over the spot where the piece will be drawn.
        final RelativeLayout v = new RelativeLayout(this);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imgV = new ImageView(this);
        imgV.setImageBitmap(bitmap);

        ImageView bevelV = new ImageView(this);
        bevelV.setImageBitmap(bevel);

        getContainerView().addView(v);
        v.setX(x);
        v.setY(y);

        v.addView(imgV);
        v.addView(bevelV);

        // Pin animation
        Animation animScale = AnimationUtils.loadAnimation(this, R.anim.pin);

        v.startAnimation(animScale);

        try {
            animScale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting alreadyAnimate lets ZUPuzzleView.onDraw start drawing the pinned
                    // piece; the overlay is then hidden and the view redrawn, so the piece is not
                    // shown twice.
                    try {
                        ZUPuzzleManager.piecesPinned.get(index).alreadyAnimate = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        v.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ZUPuzzleView.refresh();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            v.startAnimation(animScale);
        } catch (Exception e) {

            // If attaching the listener throws, this reaches the same end state without waiting
            // for the animation.
            ZUPuzzleManager.piecesPinned.get(index).alreadyAnimate = true;
            v.setVisibility(View.INVISIBLE);
            ZUPuzzleView.refresh();

        }

    }

    /**
     * The container must already be laid out when the window gains focus, because its width and
     * height become the screen size.
     */
    public abstract ViewGroup getContainerView();

    public abstract Drawable getPuzzleImage();

    /**
     * Defaults to EASY (6 pieces); override to choose a level, which is read only on the first
     * focus gain.
     */
    public int getLevel() {
        return ZUPuzzleConstants.EASY;
    }

    public int getStrokeColor() {
        return Color.WHITE;
    }

    public float getStrokeWidth() {
        return 5.0f;
    }

}
