/*
 * Keeps every tower on the hex map in parallel static arrays indexed 0 to number-1, and draws and
 * animates them. Each tower's index is also written into HexMap.map at its cell, so create, add,
 * insertAt and remove all rewrite that grid whenever they add or shift entries. Money changes go
 * through buildSelected, upgradeWithCost and sell, which adjust the current faction's regional
 * resources, record the change with Recorder and then refresh the faction. load must run before
 * paint, because drawSprite reads towerImages and assumes every slot it uses is filled.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TowerManager
{
	/**
	 * Count of live towers; entries at index number and above are stale, and the fixed arrays
	 * allow at most 100 towers.
	 */
	public static int number = 0;
	public static int[] towerTypes = new int[100];
	public static int[] towerLevels = new int[100];
	public static int[] towerXs = new int[100];
	public static int[] towerYs = new int[100];

	/**
	 * Indexed [tower type][level][slot]. Slot 0 holds the base image and the later slots hold
	 * animation frames, though some levels borrow frames from another level's array.
	 */
	public static Image[][][] towerImages;

	/**
	 * Per-tower time, from System.currentTimeMillis, after which drawSprite moves that tower to
	 * its next frame.
	 */
	public static long[] nextFrameTime = new long[100];
	public static int[] frameIndex = new int[100];

	/**
	 * Rebuilds the tower list from the current level's map and places a tower on every cell whose
	 * level-map value is 5.
	 */
	public static void init()
	{
		number = 0;
		for (int i = 0; i < LevelData.levelMap[GameScreen.level].length; i++)
		{
			for (int j = 0; j < LevelData.levelMap[GameScreen.level][i].length; j++)
			{
				if (LevelData.levelMap[GameScreen.level][i][j] == 5)
				{
					// create reads its position from the cursor, so the cursor is moved onto the
					// cell first.
					HexMap.cursorX = j;
					HexMap.cursorY = i;
					create();
				}
			}
		}
	}

	/**
	 * Appends a tower at the cursor cell, with its type taken from HexMap.hexbase and its level
	 * set to 0. Callers must place the cursor first.
	 */
	public static void create()
	{
		Recorder.record_CreateTower();
		number++;
		towerTypes[number - 1] = HexMap.hexbase[HexMap.cursorY][HexMap.cursorX];
		towerLevels[number - 1] = 0;
		towerXs[number - 1] = HexMap.cursorX;
		towerYs[number - 1] = HexMap.cursorY;
		frameIndex[number - 1] = 0;
		// Marks the cell in establishments and stores the new index in map, which keeps map
		// pointing at the tower's array entry.
		HexMap.establishments[HexMap.cursorY][HexMap.cursorX] = 2;
		HexMap.map[HexMap.cursorY][HexMap.cursorX] = number - 1;
	}

	public static void buildSelected()
	{
		// The cost is charged to the region that HexMap.guildhall gives for the cursor cell, which
		// is the same cell create then builds on.
		int factionIndex = LevelManager.current;
		int region = HexMap.guildhall[HexMap.cursorY][HexMap.cursorX];
		int cost = GameSettings.startLives;
		Recorder.record_AddMoney(factionIndex, region, -cost);
		LevelManager.factions[factionIndex].resources[region] -= cost;
		create();
		LevelManager.factions[factionIndex].refresh();
	}

	/**
	 * Inserts a tower at position index by shifting the later entries up one. For example, with
	 * number 3, insertAt(1, ...) moves entry 2 to 3 and entry 1 to 2, then fills slot 1.
	 */
	public static void insertAt(int index, int x, int y, int startLevel)
	{
		number++;
		int i = number - 1;
		while (i > index)
		{
			towerTypes[i] = towerTypes[i - 1];
			towerLevels[i] = towerLevels[i - 1];
			towerXs[i] = towerXs[i - 1];
			towerYs[i] = towerYs[i - 1];
			frameIndex[i] = frameIndex[i - 1];
			nextFrameTime[i] = nextFrameTime[i - 1];
			// Each shifted tower gets a new index, so its map cell is rewritten to match.
			HexMap.map[towerYs[i]][towerXs[i]] = i;
			i--;
		}
		towerTypes[index] = HexMap.hexbase[y][x];
		towerLevels[index] = startLevel;
		towerXs[index] = x;
		towerYs[index] = y;
		frameIndex[index] = 0;
		HexMap.establishments[y][x] = 2;
		HexMap.map[y][x] = index;
	}

	/**
	 * Same as create, but takes an explicit cell instead of the cursor and records nothing.
	 */
	public static void add(int x, int y)
	{
		number++;
		towerTypes[number - 1] = HexMap.hexbase[y][x];
		towerLevels[number - 1] = 0;
		towerXs[number - 1] = x;
		towerYs[number - 1] = y;
		frameIndex[number - 1] = 0;
		HexMap.establishments[y][x] = 2;
		HexMap.map[y][x] = number - 1;
	}

	/**
	 * Levels run 0 to 2, and a tower at level 2 stays at 2. The frame is still reset to 0 because
	 * the next level may have fewer frames.
	 */
	public static void upgrade(int i)
	{
		Recorder.record_LevelUpTower(i);
		if (towerLevels[i] != 2)
		{
			towerLevels[i]++;
		}
		frameIndex[i] = 0;
	}

	public static void upgradeWithCost(int i)
	{
		int factionIndex = LevelManager.current;
		int region = HexMap.guildhall[HexMap.cursorY][HexMap.cursorX];
		int cost = GameSettings.startLives;
		Recorder.record_AddMoney(factionIndex, region, -cost);
		LevelManager.factions[factionIndex].resources[region] -= cost;
		upgrade(i);
		LevelManager.factions[factionIndex].refresh();
	}

	public static void sell(int i)
	{
		// Starts as the tile code, then becomes the index of the faction whose tileCode matches
		// it, since the resources are stored per faction.
		int ownerId = HexMap.hexbase[towerYs[i]][towerXs[i]];

		for (int j = 0; j < LevelManager.factionCount; j++)
		{
			if (LevelManager.factions[j].tileCode == HexMap.hexbase[towerYs[i]][towerXs[i]])
			{
				ownerId = j;
				break;
			}
		}

		// The refund is (level + 1) * startLives / 2 with integer division. For example,
		// startLives 10 at level 2 gives 3 * 10 / 2 = 15, and startLives 5 at level 0 gives 2.
		Recorder.record_AddMoney(ownerId, HexMap.guildhall[towerYs[i]][towerXs[i]], (towerLevels[i] + 1) * GameSettings.startLives / 2);
		LevelManager.factions[ownerId].resources[HexMap.guildhall[towerYs[i]][towerXs[i]]] += ((towerLevels[i] + 1) * GameSettings.startLives / 2);

		// remove runs only after the refund has read this tower's level and cell, because shifting
		// the arrays would put another tower at index i.
		remove(i);

		LevelManager.factions[ownerId].refresh();
	}

	/**
	 * Deletes entry i by shifting every later entry down one, which keeps the indices contiguous.
	 */
	public static void remove(int i)
	{
		Recorder.record_DestroyTower(i);
		HexMap.establishments[towerYs[i]][towerXs[i]] = 0;
		int j = i;
		while (j < number - 1)
		{
			towerTypes[j] = towerTypes[j + 1];
			towerLevels[j] = towerLevels[j + 1];
			towerXs[j] = towerXs[j + 1];
			towerYs[j] = towerYs[j + 1];
			frameIndex[j] = frameIndex[j + 1];
			nextFrameTime[j] = nextFrameTime[j + 1];
			// A moved tower's index drops by one, so its map cell is decremented to keep pointing
			// at it.
			HexMap.map[towerYs[j]][towerXs[j]]--;
			j++;
		}
		number--;
	}

	public static void paint(Graphics g)
	{
		for (int i = 0; i < number; i++)
		{
			paintTower(g, i);
		}
	}

	public static void paintTower(Graphics g, int i)
	{
		// Skips any tower more than half a screen of hexes away from the cursor in either axis.
		if (towerXs[i] > HexMap.cursorX + HexMap.ksPerScreenLong / 2 || towerXs[i] < HexMap.cursorX - HexMap.ksPerScreenLong / 2 || towerYs[i] > HexMap.cursorY + HexMap.ksPerScreenLat / 2 || towerYs[i] < HexMap.cursorY - HexMap.ksPerScreenLat / 2)
		{
			return;
		}

		// Places the tower relative to the cursor, which sits at the screen centre. Columns are 2
		// * hexWidthHalf apart and rows are 3 * hexHeight apart, so with hexWidthHalf 10, a tower
		// two columns right sits 40 pixels right of centre.
		int drawX = GameScreen.screenWidth / 2 + 2 * HexMap.hexWidthHalf * (towerXs[i] - HexMap.cursorX);
		int drawY = GameScreen.H / 2 + 3 * HexMap.hexHeight * (towerYs[i] - HexMap.cursorY);

		// rows at an odd distance from the cursor are shifted by half a hex
		if ((towerYs[i] - HexMap.cursorY) % 2 == 1 || (HexMap.cursorY - towerYs[i]) % 2 == 1)
		{
			if (towerYs[i] % 2 == 0)
				drawX -= HexMap.hexWidthHalf;
			else
				drawX += HexMap.hexWidthHalf;
		}

		// Small per-sprite position adjustments, applied only when the screen is 176 wide.
		if (GameScreen.screenWidth == 176)
		{
			if (towerTypes[i] == 0)
			{
				if (towerLevels[i] == 1)
				{
					drawX -= 5;
					drawY -= 3;
				}
				else if (towerLevels[i] == 2)
				{
					drawX += 1;
					drawY -= 2;
				}
			}
			else if (towerTypes[i] == 2)
			{
				if (towerLevels[i] == 0)
				{
					drawX += 2;
				}
				else if (towerLevels[i] == 2)
				{
					drawY -= 1;
				}
			}
			else if (towerTypes[i] == 1)
			{
				if (towerLevels[i] == 1)
				{
					drawX += 2;
					drawY -= 1;
				}
				else if (towerLevels[i] == 2)
				{
					drawY -= 2;
				}
			}
			else if (towerTypes[i] == 3)
			{
				if (towerLevels[i] == 1)
				{
					drawY -= 2;
				}
			}
		}

		// baseY is shifted down by a quarter of the first hex image's height before it is used as
		// the sprite's bottom anchor.
		drawSprite(g, drawX, drawY + HexMap.hexImages[0].getHeight() / 4, towerTypes[i], towerLevels[i], i);
	}

	/**
	 * Draws the base image and then the current animation frame for the given type and level, then
	 * advances that tower's frame once its time is past. Each modulus matches how many frames the
	 * level's image array holds.
	 */
	public static void drawSprite(Graphics g, int drawX, int baseY, int towerType, int towerLevel, int i)
	{
		int offsetX = 0;
		int offsetY = 0;
		switch (towerType)
		{
			case 0:
				switch (towerLevel)
				{
					case 0:
						g.drawImage(towerImages[0][0][0], drawX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[0][0][frameIndex[i] + 1], drawX + towerImages[0][0][0].getWidth() / 2 + 5, baseY - towerImages[0][0][0].getHeight() - 2, Graphics.TOP | Graphics.RIGHT);
						break;
					case 1:
						g.drawImage(towerImages[0][1][0], drawX + 6, baseY + 8, Graphics.HCENTER | Graphics.BOTTOM);
						// Levels 1 and 2 of type 0 reuse the level-0 animation frames, because
						// their own arrays hold only a base image.
						g.drawImage(towerImages[0][0][frameIndex[i] + 1], drawX - 5, baseY - towerImages[0][0][0].getHeight() / 2 - 6, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(towerImages[0][2][0], drawX, baseY + 8, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[0][0][frameIndex[i] + 1], drawX - 12, baseY - towerImages[0][0][0].getHeight() / 2 - 18, Graphics.TOP | Graphics.LEFT);
						break;
				}
				if (System.currentTimeMillis() > nextFrameTime[i])
				{
					frameIndex[i] = (frameIndex[i] + 1) % 6;
					// The next frame comes after GameSettings.frame plus a random extra below a
					// tenth of it, which staggers towers that were created at the same moment.
					nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
				}
				break;
			case 1:
				switch (towerLevel)
				{
					case 0:
						g.drawImage(towerImages[1][0][0], drawX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[1][0][frameIndex[i] + 1], drawX + towerImages[1][0][0].getWidth() / 2 + 2, baseY - 5, Graphics.BOTTOM | Graphics.RIGHT);
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 6;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
					case 1:
						g.drawImage(towerImages[1][1][0], drawX - 2, baseY + 4, Graphics.HCENTER | Graphics.BOTTOM);
						// Level 1 draws its frames from the level-2 array, whose three frames
						// match the % 3 below.
						g.drawImage(towerImages[1][2][frameIndex[i] + 1], drawX + towerImages[1][1][0].getWidth() / 2 + 5, baseY - towerImages[1][1][0].getHeight() / 2 - 20, Graphics.TOP | Graphics.RIGHT);
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 3;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
					case 2:
						g.drawImage(towerImages[1][2][0], drawX, baseY + 8, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[1][2][frameIndex[i] + 1], drawX + towerImages[1][1][0].getWidth() / 2 - 2, baseY - towerImages[1][1][0].getHeight() / 2 - 21, Graphics.TOP | Graphics.RIGHT);
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 3;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
				}
				break;
			case 2:
				switch (towerLevel)
				{
					case 0:
						g.drawImage(towerImages[2][0][0], drawX - 5, baseY + 5, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[2][0][frameIndex[i] + 1], drawX - 5, baseY - towerImages[2][0][0].getHeight() / 2 + 20, Graphics.HCENTER | Graphics.VCENTER);
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 2;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
					case 1:
						g.drawImage(towerImages[2][1][0], drawX - 4, baseY + 2, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[2][1][frameIndex[i] + 1], drawX + 16, baseY - towerImages[2][1][0].getHeight() / 2 + 3, Graphics.HCENTER | Graphics.VCENTER);
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 8;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
					case 2:
						if (GameScreen.screenWidth == 176)
						{
							offsetY = -1;
							offsetX = -3;
						}
						g.drawImage(towerImages[2][2][0], drawX, baseY + 5, Graphics.HCENTER | Graphics.BOTTOM);
						// The frame counter cycles through 0 to 3, but only frames 0 to 2 have
						// images, so one beat of the cycle shows no overlay.
						if (frameIndex[i] < 3)
						{
							g.drawImage(towerImages[2][2][frameIndex[i] + 1], drawX + 2 + offsetX, baseY + 1 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
						}
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 4;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
				}
				break;
			case 3:
				switch (towerLevel)
				{
					case 0:
						// offsetY changes only the animation frame's position, not the base
						// image's.
						if (GameScreen.screenWidth == 176)
						{
							offsetY = -9;
						}
						g.drawImage(towerImages[3][0][0], drawX, baseY + 7, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[3][0][frameIndex[i] + 1], drawX, baseY + offsetY + 12, Graphics.HCENTER | Graphics.BOTTOM);
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 4;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
					case 1:
						g.drawImage(towerImages[3][1][0], drawX, baseY + 10, Graphics.HCENTER | Graphics.BOTTOM);
						g.drawImage(towerImages[3][1][frameIndex[i] + 1], drawX + 3, baseY - 14, Graphics.HCENTER | Graphics.VCENTER);
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 5;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
					case 2:
						if (GameScreen.screenWidth == 176)
						{
							offsetX = 3;
							offsetY = -3;
						}
						g.drawImage(towerImages[3][2][0], drawX, baseY + 5, Graphics.HCENTER | Graphics.BOTTOM);
						// Cycles through 0 to 2 while only frames 0 and 1 are drawn, leaving the
						// last beat without an overlay.
						if (frameIndex[i] < 2)
						{
							g.drawImage(towerImages[3][2][frameIndex[i] + 1], drawX + offsetX, baseY + offsetY + 1, Graphics.HCENTER | Graphics.BOTTOM);
						}
						if (System.currentTimeMillis() > nextFrameTime[i])
						{
							frameIndex[i] = (frameIndex[i] + 1) % 3;
							nextFrameTime[i] = System.currentTimeMillis() + GameSettings.frame + GoldCoins.randomBelow(GameSettings.frame / 10);
						}
						break;
				}
				break;
		}
	}

	/**
	 * Builds the jagged image table: slot 0 of each array is the base image and slots 1 onward are
	 * numbered frames. If any load fails, the stack trace is printed and the remaining entries
	 * stay null.
	 */
	public static void load()
	{
		try
		{
			towerImages = new Image[4][][];
			for (int i = 0; i < 4; i++)
			{
				towerImages[i] = new Image[3][];
			}

			towerImages[0][0] = new Image[7];
			towerImages[0][0][0] = Image.createImage("/-/h_lvl1.png");
			for (int i = 1; i < 7; i++)
			{
				towerImages[0][0][i] = Image.createImage("/-/h_lvl1_anim" + i + ".png");
			}

			towerImages[0][1] = new Image[1];
			towerImages[0][1][0] = Image.createImage("/-/h_lvl2.png");

			towerImages[0][2] = new Image[1];
			towerImages[0][2][0] = Image.createImage("/-/h_lvl3.png");

			towerImages[1][0] = new Image[7];
			towerImages[1][0][0] = Image.createImage("/-/o_lvl1.png");
			for (int i = 1; i < 7; i++)
			{
				towerImages[1][0][i] = Image.createImage("/-/o_lvl1_anim" + i + ".png");
			}

			towerImages[1][1] = new Image[1];
			towerImages[1][1][0] = Image.createImage("/-/o_lvl2.png");
			// Size 4 holds the base image plus the three frames that level 1 and level 2 of type 1
			// both draw.
			towerImages[1][2] = new Image[4];
			towerImages[1][2][0] = Image.createImage("/-/o_lvl3.png");

			for (int i = 1; i < 4; i++)
			{
				towerImages[1][2][i] = Image.createImage("/-/o_lvl3_anim" + i + ".png");
			}

			towerImages[2][0] = new Image[3];
			towerImages[2][0][0] = Image.createImage("/-/e_lvl1.png");
			for (int i = 1; i < 3; i++)
			{
				towerImages[2][0][i] = Image.createImage("/-/e_lvl1_anim" + i + ".png");
			}

			towerImages[2][1] = new Image[9];
			towerImages[2][1][0] = Image.createImage("/-/e_lvl2.png");
			for (int i = 1; i < 9; i++)
			{
				towerImages[2][1][i] = Image.createImage("/-/e_lvl2_anim" + i + ".png");
			}

			towerImages[2][2] = new Image[4];
			towerImages[2][2][0] = Image.createImage("/-/e_lvl3.png");
			for (int i = 1; i < 4; i++)
			{
				towerImages[2][2][i] = Image.createImage("/-/e_lvl3_anim" + i + ".png");
			}

			towerImages[3][0] = new Image[5];
			towerImages[3][0][0] = Image.createImage("/-/u_lvl1.png");
			for (int i = 1; i < 5; i++)
			{
				towerImages[3][0][i] = Image.createImage("/-/u_lvl1_anim" + i + ".png");
			}

			towerImages[3][1] = new Image[6];
			towerImages[3][1][0] = Image.createImage("/-/u_lvl2.png");
			for (int i = 1; i < 6; i++)
			{
				towerImages[3][1][i] = Image.createImage("/-/u_lvl2_anim" + i + ".png");
			}

			towerImages[3][2] = new Image[3];
			towerImages[3][2][0] = Image.createImage("/-/u_lvl3.png");
			for (int i = 1; i < 3; i++)
			{
				towerImages[3][2][i] = Image.createImage("/-/u_lvl3_anim" + i + ".png");
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void printTenTimes(String s)
	{
		for (int i = 0; i < 10; i++)
		{
			System.out.println(s);
		}
	}
}
