/*
 * Keeps the board's units in parallel static arrays, creates, upgrades and removes them, and draws
 * their animated sprites. init builds units from the current level map, and create,
 * purchaseAtSelected, insertAt and addAt append or insert entries. Each of these marks the board
 * cell as a tower and points its cellVariants at the unit's index. Removal and insertion shift the
 * arrays and rewrite cellVariants so that board cells keep pointing at the right entries. load
 * must fill images before drawAll runs, and drawSprite both draws each unit and advances its frame
 * against the clock, with per-race frame counts matched to the image arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UnitManager
{
	/**
	 * race, level, column, row, frame and nextFrameTime are parallel arrays; indices 0..number-1
	 * are live and number may not pass 100.
	 */
	public static int number							= 0; // сколько всего юнитов на поле
	public static int[] race							= new int[100]; // хранение типов юнитов
	public static int[] level							= new int[100]; // хранение уровней юнитов
	public static int[] column							= new int[100]; // номер столбца, где лежит юнит
	public static int[] row 							= new int[100]; // номер строки, где лежит юнит
	
	public static Image[][][] images;
	public static long[] nextFrameTime					= new long[100]; // [i] - время, когда надо сменить анимацию для рисования i-го юнита
	public static int[] frame							= new int[100]; // [i] - номер текущего кадра в анимации для последней картинки i-го юнита
	
	public static void init()
	{
		// Resetting number discards the units of a previous level; the old array contents stay but
		// fall outside the live range.
		number = 0;
		// нашли на карте все клетки с юнитами и создали юнитов
		for(int y = 0; y < LevelData2.levelMaps[GameScreen.level].length; y++)
		{
			for(int x = 0; x < LevelData2.levelMaps[GameScreen.level][y].length; x++)
			{
				// Map value 5 marks a unit. The cursor is moved onto the cell because create reads
				// its position from the cursor, so init leaves the cursor on the last unit found
				// in row-major order.
				if(LevelData2.levelMaps[GameScreen.level][y][x] == 5)
				{
					HexBoard.cursorColumn = x;
					HexBoard.cursorRow = y;
					create();
				}
			}
		}
	}
	
	/**
	 * Appends one unit at index number-1, taking its race from HexBoard.cells and starting it at
	 * level 0 and frame 0.
	 */
	public static void create()
	{//создает юнита текущего типа на текущей позиции курсора
		Audio.recordCreateTower();
		number++;
		// The board cell value becomes the unit race, which indexes images[race], so it must be
		// 0..3.
		race[number - 1] = HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn];
		level[number - 1] = 0;
		column[number - 1] = HexBoard.cursorColumn;
		row[number - 1] = HexBoard.cursorRow;
		
		frame[number - 1] = 0;
		// The cell is tagged as a tower and cellVariants stores the unit index, linking the board
		// cell back to this array entry.
		HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] = HexBoard.KIND_TOWER;
		HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn] = number - 1;
	}
	public static void purchaseAtSelected()
	{//создает юнита текущего типа на текущей позиции курсора за счет игрока
		// The price is taken from the resource slot named by cellRegion at the cursor before the
		// unit is created.
		Audio.recordAddMoney(TurnManager2.currentIndex, HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn], -GameConfig.towerCost);
		TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] -= GameConfig.towerCost;
		
		// The charge comes first, then create, then updateIncome, so income is recomputed with the
		// new unit already in place.
		create();
		TurnManager2.factions[TurnManager2.currentIndex].updateIncome();
	}
	
	/**
	 * Example: with number 3 and atIndex 1, number becomes 4, slot 3 takes slot 2 and slot 2 takes
	 * slot 1, and then slot 1 is overwritten with the new unit.
	 */
	public static void insertAt(int atIndex, int toColumn, int toRow, int ofLevel)
	{//создает юнита на требуемых координатах столба и строки и добавляет его в позицию atIndex
		number++;
		
		// Copying from the top down moves each entry before anything overwrites it, and each moved
		// unit's cell is re-pointed at its new index.
		for(int i = number - 1; i > atIndex; i--)
		{
			race[i] = race[i - 1];
			level[i] = level[i - 1];
			column[i] = column[i - 1];
			row[i] = row[i - 1];
			
			frame[i] = frame[i - 1];
			nextFrameTime[i] = nextFrameTime[i - 1];
			HexBoard.cellVariants[row[i]][column[i]] = i;
		}
		
		race[atIndex] = HexBoard.cells[toRow][toColumn];
		level[atIndex] = ofLevel;
		column[atIndex] = toColumn;
		row[atIndex] = toRow;
		
		frame[atIndex] = 0;
		HexBoard.cellKinds[toRow][toColumn] = HexBoard.KIND_TOWER;
		HexBoard.cellVariants[toRow][toColumn] = atIndex;
	}
	/**
	 * Works like create but at the given coordinates, with no sound and no cursor use; it always
	 * appends at level 0.
	 */
	public static void addAt(int toColumn, int toRow)
	{
		number++;
		race[number - 1] = HexBoard.cells[toRow][toColumn];
		level[number - 1] = 0;
		column[number - 1] = toColumn;
		row[number - 1] = toRow;
		
		frame[number - 1] = 0;
		HexBoard.cellKinds[toRow][toColumn] = HexBoard.KIND_TOWER;
		HexBoard.cellVariants[toRow][toColumn] = number - 1;
	}
	
	public static void upgrade(int byIndex)
	{//повышает уровень юнита
		Audio.recordLevelUpTower(byIndex);
		// Level is capped at 2, the highest index in images[race]. Upgrading a level 2 unit still
		// records the sound and resets the frame.
		if(level[byIndex] != 2)
		{
			level[byIndex]++;
		}
		
		// Levels cycle through different frame counts (race 1 uses 6 at level 0 and 3 at level 1),
		// so frame is reset to keep it inside the new level's image array.
		frame[byIndex] = 0;
	}
	public static void purchaseUpgrade(int byIndex)
	{//повышает уровень юнита за счет  игрока
		// The price is charged to the region under the cursor, not to the region at row[byIndex],
		// column[byIndex].
		Audio.recordAddMoney(TurnManager2.currentIndex, HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn], -GameConfig.towerCost);
		TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] -= GameConfig.towerCost;
		
		upgrade(byIndex);
		TurnManager2.factions[TurnManager2.currentIndex].updateIncome();
	}
	
	public static void dismissTower(int index)
	{//удаляем юнита с карты, но возвращаем владельцу часть ресурсов
		// Starts as the cell value itself and is then replaced by the index of the first faction
		// whose owner equals that value, if there is one.
		int factionIndex = HexBoard.cells[row[index]][column[index]];
		for(int i = 0; i < TurnManager2.factionCount; i++)
		{
			if(TurnManager2.factions[i].owner == HexBoard.cells[row[index]][column[index]])
			{
				factionIndex = i;
				break;
			}
		}
		
		// Uses integer arithmetic: with towerCost 10, level 0 refunds 5 and level 1 refunds 10.
		Audio.recordAddMoney(factionIndex, HexBoard.cellRegion[row[index]][column[index]], (level[index] + 1) * GameConfig.towerCost / 2);
		// The refund grows with level: at level 2 it is 3 * towerCost / 2.
		TurnManager2.factions[factionIndex].regionMoney[HexBoard.cellRegion[row[index]][column[index]]] += (level[index] + 1) * GameConfig.towerCost / 2;
		// The refund is read before removeAt, which shifts the arrays so that index afterwards
		// names a different unit.
		removeAt(index);
			
		TurnManager2.factions[factionIndex].updateIncome();
	}
	public static void removeAt(int i)
	{//удаляет юнита по индексу
		Audio.recordDestroyTower(i);
		// The cell is cleared before the shift because row[i] and column[i] are overwritten by the
		// next unit.
		HexBoard.cellKinds[row[i]][column[i]] = HexBoard.KIND_EMPTY;
		// Each later unit moves down one slot, so its cell's cellVariants is decremented to match;
		// with number 4 and i 1, slots 2 and 3 move to 1 and 2.
		for(int j = i; j < number - 1; j++)
		{
			race[j] = race[j + 1];
			level[j] = level[j + 1];
			column[j] = column[j + 1];
			row[j] = row[j + 1];
			
			frame[j] = frame[j + 1];
			nextFrameTime[j] = nextFrameTime[j + 1];
			HexBoard.cellVariants[row[j]][column[j]]--;
		}
		number--;
	}
	
	
	
	public static void drawAll(Graphics g)
	{
		// Live units are drawn in index order, so a later unit paints over an earlier one that
		// overlaps it.
		for(int i = 0; i < number; i++)
		{
			drawItem(g, i);
		}
	}
	public static void drawItem(Graphics g, int i)
	{
		// Units more than half the visible columns or rows away from the cursor are skipped; with
		// visibleColumns 7 the window is cursorColumn-3 to cursorColumn+3.
		if(column[i] > HexBoard.cursorColumn + HexBoard.visibleColumns / 2 || column[i] < HexBoard.cursorColumn - HexBoard.visibleColumns / 2 ||
		   row[i] > HexBoard.cursorRow + HexBoard.visibleRows / 2 || row[i] < HexBoard.cursorRow - HexBoard.visibleRows / 2) return;
		
		// The cursor cell maps to the screen centre, with columns 2*stepX apart and rows 3*stepY
		// apart.
		int drawX = GameScreen.screenWidth / 2 + 2 * HexBoard.stepX * (column[i]  - HexBoard.cursorColumn);
		int drawY = GameScreen.screenHeight / 2 + 3 * HexBoard.stepY * (row[i] - HexBoard.cursorRow);
		
		// нечетные строки сдвинуты на полшага относительно строки курсора
		if((row[i] - HexBoard.cursorRow) % 2 == 1 || (HexBoard.cursorRow - row[i]) % 2 == 1)
		{
			// Java's % keeps the sign, so the test above is true whenever the row distance is odd.
			// For example, cursorRow 4 and row 5 gives a shift of +stepX, since row 5 is odd.
			if(row[i] % 2 == 0)
			{
				drawX -= HexBoard.stepX;
			}
			else
			{
				drawX += HexBoard.stepX;
			}
		}
		
		
		// Per-race and per-level pixel nudges apply only on 176-pixel-wide screens.
		if(GameScreen.screenWidth == 176)
		{
			if(race[i] == 0)
			{
				if(level[i] == 1)
				{
					drawX -= 5;
					drawY -= 3;
				}
				else if(level[i] == 2)
				{
					drawX += 1;
					drawY -= 2;
				}
			}
			else if(race[i] == 2)
			{
				if(level[i] == 0)
				{
					drawX += 2;
				}
				else if(level[i] == 2)
				{
					drawY -= 1;
				}
			}
			else if(race[i] == 1)
			{
				if(level[i] == 1)
				{
					drawX += 2;
					drawY -= 1;
				}
				else if(level[i] == 2)
				{
					drawY -= 2;
				}
			}
			else if(race[i] == 3)
			{
				if(level[i] == 1)
				{
					drawY -= 2;
				}
			}
		}
		
		// The anchor is lowered by a quarter of a hex image height, and drawSprite treats it as
		// the bottom centre of the base image.
		drawSprite(g, drawX, drawY + HexBoard.hexImages[0].getHeight() / 4, race[i], level[i], i);
	}
	public static void drawSprite(Graphics g, int x, int y, int race, int level, int index)
	{
		// offsetX and offsetY stay 0 except for the 176-pixel-wide adjustments in race 2 level 2,
		// race 3 level 0 and race 3 level 2.
		int offsetX = 0, offsetY = 0;
		
		switch(race)
		{
		case 0:
			switch(level)
			{
			case 0:
				g.drawImage(images[0][0][0], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				// frame runs 0..5, so frame+1 indexes animation slots 1..6 of images[0][0].
				g.drawImage(images[0][0][frame[index] + 1], x + images[0][0][0].getWidth() / 2 + 5, y - images[0][0][0].getHeight() - 2, Graphics.TOP | Graphics.RIGHT);
				break;
			case 1:
				g.drawImage(images[0][1][0], x + 6, y + 8, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(images[0][0][frame[index] + 1], x - 5, y - images[0][0][0].getHeight() / 2 - 6, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(images[0][2][0], x, y + 8, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(images[0][0][frame[index] + 1], x - 12, y - images[0][0][0].getHeight() / 2 - 18, Graphics.TOP | Graphics.LEFT);
				break;
			}
			
			// Levels 1 and 2 of race 0 reuse the level 0 animation, so the frame step is shared
			// after the switch.
			if(System.currentTimeMillis() > nextFrameTime[index])
			{
				frame[index] = (frame[index] + 1) % 6;
				// The next change is due after frameDuration plus a random extra below a tenth of
				// it, which varies the timing from unit to unit.
				nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
			}
			break;
		case 1:
			switch(level)
			{
			case 0:
				g.drawImage(images[1][0][0], x, y, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(images[1][0][frame[index] + 1], x + images[1][0][0].getWidth() / 2 + 2, y - 5, Graphics.BOTTOM | Graphics.RIGHT);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					frame[index] = (frame[index] + 1) % 6;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			case 1:
				g.drawImage(images[1][1][0], x - 2, y + 4, Graphics.BOTTOM | Graphics.HCENTER);
				// Level 1 takes its animation from the level 2 set images[1][2], which has three
				// frames, hence the cycle of 3.
				g.drawImage(images[1][2][frame[index] + 1], x + images[1][1][0].getWidth() / 2 + 5, y - images[1][1][0].getHeight() / 2 - 20, Graphics.TOP | Graphics.RIGHT);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					frame[index] = (frame[index] + 1) % 3;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			case 2:
				g.drawImage(images[1][2][0], x, y + 8, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(images[1][2][frame[index] + 1], x + images[1][1][0].getWidth() / 2 - 2, y - images[1][1][0].getHeight() / 2 - 21, Graphics.TOP | Graphics.RIGHT);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					frame[index] = (frame[index] + 1) % 3;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			}
			break;
		case 2:
			switch(level)
			{
			case 0:
				g.drawImage(images[2][0][0], x - 5, y + 5, Graphics.BOTTOM | Graphics.HCENTER );
				g.drawImage(images[2][0][frame[index] + 1], x - 5, y - images[2][0][0].getHeight() / 2 + 20, Graphics.VCENTER | Graphics.HCENTER);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					// images[2][0] has two animation slots, so frame alternates between 0 and 1.
					frame[index] = (frame[index] + 1) % 2;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			case 1:
				g.drawImage(images[2][1][0], x - 4, y + 2, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(images[2][1][frame[index] + 1], x + 16, y - images[2][1][0].getHeight() / 2 + 3, Graphics.VCENTER | Graphics.HCENTER);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					// Eight frames match slots 1..8 of images[2][1].
					frame[index] = (frame[index] + 1) % 8;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			case 2:
				if(GameScreen.screenWidth == 176)
				{
					offsetX = -3; offsetY = -1;
				}
				
				g.drawImage(images[2][2][0], x, y + 5, Graphics.BOTTOM | Graphics.HCENTER );
				// frame cycles through 0..3 but only 0..2 have images, so the overlay is hidden
				// for one step in four.
				if(frame[index] < 3) g.drawImage(images[2][2][frame[index] + 1], x + offsetX + 2, y + offsetY + 1, Graphics.BOTTOM | Graphics.LEFT);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					frame[index] = (frame[index] + 1) % 4;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			}
			break;
		case 3:
			switch(level)
			{
			case 0:
				if(GameScreen.screenWidth == 176)
				{
					offsetY = -9;
				}
				
				g.drawImage(images[3][0][0], x, y + 7, Graphics.BOTTOM | Graphics.HCENTER );
				g.drawImage(images[3][0][frame[index] + 1], x, y + offsetY + 12, Graphics.BOTTOM | Graphics.HCENTER);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					// Four frames match slots 1..4 of images[3][0].
					frame[index] = (frame[index] + 1) % 4;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			case 1:
				g.drawImage(images[3][1][0], x, y + 10, Graphics.BOTTOM | Graphics.HCENTER );
				g.drawImage(images[3][1][frame[index] + 1], x + 3, y - 14, Graphics.VCENTER | Graphics.HCENTER);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					// Five frames match slots 1..5 of images[3][1].
					frame[index] = (frame[index] + 1) % 5;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			case 2:
				if(GameScreen.screenWidth == 176)
				{
					offsetX = 3; offsetY = -3;
				}
				
				g.drawImage(images[3][2][0], x, y + 5, Graphics.BOTTOM | Graphics.HCENTER );
				// frame cycles through 0..2 but only 0..1 draw, so the overlay is hidden for one
				// step in three.
				if(frame[index] < 2) g.drawImage(images[3][2][frame[index] + 1], x + offsetX, y + offsetY + 1, Graphics.BOTTOM | Graphics.HCENTER);
				
				if(System.currentTimeMillis() > nextFrameTime[index])
				{
					frame[index] = (frame[index] + 1) % 3;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDuration + GoldCoins.randomBelow(GameConfig.frameDuration / 10);
				}
				break;
			}	
			break;
		}
	}
	
	public static void load()
	{
		try
		{
			// Layout is images[race][level]: slot 0 is the base image and slots 1.. are animation
			// frames, whose counts must match the cycles in drawSprite.
			images = new Image[4][][];
			for(int i = 0; i < 4; i++) images[i] = new Image[3][];
			
			// Race 0 levels 1 and 2 and race 1 level 1 get only a base image; drawSprite takes
			// their animations from other sets.
			images[0][0] = new Image[7];
				images[0][0][0] = Image.createImage("/-/h_lvl1.png");
				for(int k = 1; k < 7; k++)
				{
					images[0][0][k] = Image.createImage("/-/h_lvl1_anim" + k + ".png");
				}
			images[0][1] = new Image[1];
				images[0][1][0] = Image.createImage("/-/h_lvl2.png");
			images[0][2] = new Image[1];
				images[0][2][0] = Image.createImage("/-/h_lvl3.png");
			
			images[1][0] = new Image[7];
				images[1][0][0] = Image.createImage("/-/o_lvl1.png");
				for(int k = 1; k < 7; k++)
				{
					images[1][0][k] = Image.createImage("/-/o_lvl1_anim" + k + ".png");
				}
			images[1][1] = new Image[1];
				images[1][1][0] = Image.createImage("/-/o_lvl2.png");
			images[1][2] = new Image[4];
				images[1][2][0] = Image.createImage("/-/o_lvl3.png");
				for(int k = 1; k < 4; k++)
				{
					images[1][2][k] = Image.createImage("/-/o_lvl3_anim" + k + ".png");
				}
			
			images[2][0] = new Image[3];
				images[2][0][0] = Image.createImage("/-/e_lvl1.png");
				for(int k = 1; k < 3; k++)
				{
					images[2][0][k] = Image.createImage("/-/e_lvl1_anim" + k + ".png");
				}
			images[2][1] = new Image[9];
				images[2][1][0] = Image.createImage("/-/e_lvl2.png");
				for(int k = 1; k < 9; k++)
				{
					images[2][1][k] = Image.createImage("/-/e_lvl2_anim" + k + ".png");
				}
			images[2][2] = new Image[4];
				images[2][2][0] = Image.createImage("/-/e_lvl3.png");
				for(int k = 1; k < 4; k++)
				{
					images[2][2][k] = Image.createImage("/-/e_lvl3_anim" + k + ".png");
				}
			
			images[3][0] = new Image[5];
				images[3][0][0] = Image.createImage("/-/u_lvl1.png");
				for(int k = 1; k < 5; k++)
				{
					images[3][0][k] = Image.createImage("/-/u_lvl1_anim" + k + ".png");
				}
			images[3][1] = new Image[6];
				images[3][1][0] = Image.createImage("/-/u_lvl2.png");
				for(int k = 1; k < 6; k++)
				{
					images[3][1][k] = Image.createImage("/-/u_lvl2_anim" + k + ".png");
				}
			images[3][2] = new Image[3];
				images[3][2][0] = Image.createImage("/-/u_lvl3.png");
				for(int k = 1; k < 3; k++)
				{
					images[3][2][k] = Image.createImage("/-/u_lvl3_anim" + k + ".png");
				}
		}
		catch(Exception e)
		{
			// A failed image stops loading at that point, leaving all later slots null, and the
			// error is only printed.
			e.printStackTrace();
		}
	}
	
	public static void debugPrint(String s)
	{
		// n is fixed at 10, so s is printed ten times, each time followed by the number 10.
		for(int i = 0, n = 10; i < n; i++)
		{
			System.out.println(s + n);
		}
	}
}
