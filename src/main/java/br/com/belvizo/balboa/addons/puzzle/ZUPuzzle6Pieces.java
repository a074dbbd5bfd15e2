/*
 * Cuts a drawable into a 2-by-3 grid of six jigsaw pieces, in the same steps as the 24-piece
 * version. cutPieces scales the masks and bevels to the screen, resizes the source image to the
 * assembled grid and cuts one bitmap per piece. It then fills ZUPuzzleManager.pieces with each
 * piece's solved position and fitting points. randomizePieces deals those pieces onto three slots
 * along the top and three along the bottom of the screen, and needs cutPieces to have filled the
 * list first.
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

public class ZUPuzzle6Pieces extends ZUPuzzle {

	private static Bitmap[] masks = new Bitmap[6];
	private static Bitmap[] bevels = new Bitmap[6];

	/**
	 * Overlap fraction of a mask's width (and, on the next line, its height). One minus each gives
	 * 0.80281687 and 0.8120805 in setMaskAndBevels.
	 */
	private static final float dxPorcentagem = 0.1971831f;// porcentagem a ser encaixada
	private static final float dyPorcentagem = 0.18791947f;// porcentagem a ser encaixada

	static void cutPieces(Drawable d, Activity mContext) {
		try {
			setMaskAndBevels(mContext);
			
			Bitmap bitmapOriginal = ((BitmapDrawable)d).getBitmap();
			bitmapOriginal = getBg(bitmapOriginal, mContext);
			
			Bitmap[] result = getMaskedResult(bitmapOriginal, masks);
			
			ZUPuzzleManager.pieces.clear();
			ZUPuzzleManager.piecesPinned.clear();
			
			// sangria is set once, from the first piece: a third of its shorter side.
			int w = result[0].getWidth();
			int h = result[0].getHeight();
			if(w<h) ZUPuzzleConstants.sangria = w/3;
			else ZUPuzzleConstants.sangria = h/3;

			// Start flags are 1 on sides that overlap a left or upper neighbour. End flags are 0
			// in the last column for x and in the last row for y.
			int[][] encaixesI = {{0,0},{1,0},{1,0},{0,1},{1,1},{1,1}};
			int[][] encaixesF = {{1,1},{1,1},{0,1},{1,0},{1,0},{0,0}};

			int k=0;
			int x, y = 0;
			int xi=0, yi=0;
			for(int j=0; j<2; j++) {
				xi = 0;
				for(int i=0; i<3; i++) {
					w = result[k].getWidth();
					h = result[k].getHeight();
					
					// Pieces outside column 0 and row 0 are pulled back by 2*dxc and 2*dyc so that
					// they overlap their neighbours.
					x = xi - dx[k];
					y = yi - dy[k];
					
					Point epi = new Point(encaixesI[k][0], encaixesI[k][1]);
					Point epf = new Point(encaixesF[k][0], encaixesF[k][1]);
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
				ZUPuzzleConstants.wf = xi;
				yi = y + result[k-1].getHeight();
				ZUPuzzleConstants.hf = yi;
			}
			
		} catch(Exception e) { e.printStackTrace(); }
	}

	static void randomizePieces() {
		int x, y, xMax, yMax;
		// pw is 90% of piece 0's width, and yMax is 90% of its height; ym puts the bottom row so
		// that this much of a piece stays on screen.
		double dw = ZUPuzzleManager.pieces.get(0).getW();
		int pw = (int) (dw * 0.9);
		double dh = ZUPuzzleManager.pieces.get(0).getH();
		yMax = (int) (dh * 0.9);

		xMax = ZUPuzzleConstants.screenWidth - pw;
		int ym = ZUPuzzleConstants.screenHeight - yMax;

		// centers the middle column when there is room left
		int sc = (xMax - pw - pw*1)/2;
		int xmd2 = pw;
		if(sc > 0) xmd2 += sc;

		int[] xs = new int[6];
		int[] ys = new int[6];

		xs[0] = 0;			ys[0] = 0;
		xs[1] = xmd2;		ys[1] = 0;
		xs[2] = xMax;		ys[2] = 0;
		xs[3] = 0;			ys[3] = ym;
		xs[4] = xmd2;		ys[4] = ym;
		xs[5] = xMax;		ys[5] = ym;

		ArrayList<Integer> aiRandom = new ArrayList<Integer>();
		for(int i = 0; i < 6; i++) { aiRandom.add(i); }

		// Each slot i gets a piece index drawn without replacement from 0..5.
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
	 * The width is split into 4.25 shares and the height into 3.25; the smaller share is the
	 * visible size of one piece. An 850x650 screen gives 200 for both, so
	 * maskWidth*0.80281687*scale = 200.
	 */
	private static void setMaskAndBevels(Activity mContext) {
		// pesos
		int sw = ZUPuzzleConstants.screenWidth;
		int sh = ZUPuzzleConstants.screenHeight;
		float wPeso = sw/4.25f;
		float hPeso = sh/3.25f;

		// mask bitmap
		int[] r_maskIds =  {
				R.drawable.e_piece_01,R.drawable.e_piece_02,R.drawable.e_piece_03,R.drawable.e_piece_04,R.drawable.e_piece_05,R.drawable.e_piece_06,
		};

		// bevels bitmap
		int[] r_bevelIds =  {
				R.drawable.e_bevel_01,R.drawable.e_bevel_02,R.drawable.e_bevel_03,R.drawable.e_bevel_04,R.drawable.e_bevel_05,R.drawable.e_bevel_06
		};

		masks = new Bitmap[ r_maskIds.length ];
		bevels = new Bitmap[ r_bevelIds.length ];

		// escala
		float scale;
		Bitmap aux = BitmapFactory.decodeResource(mContext.getResources(), r_maskIds[0]);
		if(wPeso <= hPeso) scale = wPeso / ((float)aux.getWidth() * 0.80281687f );
		else scale = hPeso / ((float)aux.getHeight() * 0.8120805f );

		for(int i=0; i<masks.length; i++) {
			masks[i] = resize(BitmapFactory.decodeResource(mContext.getResources(), r_maskIds[i]), scale);
			bevels[i] = resize(BitmapFactory.decodeResource(mContext.getResources(), r_bevelIds[i]), scale);
		}

		// Must run after scaling, since dxc and dyc come from the scaled first mask.
		setConstantes(masks);

	}

	private static void setConstantes(Bitmap[] masks) {
		// dx and dy pull columns 1–2 left by 2*dxc and row 1 up by 2*dyc.
		dxc = (int) (masks[0].getWidth() * dxPorcentagem);
		dyc = (int) (masks[0].getHeight() * dyPorcentagem);
		dx = new int[6];
		dy = new int[6];

		dx[0] = 0; dx[1] = dxc * 2; dx[2] = dxc * 2;
		dx[3] = 0; dx[4] = dxc * 2; dx[5] = dxc * 2;
		dy[0] = 0; dy[1] = 0; dy[2] = 0;
		dy[3] = dyc * 2; dy[4] = dyc * 2; dy[5] = dyc * 2;
	}

	private static Bitmap getBg(Bitmap d, Activity mContext) throws Exception {
		float[] wh = getBgSize(masks);
		d = resize(d, wh[0], wh[1]);
		return d;
	}

	private static float[] getBgSize(Bitmap[] masks) {
		// Three widths minus two overlaps of 2*dxc, and two heights minus one overlap of 2*dyc.
		float w =  (masks[0].getWidth() + masks[1].getWidth() + masks[2].getWidth()) - 2*2*dxc;
		float h = (masks[0].getHeight() + masks[3].getHeight()) - 1*2*dyc;
		return new float[] {w, h};
	}

	// start puzzle Rect(x,y,w,h) do master (usado como offset)
	private static Bitmap[] getMaskedResult(Bitmap obm, Bitmap[] masks) {
		// Column offsets are 0, 2 and 5 times dxc, and row offsets are 0 and 2 times dyc. They are
		// passed with row j, column i and index k to getMaskedBitmap.
		float[] dxs = {
				dxc * 0, dxc * 2, dxc * 5,
				dxc * 0, dxc * 2, dxc * 5
		};
		float[] dys = {
				dyc * 0, dyc * 0, dyc * 0,
				dyc * 2, dyc * 2, dyc * 2
		};

		Bitmap[] arq = new Bitmap[dxs.length*2];
		int k = 0;
		for(int j=0; j<2; j++) {
			for(int i=0; i<3; i++) {
				arq[k] = getMaskedBitmap(obm, j, i, k, masks, dxs, dys);
				k++;
			}
		}
		return arq;
	}

}
