/*
 * Cuts a drawable into a 4-by-6 grid of 24 jigsaw pieces sized to the screen, then scatters them
 * around the screen edges. cutPieces runs the steps in order. setMaskAndBevels decodes and scales
 * the mask and bevel drawables, then setConstantes derives the overlap sizes from the first mask.
 * getBg resizes the source image to the assembled grid, and getMaskedResult cuts one bitmap per
 * piece. Each piece goes into ZUPuzzleManager.pieces with its solved position and fitting points.
 * randomizePieces must run afterwards, because it reads piece 0's size and moves the pieces
 * already in that list.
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

/*
    1  2  3  4  5  6
    7  8  9  10 11 12
    13 14 15 16 17 18
    19 20 21 22 23 24
 */

public class ZUPuzzle24Pieces extends ZUPuzzle {

	/**
	 * Scaled mask and bevel bitmaps; index k matches piece k in the row-major grid above.
	 * setMaskAndBevels replaces both arrays on every cut.
	 */
	private static Bitmap[] masks = new Bitmap[24];
	private static Bitmap[] bevels = new Bitmap[24];

	/**
	 * Fraction of a mask's width (and, on the next line, its height) that overlaps a neighbour.
	 * One minus each gives the factors 0.8074534 and 0.816568 used when scaling.
	 */
	private static final float dxPorcentagem = 0.19254659f;// porcentagem a ser encaixada
	private static final float dyPorcentagem = 0.18343195f;// porcentagem a ser encaixada

	static void cutPieces(Drawable d, Activity mContext) {
		try {
			setMaskAndBevels(mContext);
			
			Bitmap bitmapOriginal = ((BitmapDrawable)d).getBitmap();
			bitmapOriginal = getBg(bitmapOriginal, mContext);
			
			Bitmap[] result = getMaskedResult(bitmapOriginal, masks);
			
			ZUPuzzleManager.pieces.clear();
			ZUPuzzleManager.piecesPinned.clear();
			// Reset so that the first piece in the loop sets sangria to a third of its shorter
			// side; for example, a 120x90 piece gives 30.
			ZUPuzzleConstants.sangria = 0;
			
			int x, y = 0, w, h;
			int xi=0, yi=0;

			// Start fitting point flags: x is 1 except in the first column, and y is 1 except in
			// the first row, that is, on sides that overlap a left or upper neighbour.
			int[][] encaixesI = {
					{0,0},{1,0},{1,0},{1,0},{1,0},{1,0},
					{0,1},{1,1},{1,1},{1,1},{1,1},{1,1},
					{0,1},{1,1},{1,1},{1,1},{1,1},{1,1},
					{0,1},{1,1},{1,1},{1,1},{1,1},{1,1}};
			
			// Flags for how far the end point lies past the start point: x is 0 in the last column
			// and y is 0 in the last row.
			int[][] encaixesF = {
					{1,1},{1,1},{1,1},{1,1},{1,1},{0,1},
					{1,1},{1,1},{1,1},{1,1},{1,1},{0,1},
					{1,1},{1,1},{1,1},{1,1},{1,1},{0,1},
					{1,0},{1,0},{1,0},{1,0},{1,0},{0,0}};
			
			int k=0;
			for(int j=0; j<4; j++) {
				xi = 0;
				for(int i=0; i<6; i++) {
					w = result[k].getWidth();
					h = result[k].getHeight();
					
					if(ZUPuzzleConstants.sangria==0) {
						if(w<h) ZUPuzzleConstants.sangria = w/3;
						else ZUPuzzleConstants.sangria = h/3;
					}
					
					// xi is the right edge of the previous piece in this row and yi is the bottom
					// of the previous row. Subtracting dx and dy pulls the piece back over its
					// neighbours.
					x = xi - dx[k];
					y = yi - dy[k];
					
					Point epi = new Point(encaixesI[k][0], encaixesI[k][1]);
					Point epf = new Point(encaixesF[k][0], encaixesF[k][1]);
					// Compound assignment multiplies, then truncates to int. With w=100, a flag of
					// 1 gives 19 and a flag of 0 stays 0. The end point then adds (int)(19.25)=19,
					// giving 38, or nothing in the last column.
					epi.x *= dxPorcentagem*w;
					epi.y *= dyPorcentagem*h;
					// the end fitting point is relative to the start one
					epf.x = (int)(w*dxPorcentagem*epf.x) + epi.x;
					epf.y = (int)(h*dyPorcentagem*epf.y) + epi.y;
					
					ZUPiece zpiece = new ZUPiece(result[k],
							bevels[k],
							x, y, w, h,
							epi, epf);
					
					ZUPuzzleManager.pieces.add(zpiece);
					xi = (x+w);
					k++;
				}
				// After the row, xi is the right edge of its last piece, so wf holds the assembled
				// width; hf ends as the bottom of the fourth row.
				ZUPuzzleConstants.wf = xi;
				yi = y + result[k-1].getHeight();
				ZUPuzzleConstants.hf = yi;
			}
			
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Defines 24 fixed slots around the screen border and gives each slot a piece drawn without
	 * replacement from indices 0..23. Every piece gets exactly one slot when the list holds the 24
	 * pieces made by cutPieces.
	 */
	static void randomizePieces() {
		int x, y, xMax, yMax;
		// Leaves 90% of piece 0's size on screen at the right and bottom edges; for example, a
		// 1000 px width and a 150 px piece give xMax 865.
		xMax = ZUPuzzleConstants.screenWidth - (int)( (double)ZUPuzzleManager.pieces.get(0).getW() * 0.9 );
		yMax = ZUPuzzleConstants.screenHeight - (int)( (double)ZUPuzzleManager.pieces.get(0).getH() * 0.9 );
		// The top and bottom rows get eight slots each, at x = 0, w/8 … 6w/8 and xMax. The four
		// middle rows get a left and a right slot at multiples of h/6.
		int xmcdiv8 = ZUPuzzleConstants.screenWidth / 8;
		int ymcdiv6 = ZUPuzzleConstants.screenHeight / 6;
		int[] xs = new int[24];
		int[] ys = new int[24];

		xs[0] = 0;					ys[0] = 0;
		xs[1] = xmcdiv8;			ys[1] = 0;
		xs[2] = xmcdiv8 * 2;		ys[2] = 0;
		xs[3] = xmcdiv8 * 3;		ys[3] = 0;
		xs[4] = xmcdiv8 * 4;		ys[4] = 0;
		xs[5] = xmcdiv8 * 5;		ys[5] = 0;
		xs[6] = xmcdiv8 * 6;		ys[6] = 0;
		xs[7] = xMax;				ys[7] = 0;

		xs[8] = 0;					ys[8] = ymcdiv6;
		xs[9] = xMax;				ys[9] = ymcdiv6;

		xs[10] = 0;					ys[11] = ymcdiv6 * 2;
		xs[11] = xMax;				ys[10] = ymcdiv6 * 2;

		xs[12] = 0;					ys[13] = ymcdiv6 * 3;
		xs[13] = xMax;				ys[12] = ymcdiv6 * 3;

		xs[14] = 0;					ys[15] = ymcdiv6 * 4;
		xs[15] = xMax;				ys[14] = ymcdiv6 * 4;

		xs[16] = 0;					ys[16] = yMax;
		xs[17] = xmcdiv8;			ys[17] = yMax;
		xs[18] = xmcdiv8 * 2;		ys[18] = yMax;
		xs[19] = xmcdiv8 * 3;		ys[19] = yMax;
		xs[20] = xmcdiv8 * 4;		ys[20] = yMax;
		xs[21] = xmcdiv8 * 5;		ys[21] = yMax;
		xs[22] = xmcdiv8 * 6;		ys[22] = yMax;
		xs[23] = xMax;				ys[23] = yMax;

		ArrayList<Integer> aiRandom = new ArrayList<Integer>();
		for(int i = 0; i < 24; i++) {
			aiRandom.add(i);
		}
		
		// Slot i gets a random remaining index, and removing that index stops any piece from being
		// placed twice.
		for(int i=0; i<ZUPuzzleManager.pieces.size(); i++) {
			Random ran = new Random();
			int rand = ran.nextInt(aiRandom.size());
			int id = aiRandom.get( rand );
			aiRandom.remove( rand );
			ZUPiece zpiece = ZUPuzzleManager.pieces.get(id);

			x = xs[i];
			y = ys[i];
			zpiece.setX(x);
			zpiece.setY(y);
		}
	}

	/**
	 * Scales all masks and bevels by one factor. The width is split into 8.25 shares and the
	 * height into 6.25, and the smaller share becomes the visible, non-overlapping size of a
	 * piece. An 825x625 screen gives 100 for both, so maskWidth*0.8074534*scale = 100.
	 */
	private static void setMaskAndBevels(Activity mContext) {
		// pesos
		int sw = ZUPuzzleConstants.screenWidth;
		int sh = ZUPuzzleConstants.screenHeight;
		float wPeso = sw/8.25f;
		float hPeso = sh/6.25f;

		// mask bitmap
		int[] r_maskIds =  {
				R.drawable.h_piece_01,R.drawable.h_piece_02,R.drawable.h_piece_03,R.drawable.h_piece_04,R.drawable.h_piece_05,R.drawable.h_piece_06,
				R.drawable.h_piece_07,R.drawable.h_piece_08,R.drawable.h_piece_09,R.drawable.h_piece_10,R.drawable.h_piece_11,R.drawable.h_piece_12,
				R.drawable.h_piece_13,R.drawable.h_piece_14,R.drawable.h_piece_15,R.drawable.h_piece_16,R.drawable.h_piece_17,R.drawable.h_piece_18,
				R.drawable.h_piece_19,R.drawable.h_piece_20,R.drawable.h_piece_21,R.drawable.h_piece_22,R.drawable.h_piece_23,R.drawable.h_piece_24
		};

		// bevels bitmap
		int[] r_bevelIds =  {
				R.drawable.h_bevel_01,R.drawable.h_bevel_02,R.drawable.h_bevel_03,R.drawable.h_bevel_04,R.drawable.h_bevel_05,R.drawable.h_bevel_06,
				R.drawable.h_bevel_07,R.drawable.h_bevel_08,R.drawable.h_bevel_09,R.drawable.h_bevel_10,R.drawable.h_bevel_11,R.drawable.h_bevel_12,
				R.drawable.h_bevel_13,R.drawable.h_bevel_14,R.drawable.h_bevel_15,R.drawable.h_bevel_16,R.drawable.h_bevel_17,R.drawable.h_bevel_18,
				R.drawable.h_bevel_19,R.drawable.h_bevel_20,R.drawable.h_bevel_21,R.drawable.h_bevel_22,R.drawable.h_bevel_23,R.drawable.h_bevel_24
		};

		masks = new Bitmap[ r_maskIds.length ];
		bevels = new Bitmap[ r_bevelIds.length ];

		// escala
		float scale;
		// Only the first mask's size sets the scale; the other 23 masks and all bevels are resized
		// by the same factor.
		Bitmap aux = BitmapFactory.decodeResource(mContext.getResources(), r_maskIds[0]);
		if(wPeso <= hPeso) { scale = wPeso / ((float)aux.getWidth() * 0.8074534f); }
		else { scale = hPeso / ((float)aux.getHeight() * 0.816568f); }

		for(int i=0; i<masks.length; i++) {
			masks[i] = resize(BitmapFactory.decodeResource(mContext.getResources(), r_maskIds[i]), scale);
			bevels[i] = resize(BitmapFactory.decodeResource(mContext.getResources(), r_bevelIds[i]), scale);
		}

		// Must come after scaling, because dxc and dyc are read from the scaled first mask.
		setConstantes(masks);

	}

	/**
	 * Cuts one bitmap per piece in row-major order. It passes getMaskedBitmap the row j, column i
	 * and index k, plus per-column and per-row offset tables built as multiples of dxc and dyc.
	 */
	private static Bitmap[] getMaskedResult(Bitmap obm, Bitmap[] masks) {
		float[] dxs = {
				dxc * 0, dxc * 2, dxc * 5, dxc * 7, dxc * 9, dxc * 11,
				dxc * 0, dxc * 2, dxc * 5, dxc * 7, dxc * 9, dxc * 11,
				dxc * 0, dxc * 2, dxc * 5, dxc * 7, dxc * 9, dxc * 11,
				dxc * 0, dxc * 2, dxc * 5, dxc * 7, dxc * 9, dxc * 11
		};
		float[] dys = {
				dyc * 0, dyc * 0, dyc * 0, dyc * 0, dyc * 0, dyc * 0,
				dyc * 2, dyc * 2, dyc * 2, dyc * 2, dyc * 2, dyc * 2,
				dyc * 3, dyc * 3, dyc * 3, dyc * 3, dyc * 3, dyc * 3,
				dyc * 4, dyc * 4, dyc * 4, dyc * 4, dyc * 4, dyc * 4
		};

		Bitmap[] arq = new Bitmap[dxs.length];
		int k = 0;
		for(int j=0; j<4; j++) {
			for(int i=0; i<6; i++) {
				arq[k] = getMaskedBitmap(obm, j, i, k, masks, dxs, dys);
				k++;
			}
		}

		return arq;
	}

	private static void setConstantes(Bitmap[] masks) {
		// dxc and dyc are the overlap of the scaled first mask. dx and dy pull every piece outside
		// column 0 left by 2*dxc and every piece below row 0 up by 2*dyc.
		dxc = (int) (masks[0].getWidth() * dxPorcentagem);
		dyc = (int) (masks[0].getHeight() * dyPorcentagem);
		dx = new int[24];
		dy = new int[24];
		
		dx[0] = 0; dx[1] = dxc * 2; dx[2] = dxc * 2; dx[3] = dxc * 2; dx[4] = dxc * 2; dx[5] = dxc * 2;
		dx[6] = 0; dx[7] = dxc * 2; dx[8] = dxc * 2; dx[9] = dxc * 2; dx[10] = dxc * 2; dx[11] = dxc * 2;
		dx[12] = 0; dx[13] = dxc * 2; dx[14] = dxc * 2; dx[15] = dxc * 2; dx[16] = dxc * 2; dx[17] = dxc * 2;
		dx[18] = 0; dx[19] = dxc * 2; dx[20] = dxc * 2; dx[21] = dxc * 2; dx[22] = dxc * 2; dx[23] = dxc * 2;
		
		dy[0] = 0; dy[1] = 0; dy[2] = 0; dy[3] = 0; dy[4] = 0; dy[5] = 0;
		dy[6] = dyc * 2; dy[7] = dyc * 2; dy[8] = dyc * 2; dy[9] = dyc * 2; dy[10] = dyc * 2; dy[11] = dyc * 2;
		dy[12] = dyc * 2; dy[13] = dyc * 2; dy[14] = dyc * 2; dy[15] = dyc * 2; dy[16] = dyc * 2; dy[17] = dyc * 2;
		dy[18] = dyc * 2; dy[19] = dyc * 2; dy[20] = dyc * 2; dy[21] = dyc * 2; dy[22] = dyc * 2; dy[23] = dyc * 2;
	}

	private static Bitmap getBg(Bitmap d, Activity mContext) throws Exception {
		// Reads masks, dxc and dyc, so it needs setMaskAndBevels to have run first.
		float[] wh = getBgSize(masks, dxc, dyc);
		d = resize( d, wh[0], wh[1]);
		return d;
	}

	private static float[] getBgSize(Bitmap[] masks, float dxcc, float dycc) {
		// Six widths minus five overlaps of 2*dxc; for example, six 100 px masks with dxc 19 give
		// 600 - 190 = 410.
		float w = ( masks[0].getWidth() + masks[1].getWidth() + masks[2].getWidth() + masks[3].getWidth() + masks[4].getWidth() + masks[5].getWidth() ) -  5*2*dxcc;
		// Four row heights from the first column, minus three overlaps of 2*dyc.
		float h = ( masks[0].getHeight() + masks[6].getHeight() + masks[12].getHeight() + masks[18].getHeight() ) -  3*2*dycc;
		return new float[] { w, h };
	}

}
