/*
 * Draws the game on a SurfaceView from its own thread: each frame paints the background, the box,
 * every item list held by GameActivity and the animation items, then posts the frame and updates
 * an FPS count. Two flags steer that thread. alive keeps its outer loop going. running is set by
 * the surface callbacks and by pause, resume and stop, and decides whether frames are drawn.
 * create starts the thread and destroy lets it finish.
 */
package br.com.belvizo.turmadamonica.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import br.com.belvizo.turmadamonica.GameActivity;
import br.com.belvizo.turmadamonica.game.control.GameController;
import br.com.belvizo.turmadamonica.game.model.AnimationItem;
import br.com.belvizo.turmadamonica.game.model.Constants;
import br.com.belvizo.turmadamonica.game.model.GameItem;

import java.util.ArrayList;

public class GameView extends SurfaceView implements Runnable {

	Context ctx;
	SurfaceHolder.Callback callback;
	
	private Canvas canvas;
	private Paint paint;
	SurfaceHolder holder;

	private int frames = 0;

	public Thread renderThread = null;
	
	long startTime;
	boolean alive;
	public int fps;
	
	
	/**
	 * Sets up one Paint reused for every frame and registers a callback that starts drawing when
	 * the surface exists and stops it when the surface is torn down.
	 */
	@SuppressWarnings("deprecation")
	public GameView(Context context) {
		super(context);

		ctx = context;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		holder = getHolder();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(255, 255, 255));
		callback = new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				running = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				running = false;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		};
		
		holder.addCallback(callback);
	}

	/**
	 * Written from the UI thread and the surface callbacks and read by the render thread on every
	 * pass, hence volatile.
	 */
	private volatile boolean running = false;

	public void pause() {
		running = false;
	}

	public void stop() {
		running = false;
	}

	public void resume() {
		running = true;
	}

	/**
	 * The thread is started only once; later calls just raise both flags again so the existing
	 * thread resumes drawing.
	 */
	public void create() {
		running = true;
		alive = true;
		if (renderThread == null) {
			renderThread = new Thread(this);
			renderThread.start();
		}
	}
	
	/**
	 * Clearing alive lets run return once the inner loop exits, and removing the callback stops a
	 * later surfaceCreated from setting running again.
	 */
	public void destroy(){
		running = false;
		alive = false;
		holder.removeCallback(callback);
	}

	/**
	 * Counts frames in one-second windows: the first frame stamps startTime, later ones increment
	 * until a second has passed, then fps takes the count and the window restarts; at a steady 60
	 * frames per second fps settles near 60. ctx must be a GameActivity for the showData call.
	 */
	private void updateFps(){
		if(frames == 0){
			startTime = System.nanoTime();
			frames ++;
		}
		else if(System.nanoTime() - startTime >= 1000000000l){
			fps = frames;
			frames = 0;
		}
		else{
			frames++;
		}
		
		((GameActivity)ctx).showData();
	}
	
	@Override
	public void run() {
		while (alive) {
			while (running) {

				// Loops without drawing until the surface is valid, since lockCanvas needs a valid
				// surface.
				if (!holder.getSurface().isValid()) {
					continue;
				}

				canvas = holder.lockCanvas();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(255, 255, 255));
				drawBitmap(Constants.BG_BMP, 0, 0);
				
				// The box sits on the screen bottom with its right edge 14 pixels past the
				// character's, e.g. characterX 100, width 80 and a 60-pixel box give x = 134.
				if (!GameController.getInstance().gameOver)
					drawBitmap(
							Constants.BOX_BMP,
							(Constants.characterX + Constants.characterW)
									- Constants.BOX_BMP.getWidth() + 14,
							Constants.screen_height - Constants.BOX_BMP.getHeight());

				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(0, 0, 0));
				
				// Draw order sets layering, so each list paints over the ones before it and
				// animations end on top.
				drawItems(GameActivity.popcornsArr);
				drawItems(GameActivity.popcornsExtraArr);
				drawItems(GameActivity.bombsArr);
				drawItems(GameActivity.bonusArr);
				drawAnimationItems();


				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					Log.d("svn", "Problema no unlock: " + e);
				}
				
				updateFps();
			}
		}
	}
	
	/**
	 * Rotation comes first so the pivot is in the bitmap's own coordinates; the translation to the
	 * truncated item position follows.
	 */
	private void drawItems(ArrayList<GameItem> items){
		for(GameItem item : items){
			Matrix matrix = new Matrix();
				
			matrix.postRotate((float) item.rotation, item.getXAxis() , item.getYAxis() );
			matrix.postTranslate((int) item.x, (int) (item.y));
			drawBitmap(item.img, matrix);
		}
	}
	
	private void drawAnimationItems(){
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(0, 0, 0));
		
		// An exception while walking the shared list is logged and ends only this frame's
		// animation drawing.
		try {
			for (AnimationItem anim : GameActivity.animationItems) {
				drawBitmap(anim.img, anim.x, anim.y);
			}
		} catch (Exception e) {
			Log.d("svn", "Problema no drawAnimItem: " + e);
		}
		
		paint.setAlpha(255);
	}
	
	/**
	 * Skips the draw when paused, when lockCanvas returned no canvas, or when the bitmap has been
	 * recycled.
	 */
	private void drawBitmap(Bitmap bmp, Matrix m) {
		if (running)
			if (canvas != null)
				if (paint != null)
					if (!bmp.isRecycled())
						canvas.drawBitmap(bmp, m, paint);
	}
	
	private void drawBitmap(Bitmap bmp, float x, float y) {
		if (running)
			if (canvas != null)
				if (paint != null)
					if (!bmp.isRecycled())
						canvas.drawBitmap(bmp, x, y, paint);
	}

	/**
	 * Draws a rectangle at x, y with width j and height k under the same guards.
	 */
	private void retangulo(float x, float y, float j, float k) {
		if (running)
			if (canvas != null)
				if (paint != null)
					canvas.drawRect(x, y, x + j, y + k, paint);
	}

	private void text(String txt, float x, float y) {
		if (running)
			if (canvas != null)
				if (paint != null)
					canvas.drawText(txt, x, y, paint);
	}

}
