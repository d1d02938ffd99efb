/**
 * Splits one owner's cells of the shared hex board into connected regions, tracks each region's
 * money, income and upkeep, and plays that owner's moves. rebuildRegions flood-fills
 * HexBoard.cells, writes each cell's region number into HexBoard.cellRegion and builds the
 * per-region coordinate lists that every other method walks, so those lists stay valid only until
 * ownership changes. A capture therefore calls saveRegions, which snapshots the old layout and
 * money, rebuilds, and lets distributeMoney spread the old money over the new regions.
 * handleTileSelect is a two-call select-then-target move shared by balanceArmies, whose greedy
 * pass captures frontier cells before defendRegions and upgradeTowers spend what remains.
 */
public class Level {
    /**
     * Value this faction holds in HexBoard.cells; every ownership test in this class compares
     * a board cell against it.
     */
    public int owner;
    /**
     * Number of connected regions found by the last rebuildRegions; each region number
     * 0..regionCount-1 is what HexBoard.cellRegion stores for this owner's cells.
     */
    public int regionCount;
    /**
     * Region count taken by saveRegions just before its rebuild; distributeMoney compares it with
     * regionCount to decide whether money must be redistributed.
     */
    public int savedRegionCount;
    /**
     * Cell count per region; a size of 1 marks a lone cell, which every money method here keeps at
     * zero money.
     */
    public int[] regionSizes;
    /**
     * Per-region sizes of the layout from before the last saveRegions, bounding the loops over
     * savedRegionX and savedRegionY.
     */
    public int[] savedRegionSizes;
    /**
     * Column of each cell, per region, listed in row-major board order; regionX[r][i] and
     * regionY[r][i] always describe the same cell.
     */
    public int[][] regionX;
    /**
     * Row of each cell, per region, in the same order as regionX.
     */
    public int[][] regionY;
    /**
     * Columns of the pre-rebuild layout, read by distributeMoney to find which new region each old
     * cell ended up in.
     */
    public int[][] savedRegionX;
    /**
     * Rows of the pre-rebuild layout, paired index for index with savedRegionX.
     */
    public int[][] savedRegionY;
    /**
     * Treasury of each region; handleTileSelect, applyUpkeep, payUnitCosts and the AI all index it
     * with a HexBoard.cellRegion value, so its length has to follow regionCount after every
     * rebuild.
     */
    public int[] regionMoney;
    /**
     * Per-region income from updateIncome; the AI adds it to regionMoney and subtracts
     * regionUpkeep to project the next balance.
     */
    public int[] regionIncome;
    /**
     * Per-region sum of upkeepByLevel over the units standing in that region, filled by updateIncome.
     */
    public int[] regionUpkeep;
    /**
     * Money of each old region at snapshot time; distributeMoney splits it across the regions that
     * exist after the rebuild.
     */
    public int[] savedRegionMoney;
    /**
     * Scratch marks for floodFill, sized to the board once in the constructor and cleared at the
     * start of every rebuildRegions.
     */
    public boolean[][] visited;
    /**
     * Recomputed by rebuildRegions as the sum of regionSizes, so lone cells are included.
     */
    public int size = 0; //размер своей страны
    /**
     * Number of regions with more than one cell, recomputed on every rebuildRegions.
     */
    public int multiHexRegionCount = 0;
    /**
     * Ready units of the running balanceArmies by level (its u0 to u3); Crate.remove shifts them
     * as it shifts the units, since captures remove other races' units during the turn.
     */
    static int[][] readyUnits = {};

    /**
     * Builds the regions for ownerCode from the current board, then sets the opening money; with
     * no snapshot taken yet, distributeMoney inside rebuildRegions has no old regions to share
     * out, so initMoney supplies the starting treasuries.
     */
    public Level(int ownerCode) {
        owner = ownerCode;
        regionCount = 0;

        // The board must already be loaded: the dimensions come from HexBoard.cells and this
        // array is never reallocated afterwards, so it only fits a board of that size.
        visited = new boolean[HexBoard.cells.length][HexBoard.cells[0].length];

        rebuildRegions();
        // Must run after rebuildRegions, because it sizes regionMoney from regionCount and reads
        // regionSizes.
        initMoney();
    }

    /**
     * Recomputes regionIncome and regionUpkeep from scratch by scanning every cell of every
     * region. Example for owner 0: a region with three free cells, one tower and one unit of state
     * 1 earns five times incomePerCell plus one tower bonus, so income is 6·incomePerCell and upkeep
     * is upkeepByLevel[1].
     */
    public void updateIncome() {
        int i;
        int j;
        regionIncome = null;
        regionUpkeep = null;
        System.gc();
        // New arrays are allocated at the current regionCount, since the number of regions may
        // have changed since the previous call.
        regionIncome = new int[regionCount];
        regionUpkeep = new int[regionCount];
        for (i = 0; i < regionCount; i++) {
            regionIncome[i] = 0;
            regionUpkeep[i] = 0;
            for (j = 0; j < regionSizes[i]; j++) {
                // Base income: one incomePerCell for each cell whose kind is 0, 1, 2 or 3; kinds 4
                // and 5 add nothing in this test.
                if (HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 0
                        || HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 3
                        || HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 2
                        || HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 1) {
                    regionIncome[i] += GameConfig.incomePerCell;
                }
                // Bonus incomePerCell: owner 0 for each tower cell, owner 2 for each tree whose
                // Board.type is 0, owner 1 for each tree whose kind is 2; && binds tighter
                // than ||, so each owner test pairs only with its own cell tests.
                if (owner == 0 && HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 2
                        || owner == 2 && HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 5
                        && Board.type[HexBoard.cellVariants[regionY[i][j]][regionX[i][j]]] == 0
                        || owner == 1 && HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 5
                        && Board.type[HexBoard.cellVariants[regionY[i][j]][regionX[i][j]]] == 2) {
                    regionIncome[i] += GameConfig.incomePerCell;
                }
                // Upkeep is the upkeepByLevel entry for the unit's state, reached through the unit
                // index stored in cellVariants.
                if (HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 1) {
                    regionUpkeep[i] += GameConfig.upkeepByLevel[Crate.level[HexBoard.cellVariants[regionY[i][j]][regionX[i][j]]]];
                }
            }
        }
    }

    /**
     * Lone cells stay at 0 and multi-cell regions start with 5·incomePerCell per cell; a 4-cell
     * region, for example, gets 20·incomePerCell.
     */
    public final void initMoney() { //инициализация money
        regionMoney = new int[regionCount];
        for (int i = 0; i < regionCount; i++) {
            if (regionSizes[i] > 1) {
                regionMoney[i] = 5 * GameConfig.incomePerCell * regionSizes[i];
            }
        }
    }

    /**
     * Rebuilds regionMoney for the current layout from the snapshot saveRegions took. Each old
     * region's money is split among the current multi-cell regions that hold its still-owned
     * cells, in proportion to their sizes, while lone cells get nothing; updateIncome runs at the
     * end so income matches the new regions.
     */
    public void distributeMoney() {
        int keptCells;
        boolean done[] = new boolean[regionCount];
        // For a faction other than TurnManager2.factions[TurnManager2.currentIndex] with an unchanged
        // region count, the existing regionMoney is kept and only lone-cell regions are zeroed; in
        // every other case the money is rebuilt below.
        if (regionCount == savedRegionCount && owner != TurnManager2.factions[TurnManager2.currentIndex].owner) {
            for (int j = 0; j < regionCount; j++) {
                if (regionSizes[j] == 1) regionMoney[j] = 0;
            }
            return;
        }
        regionMoney = null;
        System.gc();
        // A zeroed array at the new regionCount, so every region number now in cellRegion is a
        // valid index.
        regionMoney = new int[regionCount];
        for (int i = 0; i < regionCount; i++) {
            done[i] = false;
        }
        for (int i = 0; i < regionCount; i++) {
            regionMoney[i] = 0;
        }
        // keptCells counts the old region's cells that this owner still holds and that now lie in
        // multi-cell regions; it is the divisor for the split, and the dividing branch only runs
        // for such a cell, so keptCells is at least 1 whenever it is used.
        for (int i = 0; i < savedRegionCount; i++) {
            keptCells = 0;
            for (int z = 0; z < savedRegionSizes[i]; z++) {
                if (HexBoard.cells[savedRegionY[i][z]][savedRegionX[i][z]] == owner
                        && regionSizes[HexBoard.cellRegion[savedRegionY[i][z]][savedRegionX[i][z]]] > 1) {
                    keptCells++;
                }
            }
            // Each current region is credited once, on the first old cell that reaches it, with
            // savedRegionMoney[i]·newSize/keptCells. Example: an old region with 90 money and 6
            // cells is cut by a capture into regions of 3 and 2 cells, one cell lost; keptCells is
            // 5, so they get 90·3/5 = 54 and 90·2/5 = 36.
            for (int z = 0; z < savedRegionSizes[i]; z++) {
                // done is shared across all old regions, so a current region that joins cells of
                // several old regions takes its share only from the first of them in index order.
                if (HexBoard.cells[savedRegionY[i][z]][savedRegionX[i][z]] != owner
                        || done[HexBoard.cellRegion[savedRegionY[i][z]][savedRegionX[i][z]]]) {
                    continue;
                }
                if (regionSizes[HexBoard.cellRegion[savedRegionY[i][z]][savedRegionX[i][z]]] == 1) {
                    regionMoney[HexBoard.cellRegion[savedRegionY[i][z]][savedRegionX[i][z]]] = 0;
                } else {
                    // The product is formed before dividing by keptCells, so integer truncation
                    // happens once; treasury times region size has to fit in an int.
                    regionMoney[HexBoard.cellRegion[savedRegionY[i][z]][savedRegionX[i][z]]] +=
                            savedRegionMoney[i]
                            * regionSizes[HexBoard.cellRegion[savedRegionY[i][z]][savedRegionX[i][z]]]
                            / keptCells;
                }
                done[HexBoard.cellRegion[savedRegionY[i][z]][savedRegionX[i][z]]] = true;
            }
        }
        updateIncome();
    }

    /**
     * A lone-cell region is dropped of its unit (kind 1) or tower (kind 2), found through the
     * object index in cellVariants; other object kinds stay where they are.
     */
    public void removeSingleHexObjects() { // убираем объекты с одинарных полей
        for (int i = 0; i < regionCount; i++) {
            if (regionSizes[i] == 1) {
                if (HexBoard.cellKinds[regionY[i][0]][regionX[i][0]] == 1) {
                    Crate.remove(HexBoard.cellVariants[regionY[i][0]][regionX[i][0]]);
                }
                if (HexBoard.cellKinds[regionY[i][0]][regionX[i][0]] == 2) {
                    UnitManager.removeAt(HexBoard.cellVariants[regionY[i][0]][regionX[i][0]]);
                }
            }
        }
    }

    /**
     * Walks the whole Board table rather than the region lists, so it does not depend on the
     * regions being current; only entries on cells this owner holds change.
     */
    public void turnGravesToTrees() { //сброс состояния 1 в 0 на своих полях
        int i;
        for (i = 0; i < Board.number; i++) {
            if (Board.type[i] == 1 && HexBoard.cells[Board.cellY[i]][Board.cellX[i]] == owner) {
                Board.type[i] = 0;
            }
        }
    }

    /**
     * Per-turn money step: each multi-cell region gains incomePerCell per cell and lone cells are
     * reset to 0; then each tree on a multi-cell region costs incomePerCell, except the tree kinds
     * that earn owners 1 and 2 a bonus in updateIncome; owner 0 finally gains incomePerCell per
     * tower it holds. Example: a 5-cell region holding one charged tree ends up 4·incomePerCell
     * richer.
     */
    public void applyUpkeep() {
        int i;
        int j;
        for (i = 0; i < regionCount; i++) {
            if (regionSizes[i] > 1) {
                regionMoney[i] += GameConfig.incomePerCell * regionSizes[i];
            } else
                regionMoney[i] = 0;
        }
        for (i = 0; i < Board.number; i++) {
            // Owner 2's kind-0 trees and owner 1's kind-2 trees are skipped; every other tree on
            // an owned cell is charged.
            if (HexBoard.cells[Board.cellY[i]][Board.cellX[i]] == owner) if (!(owner == 2 && Board.type[i] == 0)) {
                if (!(owner == 1 && Board.type[i] == 2)) {
                    if (regionSizes[HexBoard.cellRegion[Board.cellY[i]][Board.cellX[i]]] > 1) {
                        regionMoney[HexBoard.cellRegion[Board.cellY[i]][Board.cellX[i]]] -= GameConfig.incomePerCell;
                    }
                }
            }
        }
        // The tower bonus for owner 0 is added per tower with no size test, after lone cells were
        // already reset.
        if (owner == 0) {
            for (i = 0; i < UnitManager.number; i++) {
                if (HexBoard.cells[UnitManager.row[i]][UnitManager.column[i]] == owner) {
                    regionMoney[HexBoard.cellRegion[UnitManager.row[i]][UnitManager.column[i]]] += GameConfig.incomePerCell;
                }
            }
        }
    }

    /**
     * Charges every unit whose race entry equals owner the upkeepByLevel of its state from the
     * region under it, and sets its active flag, which handleTileSelect requires before a
     * unit can be selected. The region is found through cellRegion, so regions must be current;
     * balances may go negative here, and sellUnitsIfBroke is what acts on that.
     */
    public void payUnitCosts() { //плата за unit
        for (int i = 0; i < Crate.number; i++) {
            if (Crate.race[i] == owner) {
                regionMoney[HexBoard.cellRegion[Crate.row[i]][Crate.column[i]]]
                        -= GameConfig.upkeepByLevel[Crate.level[i]];
                Crate.active[i] = true;
            }
        }
    }

    /**
     * In a region with negative money every unit is removed and the treasury reset to 0; for owner
     * 3 UnitManager.addAt is then called at the unit's position, for everyone else
     * Board.addObject is called there with 3 as its last argument.
     */
    public void sellUnitsIfBroke() { //убираем юниты в регионах с отрицательной казной
        int column;
        for (int i = 0; i < regionCount; i++) {
            if (regionMoney[i] < 0) {
                for (int j = 0; j < regionSizes[i]; j++) {
                    if (HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 1) {
                        // column and row are copied because the unit is removed first and
                        // the follow-up call still needs that position.
                        column = regionX[i][j];
                        int row = regionY[i][j];
                        Crate.remove(HexBoard.cellVariants[regionY[i][j]][regionX[i][j]]);
                        if (owner == 3) {
                            UnitManager.addAt(column, row);
                        } else {
                            Board.addObject(column, row, 3);
                        }
                    }
                }
                // Reset after all units are gone, so a broke region goes into the next step at
                // exactly 0.
                regionMoney[i] = 0;
            }
        }
    }

    /**
     * Three passes over the board: floodFill stamps region numbers into cellRegion, a count pass
     * sizes each region, and a fill pass lists each region's cells in row-major order.
     * distributeMoney then needs both the new layout and any snapshot from saveRegions, and
     * updateIncome runs last. Example: owned cells (0,0), (0,1) and a separate (3,5) give
     * regionCount 2, regionSizes {2,1}, size 3 and multiHexRegionCount 1.
     */
    public final void rebuildRegions() { //построение страны
        regionCount = 0;
        regionSizes = null;
        System.gc();
        for (int i = 0; i < HexBoard.cells.length; i++) {
            for (int j = 0; j < HexBoard.cells[0].length; j++) {
                // visited has to be cleared first, or cells marked by the previous rebuild would
                // never receive a new region number.
                visited[i][j] = false;
            }
        }
        // Loop counters are bytes, so this pass and the count pass assume boards of at most 127
        // rows and columns.
        for (byte i = 0; i < HexBoard.cells.length; i++) {
            for (byte j = 0; j < HexBoard.cells[0].length; j++) {
                // A cell starts a new region only if no earlier flood reached it; the flood keeps
                // to cells equal to the start cell's code, which here is owner.
                if (visited[i][j] || HexBoard.cells[i][j] != owner) {
                    continue;
                }
                regionCount++;
                // The new region's number is regionCount − 1, so regions are numbered from 0 in
                // the order the row-major scan first meets them.
                floodFill(regionCount - 1, i, j);
            }
        }
        regionSizes = new int[regionCount];
        for (int a = 0; a < regionCount; a++) {
            regionSizes[a] = 0;
        }
        // Counting goes by the cellRegion values just written, which is valid because every
        // owned cell was reached by some flood.
        for (byte i = 0; i < HexBoard.cells.length; i++) {
            for (byte j = 0; j < HexBoard.cells[0].length; j++) {
                if (HexBoard.cells[i][j] == owner) {
                    regionSizes[HexBoard.cellRegion[i][j]]++;
                }
            }
        }
        regionX = null;
        regionY = null;
        System.gc();
        regionX = new int[regionCount][];
        regionY = new int[regionCount][];
        size = 0;
        multiHexRegionCount = 0;
        for (int a = 0; a < regionCount; a++) {
            regionX[a] = new int[regionSizes[a]];
            regionY[a] = new int[regionSizes[a]];
            size += regionSizes[a];
            if (regionSizes[a] > 1) {
                multiHexRegionCount++;
            }
        }
        // nextSlot[r] is the next free slot of region r; after the fill pass each nextSlot[r] equals
        // regionSizes[r].
        int nextSlot[] = new int[regionCount];
        for (int a = 0; a < regionCount; a++) {
            nextSlot[a] = 0;
        }
        for (int i = 0; i < HexBoard.cells.length; i++) {
            for (int j = 0; j < HexBoard.cells[0].length; j++) {
                if (HexBoard.cells[i][j] == owner) {
                    // regionX receives the column j and regionY the row i.
                    regionX[HexBoard.cellRegion[i][j]][nextSlot[HexBoard.cellRegion[i][j]]] = j;
                    regionY[HexBoard.cellRegion[i][j]][nextSlot[HexBoard.cellRegion[i][j]]] = i;
                    nextSlot[HexBoard.cellRegion[i][j]]++;
                }
            }
        }
        // Any exception from distributeMoney is caught and printed, so the rebuild still ends with
        // updateIncome while regionMoney keeps whatever state it had reached.
        try {
            distributeMoney();
        } catch (Exception e) {
            String err = String.valueOf(e.getMessage()).toUpperCase();
            System.out.println("Error:" + err + "...LINE == 334 Player.java");
        }
        updateIncome();
    }

    /**
     * Meant to be called after ownership on the board has changed: regionX, regionY, regionSizes
     * and regionMoney still describe the layout from before that change, so they are copied as the
     * snapshot, and only then does rebuildRegions read the board and redistribute the snapshot
     * money. Rebuilding before copying would lose the old layout.
     * GameState.syncType(owner) runs last, once the new regions exist.
     */
    public void saveRegions() {
        savedRegionX = null;
        savedRegionY = null;
        savedRegionSizes = null;
        savedRegionMoney = null;
        System.gc();
        savedRegionX = new int[regionCount][];
        savedRegionY = new int[regionCount][];
        savedRegionSizes = new int[regionCount];
        savedRegionMoney = new int[regionCount];
        savedRegionCount = regionCount;
        for (int i = 0; i < regionCount; i++) {
            savedRegionSizes[i] = regionSizes[i];
            // If regionMoney is shorter than regionCount the copy throws; the catch prints both
            // array lengths, the region count and the index, and that saved entry stays 0.
            try {
                savedRegionMoney[i] = regionMoney[i];
            } catch (Exception e) {
                String err = String.valueOf(e.getMessage()).toUpperCase();
                System.out.println("Error:" + err + "...LINE == 360 Player.java");
                System.out.println(GameConfig.raceNames[owner] + "  money=" + regionMoney.length
                        + "  monet last= " + savedRegionMoney.length
                        + "  num of ter = " + regionCount + "  i = " + i);
            }
            // Each saved row gets its own new array, so the rebuild that drops regionX and regionY
            // leaves the snapshot intact.
            savedRegionX[i] = new int[regionSizes[i]];
            savedRegionY[i] = new int[regionSizes[i]];
            for (int j = 0; j < regionSizes[i]; j++) {
                savedRegionX[i][j] = regionX[i][j];
                savedRegionY[i][j] = regionY[i][j];
            }
        }
        rebuildRegions();
        GameState.syncType(owner);
    }

    /**
     * Marks the cell, stamps its region number into cellRegion, then recurses into each
     * unvisited hex neighbour whose HexBoard.cells value equals this cell's; marking before recursing
     * means no cell is entered twice. row and column locate the cell. Recursion depth can
     * grow with the region's size, since each call continues before returning.
     */
    public void floodFill(int regionNumber, int row, int column) { //рекурсия для того, чтобы найти все поля страны
        visited[row][column] = true;
        HexBoard.cellRegion[row][column] = regionNumber;
        if (column != 0) {
            if (HexBoard.cells[row][column - 1] == HexBoard.cells[row][column] && !visited[row][column - 1]) {
                floodFill(regionNumber, row, column - 1);
            }
        }
        if (column != HexBoard.cells[0].length - 1) {
            if (HexBoard.cells[row][column + 1] == HexBoard.cells[row][column] && !visited[row][column + 1]) {
                floodFill(regionNumber, row, column + 1);
            }
        }
        if (row != HexBoard.cells.length - 1) {
            if (HexBoard.cells[row + 1][column] == HexBoard.cells[row][column] && !visited[row + 1][column]) {
                floodFill(regionNumber, row + 1, column);
            }
        }
        if (row != 0) {
            if (HexBoard.cells[row - 1][column] == HexBoard.cells[row][column] && !visited[row - 1][column]) {
                floodFill(regionNumber, row - 1, column);
            }
        }
        // Diagonals depend on row parity. Example: from row 2, column 4 they are (1,3) and (3,3);
        // from row 3, column 4 they are (2,5) and (4,5).
        if (row % 2 == 0) {
            if (row != HexBoard.cells.length - 1 && column != 0) {
                if (HexBoard.cells[row + 1][column - 1] == HexBoard.cells[row][column] && !visited[row + 1][column - 1]) {
                    floodFill(regionNumber, row + 1, column - 1);
                }
            }
            if (row != 0 && column != 0) {
                if (HexBoard.cells[row - 1][column - 1] == HexBoard.cells[row][column] && !visited[row - 1][column - 1]) {
                    floodFill(regionNumber, row - 1, column - 1);
                }
            }
        } else {
            if (row != HexBoard.cells.length - 1 && column != HexBoard.cells[0].length - 1) {
                if (HexBoard.cells[row + 1][column + 1] == HexBoard.cells[row][column] && !visited[row + 1][column + 1]) {
                    floodFill(regionNumber, row + 1, column + 1);
                }
            }

            if (row != 0 && column != HexBoard.cells[0].length - 1) {
                if (HexBoard.cells[row - 1][column + 1] == HexBoard.cells[row][column] && !visited[row - 1][column + 1]) {
                    floodFill(regionNumber, row - 1, column + 1);
                }
            }
        }
    }

    /**
     * Income is refreshed first because balanceArmies projects each region's balance from
     * regionIncome and regionUpkeep.
     */
    public void updateAll() { //пересчет дохода и расстановка армий
        updateIncome();
        balanceArmies();
    }

    /**
     * The condition is re-read after every recruit: the projected balance must exceed unitCost and
     * the current money must reach it. The inner scan uses the first free (kind 0) or tree (kind
     * 5) cell in row-major order, and the loop ends for a region once no such cell is left.
     */
    public void hireWithSurplus() {  //пока денег больше порога, нанимаем юнитов
        for (int i = 0; i < regionCount; i++) {
            while (regionMoney[i] + regionIncome[i] - regionUpkeep[i] > GameConfig.unitCost && regionMoney[i] >= GameConfig.unitCost) {
                boolean found = false;
                for (int j = 0; j < regionSizes[i]; j++) {
                    if (HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 0 || HexBoard.cellKinds[regionY[i][j]][regionX[i][j]] == 5) {
                        // The target cell is handed over through HexBoard.cursorColumn and cursorRow,
                        // since buyUnit takes no arguments.
                        HexBoard.cursorColumn = regionX[i][j];
                        HexBoard.cursorRow = regionY[i][j];
                        Crate.buyUnit();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    break;
                }
            }
        }
    }

    /**
     * For each multi-cell region: lists foreign cells bordering it with their defence level,
     * buckets them and the region's ready units by level, then spends units and money in a fixed
     * order: cells of kind 4, trees inside the region, then level-2, level-1, level-0 and
     * undefended frontier cells. A move that changes the region count restarts the whole method,
     * as does a pass that gained cells; a pass with no gain ends in defendRegions and
     * upgradeTowers.
     */
    public void balanceArmies() { // ход по всем регионам
        // Frontier buffers for one region: xx is the column, yy the row and zz the defence level,
        // with room for 100 cells.
        int xx[] = new int[100], yy[] = new int[100], zz[] = new int[100];
        int k = 0;
        int j = 0;
        // ownedCellsAtStart is the owned-cell total and regionCountAtStart the region count at entry; later checks
        // compare against them to detect captures.
        int ownedCellsAtStart = 0, regionCountAtStart = regionCount;
        int region;
        for (region = 0; region < regionCount; region++) { //считаем все наши поля
            ownedCellsAtStart += regionSizes[region];
        }
        // Sized to the unit count at entry; it collects the ready units of the region being
        // processed.
        int[] arr_units = new int[Crate.number];
        for (int t = 0; t < regionCount; t++) { // обходим регионы больше одного поля
            if (regionSizes[t] == 1) {
                continue;
            }
            k = 0;

            System.out.println("num_of_pl = " + j + "race = " + owner + "ter = " + t);
            for (int ii = 0; ii < HexBoard.cells.length; ii++) {
                for (int jj = 0; jj < HexBoard.cells[0].length; jj++) { //находим соседние чужие поля и их уровень защиты
                    // Candidates are cells not owned here and not coded 100; the long test below
                    // accepts one only if a hex neighbour belongs to this owner and lies in region
                    // t, with the same parity rule as floodFill.
                    if (HexBoard.cells[ii][jj] != owner && HexBoard.cells[ii][jj] != 100) {
                        if (((jj > 0) && (HexBoard.cells[ii][jj - 1] == owner) && (HexBoard.cellRegion[ii][jj - 1] == t))
                                || ((jj < HexBoard.cells[0].length - 1) && (HexBoard.cells[ii][jj + 1] == owner) && (HexBoard.cellRegion[ii][jj + 1] == t))
                                || ((ii > 0) && (HexBoard.cells[ii - 1][jj] == owner) && (HexBoard.cellRegion[ii - 1][jj] == t))
                                || ((ii < HexBoard.cells.length - 1) && (HexBoard.cells[ii + 1][jj] == owner) && (HexBoard.cellRegion[ii + 1][jj] == t))
                                || ((ii % 2 == 0) && (((ii > 0) && (jj > 0) && (HexBoard.cells[ii - 1][jj - 1] == owner) && (HexBoard.cellRegion[ii - 1][jj - 1] == t))
                                || ((ii < HexBoard.cells.length - 1) && (jj > 0) && (HexBoard.cells[ii + 1][jj - 1] == owner) && (HexBoard.cellRegion[ii + 1][jj - 1] == t))))
                                || ((ii % 2 == 1) && (((ii > 0) && (jj < HexBoard.cells[0].length - 1) && (HexBoard.cells[ii - 1][jj + 1] == owner) && (HexBoard.cellRegion[ii - 1][jj + 1] == t))
                                || ((ii < HexBoard.cells.length - 1) && (jj < HexBoard.cells[0].length - 1) && (HexBoard.cells[ii + 1][jj + 1] == owner) && (HexBoard.cellRegion[ii + 1][jj + 1] == t))))) {
                            // Defence level zz: −1 for an empty cell, 0 when a kind-3 object is on
                            // it, else the unit's state or tower's level; the blocks below raise
                            // it to the highest value among the cell's same-owner neighbours.
                            // Example: a cell with a level-1 tower next to a same-owner unit of
                            // state 2 ends with zz 2.
                            xx[k] = jj;
                            yy[k] = ii;
                            zz[k] = -1;

                            if (HexBoard.cellKinds[ii][jj] == 3) {
                                zz[k] = 0;
                            } else if (HexBoard.cellKinds[ii][jj] == 1) {

                                zz[k] = Crate.level[HexBoard.cellVariants[ii][jj]];
                            } else if (HexBoard.cellKinds[ii][jj] == 2) {

                                zz[k] = UnitManager.level[HexBoard.cellVariants[ii][jj]];
                            }
                            if (jj > 0) {
                                if (HexBoard.cells[ii][jj - 1] == HexBoard.cells[ii][jj]) {
                                    // A neighbouring kind-3 object only lifts an empty −1 to 0;
                                    // units and towers replace the level only when theirs is
                                    // higher.
                                    if (HexBoard.cellKinds[ii][jj - 1] == 3 && zz[k] == -1) {
                                        zz[k] = 0;
                                    } else if (HexBoard.cellKinds[ii][jj - 1] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii][jj - 1]]) {
                                        zz[k] = Crate.level[HexBoard.cellVariants[ii][jj - 1]];
                                    } else if (HexBoard.cellKinds[ii][jj - 1] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii][jj - 1]]) {
                                        zz[k] = UnitManager.level[HexBoard.cellVariants[ii][jj - 1]];
                                    }
                                }
                            }
                            if (jj < HexBoard.cells[0].length - 1) {
                                if (HexBoard.cells[ii][jj + 1] == HexBoard.cells[ii][jj]) {
                                    if (HexBoard.cellKinds[ii][jj + 1] == 3 && zz[k] == -1) {
                                        zz[k] = 0;
                                    } else if (HexBoard.cellKinds[ii][jj + 1] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii][jj + 1]]) {
                                        zz[k] = Crate.level[HexBoard.cellVariants[ii][jj + 1]];
                                    } else if (HexBoard.cellKinds[ii][jj + 1] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii][jj + 1]]) {
                                        zz[k] = UnitManager.level[HexBoard.cellVariants[ii][jj + 1]];
                                    }
                                }
                            }
                            if (ii > 0) {
                                if (HexBoard.cells[ii - 1][jj] == HexBoard.cells[ii][jj]) {
                                    if (HexBoard.cellKinds[ii - 1][jj] == 3 && zz[k] == -1) {
                                        zz[k] = 0;
                                    } else if (HexBoard.cellKinds[ii - 1][jj] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii - 1][jj]]) {
                                        zz[k] = Crate.level[HexBoard.cellVariants[ii - 1][jj]];
                                    } else if (HexBoard.cellKinds[ii - 1][jj] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii - 1][jj]]) {
                                        zz[k] = UnitManager.level[HexBoard.cellVariants[ii - 1][jj]];
                                    }
                                }
                            }
                            if (ii < HexBoard.cells.length - 1) {
                                if (HexBoard.cells[ii + 1][jj] == HexBoard.cells[ii][jj]) {
                                    if (HexBoard.cellKinds[ii + 1][jj] == 3 && zz[k] == -1) {
                                        zz[k] = 0;
                                    } else if (HexBoard.cellKinds[ii + 1][jj] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii + 1][jj]]) {
                                        zz[k] = Crate.level[HexBoard.cellVariants[ii + 1][jj]];
                                    } else if (HexBoard.cellKinds[ii + 1][jj] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii + 1][jj]]) {
                                        zz[k] = UnitManager.level[HexBoard.cellVariants[ii + 1][jj]];
                                    }
                                }
                            }
                            // Diagonal neighbours follow the row parity: even rows look at
                            // column−1 above and below, odd rows at column+1.
                            if ((ii > 0) && (ii % 2 == 0) && (jj > 0) && (HexBoard.cells[ii - 1][jj - 1] == HexBoard.cells[ii][jj])) {
                                if (HexBoard.cellKinds[ii - 1][jj - 1] == 3 && zz[k] == -1) {
                                    zz[k] = 0;
                                } else if (HexBoard.cellKinds[ii - 1][jj - 1] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii - 1][jj - 1]]) {
                                    zz[k] = Crate.level[HexBoard.cellVariants[ii - 1][jj - 1]];
                                } else if (HexBoard.cellKinds[ii - 1][jj - 1] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii - 1][jj - 1]]) {
                                    zz[k] = UnitManager.level[HexBoard.cellVariants[ii - 1][jj - 1]];
                                }
                            }
                            if ((ii > 0) && (ii % 2 == 1) && (jj < HexBoard.cells[0].length - 1) && (HexBoard.cells[ii - 1][jj + 1] == HexBoard.cells[ii][jj])) {
                                if (HexBoard.cellKinds[ii - 1][jj + 1] == 3 && zz[k] == -1) {
                                    zz[k] = 0;
                                } else if (HexBoard.cellKinds[ii - 1][jj + 1] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii - 1][jj + 1]]) {
                                    zz[k] = Crate.level[HexBoard.cellVariants[ii - 1][jj + 1]];
                                } else if (HexBoard.cellKinds[ii - 1][jj + 1] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii - 1][jj + 1]]) {
                                    zz[k] = UnitManager.level[HexBoard.cellVariants[ii - 1][jj + 1]];
                                }
                            }
                            if ((ii < HexBoard.cells.length - 1) && (ii % 2 == 0) && (jj > 0) && (HexBoard.cells[ii + 1][jj - 1] == HexBoard.cells[ii][jj])) {
                                if (HexBoard.cellKinds[ii + 1][jj - 1] == 3 && zz[k] == -1) {
                                    zz[k] = 0;
                                } else if (HexBoard.cellKinds[ii + 1][jj - 1] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii + 1][jj - 1]]) {
                                    zz[k] = Crate.level[HexBoard.cellVariants[ii + 1][jj - 1]];
                                } else if (HexBoard.cellKinds[ii + 1][jj - 1] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii + 1][jj - 1]]) {
                                    zz[k] = UnitManager.level[HexBoard.cellVariants[ii + 1][jj - 1]];
                                }
                            }
                            if ((ii < HexBoard.cells.length - 1) && (ii % 2 == 1) && (jj < HexBoard.cells[0].length - 1) && (HexBoard.cells[ii + 1][jj + 1] == HexBoard.cells[ii][jj])) {
                                if (HexBoard.cellKinds[ii + 1][jj + 1] == 3 && zz[k] == -1) {
                                    zz[k] = 0;
                                } else if (HexBoard.cellKinds[ii + 1][jj + 1] == 1 && zz[k] < Crate.level[HexBoard.cellVariants[ii + 1][jj + 1]]) {
                                    zz[k] = Crate.level[HexBoard.cellVariants[ii + 1][jj + 1]];
                                } else if (HexBoard.cellKinds[ii + 1][jj + 1] == 2 && zz[k] < UnitManager.level[HexBoard.cellVariants[ii + 1][jj + 1]]) {
                                    zz[k] = UnitManager.level[HexBoard.cellVariants[ii + 1][jj + 1]];
                                }
                            }
                            k++;
                        }
                    }
                }
            }
            for (int kk = 0; kk < k; kk++) {
                System.out.println("xx = " + xx[kk] + " yy = " + yy[kk] + " lev = " + zz[kk]);
            }
            int number_of_units = 0;
            // Only units with active set count as available, the same test handleTileSelect
            // applies before it lets a unit move.
            for (int i = 0; i < regionSizes[t]; i++) //берем все поля с units
            {
                if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 1 && Crate.active[HexBoard.cellVariants[regionY[t][i]][regionX[t][i]]]) {
                    arr_units[number_of_units] = HexBoard.cellVariants[regionY[t][i]][regionX[t][i]];
                    number_of_units++;
                }
            }
            // Per-level target lists of size k: xx0/yy0 for level 0, xx1 for 1, xx2 for 2, xx3 for
            // 3, xxx for undefended cells and xxxx for cells of kind 4; u0 to u3 hold up to 50
            // unit indices per state.
            int[] xx0 = new int[k], yy0 = new int[k];
            int i0 = 0;
            int[] xx1 = new int[k], yy1 = new int[k];
            int i1 = 0;
            int[] xx2 = new int[k], yy2 = new int[k];
            int i2 = 0;
            int[] xx3 = new int[k], yy3 = new int[k];
            int i3 = 0;
            int[] xxx = new int[k], yyy = new int[k];
            int ii_1 = 0;
            int[] xxxx = new int[k], yyyy = new int[k];
            int ii4 = 0;
            int[] u0 = new int[50];
            int s0 = 0;
            int[] u1 = new int[50];
            int s1 = 0;
            int[] u2 = new int[50];
            int s2 = 0;
            int[] u3 = new int[50];
            int s3 = 0;
            readyUnits = new int[][]{u0, u1, u2, u3};
            boolean[] drawn = new boolean[k];
            for (int ii = 0; ii < k; ii++) {
                drawn[ii] = false;
            }
            int drawnIndex = 0;
            int rank = 0;
            // раскладываем соседние поля по уровню защиты в случайном порядке
            for (int mm = 0; mm < k; mm++) {
                // Draw without replacement: rank picks the (rank+1)-th still-unused entry, so
                // frontier cells reach the buckets in shuffled order. Example: with drawn =
                // {true,false,false} and rank = 1 the walk skips entry 0, passes entry 1 and leaves
                // drawnIndex at 2.
                rank = (GoldCoins.randomBelow(k - mm));
                drawnIndex = 0;
                for (int passed = 0; passed <= rank; passed++) {
                    while (drawn[drawnIndex]) {
                        drawnIndex++;
                    }
                    drawnIndex++;
                }
                drawnIndex--;
                drawn[drawnIndex] = true;

                // A level outside −1..3 lands in no bucket.
                switch (zz[drawnIndex]) {
                    case -1:
                        xxx[ii_1] = xx[drawnIndex];
                        yyy[ii_1] = yy[drawnIndex];
                        ii_1++;
                        break;
                    case 0:
                        xx0[i0] = xx[drawnIndex];
                        yy0[i0] = yy[drawnIndex];
                        i0++;
                        break;
                    case 1:
                        xx1[i1] = xx[drawnIndex];
                        yy1[i1] = yy[drawnIndex];
                        i1++;
                        break;
                    case 2:
                        xx2[i2] = xx[drawnIndex];
                        yy2[i2] = yy[drawnIndex];
                        i2++;
                        break;
                    case 3:
                        xx3[i3] = xx[drawnIndex];
                        yy3[i3] = yy[drawnIndex];
                        i3++;
                        break;
                }
                // Kind-4 cells are queued in xxxx as well as in their level bucket, so they get
                // served first.
                if (HexBoard.cellKinds[yy[drawnIndex]][xx[drawnIndex]] == 4) {
                    xxxx[ii4] = xx[drawnIndex];
                    yyyy[ii4] = yy[drawnIndex];
                    ii4++;
                }
            }
            // Units are bucketed by state; the loops below always take from the end of each
            // bucket.
            for (int kk = 0; kk < number_of_units; kk++) {
                switch (Crate.level[arr_units[kk]]) {
                    case 0:
                        u0[s0] = arr_units[kk];
                        s0++;
                        break;
                    case 1:
                        u1[s1] = arr_units[kk];
                        s1++;
                        break;
                    case 2:
                        u2[s2] = arr_units[kk];
                        s2++;
                        break;
                    case 3:
                        u3[s3] = arr_units[kk];
                        s3++;
                        break;
                }
            }
            // freeCellCount counts free cells in region t and lowestTower ends as the UnitManager index of its
            // lowest-level tower, or −1 if there is none.
            int freeCellCount = 0;
            boolean hasTower = false;
            int lowestTower = -1;
            for (int m = 0; m < regionSizes[t]; m++) // считаем свободные поля и ищем башню наименьшего уровня
            {
                if (HexBoard.cellKinds[regionY[t][m]][regionX[t][m]] == 0) {
                    freeCellCount++;
                } else if (HexBoard.cellKinds[regionY[t][m]][regionX[t][m]] == 2) {
                    hasTower = true;
                    if (lowestTower == -1) {
                        lowestTower = HexBoard.cellVariants[regionY[t][m]][regionX[t][m]];
                    } else if (UnitManager.level[lowestTower] > UnitManager.level[HexBoard.cellVariants[regionY[t][m]][regionX[t][m]]]) {
                        lowestTower = HexBoard.cellVariants[regionY[t][m]][regionX[t][m]];
                    }
                }
            }
            // weakestLevel is the weakest defence level present on the frontier, −1 to 2, or 3 when only
            // level-3 cells or none are there.
            int weakestLevel = 3;
            if (ii_1 > 0) {
                weakestLevel = -1;
            } else if (i0 > 0) {
                weakestLevel = 0;
            } else if (i1 > 0) {
                weakestLevel = 1;
            } else if (i2 > 0) {
                weakestLevel = 2;
            }
            // Only when region t has no free cell, owns a tower and faces a beatable frontier is
            // its lowest tower sold, and only if the projected balance reaches unitCost, money
            // reaches unitCost − towerCost·(towerLevel+1)/2 and money exceeds unitCost·(weakestLevel+1);
            // for weakestLevel 0 the last bar is money above unitCost.
            if ((weakestLevel <= 2) && (freeCellCount == 0) && (hasTower) && (regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t] >= GameConfig.unitCost)) {
                if ((regionMoney[t] >= GameConfig.unitCost - GameConfig.towerCost * (UnitManager.level[lowestTower] + 1) / 2) && (regionMoney[t] > GameConfig.unitCost * (weakestLevel + 1))) {
                    UnitManager.dismissTower(lowestTower);
                }
            }
            // Cells of kind 4 first: each move is two handleTileSelect calls, one on the unit to
            // select it and one on the target. Level-0 units go first; without one, a unit is
            // recruited on the first free cell if money reaches unitCost, otherwise higher-level
            // units are used.
            while (ii4 > 0) {
                if (s0 > 0) {
                    HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                    HexBoard.cursorRow = Crate.row[u0[s0 - 1]];
                    handleTileSelect();
                    HexBoard.cursorColumn = xxxx[ii4 - 1];
                    HexBoard.cursorRow = yyyy[ii4 - 1];
                    handleTileSelect();
                    s0--;
                    ii4--;
                } else if (regionMoney[t] >= GameConfig.unitCost) {
                    boolean recruited = false;
                    for (int i = 0; i < regionSizes[t]; i++) //ищем свободное поле
                    {
                        if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 0) {
                            HexBoard.cursorColumn = regionX[t][i];
                            HexBoard.cursorRow = regionY[t][i];
                            Crate.buyUnit();
                            System.out.println("num_of_units_lev0 = " + s0);
                            System.out.println("Map.obj_number[Map.activeHexY][Map.activeHexX] = " + HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);

                            recruited = true;
                            // The recruit's index is read back from cellVariants at the cursor,
                            // pushed onto u0 and used at once for the move.
                            u0[s0] = HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn];
                            System.out.println(s0);
                            s0++;
                            HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                            HexBoard.cursorRow = Crate.row[u0[s0 - 1]];

                            handleTileSelect();
                            HexBoard.cursorColumn = xxxx[ii4 - 1];
                            HexBoard.cursorRow = yyyy[ii4 - 1];

                            handleTileSelect();

                            s0--;
                            ii4--;
                            break;
                        }
                    }
                    // No free cell to recruit on stops the coin loop for this region.
                    if (recruited == false) {
                        break;
                    }
                } else if (s1 > 0) {
                    HexBoard.cursorColumn = Crate.column[u1[s1 - 1]];
                    HexBoard.cursorRow = Crate.row[u1[s1 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xxxx[ii4 - 1];
                    HexBoard.cursorRow = yyyy[ii4 - 1];

                    handleTileSelect();

                    s1--;
                    ii4--;
                } else if (s2 > 0) {
                    HexBoard.cursorColumn = Crate.column[u2[s2 - 1]];
                    HexBoard.cursorRow = Crate.row[u2[s2 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xxxx[ii4 - 1];
                    HexBoard.cursorRow = yyyy[ii4 - 1];

                    handleTileSelect();

                    s2--;
                    ii4--;
                } else if (s3 > 0) {
                    HexBoard.cursorColumn = Crate.column[u3[s3 - 1]];
                    HexBoard.cursorRow = Crate.row[u3[s3 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xxxx[ii4 - 1];
                    HexBoard.cursorRow = yyyy[ii4 - 1];

                    handleTileSelect();

                    s3--;
                    ii4--;
                } else {
                    break;
                }
                // After every move income is refreshed and the region count compared with regionCountAtStart;
                // a change means saveRegions renumbered the regions, so t and the buckets no
                // longer match the board and the method starts over.
                updateIncome();
                if (regionCountAtStart != regionCount) {
                    balanceArmies();
                    return;
                }
            }
            // Trees inside region t are taken with the weakest ready unit or, when none and money
            // allows, by recruiting straight onto the tree; owner 2's kind-0 and owner 1's kind-2
            // trees are left for later.
            for (int m = 0; m < regionSizes[t]; m++) //берем все поля с деревьями
            {
                if (HexBoard.cellKinds[regionY[t][m]][regionX[t][m]] == 5) {
                    if (!(owner == 2
                            && Board.type[HexBoard.cellVariants[regionY[t][m]][regionX[t][m]]] == 0)) {
                        if (!(owner == 1
                                && Board.type[HexBoard.cellVariants[regionY[t][m]][regionX[t][m]]] == 2)) {
                            if (s0 > 0) {
                                HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                                HexBoard.cursorRow = Crate.row[u0[s0 - 1]];
                                handleTileSelect();
                                HexBoard.cursorColumn = regionX[t][m];
                                HexBoard.cursorRow = regionY[t][m];
                                handleTileSelect();
                                s0--;
                            } else if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t] >= GameConfig.unitCost) &&
                                    (regionMoney[t] >= GameConfig.unitCost)) {

                                HexBoard.cursorColumn = regionX[t][m];
                                HexBoard.cursorRow = regionY[t][m];

                                Crate.buyUnit();
                            } else if (s1 > 0) {
                                HexBoard.cursorColumn = Crate.column[u1[s1 - 1]];
                                HexBoard.cursorRow = Crate.row[u1[s1 - 1]];

                                handleTileSelect();
                                HexBoard.cursorColumn = regionX[t][m];
                                HexBoard.cursorRow = regionY[t][m];

                                handleTileSelect();

                                s1--;
                            } else if (s2 > 0) {
                                HexBoard.cursorColumn = Crate.column[u2[s2 - 1]];
                                HexBoard.cursorRow = Crate.row[u2[s2 - 1]];

                                handleTileSelect();
                                HexBoard.cursorColumn = regionX[t][m];
                                HexBoard.cursorRow = regionY[t][m];

                                handleTileSelect();

                                s2--;
                            } else if (s3 > 0) {
                                HexBoard.cursorColumn = Crate.column[u3[s3 - 1]];
                                HexBoard.cursorRow = Crate.row[u3[s3 - 1]];

                                handleTileSelect();
                                HexBoard.cursorColumn = regionX[t][m];
                                HexBoard.cursorRow = regionY[t][m];

                                handleTileSelect();

                                s3--;
                            }
                        }
                    }
                }
            }
            // Level-2 frontier: a level-3 unit attacks as it is; a weaker unit is first raised to
            // level 3 by calling upgradeUnit once per step, and each extra step raises the
            // money bar by one unitCost.
            while (i2 > 0) //атакуем поля с защитой 2-го уровня
            {
                if (s3 > 0) {
                    HexBoard.cursorColumn = Crate.column[u3[s3 - 1]];
                    HexBoard.cursorRow = Crate.row[u3[s3 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xx2[i2 - 1];
                    HexBoard.cursorRow = yy2[i2 - 1];

                    handleTileSelect();

                    s3--;
                    i2--;
                } else if (s2 > 0) {
                    // One step: the projection adds back the unit's current upkeepByLevel[2] and
                    // subtracts upkeepByLevel[3], so it is the balance after the higher upkeep.
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t] +
                            GameConfig.upkeepByLevel[2] - GameConfig.upkeepByLevel[3] > GameConfig.unitCost) &&
                            (regionMoney[t] >= GameConfig.unitCost)) {
                        Crate.upgradeUnit(u2[s2 - 1]);

                        HexBoard.cursorColumn = Crate.column[u2[s2 - 1]];
                        HexBoard.cursorRow = Crate.row[u2[s2 - 1]];

                        handleTileSelect();
                        HexBoard.cursorColumn = xx2[i2 - 1];
                        HexBoard.cursorRow = yy2[i2 - 1];

                        handleTileSelect();

                        s2--;
                        i2--;
                    } else {
                        break;
                    }
                } else if (s1 > 0) {
                    // A level-1 unit needs two steps, so both bars double to 2·unitCost and the
                    // upgrade call is made twice.
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t] +
                            GameConfig.upkeepByLevel[1] - GameConfig.upkeepByLevel[3] >
                            2 * GameConfig.unitCost) && (regionMoney[t] >= 2 * GameConfig.unitCost)) {
                        Crate.upgradeUnit(u1[s1 - 1]);

                        Crate.upgradeUnit(u1[s1 - 1]);

                        HexBoard.cursorColumn = Crate.column[u1[s1 - 1]];
                        HexBoard.cursorRow = Crate.row[u1[s1 - 1]];

                        handleTileSelect();
                        HexBoard.cursorColumn = xx2[i2 - 1];
                        HexBoard.cursorRow = yy2[i2 - 1];

                        handleTileSelect();

                        s1--;
                        i2--;
                    } else {
                        break;
                    }
                } else if (s0 > 0) {
                    // A level-0 unit needs three steps, so the bars triple and the upgrade call is
                    // made three times.
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t] +
                            GameConfig.upkeepByLevel[0] - GameConfig.upkeepByLevel[3] >
                            3 * GameConfig.unitCost) && (regionMoney[t] >= 3 * GameConfig.unitCost)) {
                        Crate.upgradeUnit(u0[s0 - 1]);

                        Crate.upgradeUnit(u0[s0 - 1]);

                        Crate.upgradeUnit(u0[s0 - 1]);

                        HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                        HexBoard.cursorRow = Crate.row[u0[s0 - 1]];

                        handleTileSelect();

                        HexBoard.cursorColumn = xx2[i2 - 1];
                        HexBoard.cursorRow = yy2[i2 - 1];

                        handleTileSelect();

                        s0--;
                        i2--;
                    } else {
                        break;
                    }
                } else {
                    // With no units left, a fresh recruit on the first free cell is upgraded three
                    // times through index Crate.number − 1; without money or a free cell the
                    // loop stops.
                    boolean recruited = false;
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t]
                            - GameConfig.upkeepByLevel[3] > 4 * GameConfig.unitCost) && (regionMoney[t] >= 4 * GameConfig.unitCost)) {

                        for (int i = 0; i < regionSizes[t]; i++) //ищем свободное поле
                        {
                            if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 0) {
                                HexBoard.cursorColumn = regionX[t][i];
                                HexBoard.cursorRow = regionY[t][i];
                                Crate.buyUnit();
                                Crate.upgradeUnit(Crate.number - 1);
                                Crate.upgradeUnit(Crate.number - 1);
                                Crate.upgradeUnit(Crate.number - 1);
                                // The cursor still points at the recruit's cell, so this first
                                // call selects it before the target is set.
                                handleTileSelect();

                                HexBoard.cursorColumn = xx2[i2 - 1];
                                HexBoard.cursorRow = yy2[i2 - 1];

                                handleTileSelect();
                                i2--;
                                recruited = true;
                                break;
                            }
                        }
                    }
                    if (recruited == false) {
                        break;
                    }
                }
                updateIncome();
                if (regionCountAtStart != regionCount) {
                    balanceArmies();
                    return;
                }
            }
            // Level-1 frontier: level-3 and level-2 units attack as they are; a level-1 unit needs
            // one upgrade and a level-0 unit two, with money bars and cost swap scaled the same
            // way.
            while (i1 > 0) //атакуем поля с защитой 1-го уровня
            {
                if (s3 > 0) {
                    HexBoard.cursorColumn = Crate.column[u3[s3 - 1]];
                    HexBoard.cursorRow = Crate.row[u3[s3 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xx1[i1 - 1];
                    HexBoard.cursorRow = yy1[i1 - 1];

                    handleTileSelect();

                    s3--;
                    i1--;
                } else if (s2 > 0) {
                    HexBoard.cursorColumn = Crate.column[u2[s2 - 1]];
                    HexBoard.cursorRow = Crate.row[u2[s2 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xx1[i1 - 1];
                    HexBoard.cursorRow = yy1[i1 - 1];

                    handleTileSelect();

                    s2--;
                    i1--;
                } else if (s1 > 0) {
                    // One step from upkeepByLevel[1] to upkeepByLevel[2], so one unitCost bar.
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t]
                            + GameConfig.upkeepByLevel[1] - GameConfig.upkeepByLevel[2]
                            > GameConfig.unitCost) && (regionMoney[t] >= GameConfig.unitCost)) {
                        Crate.upgradeUnit(u1[s1 - 1]);

                        HexBoard.cursorColumn = Crate.column[u1[s1 - 1]];
                        HexBoard.cursorRow = Crate.row[u1[s1 - 1]];

                        handleTileSelect();
                        HexBoard.cursorColumn = xx1[i1 - 1];
                        HexBoard.cursorRow = yy1[i1 - 1];

                        handleTileSelect();

                        s1--;
                        i1--;
                    } else {
                        break;
                    }
                } else if (s0 > 0) {
                    // Two steps from level 0, so the bars are 2·unitCost.
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t]
                            + GameConfig.upkeepByLevel[0] - GameConfig.upkeepByLevel[2] >
                            2 * GameConfig.unitCost) && (regionMoney[t] >= 2 * GameConfig.unitCost)) {
                        Crate.upgradeUnit(u0[s0 - 1]);

                        Crate.upgradeUnit(u0[s0 - 1]);

                        HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                        HexBoard.cursorRow = Crate.row[u0[s0 - 1]];

                        handleTileSelect();
                        HexBoard.cursorColumn = xx1[i1 - 1];
                        HexBoard.cursorRow = yy1[i1 - 1];

                        handleTileSelect();

                        s0--;
                        i1--;
                    } else {
                        break;
                    }
                } else {
                    boolean recruited = false;
                    // A fresh recruit needs two upgrades here, so the bar is 3·unitCost with
                    // upkeepByLevel[2] as the new upkeep.
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t]
                            - GameConfig.upkeepByLevel[2] > 3 * GameConfig.unitCost) && (regionMoney[t] >= 3 * GameConfig.unitCost)) {

                        for (int i = 0; i < regionSizes[t]; i++) //ищем свободное поле
                        {
                            if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 0) {
                                HexBoard.cursorColumn = regionX[t][i];
                                HexBoard.cursorRow = regionY[t][i];
                                Crate.buyUnit();
                                Crate.upgradeUnit(Crate.number - 1);
                                Crate.upgradeUnit(Crate.number - 1);
                                handleTileSelect();

                                HexBoard.cursorColumn = xx1[i1 - 1];
                                HexBoard.cursorRow = yy1[i1 - 1];

                                handleTileSelect();
                                i1--;
                                recruited = true;
                                break;
                            }
                        }
                    }
                    if (recruited == false) {
                        break;
                    }
                }
                updateIncome();
                if (regionCountAtStart != regionCount) {
                    balanceArmies();
                    return;
                }
            }
            // Level-0 frontier: any unit of level 1 or higher attacks directly; only level-0 units
            // are upgraded once first.
            while (i0 > 0) //атакуем поля с защитой 0-го уровня
            {
                if (s3 > 0) {
                    HexBoard.cursorColumn = Crate.column[u3[s3 - 1]];
                    HexBoard.cursorRow = Crate.row[u3[s3 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xx0[i0 - 1];
                    HexBoard.cursorRow = yy0[i0 - 1];

                    handleTileSelect();

                    s3--;
                    i0--;
                } else if (s2 > 0) {
                    HexBoard.cursorColumn = Crate.column[u2[s2 - 1]];
                    HexBoard.cursorRow = Crate.row[u2[s2 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xx0[i0 - 1];
                    HexBoard.cursorRow = yy0[i0 - 1];

                    handleTileSelect();
                    s2--;
                    i0--;
                } else if (s1 > 0) {
                    HexBoard.cursorColumn = Crate.column[u1[s1 - 1]];
                    HexBoard.cursorRow = Crate.row[u1[s1 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xx0[i0 - 1];
                    HexBoard.cursorRow = yy0[i0 - 1];

                    handleTileSelect();
                    s1--;
                    i0--;
                } else if (s0 > 0) {
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t]
                            + GameConfig.upkeepByLevel[0] - GameConfig.upkeepByLevel[1]
                            > GameConfig.unitCost) && (regionMoney[t] >= GameConfig.unitCost)) {
                        Crate.upgradeUnit(u0[s0 - 1]);

                        HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                        HexBoard.cursorRow = Crate.row[u0[s0 - 1]];

                        handleTileSelect();
                        HexBoard.cursorColumn = xx0[i0 - 1];
                        HexBoard.cursorRow = yy0[i0 - 1];

                        handleTileSelect();
                        s0--;
                        i0--;
                    } else {
                        break;
                    }
                } else {
                    boolean recruited = false;
                    // A fresh recruit upgraded once must leave the balance above 2·unitCost after
                    // paying upkeepByLevel[1].
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t]
                            - GameConfig.upkeepByLevel[1] > 2 * GameConfig.unitCost) && (regionMoney[t] >= 2 * GameConfig.unitCost)) {

                        for (int i = 0; i < regionSizes[t]; i++) //ищем свободное поле
                        {
                            if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 0) {
                                HexBoard.cursorColumn = regionX[t][i];
                                HexBoard.cursorRow = regionY[t][i];
                                Crate.buyUnit();
                                Crate.upgradeUnit(Crate.number - 1);
                                handleTileSelect();

                                HexBoard.cursorColumn = xx0[i0 - 1];
                                HexBoard.cursorRow = yy0[i0 - 1];

                                handleTileSelect();
                                i0--;
                                recruited = true;
                                break;
                            }
                        }
                    }
                    if (recruited == false) {
                        break;
                    }
                }
                updateIncome();
                if (regionCountAtStart != regionCount) {
                    balanceArmies();
                    return;
                }
            }
            // Undefended frontier: any ready unit moves in, strongest first.
            while (ii_1 > 0) //занимаем незащищенные поля
            {
                if (s3 > 0) {
                    HexBoard.cursorColumn = Crate.column[u3[s3 - 1]];
                    HexBoard.cursorRow = Crate.row[u3[s3 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xxx[ii_1 - 1];
                    HexBoard.cursorRow = yyy[ii_1 - 1];

                    handleTileSelect();

                    s3--;
                    ii_1--;
                } else if (s2 > 0) {
                    HexBoard.cursorColumn = Crate.column[u2[s2 - 1]];
                    HexBoard.cursorRow = Crate.row[u2[s2 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xxx[ii_1 - 1];
                    HexBoard.cursorRow = yyy[ii_1 - 1];

                    handleTileSelect();

                    s2--;
                    ii_1--;
                } else if (s1 > 0) {
                    HexBoard.cursorColumn = Crate.column[u1[s1 - 1]];
                    HexBoard.cursorRow = Crate.row[u1[s1 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xxx[ii_1 - 1];
                    HexBoard.cursorRow = yyy[ii_1 - 1];

                    handleTileSelect();
                    s1--;
                    ii_1--;
                } else if (s0 > 0) {
                    HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                    HexBoard.cursorRow = Crate.row[u0[s0 - 1]];

                    handleTileSelect();
                    HexBoard.cursorColumn = xxx[ii_1 - 1];
                    HexBoard.cursorRow = yyy[ii_1 - 1];

                    handleTileSelect();
                    s0--;
                    ii_1--;
                } else {
                    boolean recruited = false;
                    // A plain recruit is placed only if the balance after its upkeepByLevel[0] stays
                    // above unitCost and money itself reaches unitCost.
                    if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t] - GameConfig.upkeepByLevel[0] > GameConfig.unitCost) &&
                            (regionMoney[t] >= GameConfig.unitCost)) {

                        for (int i = 0; i < regionSizes[t]; i++) //ищем свободное поле
                        {
                            if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 0) {
                                HexBoard.cursorColumn = regionX[t][i];
                                HexBoard.cursorRow = regionY[t][i];
                                Crate.buyUnit();
                                handleTileSelect();

                                HexBoard.cursorColumn = xxx[ii_1 - 1];
                                HexBoard.cursorRow = yyy[ii_1 - 1];

                                handleTileSelect();
                                s0--;
                                ii_1--;
                                recruited = true;
                                break;
                            }
                        }
                    }
                    if (recruited == false) {
                        break;
                    }
                }
                updateIncome();
                if (regionCountAtStart != regionCount) {
                    balanceArmies();
                    return;
                }
            }
            // ownedCellsNow is the owned-cell total after this region's moves, compared with the total
            // from entry.
            int ownedCellsNow = 0;
            for (int r = 0; r < regionCount; r++) { //считаем все наши поля
                ownedCellsNow += regionSizes[r];
            }
            // The trees handled here are exactly owner 2's kind-0 and owner 1's kind-2 trees
            // skipped earlier.
            if (ownedCellsAtStart == ownedCellsNow) { //ничего не захватили: занимаем оставшиеся деревья
                for (int m = 0; m < regionSizes[t]; m++) {
                    if (HexBoard.cellKinds[regionY[t][m]][regionX[t][m]] == 5
                            && (owner == 2 && Board.type[HexBoard.cellVariants[regionY[t][m]][regionX[t][m]]] == 0
                            || owner == 1 && Board.type[HexBoard.cellVariants[regionY[t][m]][regionX[t][m]]] == 2)) {
                        if (s0 > 0) {
                            HexBoard.cursorColumn = Crate.column[u0[s0 - 1]];
                            HexBoard.cursorRow = Crate.row[u0[s0 - 1]];
                            handleTileSelect();
                            HexBoard.cursorColumn = regionX[t][m];
                            HexBoard.cursorRow = regionY[t][m];
                            handleTileSelect();
                            s0--;
                        } else if ((regionMoney[t] + regionIncome[t] + GameConfig.incomePerCell - regionUpkeep[t] >= GameConfig.unitCost) &&
                                (regionMoney[t] >= GameConfig.unitCost)) {

                            HexBoard.cursorColumn = regionX[t][m];
                            HexBoard.cursorRow = regionY[t][m];

                            Crate.buyUnit();
                        } else if (s1 > 0) {
                            HexBoard.cursorColumn = Crate.column[u1[s1 - 1]];
                            HexBoard.cursorRow = Crate.row[u1[s1 - 1]];

                            handleTileSelect();
                            HexBoard.cursorColumn = regionX[t][m];
                            HexBoard.cursorRow = regionY[t][m];

                            handleTileSelect();

                            s1--;
                        } else if (s2 > 0) {
                            HexBoard.cursorColumn = Crate.column[u2[s2 - 1]];
                            HexBoard.cursorRow = Crate.row[u2[s2 - 1]];

                            handleTileSelect();
                            HexBoard.cursorColumn = regionX[t][m];
                            HexBoard.cursorRow = regionY[t][m];

                            handleTileSelect();

                            s2--;
                        } else if (s3 > 0) {
                            HexBoard.cursorColumn = Crate.column[u3[s3 - 1]];
                            HexBoard.cursorRow = Crate.row[u3[s3 - 1]];

                            handleTileSelect();
                            HexBoard.cursorColumn = regionX[t][m];
                            HexBoard.cursorRow = regionY[t][m];

                            handleTileSelect();

                            s3--;
                        }
                    }
                }
            }
        }
        // Total after all regions: any gain means new frontier cells, so the whole method runs
        // again; recursion ends only in a pass that captures nothing.
        int ownedCellsAfter = 0;
        for (int r = 0; r < regionCount; r++) { //считаем все наши поля
            ownedCellsAfter += regionSizes[r];
        }
        if (ownedCellsAtStart < ownedCellsAfter) {
            balanceArmies();
            return;
        }
        System.out.println("HERE");
        // Towers are built and upgraded only after a pass without captures, from the money left
        // over.
        defendRegions();
        System.out.println("And HERE");
        upgradeTowers();
    }

    /**
     * Per region, finds the tower with the lowest level below 2 and upgrades it through
     * UnitManager.purchaseUpgrade when money is at least towerCost and money + income − upkeep
     * exceeds towerCost; lowestLevel starts at 2, so a tower already at level 2 or above is never
     * chosen as the lowest.
     */
    public void upgradeTowers() {

        System.out.println("inside");
        int lowestLevel;
        int lowestTower;
        int towerCount;
        for (int t = 0; t < regionCount; t++) {
            lowestLevel = 2;
            lowestTower = 0;
            towerCount = 0;
            for (int i = 0; i < regionSizes[t]; i++) {
                if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 2) {
                    towerCount++;
                    if (UnitManager.level[HexBoard.cellVariants[regionY[t][i]][regionX[t][i]]] < lowestLevel) {
                        lowestLevel = UnitManager.level[HexBoard.cellVariants[regionY[t][i]][regionX[t][i]]];
                        lowestTower = HexBoard.cellVariants[regionY[t][i]][regionX[t][i]];
                    }
                }
            }
            // A region larger than 4 cells with fewer than 3 towers ends the whole method, so
            // regions after it get no upgrade in this call.
            if (towerCount < 3 && regionSizes[t] > 4) {
                System.out.println("RETURN");
                return;
            }
            // lowestLevel stays 2 when the region has no tower below the top level.
            if (lowestLevel == 2 || regionMoney[t] + regionIncome[t] - regionUpkeep[t] <= GameConfig.towerCost ||
                    regionMoney[t] < GameConfig.towerCost) {
                continue;
            }
            System.out.println("upgrade");
            HexBoard.cursorColumn = regionX[t][0];
            HexBoard.cursorRow = regionY[t][0];
            UnitManager.purchaseUpgrade(lowestTower);
        }
    }

    /**
     * Places at most one tower per region per call, on the first free cell in row-major order via
     * the cursor and UnitManager.purchaseAtSelected, in regions whose money is at least towerCost and
     * whose money + income − upkeep exceeds towerCost.
     */
    public void defendRegions() //ставим башню
    {
        for (int t = 0; t < regionCount; t++) {
            if (regionMoney[t] + regionIncome[t] - regionUpkeep[t] <= GameConfig.towerCost ||
                    regionMoney[t] < GameConfig.towerCost) {
                continue;
            }

            for (int i = 0; i < regionSizes[t]; i++) {
                if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 0) {
                    HexBoard.cursorColumn = regionX[t][i];
                    HexBoard.cursorRow = regionY[t][i];
                    UnitManager.purchaseAtSelected();
                    break;
                }
            }
        }
    }

    /**
     * Works directly on the board instead of through handleTileSelect: the tree and the unit lie
     * in the same region, so no ownership changes and the region lists stay valid without a
     * rebuild.
     */
    public void moveReadyUnitsOntoTrees() { //переставляем готовые юниты на деревья, начиная с младших
        for (int t = 0; t < regionCount; t++) {
            // A region cannot hold more units or trees than cells, so regionSizes[t] bounds both
            // arrays.
            int[] arr_units = new int[regionSizes[t]];
            int[] arr_tree = new int[regionSizes[t]];
            int number_of_units = 0;
            int number_of_tree = 0;
            for (int i = 0; i < regionSizes[t]; i++) {
                if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 1 && Crate.active[HexBoard.cellVariants[regionY[t][i]][regionX[t][i]]]) {
                    arr_units[number_of_units] = HexBoard.cellVariants[regionY[t][i]][regionX[t][i]];
                    number_of_units++;
                } else {
                    if (HexBoard.cellKinds[regionY[t][i]][regionX[t][i]] == 5) {
                        arr_tree[number_of_tree] = HexBoard.cellVariants[regionY[t][i]][regionX[t][i]];
                        number_of_tree++;
                    }
                }
            }

            if ((number_of_tree == 0) || (number_of_units == 0)) {
                continue;
            }
            // States 0 to 3 are served in order, so the lowest-level ready units are placed first,
            // each onto the last tree still left in arr_tree.
            for (int level = 0; level < 4; level++) {
                if ((number_of_tree == 0) || (number_of_units == 0)) {
                    break;
                }
                for (int j = 0; j < number_of_units; j++) {
                    if ((number_of_tree == 0) || (number_of_units == 0)) {
                        break;
                    }
                    if (Crate.level[arr_units[j]] == level) {
                        // The old cell is set to kind 0 before the unit's coordinates are
                        // overwritten, since the old position is only known through Crate.row and
                        // Crate.column.
                        HexBoard.cellKinds[Crate.row[arr_units[j]]][Crate.column[arr_units[j]]] = 0;

                        Crate.column[arr_units[j]] = Board.cellX[arr_tree[number_of_tree - 1]];
                        Crate.row[arr_units[j]] = Board.cellY[arr_tree[number_of_tree - 1]];

                        Board.removeObject(arr_tree[number_of_tree - 1]);

                        number_of_tree--;
                        HexBoard.cellKinds[Crate.row[arr_units[j]]][Crate.column[arr_units[j]]] = 1;

                        HexBoard.cellVariants[Crate.row[arr_units[j]]][Crate.column[arr_units[j]]] = arr_units[j];
                        // The moved unit loses its active flag, so handleTileSelect will not
                        // select it again until payUnitCosts sets it.
                        Crate.active[arr_units[j]] = false;
                        // The unit is dropped from arr_units by shifting the tail left; j-- makes
                        // the loop recheck the entry that moved into slot j.
                        for (int k = j; k < number_of_units - 1; k++) {
                            arr_units[k] = arr_units[k + 1];
                        }
                        number_of_units--;
                        j--;
                    }
                }
            }
            System.gc();
        }
    }

    /**
     * Two calls make one move, with Crate.selectionActive carrying the state between them. The
     * first, on an owned cell holding a ready unit, stores the unit in selectedIndex and its region
     * in markedIndex. The second either captures a bordering foreign cell or moves within the
     * same region; a rejected target returns early and leaves the unit selected.
     */
    public void handleTileSelect() { //обработка перемещения
        if (!Crate.selectionActive) {

            if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn] != owner) {

                return;
            }
            if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 1) {
                if (Crate.active[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]]) {
                    // markedIndex is the region number of the unit's cell, so during the second
                    // call it indexes regionSizes, regionX, regionY and regionMoney.
                    Crate.selectedIndex = HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn];
                    Crate.markedIndex = HexBoard.cellRegion[Crate.row[Crate.selectedIndex]][Crate.column[Crate.selectedIndex]];
                    Crate.selectionActive = true;
                }
            }
        } else { // юнит уже выбран: проверяем владельца целевого поля
            if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn] != owner) {
                boolean adjacent = false;
                // The target must touch a cell of the selected unit's region: same row and column
                // ±1, same column and row ±1, or an adjacent row at column +1 of the region cell
                // when the target row is even and −1 when odd. Example: a region cell at row 4,
                // column 3 makes row 5, column 2 valid.
                for (int j = 0; j < regionSizes[Crate.markedIndex]; j++) {
                    if ((HexBoard.cursorRow == regionY[Crate.markedIndex][j]) && (
                            (HexBoard.cursorColumn == regionX[Crate.markedIndex][j] + 1) ||
                                    HexBoard.cursorColumn == regionX[Crate.markedIndex][j] - 1)) {
                        adjacent = true;
                    } else if ((HexBoard.cursorColumn == regionX[Crate.markedIndex][j])
                            && ((HexBoard.cursorRow == regionY[Crate.markedIndex][j] + 1)
                            || HexBoard.cursorRow == regionY[Crate.markedIndex][j] - 1)) {
                        adjacent = true;
                    } else if ((HexBoard.cursorRow == regionY[Crate.markedIndex][j] - 1) || (HexBoard.cursorRow == regionY[Crate.markedIndex][j] + 1)) {
                        if ((HexBoard.cursorRow % 2 == 0) && (HexBoard.cursorColumn == regionX[Crate.markedIndex][j] + 1)) {
                            adjacent = true;
                        } else if ((HexBoard.cursorRow % 2 == 1) && (HexBoard.cursorColumn == regionX[Crate.markedIndex][j] - 1)) {
                            adjacent = true;
                        }
                    }
                }
                if (adjacent == false) {
                    return;
                }
                // neighbourX and neighbourY list the target and its six hex neighbours: the three cells of its
                // row, then two above and two below, shifted left on even rows and right on odd
                // rows; entries off the board are skipped.
                int[] neighbourX = new int[7];
                int[] neighbourY = new int[7];
                for (int j = 0; j < 3; j++) {
                    neighbourX[j] = (HexBoard.cursorColumn) - 1 + j;
                    neighbourY[j] = HexBoard.cursorRow;
                }
                if (HexBoard.cursorRow % 2 == 0) {
                    neighbourX[3] = (HexBoard.cursorColumn) - 1;
                    neighbourX[4] = (HexBoard.cursorColumn);
                    neighbourY[3] = (HexBoard.cursorRow) - 1;
                    neighbourY[4] = (HexBoard.cursorRow) - 1;
                    neighbourX[5] = (HexBoard.cursorColumn) - 1;
                    neighbourX[6] = (HexBoard.cursorColumn);
                    neighbourY[5] = (HexBoard.cursorRow) + 1;
                    neighbourY[6] = (HexBoard.cursorRow) + 1;
                } else {
                    neighbourX[3] = (HexBoard.cursorColumn);
                    neighbourX[4] = (HexBoard.cursorColumn) + 1;
                    neighbourY[3] = (HexBoard.cursorRow) - 1;
                    neighbourY[4] = (HexBoard.cursorRow) - 1;
                    neighbourX[5] = (HexBoard.cursorColumn);
                    neighbourX[6] = (HexBoard.cursorColumn) + 1;
                    neighbourY[5] = (HexBoard.cursorRow) + 1;
                    neighbourY[6] = (HexBoard.cursorRow) + 1;
                }
                for (int j = 0; j < 7; j++) {
                    if (neighbourX[j] >= 0 && neighbourX[j] <= HexBoard.cells[0].length - 1 && neighbourY[j] >= 0 && neighbourY[j] <= HexBoard.cells.length - 1) {
                        // Only cells held by the target's owner, the target included, defend it: a
                        // kind-3 object stops a state-0 unit, a tower stops a unit whose state is
                        // not above its level, and a unit stops one whose state is not above its
                        // own. Example: a state-2 unit is blocked by a level-2 tower but passes a
                        // level-1 one.
                        if (!(HexBoard.cells[neighbourY[j]][neighbourX[j]] != HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn])) {
                            if (HexBoard.cellKinds[neighbourY[j]][neighbourX[j]] == 3 && Crate.level[Crate.selectedIndex] == 0) {
                                System.out.println("capital");

                                return;
                            } else if (HexBoard.cellKinds[neighbourY[j]][neighbourX[j]] == 2 && UnitManager.level[HexBoard.cellVariants[neighbourY[j]][neighbourX[j]]] >= Crate.level[Crate.selectedIndex]) {
                                System.out.println("tower");
                                return;
                            } else if (HexBoard.cellKinds[neighbourY[j]][neighbourX[j]] == 1 && Crate.level[HexBoard.cellVariants[neighbourY[j]][neighbourX[j]]] >= Crate.level[Crate.selectedIndex]) {
                                System.out.println("unit");
                                return;
                            }
                        }
                    }
                }
                // The target is emptied before the unit arrives; a kind-4 object adds
                // goldCaptureReward to the attacking region's money, with the amount recorded through
                // Audio first.
                if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 3) {
                    GameState.removeCapital(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                }
                if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 2) {
                    UnitManager.removeAt(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                }
                if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 1) {
                    Crate.remove(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                }
                if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 4) {
                    Audio.recordAddMoney(TurnManager2.currentIndex, Crate.markedIndex, GameConfig.goldCaptureReward);
                    regionMoney[Crate.markedIndex] += GameConfig.goldCaptureReward;
                    GoldCoins.remove(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                }
                if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 5) {
                    Board.removeObject(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                }

                Crate.selectionActive = false;
                // The cell's owner before the move is kept so the faction that lost the cell can
                // rebuild its regions as well.
                int previousOwner = HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn];
                Crate.move(Crate.selectedIndex, HexBoard.cursorColumn, HexBoard.cursorRow);
                Crate.toggleActive(Crate.selectedIndex);
                // This faction snapshots and rebuilds first, then the first TurnManager2.factions
                // entry whose owner held the cell does the same, because both territories changed.
                saveRegions();
                for (int j = 0; j < TurnManager2.factionCount; j++) {
                    if ((TurnManager2.factions[j].owner) == previousOwner) {
                        TurnManager2.factions[j].saveRegions();
                        break;
                    }
                }
            } else { //свой
                // Inside its own territory a unit may only move within its own region; kinds 3 and
                // 2 block it, and clicking the selected unit again just deselects it.
                if (HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn] == Crate.markedIndex) {
                    if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 3
                            || HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 2) {
                        return;
                    } else if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == 1) {
                        if (HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn] == Crate.selectedIndex) {
                            Crate.selectionActive = false;
                        }
                        return;
                    } else {
                        // Entering a tree removes the tree and calls toggleActive on the
                        // unit; free cells and tree cells both end in Crate.move.
                        if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn]
                                == 5) {
                            Board.removeObject(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                            Crate.toggleActive(Crate.selectedIndex);
                        }
                        Crate.selectionActive = false;
                        Crate.move(Crate.selectedIndex, HexBoard.cursorColumn, HexBoard.cursorRow);
                    }
                } else {
                    return;
                }
            }
            // Reached only after a completed capture or in-region move; every rejected target has
            // returned before this point.
            Audio.beginGroup();
        }
    }
}
