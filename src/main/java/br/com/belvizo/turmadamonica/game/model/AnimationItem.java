/*
 * Holds a short-lived image placed above a point and kept on screen. Each newCycle call ages it by
 * one step, getAlpha fades it out, and isActive turns false once its 17 steps are used up.
 */
package br.com.belvizo.turmadamonica.game.model;

import android.graphics.Bitmap;

import br.com.belvizo.turmadamonica.game.control.GameController;

public class AnimationItem
{
	public Bitmap img;
	public int x, y;
	
	public double currentLifeCycle, totalLifeCycle;
	
	public AnimationItem(Bitmap img, int x, int y)
	{	
		this.img = img;
		
		// Tempo de vida do objeto
		totalLifeCycle = 17;
		
		this.x = x - (img.getWidth() / 2);
		this.y = y - (img.getHeight()*2);
		if(this.y < 0)
			this.y = 0;
		
		// The right-edge clamp is skipped once the game is over; the left clamp still applies.
		if((this.x + img.getWidth()) > Constants.screen_width && !GameController.getInstance().gameOver)
			this.x = Constants.screen_width - img.getWidth();
		else if(this.x < 0)
			this.x = 0;
		
		currentLifeCycle = 0;
	}
	
	public void newCycle() 
	{
		currentLifeCycle++;
		if(currentLifeCycle > totalLifeCycle)
			currentLifeCycle = totalLifeCycle;
	}
	
	public int getAlpha() 
	{
		double curP = getPct();
		
		// The image stays opaque for the first 35% of its life and then fades linearly: at cycle
		// 10 of 17, pct is 0.588, so alpha is 105.
		if(curP < 0.35)
			return 255;
		else
			return (int) ((1 - curP) * 255);
	}
	
	public boolean isActive() 
	{
		if(getPct() < 1)
			return true;
		else
			return false;
	}
	
	private double getPct() 
	{
		return currentLifeCycle / totalLifeCycle;
	}
}
