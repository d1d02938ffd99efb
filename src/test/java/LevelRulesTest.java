import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules on the running game. Each case restarts level 0 with the game loop's painting paused, then
 * uses the program's own menu and turn code on that board. Level 0: humans (player, factions[0]) hold
 * row 3-5 cells in columns 0-2, orcs (factions[1]) hold column 5, rows 2-5.
 */
public class LevelRulesTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emu.startToMenu();
        Emu.newGame();
    }

    @Before
    public void restartLevel0() throws Exception {
        paused(true);
        GameScreen.level = 0;
        GameScreen.startLevel();
    }

    /** Stops (or resumes) the loop's frames, so the board is not drawn while a case edits it. */
    static void paused(boolean on) throws Exception {
        Field running = GameCanvas.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(GameCanvas.instance, !on);
        Thread.sleep(100);
    }

    /** Opens the action menu on the cursor cell and activates the item with this label. */
    static void menu(int column, int row, String item) {
        HexBoard.cursorColumn = column;
        HexBoard.cursorRow = row;
        ActionMenu.openMenu();
        ActionMenu.active = java.util.Arrays.asList(ActionMenu.items).indexOf(item);
        assertTrue(item + " offered", ActionMenu.active >= 0);
        ActionMenu.activateItem();
    }

    /** Undoing a dismissal takes back exactly the refund it paid, for units and towers. */
    @Test
    public void undoOfDismissTakesBackTheRefund() {
        Level humans = TurnManager2.factions[0];
        humans.regionMoney[0] = 1000;
        menu(2, 3, "Buy unit");
        menu(2, 3, "UpgradeU");
        int before = humans.regionMoney[0];
        menu(2, 3, "DismissU");
        assertEquals(before + 2 * GameConfig.unitCost / 2, humans.regionMoney[0]);
        menu(2, 3, "Undo");
        assertEquals(before, humans.regionMoney[0]);
        assertEquals(1, HexBoard.cellKinds[3][2]);

        menu(2, 4, "Buy tower");
        menu(2, 4, "UpgradeT");
        before = humans.regionMoney[0];
        menu(2, 4, "DismissT");
        menu(2, 4, "Undo");
        assertEquals(before, humans.regionMoney[0]);
        assertEquals(2, HexBoard.cellKinds[4][2]);
    }

    /** A region full of towers that needs a capital gives up its strongest tower, by tower level. */
    @Test
    public void capitalReplacesTheStrongestTower() {
        Level orcs = TurnManager2.factions[1];
        for (int i = GameState.number - 1; i >= 0; i--) {
            if (GameState.races[i] == 1) GameState.removeCapital(i);
        }
        for (int c = 0; c < orcs.regionSizes[0]; c++) {
            HexBoard.cursorColumn = orcs.regionX[0][c];
            HexBoard.cursorRow = orcs.regionY[0][c];
            UnitManager.create();
            UnitManager.level[UnitManager.number - 1] = c == 0 ? 2 : 1;
        }
        GameState.syncType(1);
        assertEquals(3, HexBoard.cellKinds[orcs.regionY[0][0]][orcs.regionX[0][0]]);
        for (int i = 0; i < UnitManager.number; i++) assertEquals(1, UnitManager.level[i]);
    }

    /** A race that drops out loses every one of its units, also units next to each other in Crate. */
    @Test
    public void removedRaceLeavesNoUnits() {
        for (int row = 3; row <= 5; row++) {
            HexBoard.cursorColumn = 5;
            HexBoard.cursorRow = row;
            Crate.create();
        }
        TurnManager2.removeFaction(1);
        assertEquals(0, Crate.number);
        assertEquals(5, HexBoard.cellKinds[4][5]);
    }

    /** The previous level's capitals do not keep the next level's trees off their cells. */
    @Test
    public void nextLevelKeepsItsTreeWhereTheOldCapitalStood() throws Exception {
        // The player takes (3,1) and the capital moves there; level 1 has a tree on (3,1).
        HexBoard.cells[1][3] = 0;
        GameState.moveCapital(0, 3, 1);
        GameScreen.state = 3;
        short[] winText = GameCanvas.textLines;
        paused(false);
        Emu.press(Emu.SOFT_RIGHT);
        // startLevel sets the task text only after the board is set up.
        Emu.waitFor("level 1 paper", () -> GameScreen.level == 1 && GameCanvas.textLines != winText);
        paused(true);
        assertEquals(5, HexBoard.cellKinds[1][3]);
    }

    /** The computer pays a tower upgrade from the tower's region, not from the cursor's. */
    @Test
    public void towerUpgradeIsPaidByItsRegion() {
        // Orcs split into (5,2),(5,3) and (4,5),(5,5); a tower on (5,3).
        HexBoard.cells[4][5] = 4;
        HexBoard.cells[5][4] = 1;
        TurnManager2.currentIndex = 1;
        Level orcs = TurnManager2.factions[1];
        orcs.saveRegions();
        HexBoard.cursorColumn = 5;
        HexBoard.cursorRow = 3;
        UnitManager.create();
        orcs.updateIncome();
        int towerRegion = HexBoard.cellRegion[3][5];
        int otherRegion = HexBoard.cellRegion[5][5];
        orcs.regionMoney[towerRegion] = 1000;
        orcs.regionMoney[otherRegion] = 100;
        HexBoard.cursorRow = 5;
        orcs.upgradeTowers();
        assertEquals(1, UnitManager.level[UnitManager.number - 1]);
        assertEquals(1000 - GameConfig.towerCost, orcs.regionMoney[towerRegion]);
        assertEquals(100, orcs.regionMoney[otherRegion]);
    }

    /** A removed undead race leaves graves on its cells, which have no grave image: none is drawn. */
    @Test
    public void graveOnAnUndeadCellIsSkippedWhenDrawn() {
        HexBoard.cells[3][2] = 3;
        Board.addObject(2, 3, Board.TYPE_GRAVE);
        HexBoard.cursorRow = 3;
        HexBoard.cursorColumn = 2;
        Board.drawObject(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics(), Board.number - 1);
    }

    /** Level 0 has no loss condition of its own: a player wiped out restarts it, as on other levels. */
    @Test(timeout = 10000)
    public void playerWipedOutOnAnObjectiveLevelRestartsIt() {
        for (int row = 0; row < HexBoard.cells.length; row++) {
            for (int col = 0; col < HexBoard.cells[0].length; col++) {
                if (HexBoard.cells[row][col] == 0 && (row != 3 || col != 1)) HexBoard.cells[row][col] = 4;
            }
        }
        TurnManager2.factions[0].saveRegions();
        TurnManager2.nextTurn();
        assertEquals(2, GameScreen.state);
        assertEquals(0, TurnManager2.factions[TurnManager2.currentIndex].owner);
        assertEquals(0, HexBoard.cells[3][2]);
    }

    /** Trees spread on the player's turn also when the player's race is not at the index of its code. */
    @Test
    public void treesSpreadOnThePlayersTurnWhateverItsIndex() {
        TurnManager2.factions = new Level[]{TurnManager2.factions[1], TurnManager2.factions[0]};
        TurnManager2.turnOrder = new int[]{1, 0};
        TurnManager2.currentIndex = 0;
        TurnManager2.step = 0;
        GoldCoins.random = new java.util.Random() {
            public int nextInt() {
                return 9;
            }
        };
        int objects = Board.number;
        TurnManager2.nextTurn();
        GoldCoins.random = new java.util.Random();
        assertEquals(1, TurnManager2.currentIndex);
        assertTrue(Board.number > objects);
    }
}
