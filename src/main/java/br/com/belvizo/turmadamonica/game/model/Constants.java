/*
 * Keeps screen-dependent values and decoded bitmaps in static fields that the whole game reads.
 * initialize fills them only while screen_height is still 0, so the first call with a nonzero
 * height fixes the screen size and assets, and later calls do nothing. It derives fall heights,
 * gravity and tap speeds from the screen size. It loads the popcorn, garbage, bonus and tap
 * images, scales the background to the screen, and places the character and box from their bitmap
 * sizes.
 */
package br.com.belvizo.turmadamonica.game.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import br.com.belvizo.turmadamonica.R;

import java.util.HashMap;
import java.util.Map;

public class Constants
{
	public static int screen_width = 0, screen_height = 0;
	public static double hTOP, hBOTTOM, // Alturas que o item cai
						xBox, yBox, // Posição de interseção entre a caixa de pipoca e o personagem
						v1_AFTER_TOUCH, v2_AFTER_TOUCH, v3_AFTER_TOUCH,	GRAVITY, GRAVITY_AFTER_TOUCH;
	/**
	 * These values index the two-element start-position arrays in GameItem, so TOP equals LEFT (0)
	 * and BOTTOM equals RIGHT (1).
	 */
	public static final int TOP = 0, 
							RIGHT = 1,
							BOTTOM = 1,
							LEFT = 0;
	public static int characterW = 0, characterH = 0, characterX = 0, characterY = 0, BOMBS_COUNT = 5, POPCORNS_COUNT = 25, POPCORNS_EXTRA_COUNT = 25;
	public static Bitmap[] POPCORN_BMPS, BOMB_BMP;
	public static Map<String, Bitmap> BONUS_BMPS;
	public static Bitmap TAP_BMP, BG_BMP, BONUS_TAP_BMP, BOMB_TAP_BMP, BOX_BMP, CHARACTER_BMP, POINTS_BMP, SPECIAL_TAP_BMP;
	/**
	 * These two keys sit in BONUS_BMPS alongside the other two-letter keys.
	 */
	public static final String CHOCOLATE = "ch", REFRIGERANTE = "re";
	public static int delay;
	
	public static void initialize(Context context, int width, int height)
	{
		if(screen_height == 0)
		{
			screen_height = height;
			screen_width = width;
			
			// The resource integers are percentages of screen height: a value of 20 on an 800 px
			// screen gives 160.
			hTOP = ((double) context.getResources().getInteger( R.integer.popcorn_height_pct_1) / 100) * screen_height;
			hBOTTOM = ((double) context.getResources().getInteger( R.integer.popcorn_height_pct_2) / 100) * screen_height;
			// This is the frame period for 30 frames per second: 33.33 ms, truncated to 33.
			double period = (double) 1000 / 30.0;
			delay = (int) period;
			
			// equações boas que servem gravidade e coisas a mais pra baixo do código
			GRAVITY = (double)(screen_height * 2) / (double)(60 * 60);
			// Gravity is height times 2 over 3600, so an 800 px screen gives 0.444, and items fall
			// four times as fast after a touch (about 1.78).
			GRAVITY_AFTER_TOUCH = GRAVITY*4;
			POPCORN_BMPS = new Bitmap[4];
			POPCORN_BMPS[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_popcorn1);
			POPCORN_BMPS[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_popcorn2);
			POPCORN_BMPS[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_popcorn3);
			POPCORN_BMPS[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_popcorn4);
			
			BONUS_BMPS = new HashMap<>();
			BONUS_BMPS.put("mn", BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_bonus_mn));
			BONUS_BMPS.put("mg", BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_bonus_mg));
			BONUS_BMPS.put("cb", BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_bonus_cb));
			BONUS_BMPS.put("cc", BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_bonus_cc));
			BONUS_BMPS.put(Constants.CHOCOLATE, BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_item_chocolate));
			BONUS_BMPS.put(Constants.REFRIGERANTE, BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_item_soda));
			
			TAP_BMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_popcorn_tap);
			
			BOMB_BMP = new Bitmap[5];
			BOMB_BMP[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_item_garbage1);
			BOMB_BMP[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_item_garbage2);
			BOMB_BMP[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_item_garbage3);
			BOMB_BMP[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_item_garbage4);
			BOMB_BMP[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_item_garbage5);
			
			BOMB_TAP_BMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_bomb_tap);
			BONUS_TAP_BMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_bonus_tap);
			SPECIAL_TAP_BMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_special_tap);
			
			BOX_BMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_popcornbag);
			
			CHARACTER_BMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_player_mn);
			
			POINTS_BMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_score_bubble);
			
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ga_pattern_melon);
			int bWidth = bmp.getWidth();
			int bHeight = bmp.getHeight();
			
			// The background bitmap is reused only when it already matches the screen; otherwise
			// it is stretched to the exact screen size and the source is recycled, since only the
			// scaled copy is kept.
			if(bWidth == screen_width && bHeight == screen_height)
				BG_BMP = bmp;
			else
			{
				float scaleWidth  = ((float) screen_width) / bWidth;
				float scaleHeight = ((float) screen_height) / bHeight;
				
				// Cria a matrix de redimensionamento
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				
				BG_BMP = Bitmap.createBitmap(bmp, 0, 0, bWidth, bHeight, matrix, false);
				bmp.recycle();
			}
			
			characterW = CHARACTER_BMP.getWidth();
			characterH = CHARACTER_BMP.getHeight();
			
			// The character is centred at 46% of the width and sits on the bottom edge: width 1280
			// with a 200 px character gives 488.
			characterX = (int) ((screen_width * 0.46) - (characterW / 2)); // Posicao x do mini cinebusao
			characterY = screen_height - characterH;
			
			// The box point is 29% of the box width inside the character's right edge and 70% of
			// the box height above the bottom.
			xBox = (characterX + characterW) - (BOX_BMP.getWidth() * 0.29);
			yBox = screen_height - (BOX_BMP.getHeight() * 0.7);
			
			double theta_T = 75;
			// This works out to the horizontal speed that crosses the screen width in t =
			// sqrt(2·W·tan75°/g), divided by cos75°. For W 1280 and g 0.444, t is 146.7, so the
			// speed is 8.73 / 0.2588 = 33.7.
			double v_T = screen_width / ( (Math.sqrt( (2 * Math.sin(Math.toRadians(theta_T)) * screen_width) / (GRAVITY * Math.cos(Math.toRadians(theta_T)))) )* Math.cos(Math.toRadians(theta_T)) ) ;
			
			// Após o toque
			v1_AFTER_TOUCH = v_T;
			// GameItem.touchGameItem uses the faster launch speeds for items touched lower
			// relative to yBox; with the example above these are 42.1 and 50.6.
			v2_AFTER_TOUCH = v_T * 1.25;
			v3_AFTER_TOUCH = v_T * 1.5;
		}
	}
}
