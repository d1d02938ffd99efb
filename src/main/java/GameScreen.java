/*
 * Runs the in-game screen as a small state machine kept in the static state field: 0 shows the hex
 * board, 1 the action menu, 2 the task paper and 3 the win paper. Each paint goes through
 * paintState, which calls the handler for the current state and then draws the bottom bar.
 * Handlers act on the ACTION_A and ACTION_B flags in keyStates, which soft keys or pointerPressed
 * taps set. onKeyDown and pointerPressed change the board cursor, the menu selection and the
 * state. startLevel builds the board, saves, and opens the task paper.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameCanvas
{
	/**
	 * Index of the current level into the LevelData and LevelData2 tables. activate resets it to 0
	 * and handleWinPaper advances it.
	 */
	public static byte level;
	/**
	 * Starts at 10, which is none of the four handled states, so paintState draws only the bottom
	 * bar until startLevel sets 2.
	 */
	public static short state = 10;
	
	/**
	 * Seeded with the clock, so each run gives a different sequence.
	 */
	public static Random random = new Random(System.currentTimeMillis());

	{
		// The instance initializer runs before the constructor body. Five load steps are declared,
		// but onLoadStep acts only on steps 0 to 3.
		setLoadStepCount(5);
		initSound();
	}
	
	public GameScreen()
	{
	}
	
	/**
	 * Starts a new game: level goes back to 0, turn patterns are built, and startLevel opens the
	 * first task paper.
	 */
	public void activate()
	{
		active = true;
		level = 0;

		TurnManager.initPatterns();
		startLevel();
	}
	
	public void onHide()
	{
	}
	
	public void onResume()
	{
	}
	
	/**
	 * startLevel runs after super.loadGame, so it builds the board for whatever level the base
	 * call leaves set.
	 */
	public void loadGame()
	{
		super.loadGame();
		startLevel();
		active = true;
	}
	
	public static void saveGame()
	{
		GameCanvas.saveGame();
	}
	
	/**
	 * The board is set up before saveGame, so the start of each level is saved. Ending in state 2
	 * shows the task paper first, and ACTION_B there moves to play in state 0.
	 */
	public static void startLevel()
	{
		HexBoard.setupLevel();
		saveGame();
		// The task text id grows by 2 per level: level 0 gives 75 and level 3 gives 81.
		textLines = MathUtil.wrapText(75+level*2, Hud.paper.getWidth()-40, MathUtil.font);
		state = 2;
	}
	
	public static void logState()
	{
		short current = state;
	}
	
	public void paintOverlay(Graphics g)
	{
		paintState(g);
	}
	
	/**
	 * Steps load images and data in order, and turn patterns are built last in step 3.
	 */
	public void onLoadStep(int step)
	{
		switch(step)
		{
			case 0:
				Hud.loadImages();
				ActionMenu.loadImages();
				break;
			case 1:
				Crate.load();
				UnitManager.load();
				break;
			case 2:
				GameState.loadImages();
				GoldCoins.load();
				Board.load();
				HexBoard.loadImages();
				break;
			case 3:
				TurnManager.initPatterns();
				break;
		}
	}
	
	/**
	 * Each flag is cleared as it is used, so one press acts only once. ACTION_A leaves for the
	 * main menu, and ACTION_B opens the action menu in state 1. With no flag set, a dirty board is
	 * fully repainted; otherwise only the visible part is drawn.
	 */
	public void handleBoard(Graphics g)
	{
		if(keyStates[ACTION_A])
		{
			keyStates[ACTION_A] = false;
			onHide();
			changeState(stateMainMenu);
			return;
		}
		else if(keyStates[ACTION_B])
		{
			keyStates[ACTION_B] = false;
			state = 1;
			ActionMenu.openMenu();
			return;
		}
		else
		{
			if(HexBoard.dirty)
			{
				HexBoard.paint(g);
			}
			else
			{
				HexBoard.drawVisible(g);
			}
		}
	}
	
	/**
	 * ACTION_B runs the selected item but leaves state at 1, so any state change comes from
	 * activateItem.
	 */
	public void handleActionMenu(Graphics g)
	{
		if(keyStates[ACTION_A])
		{
			keyStates[ACTION_A] = false;
			state = 0;
			return;
		}
		else if(keyStates[ACTION_B])
		{
			keyStates[ACTION_B] = false;
			ActionMenu.activateItem();
		}
		else
		{
			HexBoard.drawVisible(g);
			ActionMenu.drawMenu(g);
		}
	}
	
	public void handleTaskPaper(Graphics g)
	{
		if(keyStates[ACTION_A])
		{
			keyStates[ACTION_A] = false;
			onHide();
			changeState(stateMainMenu);
			return;
		}
		else if(keyStates[ACTION_B])
		{
			keyStates[ACTION_B] = false;
			state = 0;
			return;
		}
		else
		{
			HexBoard.drawVisible(g);
			Hud.drawPaper(g);
		}
	}
	
	public void handleWinPaper(Graphics g)
	{
		if(keyStates[ACTION_A])
		{
			keyStates[ACTION_A] = false;
			onHide();
			changeState(stateMainMenu);
			return;
		}
		else if(keyStates[ACTION_B])
		{
			keyStates[ACTION_B] = false;
			// The level only advances while a next entry exists in LevelData.tiles. On the last
			// level, the right soft key leaves through changeState(stateMainMenu) instead.
			if(level < LevelData.tiles.length-1)
			{
				level++;
				state = 2;
				startLevel();
				HexBoard.drawVisible(g);
				textLines = MathUtil.wrapText(75+level*2, Hud.paper.getWidth()-40, MathUtil.font);
			}
			else if(level == LevelData.tiles.length-1)
			{
				changeState(stateMainMenu);
			}
			return;
		}
		else
		{
			HexBoard.drawVisible(g);
			Hud.drawPaper(g);
		}
	}

	public static void onUnload()
	{
		
	}
	
	public void paintBackground(Graphics g)
	{
		
	}
	
	public void paintOverlay2(Graphics g)
	{
		short current = state;
	}
	
	/**
	 * Masking keeps 15 bits, 0 to 32767, and the modulo maps that to 0..maxValue-1. For example,
	 * nextInt -1 gives 32767, and 32767 % 10 is 7. maxValue must be positive; 0 throws
	 * ArithmeticException.
	 */
	public static int randomBelow(int maxValue)
	{
		int v  = random.nextInt() & 0x7fff;
		return v % maxValue;
	}
	
	public void paintState(Graphics g)
	{
		switch(state)
		{
			case 0:
				handleBoard(g);
				break;
			case 1:
				handleActionMenu(g);
				break;
			case 2:
				handleTaskPaper(g);
				break;
			case 3:
				handleWinPaper(g);
				break;
		}
		// Drawn after the state handler, so the bar always lies on top of the board or paper.
		drawBottomBar(g);
	}
	
	public static void drawBottomBar(Graphics g)
	{
		if(state == 0 || state == 3 || state == 2 || state == 1)
		{
			Hud.drawBottomBar(g);
		}
		else
		{
			g.drawImage(ActionMenu.softLeft, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			// Each half runs from 0 to screenWidth/2-10, with caps at both ends and middle tiles
			// between them. The +1 covers any partial remainder. With screenWidth 240 and caps and
			// tiles 10, 10 and 8 wide: (120-10-10-10)/8+1 = 12 tiles, from x 10 to 106; the right
			// cap then covers 100 to 110.
			for(int i=0; i<(screenWidth/2-10-ActionMenu.softLeft.getWidth()-ActionMenu.softRight.getWidth())/ActionMenu.softMiddle.getWidth()+1; i++)
			{
				g.drawImage(ActionMenu.softMiddle, ActionMenu.softLeft.getWidth()+i*ActionMenu.softMiddle.getWidth(), screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			}
			g.drawImage(ActionMenu.softRight, screenWidth/2-10, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

			// The right half mirrors the left, starting at screenWidth/2+10, which leaves a
			// 20-pixel gap at the center.
			g.drawImage(ActionMenu.softLeft, screenWidth/2+10, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			for(int i=0; i<(screenWidth/2-10-ActionMenu.softLeft.getWidth()-ActionMenu.softRight.getWidth())/ActionMenu.softMiddle.getWidth()+1; i++)
			{
				g.drawImage(ActionMenu.softMiddle, screenWidth/2+10+ActionMenu.softLeft.getWidth()+i*ActionMenu.softMiddle.getWidth(), screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			}
			g.drawImage(ActionMenu.softRight, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	//Used when key is pressed.
	public void onKeyDown(int keyCode)
	{
		
		// Keys are handled only while currentState is stateNewGame or stateContinue.
		if(currentState == stateNewGame || currentState == stateContinue)
		{
			switch(state)
			{
				case 0:
					
					// Every key in board state goes to TurnManager before the movement switch
					// below.
					TurnManager.pushKey(keyCode);
					TurnManager.checkKeys();
					
					// Codes are laid out like a phone keypad: 1, 2 and 3 move up-left, up and
					// up-right; 4 and 6 move sideways; 7, 8 and 9 move down; 5 acts on the
					// faction. 10 toggles the full repaint.
					switch(keyCode)
					{
						case 0:
							// A turn can only be ended while the current faction belongs to this
							// level's starting owner.
							if(TurnManager2.factions[TurnManager2.currentIndex].owner == LevelData2.startingOwners[level])
							{
								TurnManager2.nextTurn();
							}
							break;
						case 10:
							HexBoard.dirty = !HexBoard.dirty;
							break;
						case 1:
							HexBoard.moveUpLeft();
							break;
						case 3:
							HexBoard.moveUpRight();
							break;
						case 2:
							HexBoard.moveUp();
							break;
						case 7:
							HexBoard.moveDownLeft();
							break;
						case 5:
							TurnManager2.updateCurrentFaction();
							break;
						case 9:
							HexBoard.moveDownRight();
							break;
						case 4:
							HexBoard.moveLeft();
							break;
						case 6:
							HexBoard.moveRight();
							break;
						case 8:
							HexBoard.moveDown();
							break;
					}
					// Logs region and money for each faction whose owner value equals the value of
					// the cell under the cursor.
					for(int i=0; i<TurnManager2.factionCount; i++)
					{
						if(TurnManager2.factions[i].owner == HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn])
						{
							System.out.println(GameConfig.raceNames[TurnManager2.factions[i].owner]+"  territory  "+HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn] + "  money  "+TurnManager2.factions[i].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]);
						}
					}
					// Any exception here is caught and dropped, so the log cannot stop key
					// handling.
					try
					{
						System.out.println(GameConfig.raceNames[0]+"  money="+TurnManager2.factions[0].regionMoney.length+"  monet last= "+TurnManager2.factions[0].savedRegionMoney.length+ "  num of ter = "+TurnManager2.factions[0].regionCount);
					} catch (Exception ex) {}
					
					break;
				case 1:
					
					switch(keyCode)
					{
						// Keys 8 and 2 wrap the selection within 0..number-1. With number 4, down
						// from 3 gives 0 and up from 0 gives 3.
						case 8:
							if(ActionMenu.active < ActionMenu.number-1)
							{
								ActionMenu.active++;
							}
							else
							{
								ActionMenu.active = 0;
							}
							break;
						case 2:
							if(ActionMenu.active > 0)
							{
								ActionMenu.active--;
							}
							else
							{
								ActionMenu.active = ActionMenu.number-1;
							}
							break;
						case 5:
							ActionMenu.activateItem();
							break;
					}
					
					break;
			}
		}
	}

	//Used when key is released.
	public void onKeyUp(int keyCode)
	{
		
	}
	
	protected void pointerPressed(int x, int y)
	{
		System.out.println(x+":"+y);
		// Soft-key zones are the bottom 30 pixels. In game states they are 30 pixels wide;
		// otherwise each is screenWidth/2-20 wide, so at width 240 the left zone is x<=100 and the
		// right zone is x>=140.
		int softSplit = 0;
		if(stateTable[currentState][0] == typeGame)
		{
			softSplit = 30;
		}
		else
		{
			softSplit = screenWidth/2-20;
		}
		
		if(y >= screenHeight-30 && x <= softSplit)
		{
			keyStates[GameCanvas.ACTION_A] = true;
		}
		else if(y >= screenHeight-30 && x >= screenWidth-softSplit)
		{
			keyStates[GameCanvas.ACTION_B] = true;
		}
		else // HEXBOARD TOUCH
		{
			if(state == 0 && stateTable[currentState][0] == typeGame)
			{
				if(y >= screenHeight-30 && x >= screenWidth/2-15 && x <= screenWidth/2+15)
				{
					HexBoard.dirty = !HexBoard.dirty;
					return;
				}
				else if(y < 30)
				{
					if(x < 30)
					{
						// A tap in the top-left corner sets every region's money for the current
						// faction. A tap in the top-right corner jumps straight to state 3.
						for(int i=0; i<TurnManager2.factions[TurnManager2.currentIndex].regionCount; i++)
						{
							TurnManager2.factions[TurnManager2.currentIndex].regionMoney[i] = 100000;
						}
					}
					else if(x > screenWidth-30)
					{
						state = 3;
						textLines = MathUtil.wrapText(76+level*2, Hud.paper.getWidth()-40, MathUtil.font);
					}
				}
				
				
				// Cell taps count only below the HUD top image and while the board is not dirty.
				// Otherwise the method returns.
				if(y >= Hud.hudMiddleUp.getHeight() && !HexBoard.dirty)
				{
					System.out.println(HexBoard.stepY+":"+HexBoard.stepX);
					int relY = 0;
					
					// Rows are 3*stepY apart, and each hit band is 2*stepY tall. With screenHeight
					// 320 and stepY 10, i=1 covers y 181 to 199. A tap between bands keeps relY 0,
					// the cursor row.
					for(int i=-HexBoard.visibleRows/2; i<HexBoard.visibleRows/2; i++)
					{
						if(y > screenHeight/2-HexBoard.stepY + i*3*HexBoard.stepY && y < screenHeight/2+HexBoard.stepY + i*3*HexBoard.stepY)
							relY = i;
					}
					
					int relX = 0;
					
					int xOffset=0;
					for(int i=-HexBoard.visibleColumns/2; i<HexBoard.visibleColumns/2; i++)
					{
						xOffset=0;
						// Rows at an odd distance from the cursor are shifted by stepX, and the
						// cursor row's parity sets the direction.
						if(relY%2 != 0)
						{
							if(HexBoard.cursorRow%2 == 0)
								xOffset = HexBoard.stepX;
							else
								xOffset = -HexBoard.stepX;
						}
						System.out.println(xOffset);
						if(x > screenWidth/2-HexBoard.stepX + i*2*HexBoard.stepX + xOffset && x < screenWidth/2+HexBoard.stepX + i*2*HexBoard.stepX + xOffset)
						{
							relX = i;
						}
					}
					
					System.out.println(relY+"  "+relX);
					
					// The target must lie inside cells. Tapping the cursor cell does what key 5
					// does. Other cells move the cursor unless they hold 100.
					if(HexBoard.cursorRow+relY >= 0 && HexBoard.cursorColumn+relX >= 0)
					{
						// Width is taken from cells[0], so every row is treated as that long.
						if(HexBoard.cursorRow+relY >= HexBoard.cells.length || HexBoard.cursorColumn+relX >= HexBoard.cells[0].length)
							return;
						
						if(relY == 0 && relX == 0)
						{
							TurnManager2.factions[TurnManager2.currentIndex].handleTileSelect();
						}
						
						else if(HexBoard.cells[HexBoard.cursorRow+relY][HexBoard.cursorColumn+relX] != 100)
						{
							HexBoard.cursorColumn += relX;
							HexBoard.cursorRow += relY;
						}
					}
				}
				else
				{
					return;
				}
			}
			if(state == 1 && stateTable[currentState][0] == typeGame)
			{
				// Item i's button starts at the centered offset plus i*height*6/5, using
				// buttonActiveImage for height and width. A hit both selects and activates the
				// item.
				for(int i=0; i<ActionMenu.number; i++)
				{
					if(y > screenHeight/2-ActionMenu.MENU_SPACING*ActionMenu.number/2-ActionMenu.MENU_SPACING*(ActionMenu.number-1)/10+i*ActionMenu.buttonActiveImage.getHeight()*6/5 && y < screenHeight/2-ActionMenu.MENU_SPACING*ActionMenu.number/2-ActionMenu.MENU_SPACING*(ActionMenu.number-1)/10+i*ActionMenu.buttonActiveImage.getHeight()*6/5+ActionMenu.buttonActiveImage.getHeight()
							&& x > screenWidth/2-ActionMenu.buttonActiveImage.getWidth()/2 && x < screenWidth/2+ActionMenu.buttonActiveImage.getWidth()/2)
					{
						ActionMenu.active = i;
						ActionMenu.activateItem();
					}
				}
			}
			
			if(state == 3 && stateTable[currentState][0] == typeGame)
			{
				// The up-arrow zone lies at the paper's top-right corner, with a 10-pixel margin.
				// The press is sent as keyPressed(KEY_NUM2), and pointerReleased sends the
				// matching keyReleased for the same zone.
				if(x > (screenWidth+Hud.paper.getWidth())/2-Hud.hudArrowUp.getWidth()-10 && x < (screenWidth+Hud.paper.getWidth())/2+10 && y > (screenHeight-Hud.paper.getHeight())/2-10 && y < (screenHeight-Hud.paper.getHeight())/2+Hud.hudArrowUp.getHeight()+10)
				{
					System.out.println("----------------------UP");
					keyPressed(KEY_NUM2);
				}
				
				if(x > (screenWidth+Hud.paper.getWidth())/2-Hud.hudArrowUp.getWidth()-10 && x < (screenWidth+Hud.paper.getWidth())/2+10 && y > (screenHeight+Hud.paper.getHeight())/2-Hud.hudArrowUp.getHeight()-10 && y < (screenHeight+Hud.paper.getHeight())/2+Hud.hudArrowUp.getHeight()+10)
				{
					System.out.println("----------------------DOWN");
					keyPressed(KEY_NUM8);
				}
			}
			
			// ON MENU SELECT
			if(stateTable[currentState][0] == typeList)
			{
				if(x > screenWidth/20 && x < screenWidth - screenWidth/20
					&& y > listTop && y < (listTop + ((itemCount+1)*(headerHeight+3))))
				{
					// Rows are headerHeight+3 tall, measured from listTop. With listTop 40,
					// headerHeight 17, y 85 and scrollOffset 0, the index is 45/20 = 2. An index
					// at or past visibleRows returns without setting FIRE.
					selectedIndex = (y - listTop)/(headerHeight+3) + scrollOffset;
					
					if(selectedIndex >= visibleRows)
						return;
					
					keyStates[GameCanvas.FIRE] = true;
				}
			}
		}
	}

	protected void pointerReleased(int x, int y)
	{
		System.out.println("released");
			
		// Release mirrors the arrow zones in pointerPressed, so a press and release in the same
		// zone make a full key stroke.
		if(state == 3 && stateTable[currentState][0] == typeGame)
		{
			System.out.println("inside");
			System.out.println(x+":"+y);
			if(x > (screenWidth+Hud.paper.getWidth())/2-Hud.hudArrowUp.getWidth()-10 && x < (screenWidth+Hud.paper.getWidth())/2+10 && y > (screenHeight-Hud.paper.getHeight())/2-10 && y < (screenHeight-Hud.paper.getHeight())/2+Hud.hudArrowUp.getHeight()+10)
			{
				System.out.println("----------------------UP real");
				keyReleased(KEY_NUM2);
			}
			
			if(x > (screenWidth+Hud.paper.getWidth())/2-Hud.hudArrowUp.getWidth()-10 && x < (screenWidth+Hud.paper.getWidth())/2+10 && y > (screenHeight+Hud.paper.getHeight())/2-Hud.hudArrowUp.getHeight()-10 && y < (screenHeight+Hud.paper.getHeight())/2+Hud.hudArrowUp.getHeight()+10)
			{
				System.out.println("----------------------DOWN real");
				keyReleased(KEY_NUM8);
			}
		}
	}
}
