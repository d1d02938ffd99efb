/*
 * Animates falling signs held in 40 slots. spawnFireSign sometimes adds one at a given point, and
 * updateAndDraw moves each sign by elapsed time and checks it against the Hero's box. A sign that
 * hits applies its effect and is removed, one below the screen is dropped, and the rest are drawn.
 * Power-up signs restart Hero.lastPowerUpTime, while the others add signScore to score.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MoneyCounter {
	public static int score;
	public static int number = 0;
	public static long[] spawnTimes = new long[40];
	public static int[] xPositions = new int[40];
	public static int[] yPositions = new int[40];
	public static boolean[] powerUp = new boolean[40];

	public static int spawnCount;

	public static Image fireSignImage;

	public static void updateAndDraw(Graphics g) {
		int signY, frame = 0;

		for (int i = 0; i < number; i++) {
			// For the first 300 ms the sign rises at fallSpeed, showing frames 0..3 from
			// elapsed/100. After that it falls at the same speed from fallSpeed pixels above
			// yPositions and cycles frames 0..2; with fallSpeed 100, it is back at yPositions
			// after 1000 ms.
			if (System.currentTimeMillis() - spawnTimes[i] <= 300) { // up
				signY = (-(int)(GameConfig.fallSpeed[MainGameScreen.stage] * (System.currentTimeMillis() - spawnTimes[i]) / 1000) + yPositions[i]);
				frame = (int) ((System.currentTimeMillis() - spawnTimes[i]) / (100));
			} else {
				signY = (int)(GameConfig.fallSpeed[MainGameScreen.stage] * (System.currentTimeMillis() - spawnTimes[i]) / 1000) + yPositions[i] - GameConfig.fallSpeed[MainGameScreen.stage];
				frame = (int) (((System.currentTimeMillis() - spawnTimes[i]) / (100)) % 3);
			}
			// The hit box widens the Hero's frame by the sign's width, so any horizontal overlap
			// counts. Vertically it runs from the Hero's top down to one sign height below the
			// bottom margin.
			if (
				(xPositions[i] > Hero.posX - Hero.walkFrames[0].getWidth() / 2 - fireSignImage.getWidth() / 2) &&	
				(xPositions[i] < Hero.posX + Hero.walkFrames[0].getWidth() / 2 + fireSignImage.getWidth() / 2) &&
				(signY > MainGameScreen.H - Hero.walkFrames[0].getHeight() - 3) &&
				(signY < MainGameScreen.H - 3 + (fireSignImage.getHeight()))) {
					if (powerUp[i])  {
						Hero.lastPowerUpTime = System.currentTimeMillis();
					}
					else
						score+=GameConfig.signScore[MainGameScreen.stage];
					removeFireSign(i);
					i--;
			} else {
				if (signY >= MainGameScreen.H + (fireSignImage.getHeight()) - 3) { // fell below the screen
					removeFireSign(i);
					i--;
				} else {
					drawFireSign(g, xPositions[i], signY, frame, powerUp[i]);
				}
			}
		}
	}

	public static void load() {
		try {
			fireSignImage = Image.createImage("/--/fire_sign.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void spawnFireSign(int x, int y) {
		// Spawns only when ZombieWave.randomInt(15) returns 0 and Hero.powerUpDuration has passed since
		// Hero.lastPowerUpTime. The x position is clamped so the whole sign stays on screen
		// horizontally.
		if ((ZombieWave.randomInt(15) == 0) && (System.currentTimeMillis() - Hero.lastPowerUpTime > Hero.powerUpDuration)) {
			number++;
			xPositions[number - 1] = x;
			if (xPositions[number - 1] < fireSignImage.getWidth() / 2)
				xPositions[number - 1] = fireSignImage.getWidth() / 2;
			if (xPositions[number - 1] > MainGameScreen.width - fireSignImage.getWidth() / 2)
				xPositions[number - 1] = MainGameScreen.width - fireSignImage.getWidth() / 2;
			yPositions[number - 1] = y;
			spawnTimes[number - 1] = System.currentTimeMillis();
			powerUp[number - 1] = true;
		}
	}

	/**
	 * Closes the gap by shifting every later slot down one, then shrinks number.
	 */
	public static void removeFireSign(int index) {
		for (int j = index; j < number - 1; j++) {
			xPositions[j] = xPositions[j + 1];
			yPositions[j] = yPositions[j + 1];
			spawnTimes[j] = spawnTimes[j + 1];
			powerUp[j] = powerUp[j + 1];
		}
		number--;
	}

	public static void drawFireSign(Graphics g, int x, int y, int frame, boolean isPowerUp) {
    	// Resets the clip to the whole screen, undoing narrower clips such as the one drawBullet
    	// sets.
    	g.setClip(0, 0, MainGameScreen.width, MainGameScreen.H);
		if (isPowerUp)
			g.drawImage(fireSignImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);
		else
			g.drawImage(fireSignImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
