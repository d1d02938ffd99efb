/*
 * Animates signs that pop up from a point, rise for 300 ms and then fall, and collects them when
 * they touch the Hero. spawn adds a sign only by chance, and only after the last power-up has
 * expired. drawAll recomputes each sign's height from its spawn time and collects it on overlap
 * with the Hero. A collected power-up restarts Hero.lastPowerUpTime, otherwise score grows by
 * Balance.signScore, and a sign that drops below the screen is removed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FireSignPool {
   public static int number;
   /**
    * Parallel arrays for up to 40 signs; entries 0 to number - 1 are live.
    */
   public static long[] spawnTime;
   public static int[] signX;
   public static int[] startY;
   public static boolean[] powerUp;
   public static int score;
   public static int spareValue;
   public static Image image;

   public static void drawAll(Graphics graphics) {
      int frame = 0;

      for(int i = 0; i < number; ++i) {
         int y;
         // rises for the first 300 ms, then falls
         if (System.currentTimeMillis() - spawnTime[i] <= 300L) {
            // While rising, y = startY - speed * t / 1000; with speed 100, a sign 200 ms old is 20
            // pixels above its start.
            y = -(int)(Balance.signSpeed[GameState2.level] * (System.currentTimeMillis() - spawnTime[i]) / 1000L) + startY[i];
            frame = (int)((System.currentTimeMillis() - spawnTime[i]) / 100L);
         } else {
            // After 300 ms, y = startY + speed * t / 1000 - speed; with speed 100, a sign 2000 ms
            // old is 100 pixels below its start.
            y = (int)(Balance.signSpeed[GameState2.level] * (System.currentTimeMillis() - spawnTime[i]) / 1000L)
               + startY[i]
               - Balance.signSpeed[GameState2.level];
            frame = (int)((System.currentTimeMillis() - spawnTime[i]) / 100L % 3L);
         }

         // The sign's bottom-centre point is tested against a box as wide as the hero image plus
         // the sign image, centred on Hero.x. The box reaches from the hero's top edge down to one
         // sign height below H - 3.
         if (signX[i] > Hero.x - Hero.images[0].getWidth() / 2 - image.getWidth() / 2
            && signX[i] < Hero.x + Hero.images[0].getWidth() / 2 + image.getWidth() / 2
            && y > GameState2.H - Hero.images[0].getHeight() - 3
            && y < GameState2.H - 3 + image.getHeight()) {
            if (powerUp[i]) {
               Hero.lastPowerUpTime = System.currentTimeMillis();
            } else {
               score += Balance.signScore[GameState2.level];
            }

            remove(i);
            --i;
         } else {
            if (y >= GameState2.H + image.getHeight() - 3) {
               remove(i);
               --i;
            } else {
               drawSign(graphics, signX[i], y, frame, powerUp[i]);
            }
         }
      }
   }

   public static void load() {
      try {
         image = Image.createImage("/--/fire_sign.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void spawn(int x, int y) {
      // A sign is added only when RandomSource.nextInt(15) returns 0 and no power-up is still
      // running.
      if (RandomSource.nextInt(15) == 0 && System.currentTimeMillis() - Hero.lastPowerUpTime > Hero.powerUpDuration) {
         ++number;
         signX[number - 1] = x;
         // x is clamped so the whole image stays on screen; with a 20-pixel image and width 240, x
         // lies between 10 and 230.
         if (signX[number - 1] < image.getWidth() / 2) {
            signX[number - 1] = image.getWidth() / 2;
         }

         if (signX[number - 1] > GameState2.width - image.getWidth() / 2) {
            signX[number - 1] = GameState2.width - image.getWidth() / 2;
         }

         startY[number - 1] = y;
         spawnTime[number - 1] = System.currentTimeMillis();
         powerUp[number - 1] = true;
      }
   }

   public static void remove(int index) {
      for(int i = index; i < number - 1; ++i) {
         signX[i] = signX[i + 1];
         startY[i] = startY[i + 1];
         spawnTime[i] = spawnTime[i + 1];
         powerUp[i] = powerUp[i + 1];
      }

      --number;
   }

   public static void drawSign(Graphics graphics, int x, int y, int frame, boolean isPowerUp) {
      // The clip is reset to the full screen, undoing any narrower clip such as the one drawBullet
      // sets. The HCENTER|BOTTOM anchor puts y at the sign's lower edge.
      graphics.setClip(0, 0, GameState2.width, GameState2.H);
      if (isPowerUp) {
         graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
      } else {
         graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
      }
   }

   static {
      number = 0;
      spawnTime = new long[40];
      signX = new int[40];
      startY = new int[40];
      powerUp = new boolean[40];
   }
}
