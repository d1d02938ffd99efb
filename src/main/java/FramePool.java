/*
 * Keeps a fixed list of up to 50 positioned sprites, each drawn with one of five images loaded
 * once. load must run before any drawing; add appends a position with a random image index, and
 * drawAll paints entries in insertion order, so newer entries appear on top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FramePool {
	public static Image[] frames;
	public static int number = 0;
	public final static int MAX_COUNT = 50;
	public static int[] xs = new int[MAX_COUNT];
	public static int[] ys = new int[MAX_COUNT];
	public static int[] kinds = new int[MAX_COUNT];

	public static void load() {
		frames = new Image[5];
		try {
			for (int i = 0; i < frames.length; i++) {
				// Resource names count from 1 while slots count from 0; a failed load leaves that
				// slot and every later slot null.
				frames[i] = Image.createImage("/--/shmyak" + (i+1) + ".png");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void drawFrame(Graphics g, int x, int y, int kind) {
		g.setClip(0, 0, GameState2.W, GameState2.H);
		// The anchor is HCENTER|VCENTER, so (x, y) is the centre of the image.
		g.drawImage(frames[kind], x, y, Graphics.HCENTER|Graphics.VCENTER);
	}

	public static void drawAll(Graphics g) {
		for (int i = 0; i < FramePool.number; i++) {
			drawFrame(g, FramePool.xs[i], FramePool.ys[i], FramePool.kinds[i]);
		}
	}
	
	// When the pool is full, the oldest entry is dropped and the rest shift down.
	public static void add(int x, int y) {
		int i;
		if (FramePool.number < MAX_COUNT) {
			FramePool.number++;
		}
		else {
			for (i = 0; i < FramePool.number-1; i++) {
				FramePool.xs[i] = FramePool.xs[i+1];
				FramePool.ys[i] = FramePool.ys[i+1];
				FramePool.kinds[i] = FramePool.kinds[i+1];					
			}
		}
		// Both branches leave the new entry at index number-1, so with 50 entries it goes into
		// slot 49 after the shift.
		FramePool.xs[FramePool.number-1] = x;
		FramePool.ys[FramePool.number-1] = y;
		FramePool.kinds[FramePool.number-1] = RandomSource.nextInt(5);		    					
	}
}
