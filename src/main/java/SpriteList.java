/*
 * Keeps up to 50 sprite positions, each drawn with one of four frames chosen at random when added,
 * and draws them all in insertion order. load must run before drawing, since drawFrame reads the
 * frames array it fills.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteList {
    public static Image[] frames;
    public static int number = 0;
    public static final int MAX_SPRITES = 50;

    public static int[] xs = new int[MAX_SPRITES];
    public static int[] ys = new int[MAX_SPRITES];
    public static int[] frameIndexes = new int[MAX_SPRITES];

    public static void load() {
        frames = new Image[4];
        int i = 0;
        try {
            for (; i < 4; i++) {
                // An exception ends the loop, leaving that frame and any later ones null.
                frames[i] = Image.createImage(new StringBuffer().append("/--/shmyak").append(i + 1).append(".png").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawFrame(Graphics g, int x, int y, int frameIndex) {
        // Resets the clip to the full play area, since other drawing narrows it.
        g.setClip(0, 0, MainGameScreen.screenWidth, MainGameScreen.H);
        g.drawImage(frames[frameIndex], x, y, Graphics.VCENTER | Graphics.HCENTER);
    }

    public static void drawAll(Graphics g) {
        for (int i = 0; i < number; i++) {
            drawFrame(g, xs[i], ys[i], frameIndexes[i]);
        }
    }

    public static void add(int x, int y) {
        if (number < MAX_SPRITES) {
            number++;
        } else {
            // When full, the oldest entry at index 0 is dropped by shifting, and the new sprite
            // overwrites the last slot.
            for (int i = 0; i < number - 1; i++) {
                xs[i] = xs[i + 1];
                ys[i] = ys[i + 1];
                frameIndexes[i] = frameIndexes[i + 1];
            }
        }
        xs[number - 1] = x;
        ys[number - 1] = y;
        frameIndexes[number - 1] = ZombieWave.randomInt(4);
    }
}
