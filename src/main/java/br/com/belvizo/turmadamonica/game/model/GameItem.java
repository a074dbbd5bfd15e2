package br.com.belvizo.turmadamonica.game.model;

import android.graphics.Bitmap;

import br.com.belvizo.turmadamonica.game.control.GameController;

import java.util.Random;

public class GameItem
{
	public static final int BONUS = 40, BOMB = 30, POPCORN_EXTRA = 20, POPCORN_NORMAL = 10;
	
	public double x, y, // Posições atuais
					x0, y0, // Valores iniciais
					xReset, yReset, // Valores passados após o reset
					angle, // Ângulo com o qual o objeto sai
					rotation, // Ângulo de rotação
					v0; // Velocidade inicial, com a qual o objeto sofre a queda
	private double anglePerTime; // Utilizado pra definir o rotation
	
	public int w, h, time, type, alpha;
	private int id;
	public boolean touched, active;
	public String bonusType;
	private boolean isFalling;
	public boolean isFrozen;
	public Bitmap img;
	private int waitTime, minWaitTime;
	private double lastY;
	
	public GameItem(int type, int id)
	{
		this.id = id;
		this.type = type;
		
		switch (type)
		{
			// Bonus items use the other constructor; for any other type img stays null and reset
			// would fail.
			case POPCORN_NORMAL	: img = Constants.POPCORN_BMPS[new Random().nextInt(4)]; break;
			case POPCORN_EXTRA	: img = Constants.POPCORN_BMPS[new Random().nextInt(4)]; break;
			case BOMB	 		: img = Constants.BOMB_BMP[new Random().nextInt(4)]; break;
			default 			: break;
		}
		
		reset();
		
		// Extra popcorn starts below the screen, past the bottom.
		if(type == POPCORN_EXTRA)
			y = Constants.screen_height + 1;
	}
	
	public GameItem(String bonusType)
	{
		this.bonusType = bonusType;
		type = BONUS;
		
		img = Constants.BONUS_BMPS.get(bonusType);
		
		reset();
	}
	
	public void reset()
	{
		w = img.getWidth();
		h = img.getHeight();
		
		int[] align = setupPosition();
		
		time = 0;
		alpha = 255;		
		touched = false;
		active = true;
		isFrozen = isFalling = false;
		
		x0 = xReset;
		y0 = yReset;
		x  = x0;
		y  = y0;
		lastY = y;
		
		rotation = 0;
		
		setupWaitTime();
		setupImpulse(align);
		setupRotation();
	}
	
	private int[] setupPosition() 
	{
		// Items spawn just off the left or right edge, at one of two heights, with the image's
		// bottom edge at hTOP or hBOTTOM.
		double[] x = { -img.getWidth(), Constants.screen_width},
				 y = {Constants.hTOP - img.getHeight(), Constants.hBOTTOM - img.getHeight()};
		
		int[] align = {new Random().nextInt(2), new Random().nextInt(2)};
		
		xReset = x0 = x[align[0]];
		yReset = y0 = y[align[1]];
		
		return align;
	}
	
	public void addTime() 
	{
		// The flight clock stays at 0 until waitTime exceeds minWaitTime, which delays each item's
		// launch.
		if(time == 0)
		{
			if(waitTime > minWaitTime)
			{
				time++;
			}
			waitTime++;
		}
		else
		{
			time++;
		}
	}
	
	private void setupRotation() 
	{
		double chanceRotation = (type == POPCORN_EXTRA) ? 0.75 : 0.35;
		// anglePerTime is a random spin rate from -20 to 20 with probability 1 - chanceRotation,
		// otherwise 0; extra popcorn spins less often.
		anglePerTime = ( new Random().nextDouble() >= chanceRotation ) ? (-20 + (new Random().nextDouble() * (20 + 20))) : 0;
	}
	
	private void setupWaitTime() 
	{
		if(type == BOMB)
			minWaitTime = 100 + (new Random().nextInt(300 - 100));
		else if(type == BONUS)
			minWaitTime = 100 + (new Random().nextInt(850 - 100));
		else if(type == POPCORN_NORMAL)
			minWaitTime = 0 + (new Random().nextInt(150 - 0));
		else
			minWaitTime = id;
		
		waitTime = 0;
	}
	
	private void setupImpulse(int[] align)
	{
		int theta = 0;
		// Baseado no align[1], se vai sair de baixo ou de cima
		if(align[1] == Constants.BOTTOM)
		{
			// Low spawns launch at 45 to 54 degrees, high spawns at 35 to 44; mirrored as 180 -
			// theta when launching from the right.
			theta = 45 + (new Random().nextInt(10 - 0));
			
			if(align[0] == Constants.LEFT)
				this.angle = theta;
			else
				this.angle = 180 - theta;
		}
		else
		{
			theta = 35 + (new Random().nextInt(10 - 0));
			
			if(align[0] == Constants.LEFT)
				this.angle = theta;
			else
				this.angle = 180 - theta;
		}
		
		// Calculo de v0_x (velocidade inicial em x)
		double tempTheta = theta;
		// Launch speed aims for a range of 90% to 110% of the screen width, using the same range
		// equation as Constants.
		double tempMultiplier = Constants.screen_width * (0.9 + (new Random().nextDouble() * 0.2));
		v0 = tempMultiplier / ((Math.cos(Math.toRadians(tempTheta)) * Math.sqrt((2 * Math.sin(Math.toRadians(tempTheta)) * Constants.screen_width)  / (Constants.GRAVITY  * Math.cos(Math.toRadians(tempTheta))))));
	}
	
	public void rotate()
	{
		rotation = (anglePerTime * time);
	}
	
	public void setX(double x)
	{
		// If é pra impedir que os popcorns batam no quadrado da pipoca depois de atirado pra cima
		if(!GameController.getInstance().gameOver)
		{
			// The argument is a displacement from x0, not an absolute position.
			this.x = x0 + x;
			
			if(isFalling)
			{
				// Calculo de colisão x
				double xShouldBe = (this.x0 + x) + (double)(w / 2);
				// Horizontal overlap of the item's centre past the box edge; above yBox the item
				// is pulled back by 75% of it.
				double thickness = xShouldBe - Constants.xBox;
				
				// Sendo o angle que foi passado, o sentido do angulo original
				if(angle < 90)
				{
					// Bateu no quadrado
					if(y < Constants.yBox && thickness > 0)
					{
						// Back off at 25%
						this.x = x0 + x - (0.75 * thickness);
					}
				}
				else
				{
					// Bateu no quadrado
					if(y < Constants.yBox && thickness < 0)
					{
						// Back off at 25%
						this.x = x0 + x - (0.75 * thickness);
					}
				}
			}
		}
	}
	
	public void setY(double y)
	{
		this.y = y0 + y;
		
		// A touched item counts as falling from the first frame its y increases, at the top of its
		// arc.
		if(touched && !isFalling && lastY < this.y)
			isFalling = true;
		
		if(isFalling)
		{
			// While falling, the item is hidden once it drops below the box top, so it looks as if
			// it went in.
			if(this.y < Constants.yBox)
				this.alpha = 255;
			else
				this.alpha = 0;
		}
		
		lastY = this.y;
		
		// Sendo o "y" o número de valores que foram decrementados do y0, e o h o tamanho da img
		if(y >= (Constants.screen_height - h) && (!GameController.getInstance().gameOver))
		{
			reset();
		}
	}
	
	public boolean verifyTouch(int touchX, int touchY) 
	{
		touched = intersect(touchX, touchY);

		if(touched)
			touchGameItem();
		
		return touched;
	}
	
	public void touchGameItem() 
	{
		touched = true;
		active = false;
		
		// Calculo do ângulo
		double x		= Constants.xBox - this.x - (w/2.0),
			   y 		= Constants.yBox - this.y - h,
			   auxG 	= Constants.GRAVITY_AFTER_TOUCH,
			   auxV0	= 0,
			   newAngle	= 0;
		
		// The launch speed depends on how far down the item is relative to the box: below 50%, 50%
		// to 75%, or above.
		if( (this.y / Constants.yBox) < 0.5)
			auxV0 = Constants.v1_AFTER_TOUCH;
		else if( (this.y / Constants.yBox) < 0.75)
			auxV0 = Constants.v2_AFTER_TOUCH;
		else
			auxV0 = Constants.v3_AFTER_TOUCH;
		v0 = auxV0;
		
		// Launch angle needed to reach the box from a displacement (x, y) at speed auxV0, taking
		// the higher root; abs keeps sqrt defined when the target is out of reach.
		newAngle = Math.toDegrees(Math.atan((Math.pow(auxV0, 2) + Math.sqrt(Math.abs(  (Math.pow(auxV0, 4)) - (auxG * (auxG * Math.pow(x, 2) + (2 * y * Math.pow(auxV0, 2))))  ))) / (auxG * x)));
		
		angle = newAngle;
		// atan returns a negative angle when x is negative, so 180 is added to aim leftwards.
		if(angle < 0)
			angle += 180;
		
		time = 0;
		// Saves the spawn position, since x0 and y0 become the touch point for the new arc.
		xReset = x0;
		yReset = y0;
		
		x0 = this.x;
		y0 = this.y;
		
		isFrozen = false;
	}
	
	public void dropGameItem() 
	{
		touched = true;
		active = false;
		
		isFalling = true;
	}
	
	private boolean intersect(int touchX, int touchY) 
	{
		// The hit box is padded by a fifth of the size on the left and top; the width and height
		// grow only by one fifth, so the right and bottom edges are not padded.
		double	xI = this.x - (w / 5),
				yI = this.y - (h / 5),
				wI = w + (w / 5),
				hI = h + (h / 5);
		
		// Bombs use a tighter box that shares the padded left edge but starts lower.
		if(type == BOMB)
		{
			yI = this.y + (0.26229507f * h);
			wI = (0.75630254f * w);
			hI = (0.73770493f * h);
		}
		
		// O item tá em algum lugar dentro do intervalo xI-yI com a largura wI e altura hI
		if((touchX >= xI && touchX <= (xI + wI)) && (touchY >= yI && touchY <= (yI + hI)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public float getXAxis() 
	{
		if(type == BOMB)
			return 0.37815127f * w;
		else
			return w/2;
	}
	
	public float getYAxis() 
	{
		if(type == BOMB)
		{
			return 0.63114756f * h;
		}
		else
			return h/2;
	}
}
