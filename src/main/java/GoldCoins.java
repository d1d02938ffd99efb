/*
 * Keeps the animated gold coins on the hex board in parallel arrays, xs, ys, frameIndex and
 * frameDeadlines, valid for indices 0..number-1. Each coin's cell on HexBoard is marked KIND_GOLD,
 * and its cellVariants entry holds the coin's array index. add, insert and remove shift the arrays
 * and renumber cellVariants to keep the two matched. load must run before drawAll, which draws the
 * visible coins and steps each coin's animation once its deadline passes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GoldCoins
{
	private final static int animFrameCount = 5;
	
	public static Image goldImage;
	public static Image[] animFrames;
	
	public static int number=0;
	/**
	 * Capacity is 50, and number must stay at or below it.
	 */
	public static int[] xs = new int[50];
	public static int[] ys = new int[50];
	/**
	 * Absolute times in milliseconds at which each coin moves to its next frame.
	 */
	public static long[] frameDeadlines = new long[50];
	public static int[] frameIndex = new int[50];
	
	public static Random random = new Random(System.currentTimeMillis());
	
	public static int randomBelow(int maxValue)
	{
		int v  = random.nextInt() & 0x7fff;
		return v % maxValue;
	}
	
	public static void load()
	{
		animFrames = new Image[animFrameCount];
		
		try
		{
			// A failed load is printed and dropped, leaving the remaining images null.
			goldImage = Image.createImage("/-/gold.png");
			
			for(int i=0;i<animFrameCount;i++)
			{
				animFrames[i] = Image.createImage("/-/gold_anim"+(i+1)+".png");
			}
		} catch(Exception ex) {ex.printStackTrace();}
	}
	
	public static void init()
	{
		number=0;
		// Outer index i is the row (y) and inner index j the column (x), hence add(j, i).
		for(int i=0; i<LevelData2.placements[GameScreen.level].length; i++)
		{
			for(int j=0; j<LevelData2.placements[GameScreen.level][i].length; j++)
			{
				// tile kind 4 is a gold cell
				if(LevelData2.placements[GameScreen.level][i][j] == 1 && LevelData.tiles[GameScreen.level][i][j] == 4)
				{
					add(j, i);
				}
			}
		}
	}
	
	public static void add(int x, int y)
	{
		Audio.recordCreateGold();
		number++;
		xs[number-1] = x;
		ys[number-1] = y;
		
		HexBoard.cellKinds[y][x] = HexBoard.KIND_GOLD;
		HexBoard.cellVariants[y][x] = number-1;
		
		frameIndex[number-1] = 0;
		// Adding up to frameDelay/10 ms at random staggers the frame changes between coins.
		frameDeadlines[number-1] = System.currentTimeMillis() + GameConfig.frameDelay + randomBelow(GameConfig.frameDelay/10);
	}
	
	/**
	 * Moves entries from index upward by one and renumbers each moved cell. Frame fields at index
	 * are not reset, so the new coin keeps the frame and deadline of the entry that was shifted
	 * out.
	 */
	public static void insert(int index, int x, int y)
	{
		number++;
		for(int i=number-1; i>index; i--)
		{
			xs[i] = xs[i-1];
			ys[i] = ys[i-1];
			frameIndex[i] = frameIndex[i-1];
			frameDeadlines[i] = frameDeadlines[i-1];
			HexBoard.cellVariants[ys[i]][xs[i]] = i;
		}
		
		xs[index] = x;
		ys[index] = y;
		
		HexBoard.cellKinds[y][x] = HexBoard.KIND_GOLD;
		HexBoard.cellVariants[y][x] = index;
	}
	
	/**
	 * With number 3, removing 0 moves entries 1 and 2 down, and their cells' variants go from 1 to
	 * 0 and from 2 to 1.
	 */
	public static void remove(int index)
	{
		Audio.recordDestroyGold(index);
		HexBoard.cellKinds[ys[index]][xs[index]] = HexBoard.KIND_EMPTY;
		
		for(int i=index; i<number-1; i++)
		{
			xs[i] = xs[i+1];
			ys[i] = ys[i+1];
			
			frameIndex[i] = frameIndex[i+1];
			frameDeadlines[i] = frameDeadlines[i+1];
			
			HexBoard.cellVariants[ys[i]][xs[i]]--;
		}
		number--;
	}
	
	public static void drawCoin(Graphics g, int index)
	{
		if(!(xs[index] <= HexBoard.cursorColumn+HexBoard.visibleColumns/2
				&& xs[index] >= HexBoard.cursorColumn-HexBoard.visibleColumns/2
				&& ys[index] <= HexBoard.cursorRow+HexBoard.visibleRows/2
				&& ys[index] >= HexBoard.cursorRow-HexBoard.visibleRows/2))
		{
			return; // coin is outside the visible part of the board
		}
		// Columns are 2*stepX apart and rows 3*stepY apart, matching the touch mapping in
		// GameScreen.
		int drawX = GameScreen.screenWidth/2+2*HexBoard.stepX*(xs[index]-HexBoard.cursorColumn);
		int drawY = GameScreen.screenHeight/2+3*HexBoard.stepY*(ys[index]-HexBoard.cursorRow);
		
		// Java's % keeps the sign of the left operand, so both differences are tested. For cursor
		// row 5 and coin row 4, -1%2 is -1, but 1%2 is 1.
		if((ys[index]-HexBoard.cursorRow)%2 == 1 || (HexBoard.cursorRow-ys[index])%2 == 1)
		{
			if(ys[index]%2 == 0)
				drawX -= HexBoard.stepX;
			else
				drawX += HexBoard.stepX;
		}
		
		g.drawImage(goldImage, drawX, drawY, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(animFrames[frameIndex[index]], drawX-12, drawY-7, Graphics.VCENTER | Graphics.HCENTER);
		
		if(System.currentTimeMillis() > frameDeadlines[index])
		{
			// The frame wraps through 0 to animFrameCount-1.
			frameIndex[index] = (frameIndex[index]+1) % animFrameCount;
			frameDeadlines[index] = System.currentTimeMillis() + GameConfig.frameDelay + randomBelow(GameConfig.frameDelay/10);
		}
	}
	
	public static void drawAll(Graphics g)
	{
		for(int i=0;i<number;i++)
		{
			drawCoin(g, i);
		}
	}
}
