/*
 * Keeps every board unit in parallel fixed arrays indexed 0..number-1, and mirrors each unit onto
 * the HexBoard grids by setting cellKinds to 1 and cellVariants to the unit's index. It also draws
 * the units with per-unit frame animation. init places units from level data and recruitUnit buys
 * them; insertUnit and removeUnit shift the arrays, and other methods handle moves, upgrades,
 * repairs and visibility, with most changes logged through UndoLog first. Because cellVariants
 * stores array indices, every insertion or removal renumbers the cells of the units it shifts.
 * load must run before any drawing, since drawUnit and drawShadow index the image tables it fills.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBank {
	/**
	 * All unit arrays share one index and hold 500 units; entries at or above number hold stale
	 * data.
	 */
	public static int[] unitCols = new int[500];
	public static int[] unitRows = new int[500];
	public static boolean[] unitVisible = new boolean[500];
	public static boolean pendingAction = false;
	/**
	 * Time in milliseconds after which drawUnit advances that unit's frameIndex.
	 */
	public static long[] nextFrameTime = new long[500];
	public static int[] frameIndex = new int[500];
	public static int[] unitTypes = new int[500];
	public static int[] unitStates = new int[500];
	/**
	 * Count of live units, which is also the slot the next appended unit takes.
	 */
	public static int number = 0;

	/**
	 * removeUnit decrements this when a lower slot is removed, so it keeps referring to the same
	 * unit.
	 */
	public static int activeIndex;
	public static int pendingIndex;

	/**
	 * Indexed [unitType][unitState][frame]; each state has its own frame count (2 to 4), as load
	 * sets up.
	 */
	public static Image[][][] unitImages;
	public static Image[] shadowImages;

	/**
	 * Scans the current level's cells for the value 4 and places a unit at each through create,
	 * then overrides the new unit's state to 2. number is reset first, so units from any earlier
	 * level are discarded. If any cell matches, the cursor is left on the last one found.
	 */
	public static void init() {
		number = 0;
		for (int i = 0; i < levelMap.cells[MainGame.level].length; i++) {
			for (int j = 0; j < levelMap.cells[MainGame.level][i].length; j++) {
				if (levelMap.cells[MainGame.level][i][j] == 4) {
					HexBoard.cursorCol = j;
					HexBoard.cursorRow = i;
					// create reads the cursor position, which is why the cursor is moved to the
					// cell before the call.
					create();
					unitStates[number - 1] = 2;
				}
			}
		}
	}

	/**
	 * Appends a unit at the cursor cell, taking the cell's tile code as its type, with state 0 and
	 * visible. If the cell's kind was 5, the TreeField entry named by the cell's variant is
	 * removed and the unit starts hidden. The cell is then marked kind 1 with the new index, and
	 * the creation is logged last.
	 */
	public static void create() {
		number++;
		unitTypes[number - 1] = HexBoard.tileCodes[HexBoard.cursorRow][HexBoard.cursorCol];
		unitStates[number - 1] = 0;
		unitCols[number - 1] = HexBoard.cursorCol;
		unitRows[number - 1] = HexBoard.cursorRow;
		unitVisible[number - 1] = true;
		if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorCol] == 5) {
			TreeField.remove(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]);
			unitVisible[number - 1] = false;
		}
		HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorCol] = 1;
		HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol] = number - 1;
		UndoLog.recordCreateUnit();
	}

	/**
	 * Opens slot index by moving units index..number-1 up one slot, and points each moved unit's
	 * cell at its new index. It then writes the new unit and marks its cell. For example, with
	 * number 3 and index 1, units 2 and 1 move to slots 3 and 2, and number becomes 4. Unlike
	 * create, nothing here is logged.
	 */
	public static void insertUnit(int index, int col, int row, int state) {
		// shift later units up by one to make room at index
		int i = ++number - 1;
		while (i > index) {
			unitTypes[i] = unitTypes[i - 1];
			unitStates[i] = unitStates[i - 1];
			unitCols[i] = unitCols[i - 1];
			unitRows[i] = unitRows[i - 1];
			unitVisible[i] = unitVisible[i - 1];
			frameIndex[i] = frameIndex[i - 1];
			nextFrameTime[i] = nextFrameTime[i - 1];
			HexBoard.cellVariants[unitRows[i]][unitCols[i]] = i;

			i--;
		}
		unitTypes[index] = HexBoard.tileCodes[row][col];
		unitStates[index] = state;
		unitCols[index] = col;
		unitRows[index] = row;
		HexBoard.cellKinds[row][col] = 1;
		HexBoard.cellVariants[row][col] = index;
		unitVisible[index] = true;
	}

	/**
	 * Charges GameConstants.maxGold to the current LevelManager.factions entry, from the money slot
	 * selected by the cursor cell's cellCounters value. The charge is logged before it is applied.
	 * The method then creates the unit and refreshes that entry.
	 */
	public static void recruitUnit() {
		UndoLog.recordAddMoney(LevelManager.current, HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol], -GameConstants.maxGold);
		LevelManager.factions[LevelManager.current].money[HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]] -= GameConstants.maxGold;
		create();
		LevelManager.factions[LevelManager.current].refresh();
	}

	/**
	 * Logs, then raises the state by one with 3 as the ceiling. Animation restarts at frame 0
	 * because the new state's frame array may be shorter.
	 */
	public static void upgradeUnit(int index) {
		UndoLog.recordLevelUpUnit(index);
		if (unitStates[index] != 3)
			unitStates[index]++;
		frameIndex[index] = 0;
	}

	/**
	 * Makes the same charge as recruitUnit, but from the money slot of the unit's own cell; the
	 * money entry is logged before upgradeUnit adds its own log entry.
	 */
	public static void upgradeUnitPaid(int index) {
		UndoLog.recordAddMoney(LevelManager.current, HexBoard.cellCounters[unitRows[index]][unitCols[index]], -GameConstants.maxGold);
		upgradeUnit(index);
		LevelManager.factions[LevelManager.current].money[HexBoard.cellCounters[unitRows[index]][unitCols[index]]] -= GameConstants.maxGold;
		LevelManager.factions[LevelManager.current].refresh();
	}

	/**
	 * Looks for the LevelManager.factions entry whose race equals the unit's tile code, and falls
	 * back to using the tile code itself as the index if none matches. It then adds (state + 1) *
	 * maxGold / 2 to that entry's money slot for the cell and removes the unit. For example, a
	 * state-2 unit with maxGold 10 gets 3 * 10 / 2 = 15.
	 */
	public static void repairUnit(int index) {
		int owner = HexBoard.tileCodes[unitRows[index]][unitCols[index]];
		for (int i = 0; i < LevelManager.factionCount; i++) {
			if (LevelManager.factions[i].race == HexBoard.tileCodes[unitRows[index]][unitCols[index]]) {
				owner = i;
				break;
			}
		}
		pendingAction = false;
		UndoLog.recordAddMoney(owner, HexBoard.cellCounters[unitRows[index]][unitCols[index]], (unitStates[index] + 1) * GameConstants.maxGold / 2);
		LevelManager.factions[owner].money[HexBoard.cellCounters[unitRows[index]][unitCols[index]]] += (unitStates[index] + 1) * GameConstants.maxGold / 2;
		// Removal comes after the refund because the refund reads the unit's row and column.
		removeUnit(index);
		LevelManager.factions[owner].refresh();
	}

	/**
	 * Logs, frees the unit's cell, decrements the cellVariants of every later unit's cell, then
	 * shifts all arrays down over the gap. Removing slot 1 of 4 moves units 2 and 3 into slots 1
	 * and 2 and leaves number at 3. The renumbering pass runs before the shift because it reads
	 * the old positions.
	 */
	public static void removeUnit(int index) {
		UndoLog.recordDestroyUnit(index);
		// If the active unit itself is removed, activeIndex now refers to whichever unit slides
		// into its slot.
		if (index < activeIndex) {
			activeIndex--;
		}
		HexBoard.cellKinds[unitRows[index]][unitCols[index]] = 0;
		for (int i = index + 1; i < number; i++)
			HexBoard.cellVariants[unitRows[i]][unitCols[i]]--;
		for (int i = index; i < number - 1; i++) {
			unitTypes[i] = unitTypes[i + 1];
			unitStates[i] = unitStates[i + 1];
			unitCols[i] = unitCols[i + 1];
			unitRows[i] = unitRows[i + 1];
			frameIndex[i] = frameIndex[i + 1];
			nextFrameTime[i] = nextFrameTime[i + 1];
			unitVisible[i] = unitVisible[i + 1];
		}
		number--;
	}

	/**
	 * If the target cell's tile code differs from the unit's current cell, the target takes the
	 * unit's code, and that change is logged first. The move is logged while the unit still holds
	 * its old position, and then the unit is registered on the board at the new cell.
	 */
	public static void moveUnit(int index, int col, int row) {
		if (HexBoard.tileCodes[row][col] != HexBoard.tileCodes[unitRows[index]][unitCols[index]]) {
			UndoLog.recordChangeRace(col, row);
			HexBoard.tileCodes[row][col] = HexBoard.tileCodes[unitRows[index]][unitCols[index]];
		}
		UndoLog.recordMoveUnit(index);

		// The old cell must be cleared before the coordinates change, since it is addressed
		// through them.
		HexBoard.cellKinds[unitRows[index]][unitCols[index]] = 0;
		unitCols[index] = col;
		unitRows[index] = row;
		HexBoard.cellKinds[unitRows[index]][unitCols[index]] = 1;
		HexBoard.cellVariants[unitRows[index]][unitCols[index]] = index;
	}

	public static void toggleUnitVisible(int index) {
		UndoLog.recordChangeUnitActivity(index);
		unitVisible[index] = !unitVisible[index];
	}

	public static void drawUnits(Graphics g) {
		for (int i = 0; i < number; i++)
			drawUnit(g, i);
	}

	/**
	 * Draws only units within half the visible columns and rows of the cursor, placed relative to
	 * the screen centre. Each column is two halfCellWidth and each row three rowHeight, so a unit
	 * two columns right of the cursor sits at width/2 + 4 * halfCellWidth.
	 */
	public static void drawUnit(Graphics g, int i) {
		if (!((unitCols[i] > HexBoard.cursorCol + HexBoard.visibleCols / 2) ||
				(unitCols[i] < HexBoard.cursorCol - HexBoard.visibleCols / 2) ||
				(unitRows[i] > HexBoard.cursorRow + HexBoard.visibleRows / 2) ||
				(unitRows[i] < HexBoard.cursorRow - HexBoard.visibleRows / 2))) {
			int drawX = (MainGame.width / 2) + (2 * HexBoard.halfCellWidth * (unitCols[i] - HexBoard.cursorCol));
			int drawY = (MainGame.H / 2) + (3 * HexBoard.rowHeight * (unitRows[i] - HexBoard.cursorRow));
			// odd rows of the hex grid are shifted by half a cell
			if (((unitRows[i] - HexBoard.cursorRow) % 2 == 1) || ((HexBoard.cursorRow - unitRows[i]) % 2 == 1)) {
				// The direction of the half-cell shift follows the unit's own row parity.
				if (unitRows[i] % 2 == 0)
					drawX -= HexBoard.halfCellWidth;
				else
					drawX += HexBoard.halfCellWidth;
			}
			// Fixed pixel nudges for certain type and state sprites, applied only at screen width
			// 176.
			if (MainGame.width == 176) {
				if (unitTypes[i] == 0) {
					if (unitStates[i] == 1) {
						drawX += 7;
					} else if (unitStates[i] == 3) {
						drawX += 4;
						drawY -= 2;
					}
				} else if ((unitTypes[i] == 3) &&
						(unitStates[i] == 3)) {
					drawY -= 4;
				}
			}
			if (unitVisible[i]) {
				// If frameIndex is past the end of the current state's frame array, for example
				// after a state change, the catch resets it to 0 and draws again.
				try {
					g.drawImage(unitImages[unitTypes[i]][unitStates[i]][frameIndex[i]], drawX, drawY - 10, Graphics.HCENTER | Graphics.VCENTER);
				} catch (Exception e) {
					frameIndex[i] = 0;
					g.drawImage(unitImages[unitTypes[i]][unitStates[i]][frameIndex[i]], drawX, drawY - 10, Graphics.HCENTER | Graphics.VCENTER);
				}
				// Advances one frame once moveDelayMs plus a GoldCoins.randomBelow value for a
				// tenth of it has passed, wrapping by the frame count; with three frames, 2 wraps
				// to 0.
				if (System.currentTimeMillis() > nextFrameTime[i]) {
					frameIndex[i] = (frameIndex[i] + 1) % unitImages[unitTypes[i]][unitStates[i]].length;
					nextFrameTime[i] = System.currentTimeMillis() + GameConstants.moveDelayMs + GoldCoins.randomBelow(GameConstants.moveDelayMs / 10);
				}
			} else {
				// Hidden units are drawn on frame 0, and their animation timers do not advance.
				g.drawImage(unitImages[unitTypes[i]][unitStates[i]][0], drawX, drawY - 10, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	/**
	 * Uses the big shadow for the listed race and state pairs and the small one otherwise. The
	 * shadow is drawn 5 px below y with anchor 3, which is HCENTER | VCENTER.
	 */
	public static void drawShadow(Graphics g, int raceIndex, int stateIndex, int x, int y) {
		if (
				(raceIndex == 0 && stateIndex == 3) ||
						(raceIndex == 3 && stateIndex == 3) ||
						(raceIndex == 1 && stateIndex != 1)) {
			g.drawImage(shadowImages[1], x, y + 5, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.drawImage(shadowImages[0], x, y + 5, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Fills the [type][state][frame] table, four types by four states, with frames numbered from
	 * 1. The array size for each state must match the files present. The first failed load is
	 * printed and stops every later load, leaving those entries null.
	 */
	public static void load() {
		try {
			unitImages = new Image[4][][];
			for (int i = 0; i < 4; i++) {
				unitImages[i] = new Image[4][];
			}
			unitImages[0][0] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[0][0][i] = Image.createImage("/-/h_krestyanin_" + (i + 1) + ".png");
			}
			unitImages[0][1] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[0][1][i] = Image.createImage("/-/h_alebard_" + (i + 1) + ".png");
			}
			unitImages[0][2] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[0][2][i] = Image.createImage("/-/h_paladin_" + (i + 1) + ".png");
			}
			unitImages[0][3] = new Image[4];
			for (int i = 0; i < 4; i++) {
				unitImages[0][3][i] = Image.createImage("/-/h_grifon_" + (i + 1) + ".png");
			}

			unitImages[1][0] = new Image[4];
			for (int i = 0; i < 4; i++) {
				unitImages[1][0][i] = Image.createImage("/-/o_gromila_" + (i + 1) + ".png");
			}
			unitImages[1][1] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[1][1][i] = Image.createImage("/-/o_berserk_" + (i + 1) + ".png");
			}
			unitImages[1][2] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[1][2][i] = Image.createImage("/-/o_naezdnik_" + (i + 1) + ".png");
			}
			unitImages[1][3] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[1][3][i] = Image.createImage("/-/o_zmey_" + (i + 1) + ".png");
			}

			unitImages[2][0] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[2][0][i] = Image.createImage("/-/e_razvedchik_" + (i + 1) + ".png");
			}
			unitImages[2][1] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[2][1][i] = Image.createImage("/-/e_luchnik_" + (i + 1) + ".png");
			}
			unitImages[2][2] = new Image[4];
			for (int i = 0; i < 4; i++) {
				unitImages[2][2][i] = Image.createImage("/-/e_rainger_" + (i + 1) + ".png");
			}
			unitImages[2][3] = new Image[4];
			for (int i = 0; i < 4; i++) {
				unitImages[2][3][i] = Image.createImage("/-/e_krylataya_deva_" + (i + 1) + ".png");
			}

			unitImages[3][0] = new Image[4];
			for (int i = 0; i < 4; i++) {
				unitImages[3][0][i] = Image.createImage("/-/n_upyr_" + (i + 1) + ".png");
			}
			unitImages[3][1] = new Image[2];
			for (int i = 0; i < 2; i++) {
				unitImages[3][1][i] = Image.createImage("/-/n_skelet_" + (i + 1) + ".png");
			}
			unitImages[3][2] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[3][2][i] = Image.createImage("/-/n_vedma_" + (i + 1) + ".png");
			}
			unitImages[3][3] = new Image[3];
			for (int i = 0; i < 3; i++) {
				unitImages[3][3][i] = Image.createImage("/-/n_vsadnik_" + (i + 1) + ".png");
			}

			shadowImages = new Image[2];
			shadowImages[0] = Image.createImage("/-/shadow_small.png");
			shadowImages[1] = Image.createImage("/-/shadow_big.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
