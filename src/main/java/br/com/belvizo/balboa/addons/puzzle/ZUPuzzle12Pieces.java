/*
 * Cuts a background drawable into a 3 by 4 grid of twelve masked pieces and scatters them to slots
 * around the screen edge. cutPieces scales the mask and bevel images to the screen, which also
 * sets the shared overlap offsets. It then resizes the background to the assembled size, masks out
 * each piece and records a ZUPiece at its home position, row by row. randomizePieces runs after a
 * cut, since it reads the first piece's size. ZUPuzzleConstants.screenWidth and screenHeight must
 * be set before either call.
 */
package br.com.belvizo.balboa.addons.puzzle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import br.com.belvizo.balboa.R;

import java.util.ArrayList;
import java.util.Random;

public class ZUPuzzle12Pieces extends ZUPuzzle {

    /**
     * Scaled masks and bevels, replaced on every cut, in row-major order: left to right, then top
     * to bottom.
     */
    private static Bitmap[] masks = new Bitmap[12];
    private static Bitmap[] bevels = new Bitmap[12];

    //Porcentagens do tamanho da peça usadas nos cálculos de posição
    private final static float dxPorcentagem = 0.17372881f;
    private final static float dyPorcentagem = 0.18222222f;

    static void cutPieces(Drawable bg, Activity activity) {
        // Any exception is only printed. A drawable that is not a BitmapDrawable fails before the
        // lists are cleared, so the old pieces stay; a later failure leaves a partly built list.
        try {
            setMaskAndBevels(activity);

            Bitmap[] pieces = getMaskedResult(getBg(((BitmapDrawable) bg).getBitmap(), activity), masks);

            ZUPuzzleManager.pieces.clear();
            ZUPuzzleManager.piecesPinned.clear();

            int x = 0, y = 0, z = 0, rowY = 0;
            ZUPuzzleConstants.sangria = 0;

            int[][] leftTopEmptyArea = {{0, 0}, {1, 0}, {1, 0}, {1, 0}, {0, 1}, {1, 1}, {1, 1}, {1, 1}, {0, 1}, {1, 1}, {1, 1}, {1, 1}};
            int[][] rightBottomEmptyArea = {{1, 1}, {1, 1}, {1, 1}, {0, 1}, {1, 1}, {1, 1}, {1, 1}, {0, 1}, {1, 0}, {1, 0}, {1, 0}, {0, 0}};

            for (int i = 0; i < 3; i++) {
                x = 0;

                for (int j = 0; j < 4; j++) {
                    int w = pieces[z].getWidth();
                    int h = pieces[z].getHeight();

                    // The first piece sets sangria to a third of its smaller side. For example,
                    // 240 by 210 gives 70.
                    if (ZUPuzzleConstants.sangria == 0) {
                        if (w < h)
                            ZUPuzzleConstants.sangria = w / 3;
                        else
                            ZUPuzzleConstants.sangria = h / 3;
                    }

                    // x is pulled back by this piece's overlap and later advanced by its full
                    // width, so columns after the first overlap by 2*dxc. Rows after the first
                    // also start 2*dyc above the previous row's bottom.
                    x -= dx[z];
                    y = rowY - dy[z];

                    Point origin = new Point(leftTopEmptyArea[z][0], leftTopEmptyArea[z][1]);
                    Point end = new Point(rightBottomEmptyArea[z][0], rightBottomEmptyArea[z][1]);

                    // Flags become pixels. With w=236, an x flag of 1 gives origin.x 41. end then
                    // adds origin, which makes it the far corner.
                    origin.set((int) (origin.x * dxPorcentagem * w), (int) (origin.y * dyPorcentagem * h));
                    end.set((int) (end.x * dxPorcentagem * w) + origin.x, (int) (end.y * dyPorcentagem * h) + origin.y);

                    ZUPuzzleManager.pieces.add(new ZUPiece(pieces[z], bevels[z], x, y, w, h, origin, end));

                    x += w;
                    z++;
                }

                // After the last row, wf and hf hold the right edge of the last column and the
                // bottom edge of the last row.
                ZUPuzzleConstants.wf = x;

                rowY = y + pieces[z-1].getHeight();

                ZUPuzzleConstants.hf = rowY;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Twelve slots: four along the top, two down each side and four along the bottom, using 90% of
     * the first piece's size as the margin. When there is spare room, the inner slots are pushed
     * apart by a third of it. Example: screenWidth 1000 and w 200 give top slots at 0, 273, 547
     * and 820.
     */
    static void randomizePieces(){
        int x, y, dx, dy;
        int xc = 0, yc = 0;

        x = (int) (ZUPuzzleManager.pieces.get(0).getW()*0.9);
        y = (int) (ZUPuzzleManager.pieces.get(0).getH()*0.9);

        int right = ZUPuzzleConstants.screenWidth - x;
        int bottom = ZUPuzzleConstants.screenHeight - y;

        dx = 2 * x;
        dy = 2 * y;

        xc = (right - x - dx) / 3;

        if (xc > 0) {
            dx = right - x - xc;
            x += xc;
        }

        yc = (bottom - y - dy) / 3;

        if (yc > 0) {
            dy = bottom - y - yc;
            y += yc;
        }

        int[] rx = {0, x, dx, right, 0, right, 0, right, 0, x, dx, right};
        int[] ry = {0, 0, 0, 0, y, y, dy, dy, bottom, bottom, bottom, bottom};

        // Indices are drawn without replacement, so each slot goes to a different random piece.
        // pieces must hold twelve entries to match the index list and the rx and ry arrays.
        ArrayList<Integer> posicoesOrigem = new ArrayList<>();
        for (int i = 0; i < 12; i++) posicoesOrigem.add(i);

        int i = 0;
        while (i < ZUPuzzleManager.pieces.size()) {
            Random mRandom = new Random();
            int rx_i = mRandom.nextInt(posicoesOrigem.size());
            int posicao = posicoesOrigem.get(rx_i);
            posicoesOrigem.remove(rx_i);

            ZUPuzzleManager.pieces.get(posicao).setX(rx[i]);
            ZUPuzzleManager.pieces.get(posicao).setY(ry[i]);

            i++;
        }
    }

    private static void setMaskAndBevels(Activity activity) {
        int wScreen = ZUPuzzleConstants.screenWidth;
        int hScreen = ZUPuzzleConstants.screenHeight;

        // The target piece size is screen width / 5.5 and height / 4.5. The smaller of the two
        // decides whether the scale factor is based on the first mask's width or its height.
        float wCalc = wScreen / 5.5f;
        float hCalc = hScreen / 4.5f;

        int[] masks = {R.drawable.n_piece_01, R.drawable.n_piece_02, R.drawable.n_piece_03, R.drawable.n_piece_04, R.drawable.n_piece_05, R.drawable.n_piece_06, R.drawable.n_piece_07, R.drawable.n_piece_08, R.drawable.n_piece_09, R.drawable.n_piece_10, R.drawable.n_piece_11, R.drawable.n_piece_12};
        int[] bevels = {R.drawable.n_bevel_01, R.drawable.n_bevel_02, R.drawable.n_bevel_03, R.drawable.n_bevel_04, R.drawable.n_bevel_05, R.drawable.n_bevel_06, R.drawable.n_bevel_07, R.drawable.n_bevel_08, R.drawable.n_bevel_09, R.drawable.n_bevel_10, R.drawable.n_bevel_11, R.drawable.n_bevel_12};

        ZUPuzzle12Pieces.masks = new Bitmap[masks.length];
        ZUPuzzle12Pieces.bevels = new Bitmap[bevels.length];

        float fator;
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), masks[0]);

        if (wCalc <= hCalc)
            fator = wCalc / (0.8262712f * mask.getWidth());
        else
            fator = hCalc / (0.81777775f * mask.getHeight());

        for (int i = 0; i < ZUPuzzle12Pieces.masks.length; i++) {
            ZUPuzzle12Pieces.masks[i] = resize(BitmapFactory.decodeResource(activity.getResources(), masks[i]), fator);
            ZUPuzzle12Pieces.bevels[i] = resize(BitmapFactory.decodeResource(activity.getResources(), bevels[i]), fator);
        }

        // Must run after scaling, because dxc and dyc come from the scaled first mask.
        setConstantes(ZUPuzzle12Pieces.masks);
    }

    private static void setConstantes(Bitmap[] masks) {
        // Example: a scaled mask 236 wide gives dxc 41, so columns two to four are pulled back by
        // 82.
        dxc = (int) (dxPorcentagem * masks[0].getWidth());
        dyc = (int) (dyPorcentagem * masks[0].getHeight());

        dx = new int[12];
        dy = new int[12];

        dx[0] = 0;
        dx[1] = dxc * 2;
        dx[2] = dxc * 2;
        dx[3] = dxc * 2;
        dx[4] = 0;
        dx[5] = dxc * 2;
        dx[6] = dxc * 2;
        dx[7] = dxc * 2;
        dx[8] = 0;
        dx[9] = dxc * 2;
        dx[10] = dxc * 2;
        dx[11] = dxc * 2;

        dy[0] = 0;
        dy[1] = 0;
        dy[2] = 0;
        dy[3] = 0;
        dy[4] = dyc * 2;
        dy[5] = dyc * 2;
        dy[6] = dyc * 2;
        dy[7] = dyc * 2;
        dy[8] = dyc * 2;
        dy[9] = dyc * 2;
        dy[10] = dyc * 2;
        dy[11] = dyc * 2;
    }

    private static Bitmap getBg(Bitmap r, Activity activity) throws Exception {
        // Reads masks, dxc and dyc, so setMaskAndBevels must run first, as cutPieces does.
        float[] medidas = getBgSize(masks, dxc, dyc);

        return resize(r, medidas[0], medidas[1]);
    }

    private static float[] getBgSize(Bitmap[] masks, float dxc, float dyc) {
        // Four widths minus three overlaps of 2*dxc, and three heights minus two overlaps of
        // 2*dyc. Example: four masks 236 wide with dxc 41 give 698.
        float w = masks[0].getWidth() + masks[1].getWidth() + masks[2].getWidth() + masks[3].getWidth() - 6 * dxc;
        float h = masks[0].getHeight() + masks[4].getHeight() + masks[8].getHeight() - 4 * dyc;

        return new float[] {w, h};
    }

    private static Bitmap[] getMaskedResult(Bitmap r, Bitmap[] masks) {
        float[] dxj, dyi;

        // Amounts added back to the negative shifts in getMaskedBitmap. dxj depends only on the
        // column and dyi only on the row.
        dxj = new float[] {
                dxc * 0, dxc * 2, dxc * 5, dxc * 7,
                dxc * 0, dxc * 2, dxc * 5, dxc * 7,
                dxc * 0, dxc * 2, dxc * 5, dxc * 7
        };

        dyi = new float[] {
                dyc * 0, dyc * 0, dyc * 0, dyc * 0,
                dyc * 2, dyc * 2, dyc * 2, dyc * 2,
                dyc * 3, dyc * 3, dyc * 3, dyc * 3
        };

        Bitmap[] result = new Bitmap[12];
        int index = 0;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                result[index] = getMaskedBitmap(r, i ,j , index, masks, dxj, dyi);
                index++;
            }
        }

        return result;
    }
}
