/*
 * Moves enemy bullets in straight lines from a start point toward a target at Balance.bulletSpeed
 * for the current level, computing each position from elapsed time rather than stepping it. spawn
 * appends a bullet along with its straight-line distance from sqrt. drawAll positions each bullet,
 * hit-tests it against the Hero and draws it. A bullet is removed on a hit or once it is past the
 * bottom, and a hit subtracts Balance.bulletDamage from Hero.health.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BulletPool {
   public static int number = 0;
   /**
    * Parallel arrays with room for 30 bullets; entries 0 to number - 1 are live.
    */
   public static long[] startTime = new long[30];
   public static int[] startX = new int[30];
   public static int[] startY = new int[30];
   public static int[] targetX = new int[30];
   public static int[] targetY = new int[30];
   public static int[] distance = new int[30];
   public static Image[] images;

   public static void drawAll(Graphics graphics) {
      int x = 0;
      int y = 0;

      for(int i = 0; i < number; ++i) {
         if (startX[i] <= 0 || startX[i] >= GameState2.width) {
            remove(i);
            --i;
            continue;
         }

         // Distance travelled is speed * elapsed ms / 1000 along the path. With dx 300, distance
         // 500, speed 100 and 2000 ms, x is startX + 300 * 100 * 2000 / 500 / 1000 = startX + 120.
         x = (int)((targetX[i] - startX[i]) * Balance.bulletSpeed[GameState2.level] * (System.currentTimeMillis() - startTime[i]) / distance[i] / 1000L) + startX[i];
         y = (int)((targetY[i] - startY[i]) * Balance.bulletSpeed[GameState2.level] * (System.currentTimeMillis() - startTime[i]) / distance[i] / 1000L) + startY[i];
         // hit test against the upper (narrow) and lower (wide) part of the hero
         if (x > Hero.x - Hero.images[0].getWidth() / 6
            && x < Hero.x + Hero.images[0].getWidth() / 6
            && y > GameState2.H - Hero.images[0].getHeight() - 3
            && y < GameState2.H - Hero.images[0].getHeight() * 2 / 3 - 3
            || x > Hero.x - Hero.images[0].getWidth() / 4
               && x < Hero.x + Hero.images[0].getWidth() / 4
               && y > GameState2.H - Hero.images[0].getHeight() * 2 / 3 - 3
               && y < GameState2.H - 3) {
            Hero.health -= Balance.bulletDamage[GameState2.level];
            remove(i);
            --i;
         } else if (y >= GameState2.H) {
            remove(i);
            --i;
         } else {
            drawBullet(graphics, x, y);
         }
      }
   }

   // integer square root by Newton iteration
   public static final int sqrt(int value) {
      // For 25 the estimates are 13, 7, 5, 5, and the loop stops once two estimates differ by less
      // than 2. For 0 the first estimate is already 0, so the loop breaks and returns 0.
      int estimate = 1;
      int previous;
      int next;

      do {
         previous = estimate;
         next = (estimate + value / estimate) / 2;
         estimate = next;
         if (next <= 0) {
            break;
         }
      } while(Math.abs(next - previous) >= 2);

      return next;
   }

   public static void spawn(int fromX, int fromY, int toX, int toY) {
      ++number;
      System.out.println("num Bul = " + number);
      targetX[number - 1] = toX;
      targetY[number - 1] = toY;
      startX[number - 1] = fromX;
      startY[number - 1] = fromY;
      startTime[number - 1] = System.currentTimeMillis();
      // The stored length is the divisor in drawAll, so speed is in pixels per second along the
      // path whatever its direction.
      distance[number - 1] = sqrt(
         (targetX[number - 1] - startX[number - 1]) * (targetX[number - 1] - startX[number - 1])
            + (targetY[number - 1] - startY[number - 1]) * (targetY[number - 1] - startY[number - 1])
      );
   }

   public static void remove(int index) {
      // Shifts later bullets down over the removed slot, keeping the live entries contiguous.
      for(int i = index; i < number - 1; ++i) {
         targetX[i] = targetX[i + 1];
         startX[i] = startX[i + 1];
         targetY[i] = targetY[i + 1];
         startY[i] = startY[i + 1];
         distance[i] = distance[i + 1];
         startTime[i] = startTime[i + 1];
      }

      --number;
   }

   public static void drawBullet(Graphics graphics, int x, int y) {
      // The clip is limited to the bullet's own rectangle centred on (x, y), matching the
      // HCENTER|VCENTER anchor of the draw below.
      graphics.setClip(x - (images[0].getWidth() >> 1), y - (images[0].getHeight() >> 1), images[0].getWidth(), images[0].getHeight());
      graphics.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   public static void load() {
      images = new Image[2];

      try {
         images[0] = Image.createImage("/--/bullet1.png");
         images[1] = Image.createImage("/--/bullet2.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
