import static org.junit.Assert.*;

import org.junit.Test;

/** The rules that moves, purchases, undo and turns rest on, on small boards laid out here: regions, upkeep, capture, undo. */
public class RulesTest {
    @Test
    public void splitRegionsShareTheTreasuryAndMergedOnesKeepTheFirst() {
        board("hhhhhh");
        Level humans = TurnManager2.factions[0];
        humans.regionMoney[0] = 90;
        HexBoard.cells[0][3] = 4; // a cell lost: parts of 3 and 2 cells
        humans.saveRegions();
        assertArrayEquals(new int[]{3, 2}, humans.regionSizes);
        assertArrayEquals(new int[]{90 * 3 / 5, 90 * 2 / 5}, humans.regionMoney);
        assertEquals(1, HexBoard.cellRegion[0][4]);
        assertEquals(2, GameState.number); // a capital in each part
        assertEquals(3, HexBoard.cellKinds[0][4]);
        HexBoard.cells[0][5] = 4; // the capital's part shrinks to one cell
        humans.saveRegions();
        assertArrayEquals(new int[]{3, 1}, humans.regionSizes);
        assertArrayEquals(new int[]{54, 0}, humans.regionMoney);
        assertEquals(1, GameState.number);
        assertEquals(5, HexBoard.cellKinds[0][4]); // its capital turned into a tree

        board("hh.hh");
        humans = TurnManager2.factions[0];
        humans.saveRegions();
        humans.regionMoney = new int[]{40, 60};
        HexBoard.cells[0][2] = 0; // the gap taken: one region of 5
        humans.saveRegions();
        assertArrayEquals(new int[]{5}, humans.regionSizes);
        assertArrayEquals(new int[]{40 * 5 / 2}, humans.regionMoney);
        assertEquals(1, GameState.number);

        board("h.hho.oo"); // the orcs lose their lone cell, which joins the humans' second region
        Level orcs = TurnManager2.factions[1];
        orcs.regionMoney = new int[]{10, 50};
        unit(0, 3, 1);
        select(0, 3);
        select(0, 4);
        assertArrayEquals(new int[]{50}, orcs.regionMoney);

        board("hh.hh.hh"); // three capitals joined: one stays
        TurnManager2.factions[0].saveRegions();
        HexBoard.cells[0][2] = HexBoard.cells[0][5] = 0;
        TurnManager2.factions[0].saveRegions();
        assertEquals(1, GameState.number);
    }

    @Test
    public void upkeepIsBookedAndBrokeRegionsLoseTheirUnits() {
        board("hhh.uuu.h");
        Level humans = TurnManager2.factions[0], undead = TurnManager2.factions[1];
        tower(0, 0, 0);
        unit(0, 1, 1);
        Board.addObject(2, 0, Board.TYPE_TREE);
        unit(0, 5, 1);
        humans.regionMoney = new int[]{10, 50};
        undead.regionMoney[0] = 30;
        humans.applyUpkeep(); // 3 cells + 1 tower - 1 tree; the lone cell keeps nothing
        assertArrayEquals(new int[]{10 + 30 + 10 - 10, 0}, humans.regionMoney);
        humans.payUnitCosts();
        assertEquals(40 - GameConfig.upkeepByLevel[1], humans.regionMoney[0]);
        humans.sellUnitsIfBroke();
        assertEquals(0, humans.regionMoney[0]);
        assertEquals(5, HexBoard.cellKinds[0][1]);
        assertEquals(Board.TYPE_DEATH, Board.type[HexBoard.cellVariants[0][1]]);
        assertEquals(2, HexBoard.cellKinds[0][0]);
        undead.applyUpkeep();
        undead.payUnitCosts(); // 30 + 30 - 60 = 0: not broke
        undead.sellUnitsIfBroke();
        assertEquals(1, HexBoard.cellKinds[0][5]);
        undead.regionMoney[0] = -1;
        undead.sellUnitsIfBroke();
        assertEquals(2, HexBoard.cellKinds[0][5]); // a broke undead unit leaves a tower
        assertEquals(0, Crate.number);
    }

    @Test
    public void aUnitCapturesOnlyCellsNoEqualOrStrongerNeighbourDefends() {
        assertFalse(captures(1, () -> unit(0, 3, 1)));
        assertTrue(captures(2, () -> unit(0, 3, 1)));
        assertFalse(captures(1, () -> unit(0, 2, 1))); // the target's own unit defends too
        assertFalse(captures(2, () -> tower(0, 3, 2)));
        assertTrue(captures(3, () -> tower(0, 3, 2)));
        assertFalse(captures(0, () -> GameState.addCapital(3, 0)));
        assertTrue(captures(1, () -> GameState.addCapital(3, 0)));
        assertTrue(captures(0, () -> unit(0, 4, 3))); // not a neighbour of the target
    }

    @Test
    public void undoTakesBackOneActionGroupAtATime() {
        board("hhhh..");
        GoldCoins.add(4, 0);
        Level humans = TurnManager2.factions[0];
        humans.regionMoney[0] = 200;
        Audio.reset();
        HexBoard.cursorRow = 0;
        HexBoard.cursorColumn = 1;
        Crate.buyUnit(); // a purchase, grouped as the action menu does
        Audio.beginGroup();
        select(0, 1);
        select(0, 2); // a move
        select(0, 2);
        select(0, 4); // a capture of the gold
        assertEquals(0, HexBoard.cells[0][4]);
        assertEquals(3, Audio.groupDepth);
        int money = humans.regionMoney[0];
        Audio.undo();
        assertEquals(4, HexBoard.cells[0][4]);
        assertEquals(4, HexBoard.cellKinds[0][4]);
        assertEquals(1, HexBoard.cellKinds[0][2]);
        assertTrue(Crate.active[0]);
        assertEquals(money - GameConfig.goldCaptureReward, humans.regionMoney[0]);
        money = humans.regionMoney[0];
        Audio.undo();
        assertEquals(0, HexBoard.cellKinds[0][2]);
        assertEquals(1, HexBoard.cellKinds[0][1]);
        Audio.undo();
        assertEquals(0, Crate.number);
        assertEquals(0, HexBoard.cellKinds[0][1]);
        assertEquals(money + GameConfig.unitCost, humans.regionMoney[0]);
        assertEquals(0, Audio.groupDepth);

        board("hh~ee~oo"); // a captured capital comes back; the later ones keep their frames
        GameState.number = 0;
        GameState.addCapital(0, 0);
        GameState.addCapital(3, 0);
        GameState.addCapital(6, 0);
        GameState.frameIndex[2] = 4;
        GameState.removeCapital(0);
        Audio.beginGroup();
        Audio.undo();
        assertEquals(0, GameState.frameIndex[1]);
        assertEquals(4, GameState.frameIndex[2]);
    }

    /** The orcs' captures remove human units listed below theirs; each orc unit still attacks. */
    @Test
    public void theComputerSendsEachOfItsUnitsWhileCapturesShiftTheList() {
        board("hoooh");
        unit(0, 0, 2);
        unit(0, 4, 2);
        unit(0, 1, 2);
        unit(0, 3, 2);
        TurnManager2.currentIndex = 1;
        Level orcs = TurnManager2.factions[1];
        orcs.regionMoney[0] = 1000;
        orcs.updateAll();
        assertEquals(1, HexBoard.cells[0][0]);
        assertEquals(1, HexBoard.cells[0][4]);
        assertEquals(2, Crate.number);
        assertEquals(3, Crate.level[0]);
        assertEquals(3, Crate.level[1]);
    }

    /** A region without a tower to raise pays for none, and another race's tower stays as it is. */
    @Test
    public void theComputerUpgradesOnlyATowerOfTheRegion() {
        board("hhhoo");
        tower(0, 3, 0);
        Level humans = TurnManager2.factions[0];
        humans.regionMoney[0] = 1000;
        humans.upgradeTowers();
        assertEquals(0, UnitManager.level[0]);
        assertEquals(1000, humans.regionMoney[0]);
    }

    /** A human unit of the given level on [0][1] attacks the orc cell [0][2] after defend has run. */
    static boolean captures(int level, Runnable defend) {
        board("hhooo");
        defend.run();
        unit(0, 1, level);
        select(0, 1);
        select(0, 2);
        return HexBoard.cells[0][2] == 0;
    }

    /** Lays out a board from rows of h o e u (races 0-3), '.' (neutral) and '~' (water), with a Level per race. */
    static void board(String... rows) {
        int h = rows.length, w = rows[0].length();
        HexBoard.cells = new int[h][w];
        HexBoard.cellKinds = new int[h][w];
        HexBoard.cellVariants = new int[h][w];
        HexBoard.cellRegion = new int[h][w];
        Crate.number = UnitManager.number = GameState.number = Board.number = GoldCoins.number = 0;
        Crate.selectionActive = false;
        boolean[] present = new boolean[4];
        TurnManager2.factionCount = 0;
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int v = rows[r].charAt(c) == '~' ? 100 : "hoeu.".indexOf(rows[r].charAt(c));
                HexBoard.cells[r][c] = v;
                if (v < 4 && !present[v]) {
                    present[v] = true;
                    TurnManager2.factionCount++;
                }
            }
        }
        TurnManager2.factions = new Level[TurnManager2.factionCount];
        TurnManager2.currentIndex = 0;
        for (int race = 0, k = 0; race < 4; race++) {
            if (present[race]) TurnManager2.factions[k++] = new Level(race);
        }
        Audio.reset();
    }

    static void unit(int row, int col, int level) {
        HexBoard.cursorRow = row;
        HexBoard.cursorColumn = col;
        Crate.create();
        Crate.level[Crate.number - 1] = level;
    }

    static void tower(int row, int col, int level) {
        HexBoard.cursorRow = row;
        HexBoard.cursorColumn = col;
        UnitManager.create();
        UnitManager.level[UnitManager.number - 1] = level;
    }

    /** '5' on a cell: the current race selects its unit there, or sends the selected unit there. */
    static void select(int row, int col) {
        HexBoard.cursorRow = row;
        HexBoard.cursorColumn = col;
        TurnManager2.updateCurrentFaction();
    }
}
