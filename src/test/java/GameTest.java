/*
 * Plays the game end to end on one running program: key codes and taps go into GameCanvas, and the
 * assertions read the static state of the board, menus, factions and record store. A single start
 * serves every test, and each test after the first begins with level0(), which backs out to the
 * main menu and starts a fresh level 0. Input goes one of two ways: keys() calls keyPressed and
 * keyReleased at once on the test thread, while take() holds the key until the game loop has
 * cleared every entry of keyStates. Text checks compare the program's wrapped text with all spaces
 * and line breaks removed.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game through the running program: keys in, the program's static state read back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        Emu.startToMenu();
    }

    @Test
    public void t1_newGameOpensLevel0WithItsTaskPaper() throws Exception {
        // Only the first test can call newGame() directly, because startToMenu leaves the program
        // on the main menu.
        newGame();
        Emu.waitFor("task paper", () -> GameCanvas.currentState == GameCanvas.stateNewGame && GameScreen.state == 2);
        assertEquals(0, GameScreen.level);
        assertEquals(text(75), shown());
        // The left soft key on the first task paper leads back to the main menu rather than to the
        // map.
        take(Emu.SOFT_LEFT);
        Emu.waitFor("back to the menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        level0(); // New game again, and the right soft key to the map
        // Row 3, column 1 of the board must come straight from level 0's map in LevelData.
        assertEquals(LevelData.maps[0][3][1], HexBoard.cells[3][1]);
    }

    @Test
    public void t2_cursorMovesByKeysArrowsAndTapsStarTogglesTheOverview() throws Exception {
        level0();
        assertCursor(3, 3);
        // Each digit moves the cursor to one hex neighbour, and every expected cell is checked
        // after each key, so the path (3,3), (2,3), (3,3) and so on is traced step by step.
        move("1", 2, 3);
        move("9", 3, 3);
        move("3", 3, 3); // up-right is only water: the cursor stays
        move("7", 4, 3);
        move("3", 3, 3);
        move("4", 3, 2);
        move("6", 3, 3);
        move("2", 2, 3);
        move("8", 3, 3);
        // The arrow keys move the cursor like the digits do: LEFT then UP from (3,3) reaches
        // (2,2), and RIGHT then DOWN returns to (3,3).
        Emu.press(Emu.LEFT);
        Emu.press(Emu.UP);
        assertCursor(2, 2);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        assertCursor(3, 3);
        // The first star sets HexBoard.dirty and the second clears it again.
        keys("*");
        assertTrue(HexBoard.dirty);
        keys("*");
        assertFalse(HexBoard.dirty);
        keys("4");
        // After key 4 the cursor is at (3,2); a tap two stepX right of the screen centre lands on
        // the cell to its right, (3,3).
        tap(GameCanvas.screenWidth / 2 + 2 * HexBoard.stepX, GameCanvas.screenHeight / 2); // right neighbour
        assertCursor(3, 3);
    }

    @Test
    public void t3_unitIsSelectedThenMovesAndCaptures() throws Exception {
        level0();
        go(3, 2);
        menu("Buy unit", Emu.FIRE);
        Level humans = TurnManager2.factions[TurnManager2.currentIndex];
        keys("5");
        assertTrue(Crate.selectionActive);
        go(1, 2);
        keys("5"); // out of reach: refused, the unit stays selected
        assertTrue(Crate.selectionActive);
        // The refused target keeps its owner value 4.
        assertEquals(4, HexBoard.cells[1][2]);
        go(4, 2);
        keys("5"); // a move inside the region
        assertFalse(Crate.selectionActive);
        assertEquals(1, HexBoard.cellKinds[4][2]);
        assertEquals(0, HexBoard.cellKinds[3][2]);
        // Key 9 takes the cursor from (4,2) to (5,2), so the second 5 captures that cell.
        keys("595"); // select, down-right, capture
        assertEquals(0, HexBoard.cells[5][2]);
        assertEquals(1, HexBoard.cellKinds[5][2]);
        assertFalse(Crate.active[0]);
        assertEquals(1, humans.regionCount);
        assertEquals(7, humans.regionSizes[0]);
        assertEquals(0, HexBoard.cellRegion[5][2]);
        // The expected money is 200 * 7 / 6, which Java's integer division makes 233.
        assertEquals(200 * 7 / 6, humans.regionMoney[0]);
        assertEquals(1, count(3, 0));
        keys("5"); // moved this turn: no second selection
        assertFalse(Crate.selectionActive);
    }

    @Test
    public void t4_actionMenuOffersWhatCellAndMoneyAllow() throws Exception {
        level0();
        go(3, 2);
        openMenu();
        assertItems("Buy unit", "Buy tower", "End turn (0)", "Task");
        // Key 8 steps down and key 2 steps up, both wrapping: 0 goes to 1, then two presses of 2
        // go to 0 and wrap to 3, and 8 wraps 3 back to 0.
        keys("8");
        assertEquals(1, ActionMenu.active);
        keys("22");
        assertEquals(3, ActionMenu.active);
        keys("8");
        assertEquals(0, ActionMenu.active);
        keys("5"); // Buy unit
        assertEquals(0, GameScreen.state);
        assertEquals(1, HexBoard.cellKinds[3][2]);
        assertEquals(200, money());
        // Upgrading the unit to level 1 costs 100 here: money falls from 200 to 100.
        menu("UpgradeU", Emu.SOFT_RIGHT);
        assertEquals(1, Crate.level[HexBoard.cellVariants[3][2]]);
        assertEquals(100, money());
        go(4, 2);
        openMenu(); // 100 is too little for a tower
        assertItems("Buy unit", "End turn (0)", "Undo", "Task");
        take(Emu.SOFT_LEFT);
        Emu.waitFor("map", () -> GameScreen.state == 0);
        go(3, 2);
        menu("DismissU", Emu.FIRE);
        assertEquals(0, HexBoard.cellKinds[3][2]);
        assertEquals(200, money());
        go(4, 2);
        // The tower leaves 50 of 200, so it costs 150; with 50 no buy item is offered any more.
        menu("Buy tower", Emu.SOFT_RIGHT);
        assertEquals(2, HexBoard.cellKinds[4][2]);
        assertEquals(50, money());
        go(4, 1);
        openMenu(); // 50 buys nothing
        assertItems("End turn (0)", "Undo", "Task");
        // Key 2 wraps from the first item up to the last one, Task, and 5 opens the task paper in
        // state 2.
        keys("25"); // Task
        assertEquals(2, GameScreen.state);
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("map", () -> GameScreen.state == 0);
    }

    @Test
    public void t5_undoTakesBackTheLastActionGroup() throws Exception {
        level0();
        go(3, 2);
        menu("Buy unit", Emu.FIRE);
        // Select the unit on (3,2), move the cursor up to (2,2) with 2, then capture it with 5.
        keys("525"); // capture [2][2]
        assertEquals(0, HexBoard.cells[2][2]);
        menu("Undo", Emu.FIRE);
        assertEquals(4, HexBoard.cells[2][2]);
        assertEquals(0, HexBoard.cellKinds[2][2]);
        assertEquals(1, HexBoard.cellKinds[3][2]);
        assertTrue(Crate.active[0]);
        go(3, 2);
        int before = money();
        // The second Undo takes back the purchase itself: the unit count drops to 0 and unitCost
        // is refunded.
        menu("Undo", Emu.SOFT_RIGHT);
        assertEquals(0, Crate.number);
        assertEquals(0, HexBoard.cellKinds[3][2]);
        assertEquals(before + GameConfig.unitCost, money());
        openMenu();
        // With nothing left to undo the menu no longer offers Undo.
        assertFalse(Arrays.asList(ActionMenu.items).contains("Undo"));
        take(Emu.SOFT_LEFT);
        Emu.waitFor("map", () -> GameScreen.state == 0);
    }

    @Test
    public void t6_endTurnPlaysTheComputerBooksMoneyAndReturns() throws Exception {
        level0();
        Random random = GoldCoins.random;
        // A generator whose nextInt always returns 9; the finally block puts the real one back so
        // later tests get ordinary randomness.
        GoldCoins.random = new Random() {
            public int nextInt() {
                return 9; // every tree spreads
            }
        };
        try {
            go(3, 2);
            menu("Buy unit", Emu.FIRE);
            // Key 0 ends the turn on the test thread; the computer's turn has already finished
            // when keys() returns, so the checks follow at once.
            keys("0");
            assertEquals(0, TurnManager2.factions[TurnManager2.currentIndex].owner);
            // The region of six cells is credited six times incomePerCell and charged the level 0
            // unit's upkeep.
            assertEquals(200 + 6 * GameConfig.incomePerCell - GameConfig.upkeepByLevel[0], moneyAt(3, 2));
            assertTrue("the orcs built", count(1, 1) + count(2, 1) > 0);
            assertEquals(2, countObjects(Board.TYPE_TREE));
            go(3, 2);
            menu("UpgradeU", Emu.FIRE);
            menu("UpgradeU", Emu.FIRE);
            menu("End turn (0)", Emu.SOFT_RIGHT); // 40 + income 60 < upkeep 180: broke
            // The right soft key goes through the game loop, so the test waits until the unit is
            // gone, the region's money is 0 and the player is on turn again.
            Emu.waitFor("the turn back, the unit lost", () -> count(1, 0) == 0 && moneyAt(3, 2) == 0
                    && TurnManager2.factions[TurnManager2.currentIndex].owner == 0);
            go(3, 2);
            // The lost unit leaves cell kind 5 with a grave object.
            Emu.waitFor("grave", () -> HexBoard.cellKinds[3][2] == 5 && Board.type[HexBoard.cellVariants[3][2]] == Board.TYPE_GRAVE);
        } finally {
            GoldCoins.random = random;
        }
    }

    @Test
    public void t7_level0IsWonByMovesThenNextLevelsLossAndLastLevel() throws Exception {
        level0();
        go(3, 2);
        menu("Buy unit", Emu.FIRE);
        // The unit moves one cell per turn, and key 0 ends each turn; the third move wins level 0.
        int[][] path = {{2, 2}, {1, 2}, {0, 2}};
        for (int[] cell : path) {
            // Puts the cursor on unit 0 wherever the previous step left it.
            go(Crate.row[0], Crate.column[0]);
            keys("5");
            go(cell[0], cell[1]);
            keys("5");
            assertEquals(0, HexBoard.cells[cell[0]][cell[1]]);
            keys("0");
        }
        assertEquals(3, GameScreen.state);
        assertEquals(text(76), shown());
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("level 1 task paper", () -> GameScreen.state == 2 && shown().equals(text(77)));
        assertEquals(1, GameScreen.level);
        // The save record's first int holds the level reached, 1 after winning level 0.
        assertEquals(1, savedLevel());
        // cheatWin on levels 1 and 2 leaves the program on level 3's task paper.
        for (int level = 1; level < 3; level++) {
            cheatWin();
        }
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("level 3 map", () -> GameScreen.state == 0);
        assertEquals(3, GameScreen.level);
        for (int[] row : HexBoard.cells) { // the player is wiped out
            for (int c = 0; c < row.length; c++) {
                if (row[c] == 0) row[c] = 1;
            }
        }
        // Regions are rebuilt from the edited cells, so ending the turn finds the player without
        // land.
        for (int i = TurnManager2.factionCount - 1; i >= 0; i--) {
            TurnManager2.factions[i].saveRegions();
        }
        keys("0");
        assertEquals(2, GameScreen.state);
        assertEquals(3, GameScreen.level);
        // Losing reloads level 3 and shows its task paper again: text 81 is the paper cheatWin
        // awaited after level 2.
        assertEquals(text(81), shown());
        assertEquals(LevelData.maps[3][6][0], HexBoard.cells[6][0]);
        for (int level = 3; level < 13; level++) {
            cheatWin();
        }
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("level 13 map", () -> GameScreen.state == 0);
        // On level 13 the code still shows a win paper, but the right soft key returns to the main
        // menu rather than to a next level.
        keys("#55533888#");
        assertEquals(3, GameScreen.state);
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
    }

    @Test
    public void t8_cheatCodesAndCornerTaps() throws Exception {
        level0();
        go(3, 2);
        // A tap near the top-left corner sets the cursor region's money to 100000.
        tap(10, 10);
        assertEquals(100000, money());
        menu("Buy unit", Emu.FIRE);
        keys("#666666#");
        Level humans = TurnManager2.factions[TurnManager2.currentIndex];
        for (int k = 0; k < humans.regionCount; k++) {
            assertEquals(100000, humans.regionMoney[k]);
        }
        // This code, one digit apart from the win code, leaves the map in state 0.
        keys("#55533889#");
        assertEquals(0, GameScreen.state);
        keys("#55533888#");
        assertEquals(3, GameScreen.state);
        assertEquals(text(76), shown());
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("level 1 task paper", () -> GameScreen.state == 2 && shown().equals(text(77)));
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("map", () -> GameScreen.state == 0);
        // A tap near the top-right corner opens state 3 with text 78.
        tap(GameCanvas.screenWidth - 10, 10);
        assertEquals(3, GameScreen.state);
        assertEquals(text(78), shown());
    }

    /** Back to the main menu, then New game: a fresh level 0 in the map. */
    static void level0() throws Exception {
        // Up to three left soft keys back out of a paper, menu or map; the short sleeps let each
        // screen change land before the next check.
        for (int i = 0; i < 3 && GameCanvas.currentState != GameCanvas.stateMainMenu; i++) {
            take(Emu.SOFT_LEFT);
            Thread.sleep(100);
        }
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        newGame();
        Emu.waitFor("task paper", () -> GameScreen.state == 2 && GameCanvas.currentState == GameCanvas.stateNewGame);
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("map", () -> GameScreen.state == 0);
    }

    /** Selects New game in the main menu. */
    static void newGame() throws Exception {
        // Steps down until the selected row's label id is 2, the one Emu.newGame also selects,
        // giving up after ten rows.
        for (int i = 0; i < 10 && GameCanvas.menuItems[GameCanvas.selectedIndex * 2] != 2; i++) {
            take(Emu.DOWN);
        }
        take(Emu.FIRE);
    }

    /** Digits and arrows in the map and the action menu act on this thread at once. */
    static void keys(String keys) {
        for (char c : keys.toCharArray()) {
            GameCanvas.instance.keyPressed(c);
            GameCanvas.instance.keyReleased(c);
        }
    }

    /** Presses a key the game loop takes and waits until it has (Emu.press waits only 300 ms). */
    static void take(int key) throws Exception {
        // Waits until every keyStates entry is false, which shows the loop has taken the press,
        // before releasing it.
        GameCanvas.instance.keyPressed(key);
        Emu.waitFor("key taken", () -> {
            for (boolean down : GameCanvas.keyStates) {
                if (down) return false;
            }
            return true;
        });
        GameCanvas.instance.keyReleased(key);
    }

    /** Wins the level in the map by the cheat code and takes the win paper to the next task paper. */
    static void cheatWin() throws Exception {
        // The level is read before winning, because the expected paper is that of the next level:
        // from level 1 it is text 77 + 2 * 1 = 79.
        int level = GameScreen.level;
        if (GameScreen.state == 2) {
            take(Emu.SOFT_RIGHT);
            Emu.waitFor("map", () -> GameScreen.state == 0);
        }
        keys("#55533888#");
        assertEquals(3, GameScreen.state);
        take(Emu.SOFT_RIGHT);
        Emu.waitFor("next task paper", () -> GameScreen.state == 2 && shown().equals(text(77 + 2 * level)));
    }

    /** Moves the cursor with the keys 2, 8, 4 and 6 to the cell. */
    static void go(int row, int col) throws Exception {
        // Fixes the row first with 2 (row down) or 8 (row up), then the column with 4 or 6, one
        // key at a time, for at most 30 keys.
        for (int i = 0; i < 30 && (HexBoard.cursorRow != row || HexBoard.cursorColumn != col); i++) {
            keys(HexBoard.cursorRow > row ? "2" : HexBoard.cursorRow < row ? "8" : HexBoard.cursorColumn > col ? "4" : "6");
        }
        assertCursor(row, col);
    }

    static void openMenu() throws Exception {
        ActionMenu.items = null; // the game loop builds the menu after it sets state 1; Task comes last
        take(Emu.SOFT_RIGHT);
        // Waiting for Task as the last item makes sure the whole list is built, not just state 1
        // set.
        Emu.waitFor("action menu", () -> GameScreen.state == 1 && ActionMenu.items != null
                && "Task".equals(ActionMenu.items[ActionMenu.items.length - 1]));
    }

    /** Opens the action menu, moves to the item with key 8 and activates it with the key given. */
    static void menu(String item, int key) throws Exception {
        openMenu();
        // At most ActionMenu.number presses of 8, enough to visit every item once.
        for (int i = 0; i < ActionMenu.number && !ActionMenu.items[ActionMenu.active].equals(item); i++) {
            keys("8");
        }
        assertEquals(item, ActionMenu.items[ActionMenu.active]);
        if (key == Emu.FIRE) {
            GameCanvas.instance.keyPressed(key); // acts at once, like '5'
            GameCanvas.instance.keyReleased(key);
        } else {
            take(key);
        }
        // Either way of activating must end on the map.
        Emu.waitFor("map", () -> GameScreen.state == 0);
    }

    static void assertItems(String... items) {
        assertArrayEquals(items, ActionMenu.items);
        // number must agree with the array, since navigation uses number.
        assertEquals(items.length, ActionMenu.number);
    }

    static void move(String key, int row, int col) {
        keys(key);
        assertCursor(row, col);
    }

    static void assertCursor(int row, int col) {
        assertEquals("cursor", row + "," + col, HexBoard.cursorRow + "," + HexBoard.cursorColumn);
    }

    static void tap(int x, int y) {
        ((GameScreen) GameCanvas.instance).pointerPressed(x, y);
    }

    static int money() {
        return moneyAt(HexBoard.cursorRow, HexBoard.cursorColumn);
    }

    static int moneyAt(int row, int col) {
        // Money of the current faction's region that contains the cell.
        return TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[row][col]];
    }

    /** Units (kind 1) or capitals (kind 3) of a race on the board. */
    static int count(int kind, int race) {
        int n = 0;
        for (int r = 0; r < HexBoard.cells.length; r++) {
            for (int c = 0; c < HexBoard.cells[0].length; c++) {
                // A cell counts when its kind matches and its owner value equals the race.
                if (HexBoard.cellKinds[r][c] == kind && HexBoard.cells[r][c] == race) n++;
            }
        }
        return n;
    }

    static int countObjects(int type) {
        int n = 0;
        for (int i = 0; i < Board.number; i++) {
            if (Board.type[i] == type) n++;
        }
        return n;
    }

    static int savedLevel() throws Exception {
        // Opens the existing store without creating it; the first record starts with the level as
        // an int.
        RecordStore rs = RecordStore.openRecordStore("bobr.save", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data)).readInt();
    }

    /** A text as the program wraps it, without its spaces and line breaks. */
    static String text(int id) {
        // Wrapping at width 1000 and then stripping makes the check independent of where the
        // screen breaks lines.
        return strip(MathUtil.wrapText(id, 1000, MathUtil.font));
    }

    static String shown() {
        return strip(GameCanvas.textLines);
    }

    static String strip(short[] chars) {
        StringBuilder b = new StringBuilder();
        for (short c : chars) {
            // Only spaces and line breaks are dropped; every other character is kept in order.
            if (c != ' ' && c != '\n') b.append((char) c);
        }
        return b.toString();
    }
}
