/*
 * Runs the game's screen logic on a shared static state number: paintState picks a painter for
 * states 0 to 3, and each painter reads and clears the soft-key flags to switch state or to load
 * the next level. Key presses and pointer taps act on the same static fields: the hex board
 * cursor, the action menu selection, the level index and the state. Taps in the soft-key strips
 * only set keyStates entries, so the next paint call acts on them. setupLevel must run after level
 * changes, because it rebuilds the board and the level text for the current index.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class MainGame extends GameCanvas {

	/**
	 * Index into TileLevelData.levels and LevelData.playerRace; it is also used to pick the
	 * level's text entries.
	 */
	public static byte level = 0;
	/**
	 * Starts at 10, which no case in paintState handles, so until setupLevel sets 2 only
	 * paintBackground2's soft-key bars are drawn.
	 */
	public static short state = 10;

	public static Random random = new Random(System.currentTimeMillis());

	public MainGame() {
		// Marks the first five levels as unlocked before audio starts.
		setUnlockedLevels(5);
		startAudio();
	}

	public void requestResume() {
		resumeRequested = true;
        // A resume always restarts from the first level; the level state is rebuilt, not restored.
        level = 0;
		CheatCodes.initTables();
        setupLevel();		
	}

	public void onHide() {
	}


	public void onResumeLoad() { }
	public void loadGame()
	{
		super.loadGame();
        // The board must be rebuilt from the loaded level before painting resumes.
        setupLevel();
        resumeRequested = true;
	}

	public static void saveGame()
	{
		GameCanvas.saveGame();
	}

    public static void setupLevel() {
		GameCanvas.saveGame();
        HexBoard.startLevel();
        // Text entries for each level are spaced two apart, so level 3 gets entry 81; the width
        // leaves a 20-pixel margin on each side of the paper image.
        GameCanvas.textLines = DialogFactory.splitText(75 + (level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
        state = 2;
    }


	public static void onLoad() {

	}
	public void paintLoading(Graphics g) {
		paintState(g);
	}

	public void onMenuItemChanged(int index) {
		// Each index loads one batch of images or tables, so the assets are spread across several
		// calls.
		switch (index) {
            default:
                break;
            case 0:
                {
                    HudRenderer.loadImages();
					ActionMenu.loadImages();
                    break;
                }
            case 1:
                {
					ImageBank.load();
                    TowerManager.load();
                    break;
                }
            case 2:
                {
					SpriteRenderer.loadImages();
					GoldCoins.load();
					TreeField.load();
                    HexBoard.loadImages();
                    break;
                }
            case 3:
				CheatCodes.initTables();
		}

	}


	public void paintMenu(Graphics g) {
		// Every soft-key flag is cleared once it is handled, so one press acts only once even
		// though painting repeats.
		if (keyStates[leftSoftKey]) {
			keyStates[leftSoftKey] = false;
			onHide();
			changeState(0);
		} else if (keyStates[rightSoftKey]) {
			keyStates[rightSoftKey] = false;
			state = 1;
			ActionMenu.rebuildMenu();
		} else if (HexBoard.dirty) {
			// While the dirty flag is set, the full scene is painted instead of the hex field; key
			// 10 and the centre bottom tap toggle this flag.
			HexBoard.paintScene(g);
		} else {
            HexBoard.paintHexField(g);
        }
    }

    public void paintTerritory(Graphics g) {
        if (keyStates[leftSoftKey]) {
            keyStates[leftSoftKey] = false;
            state = 0;
        } else if (keyStates[rightSoftKey]) {
            keyStates[rightSoftKey] = false;
			// Runs the highlighted action-menu entry; the menu stays on screen until that action
			// changes the state.
			ActionMenu.executeSelected();
        } else {
            HexBoard.paintHexField(g);
			ActionMenu.paint(g);
        }

    }

	public void paintPlay(Graphics g) {
		if (keyStates[leftSoftKey]) {
			keyStates[leftSoftKey] = false;
			onHide();
			changeState(0);
		} else if (keyStates[rightSoftKey]) {
			keyStates[rightSoftKey] = false;
			// The right soft key closes the level text and returns to the board in state 0.
			state = 0;
		} else {
            HexBoard.paintHexField(g);
			HudRenderer.drawPaper(g);
		}

	}

	public void paintMap(Graphics g) {
		if (keyStates[leftSoftKey]) {
			keyStates[leftSoftKey] = false;
			onHide();
			changeState(0);
		} else if (keyStates[rightSoftKey]) {
			keyStates[rightSoftKey] = false;
			// The right soft key advances to the next level until the last one, then leaves
			// through changeState(0).
			if (level < TileLevelData.levels.length - 1) {
				level++;
				state = 2;
                // setupLevel sets state 2 again and rebuilds the text, so the next two lines
                // repeat that work for this frame.
                setupLevel();
                HexBoard.paintHexField(g);
                GameCanvas.textLines = DialogFactory.splitText(75 + (level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
				return;
			}
            if (level == TileLevelData.levels.length - 1)
				changeState(0);
		} else {
            HexBoard.paintHexField(g);
			HudRenderer.drawPaper(g);
		}

	}
    public static void idle()
    {
    }

	public void paintFrame(Graphics g) {
	}


	public void paintOverlay(Graphics g) {
	}


	public static int randomBelow(int i) {
		// Masking to 15 bits keeps the value non-negative, so the result lies from 0 to i-1 when i
		// is at most 32768; i must be positive, because zero throws ArithmeticException. For
		// example, with i = 6 a masked value of 32766 gives 0.
		return (random.nextInt() & 32767) % i;
	}

    public void paintState(Graphics g) {
		switch (state) {
		case 0:
			paintMenu(g);
			break;
		case 1:
			paintTerritory(g);
			break;
		case 2:
			paintPlay(g);
			break;
		case 3:
			paintMap(g);
			break;
		default:
			break;
		}
		// The bottom bar is drawn after the state's painter, so it stays above the board or the
		// menu.
		paintBackground2(g);
	}

	public static void paintBackground2(Graphics graphics) {
        if (state == 0 || state == 3 || state == 2 || state == 1) {
			HudRenderer.drawBottomBar(graphics);
			return;
		}
        graphics.drawImage(ActionMenu.softLeftImage, 0, H, Graphics.BOTTOM | Graphics.LEFT);
		// Fills each half bar with middle tiles between the end caps. With screenWidth 240, caps
		// 10 wide and middle tiles 8 wide, (120-10-10-10)/8+1 gives 12 tiles; the +1 covers the
		// remainder gap.
		for (int countSoftMiddle = 0; countSoftMiddle < (screenWidth / 2 - 10 - ActionMenu.softLeftImage.getWidth() - ActionMenu.softRightImage.getWidth()) / ActionMenu.softMiddleImage.getWidth() + 1; countSoftMiddle++) {
			graphics.drawImage(ActionMenu.softMiddleImage, ActionMenu.softLeftImage.getWidth() + countSoftMiddle * ActionMenu.softMiddleImage.getWidth(), H, Graphics.BOTTOM | Graphics.LEFT);
		}
		graphics.drawImage(ActionMenu.softRightImage, screenWidth / 2 - 10, H, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(ActionMenu.softLeftImage, screenWidth / 2 + 10, H, Graphics.BOTTOM | Graphics.LEFT);
		for (int countSoftMiddle = 0; countSoftMiddle < (screenWidth / 2 - 10 - ActionMenu.softLeftImage.getWidth() - ActionMenu.softRightImage.getWidth()) / ActionMenu.softMiddleImage.getWidth() + 1; countSoftMiddle++) {
			graphics.drawImage(ActionMenu.softMiddleImage, screenWidth / 2 + 10 + ActionMenu.softLeftImage.getWidth() + countSoftMiddle * ActionMenu.softMiddleImage.getWidth(), H, Graphics.BOTTOM | Graphics.LEFT);
		}
		graphics.drawImage(ActionMenu.softRightImage, screenWidth, H, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void onKeyPressed(int i) {
        // Keys are ignored unless the current screen is 8 or 9.
        if (currentScreen != 8 && currentScreen != 9)
            return;
        switch (state) {
            case 0:
			// In state 0, each key is also fed to the cheat buffer before it moves the cursor.
			CheatCodes.pushInput(i);
			CheatCodes.checkCheats();
			switch (i) {
				case 5:
					LevelManager.actCurrent();
					break;
				case 0:
					// Key 0 runs the loop only when the current faction's race is the player's
					// race for this level.
					if (LevelManager.factions[LevelManager.current].race == LevelData.playerRace[MainGame.level]) {
						LevelManager.runLoop();
					}
					break;
				case 2:
					HexBoard.moveCursorUp();
					break;
				case 8:
					HexBoard.moveCursorDown();
					break;
				case 4:
					HexBoard.moveCursorLeft();
					break;
				case 6:
					HexBoard.moveCursorRight();
					break;
				case 1:
					HexBoard.moveCursorUpLeft();
					break;
				case 3:
					HexBoard.moveCursorUpRight();
					break;
				case 7:
					HexBoard.moveCursorDownLeft();
					break;
				case 9:
					HexBoard.moveCursorDownRight();
					break;
				case 10:
					HexBoard.dirty = !HexBoard.dirty;
				break;
			}
		
			for (int factionIndex=0;factionIndex< LevelManager.factionCount;factionIndex++)

				if (LevelManager.factions[factionIndex].race==HexBoard.tileCodes[HexBoard.cursorRow][HexBoard.cursorCol])

					{System.out.println((GameConstants.raceNames[LevelManager.factions[factionIndex].race] + "  territory  " + HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol] + "  money  " + LevelManager.factions[factionIndex].money[HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]));
					}
			// Any exception from this debug print is caught and discarded, so the printing cannot
			// break input handling.
			try{
			System.out.println((GameConstants.raceNames[0] + "  money=" + LevelManager.factions[0].money.length + "  monet last= " + LevelManager.factions[0].lastMoney.length + "  num of ter = " +LevelManager.factions[0].territoryCount));
			}
  		  	catch(Exception e)
			{

			
			}
		break;
            case 1:
                switch (i) {
                    case 2:
                        // Up and down wrap the selection: with 4 entries, pressing up at entry 0
                        // selects entry 3.
                        if (ActionMenu.active > 0) {
                            ActionMenu.active --;
                        }
                        else {
                            ActionMenu.active = ActionMenu.number - 1;
                        }
                        break;
                    case 8:
                        if (ActionMenu.active < ActionMenu.number - 1) {
                            ActionMenu.active ++;
                        }
                        else {
                            ActionMenu.active = 0;
                        }
                        break;
                    case 5:
                        // After running the action, control falls into the default case, which
                        // only breaks.
                        ActionMenu.executeSelected();
                    default:
                        break;
                }
        }
	}

	public void onActionReleased(int i) {
	}

	protected void pointerPressed(int x, int y) {
        System.out.println(x + ":" + y);

		// The soft-key hit zones are 30 pixels wide on screens whose table entry is -3, and half
		// the screen minus 20 otherwise; both zones are the bottom 30 pixels.
		int width = (screenTable[currentScreen][0] == -3 ? 30 : (screenWidth / 2 - 20));
		if (y >= H - 30 && x <= width) {
			keyStates[GameCanvas.leftSoftKey] = true;
			return;
		} else if (y >= H - 30 && x >= screenWidth - width) {
			keyStates[GameCanvas.rightSoftKey] = true;
			return;

		} else if (state == 0 && screenTable[currentScreen][0] == -3) {
			if (y >= H - 30 && x >= screenWidth / 2 - 15 && x <= screenWidth / 2 + 15) {
				HexBoard.dirty = !HexBoard.dirty;
				return;
			}
			else
				if (y < 30) {

				// top-left corner: fill every territory of the current unit with money
				if ( x<30) {

					// Sets every territory of the current faction to 100000 money.
					for(int i=0;i<LevelManager.factions[LevelManager.current].territoryCount;i++)
					LevelManager.factions[LevelManager.current].money[i]=100000;

				}
				else if (x > screenWidth - 30) {
					state =3;
					// Switches to state 3 with the odd text entry that follows the level's entry,
					// for example 80 for level 2.
					textLines = DialogFactory.splitText( 76+(level << 1),HudRenderer.paper.getWidth() - 40, DialogFactory.font);
				}
			}
			// Taps on the top HUD, or any tap while the full scene is shown, do not move the hex
			// cursor.
			if (y < HudRenderer.hudMiddleUp.getHeight())
				return;
			if (HexBoard.dirty) return;
            System.out.println(HexBoard.rowHeight + ":" + HexBoard.halfCellWidth);
            int dy = 0;
            // Rows sit 3*rowHeight apart, and each row is hit within rowHeight of its centre. With
            // H = 320 and rowHeight 10, offset 0 covers y 151 to 169 and offset 1 covers 181 to
            // 199; a tap between bands leaves dy at 0.
            for (int p = - HexBoard.visibleRows / 2; p < HexBoard.visibleRows / 2; p ++) {
                if (y > H / 2 - HexBoard.rowHeight + p * 3 * HexBoard.rowHeight && y < H / 2 + HexBoard.rowHeight + p * 3 * HexBoard.rowHeight) {
                    dy = p;
                }
            }
            int dx = 0;
            for (int p1 = - HexBoard.visibleCols / 2; p1 < HexBoard.visibleCols / 2; p1 ++) {
                int shiftX = 0;
                // odd row offsets are shifted by half a cell
                if (dy % 2 != 0) {
                    if (HexBoard.cursorRow % 2 == 0) shiftX = HexBoard.halfCellWidth;
                    else shiftX = - HexBoard.halfCellWidth;
                }
                System.out.println(shiftX);
                if (x >screenWidth / 2 - HexBoard.halfCellWidth + 2 * p1 * HexBoard.halfCellWidth + shiftX
                        && x < screenWidth / 2 + HexBoard.halfCellWidth + 2 * p1 * HexBoard.halfCellWidth + shiftX) {
                    dx = p1;
                }
            }
            System.out.println(dy + "  " + dx);
            // Offsets that would leave the tile grid are ignored before it is indexed.
            if (HexBoard.cursorRow + dy < 0 || HexBoard.cursorCol + dx < 0) return;
            if (HexBoard.cursorRow + dy >= HexBoard.tileCodes.length || HexBoard.cursorCol + dx >= HexBoard.tileCodes[0].length) return;
            if (dy == 0 && dx == 0) {
                LevelManager.factions[LevelManager.current].act();
            } else if (HexBoard.tileCodes[HexBoard.cursorRow + dy][HexBoard.cursorCol + dx] != 100) {
				HexBoard.cursorCol += dx;
				HexBoard.cursorRow += dy;
            }
		}
        if (state == 1 && screenTable[currentScreen][0] == -3) {
			for (int b = 0; b < ActionMenu.number; b ++) {
				// Buttons are stacked from a top edge of H/2 - 10*number - 2*(number-1), at a
				// pitch of 6/5 of the button height. With 3 buttons, H = 320 and a height of 30,
				// the top is 126, so button 1 spans 162 to 192.
				if (y > H / 2 - 20 * ActionMenu.number / 2 - 20 * (ActionMenu.number - 1) / 10 + b * ActionMenu.buttonActiveImage.getHeight() * 6 / 5
					&& y < H / 2 - 20 * ActionMenu.number / 2 - 20 * (ActionMenu.number - 1) / 10 + b * ActionMenu.buttonActiveImage.getHeight() * 6 / 5 + ActionMenu.buttonActiveImage.getHeight()
					&& x > screenWidth / 2 - ActionMenu.buttonActiveImage.getWidth() / 2 && x < screenWidth / 2 + ActionMenu.buttonActiveImage.getWidth() / 2) {
				ActionMenu.active = b;
				ActionMenu.executeSelected();
				}
            }
        }

		if(state ==3 && screenTable[currentScreen][0] == -3)

			{
				// Arrow hit boxes sit at the top-right and bottom-right corners of the centred
				// paper, 10 pixels larger than the arrow image on each side.
				if(x>	(screenWidth+HudRenderer.paper.getWidth())/2-HudRenderer.hudArrowUp.getWidth()-10 &&	x<	(screenWidth+HudRenderer.paper.getWidth())/2+10
					&& y>	(H-HudRenderer.paper.getHeight())/2-10 && y< (H-HudRenderer.paper.getHeight())/2+HudRenderer.hudArrowUp.getHeight() +10)
				{
					System.out.println("----------------------UP");
					// A tap on an arrow is handled like a pressed key: the key state, the action
					// callback and the keypad code 2 (8 for down).
					keyStates[UP] = true;
					onActionPressed(UP);
					onKeyPressed(2);
				}

				if(x>	(screenWidth+HudRenderer.paper.getWidth())/2-HudRenderer.hudArrowUp.getWidth()-10 &&	x<	(screenWidth+HudRenderer.paper.getWidth())/2+10
					&& y>	(H+HudRenderer.paper.getHeight())/2-HudRenderer.hudArrowUp.getHeight()-10 && y< (H+HudRenderer.paper.getHeight())/2+HudRenderer.hudArrowUp.getHeight() +10)
				{
					System.out.println("----------------------DOWN");
					keyStates[DOWN] = true;
					onActionPressed(DOWN);
					onKeyPressed(8);
				}



			}

        if (screenTable[currentScreen][0] == 0 && x > screenWidth / 20 && x < screenWidth - screenWidth / 20
				&& y > listTopY && y < listTopY + (itemCount + 1) * (rowHeight + 3)) {
			int offsetY = y - listTopY;
			// Rows are rowHeight+3 pixels tall, so with rowHeight 17 an offset of 45 selects row 2
			// past scrollOffset; indexes at or past visibleRows set no FIRE.
			selectedIndex = offsetY / (rowHeight + 3) + scrollOffset;
			if (selectedIndex >= visibleRows)
				return;
			keyStates[FIRE] = true;
		}


	}

	protected void pointerReleased(int x, int y)

    {

        System.out.println("released");

	if(state ==3 && screenTable[currentScreen][0] == -3)

			{
				System.out.println("inside");
				System.out.println(x+":"+y);

				if(x>	(screenWidth+HudRenderer.paper.getWidth())/2-HudRenderer.hudArrowUp.getWidth()-10 &&	x<	(screenWidth+HudRenderer.paper.getWidth())/2+10
					&& y>	(H-HudRenderer.paper.getHeight())/2-10 && y< (H-HudRenderer.paper.getHeight())/2+HudRenderer.hudArrowUp.getHeight() +10)
				{
					System.out.println("----------------------UP real");
					// 50 and 56 are the MIDP key codes for keypad 2 and 8, so releasing the arrow
					// also releases the key that the press simulated.
					keyReleased(50);
				}

				if(x>	(screenWidth+HudRenderer.paper.getWidth())/2-HudRenderer.hudArrowUp.getWidth()-10 &&	x<	(screenWidth+HudRenderer.paper.getWidth())/2+10
					&& y>	(H+HudRenderer.paper.getHeight())/2-HudRenderer.hudArrowUp.getHeight()-10 && y< (H+HudRenderer.paper.getHeight())/2+HudRenderer.hudArrowUp.getHeight() +10)
				{
					System.out.println("----------------------DOWN real");
					keyReleased(56);
				}



			}

    }
}
