/*
 * Moves straight-line projectiles held in 30 fixed slots and tests each against the Hero's body on
 * every frame. addBullet stores the start, target and launch time, and removeBullet compacts the
 * arrays. Position is derived from elapsed time rather than stored, so drawBullets alone advances
 * and retires bullets. isqrt supplies the path length, which serves as the flight time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MathUtils {
	public static int number;
	public static long[] shotTimes = new long[30];
	public static int[] startX = new int[30];
	public static int[] startY = new int[30];
	public static int[] endX = new int[30];
	public static int[] endY = new int[30];
	public static int[] flightTimes = new int[30];
	public static Image[] bulletImages;
	public static void drawBullets(Graphics g)
	{
		for (int i = 0; i < number; i++)
		{
			if ((startX[i]<=0)||(startX[i]>=MainGameScreen.width)) // remove bullets
			{
				removeBullet(i);
				i--;
				continue;
			}
			// The fraction of the path covered is bulletSpeed * elapsedMs / (length * 1000). With
			// length 100, speed 50 and 1000 ms elapsed, the bullet is halfway.
			int x = startX[i] + (int)((endX[i] - startX[i]) * GameConfig.bulletSpeed[MainGameScreen.stage] * (System.currentTimeMillis() - shotTimes[i]) / flightTimes[i] / 1000);
			int y = startY[i] + (int)((endY[i] - startY[i]) * GameConfig.bulletSpeed[MainGameScreen.stage] * (System.currentTimeMillis() - shotTimes[i]) / flightTimes[i] / 1000);
			// Two stacked boxes: a narrower one (a third of the frame width) over the top third of
			// the frame height, and a wider one (half the width) over the lower two thirds, both
			// ending 3 px above the screen bottom.
			if (
			(x > Hero.posX - Hero.walkFrames[0].getWidth() / 6) &&
			(x < Hero.posX + Hero.walkFrames[0].getWidth() / 6) &&
			(y > MainGameScreen.H - Hero.walkFrames[0].getHeight() - 3) && 
			(y < MainGameScreen.H - 2 * Hero.walkFrames[0].getHeight() / 3 - 3)
			
			||
			
			(x > Hero.posX - Hero.walkFrames[0].getWidth() / 4) &&
			(x < Hero.posX + Hero.walkFrames[0].getWidth() / 4) &&
			(y > MainGameScreen.H - 2 * Hero.walkFrames[0].getHeight() / 3 - 3 ) &&
			(y < MainGameScreen.H - 3))
			{
				Hero.health -= GameConfig.bulletDamage[MainGameScreen.stage];
				removeBullet(i);
				i--;
			}
			else
				if (y >= MainGameScreen.H) // remove bullets
				{
					removeBullet(i);
					i--;
				}
				else
					drawBullet(g, x, y);
		}
	}
	// integer square root by Newton's iteration
	public static final int isqrt(final int n){ 
		int root = 1;
		while (root > 0){
			final int next = (root+n/root) /2;
			final int diff = Math.abs(next - root);
			root = next;
			if (diff < 2) {
				break;
			}
		}
		return root;
	}

	public static void addBullet(int x, int y, int targetX, int targetY) {
		number++;
		System.out.println("num Bul = "+ number); 
		endX[number - 1] = targetX;
		endY[number - 1] = targetY;
		startX[number - 1] = x;
		startY[number - 1] = y;
		shotTimes[number - 1] = System.currentTimeMillis();
		flightTimes[number - 1] = isqrt((endX[number - 1] - startX[number - 1]) * (endX[number - 1] - startX[number - 1])
										+ (endY[number - 1] - startY[number - 1]) * (endY[number - 1] - startY[number - 1]));
	}

	/**
	 * Closes the gap by shifting every later slot down one, then shrinks number.
	 */
	public static void removeBullet(int i) {
		for (int j = i; j < number - 1; j++) {
			endX[j] = endX[j+1];
			startX[j] = startX[j+1];
			endY[j] = endY[j+1];
			startY[j] = startY[j+1];
			flightTimes[j] = flightTimes[j+1];
			shotTimes[j] = shotTimes[j+1];
		}
		number--;
	}

	public static void drawBullet(Graphics g, int x, int y)
	{
		// The clip fits the bullet's own bounds and stays on this Graphics for later drawing until
		// it is reset.
		g.setClip(x-(bulletImages[0].getWidth()>>1), y-(bulletImages[0].getHeight()>>1), bulletImages[0].getWidth() , bulletImages[0].getHeight());
		g.drawImage(bulletImages[0],x, y,  Graphics.HCENTER|Graphics.VCENTER);
	}

	public static void load()
	{
		bulletImages = new Image[2];
		try {
			bulletImages[0] = Image.createImage("/--/bullet1.png");
			bulletImages[1] = Image.createImage("/--/bullet2.png");

		} catch (
				Exception ex) {
			ex.printStackTrace();
		}
	}
}
