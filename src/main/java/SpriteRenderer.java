/*
 * Keeps a fixed list of up to 50 board markers in parallel static arrays indexed 0..number-1, and
 * draws each one as a base image with a timed overlay animation. Each marker's cell is tagged in
 * HexBoard with cellKinds 3 and its slot index in cellVariants, so any call that shifts the arrays
 * must also rewrite those indices. init places one marker in every faction region of two or more
 * cells. rebuild and refreshType restore that rule after the board changes: they drop stale or
 * extra markers and place missing ones, clearing a tree, unit or tower when a region has no free
 * cell. loadImages must run before drawAll, which advances the animation as it draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteRenderer
{
    /**
     * Base image per slot type, indexed by the values stored in slotType (0 to 3).
     */
    public static Image[] typeImages;
    /**
     * Overlay frames per slot type; each row's length sets how many frames that type cycles
     * through.
     */
    public static Image[][] animFrames;
    /**
     * Count of live slots; entries at or beyond this index in the arrays below are stale and
     * ignored.
     */
    public static int number;
    /**
     * Board column of each slot; kept in step with cellRow, slotType, slotFrame and slotNextTime
     * at the same index.
     */
    public static int[] cellCol;
    public static int[] cellRow;
    /**
     * Type copied from HexBoard.tileCodes when the slot is created; it selects the images and is
     * compared with tileCodes to detect stale slots.
     */
    public static int[] slotType;
    /**
     * Current overlay frame, always below the length of animFrames for the slot's type.
     */
    public static int[] slotFrame;
    /**
     * System.currentTimeMillis() deadline after which drawSlot advances the frame.
     */
    public static long[] slotNextTime;
    
    /**
     * Loads base images and overlay frames for types 0 to 3, giving 1, 5, 2 and 4 frame entries
     * respectively.
     */
    public static void loadImages() {
        typeImages = new Image[4];
        animFrames = new Image[4][];
        // A failed load is only printed, so every image entry not reached before the failure stays
        // null.
        try {
            SpriteRenderer.typeImages[0] = Image.createImage("/-/h_stolica.png");
            SpriteRenderer.animFrames[0] = new Image[1];
            SpriteRenderer.typeImages[1] = Image.createImage("/-/o_stolica.png");
            SpriteRenderer.animFrames[1] = new Image[5];
            for (int i = 0; i < 5; ++i) {
                SpriteRenderer.animFrames[1][i] = Image.createImage("/-/o_stolica_anim" + (i + 1) + ".png");
            }
            SpriteRenderer.typeImages[2] = Image.createImage("/-/e_stolica.png");
            SpriteRenderer.animFrames[2] = new Image[2];
            for (int i = 0; i < 2; ++i) {
                SpriteRenderer.animFrames[2][i] = Image.createImage("/-/e_stolica_anim" + (i + 1) + ".png");
            }
            SpriteRenderer.typeImages[3] = Image.createImage("/-/u_stolica.png");
            // the fourth frame stays empty and is skipped when drawing
            SpriteRenderer.animFrames[3] = new Image[4];
            for (int i = 0; i < 3; ++i) {
                SpriteRenderer.animFrames[3][i] = Image.createImage("/-/u_stolica_anim" + (i + 1) + ".png");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts from an empty list, then gives every region with at least two cells one slot on a
     * randomly chosen cell of kind 0.
     */
    public static void init() {
        SpriteRenderer.number = 0;
        for (int i = 0; i < LevelManager.factionCount; ++i) {
            for (int j = 0; j < LevelManager.factions[i].regionCount; ++j) {
                // One-cell regions get no slot.
                if (LevelManager.factions[i].regionSizes[j] >= 2) {
                    int k;
                    // Redraws until it hits a cell of kind 0, so each such region needs at least
                    // one; otherwise this loop never ends.
                    do {
                        k = MainGame.randomBelow(LevelManager.factions[i].regionSizes[j]);
                    } while (HexBoard.cellKinds[LevelManager.factions[i].regionY[j][k]][LevelManager.factions[i].regionX[j][k]] != 0);
                    addSlot(LevelManager.factions[i].regionX[j][k], LevelManager.factions[i].regionY[j][k]);
                }
            }
        }
    }
    
    /**
     * Only the count is cleared; board cells still tagged 3 are left as they are.
     */
    public static void reset() {
        SpriteRenderer.number = 0;
    }
    
    /**
     * Appends a slot at index number, so number must be below 50 on entry.
     */
    public static void addSlot(final int col, final int row) {
        // Called before the count changes, so the log sees the list as it was.
        UndoLog.recordCreateCapital();
        ++SpriteRenderer.number;
        SpriteRenderer.cellCol[SpriteRenderer.number - 1] = col;
        SpriteRenderer.cellRow[SpriteRenderer.number - 1] = row;
        SpriteRenderer.slotType[SpriteRenderer.number - 1] = HexBoard.tileCodes[row][col];
        // Tags the cell as a slot cell and stores the slot index, which removeSlot and insertSlot
        // keep current when entries shift.
        HexBoard.cellKinds[row][col] = 3;
        HexBoard.cellVariants[row][col] = SpriteRenderer.number - 1;
        SpriteRenderer.slotFrame[SpriteRenderer.number - 1] = 0;
        // The first frame change is due after frameDelayMs plus a random extra below a tenth of
        // it. With a delay of 500, that is between 500 and 549 ms, which keeps slots from
        // animating in lockstep.
        SpriteRenderer.slotNextTime[SpriteRenderer.number - 1] = System.currentTimeMillis() + GameConstants.frameDelayMs + GoldCoins.randomBelow(GameConstants.frameDelayMs / 10);
    }
    
    /**
     * Puts a new slot at index, moving entries index..number-1 up by one. Unlike addSlot it makes
     * no UndoLog call. number must be below 50.
     */
    public static void insertSlot(final int index, final int col, final int row) {
        // Runs from the new last index down to index+1, so each entry is copied before it is
        // overwritten.
        for (int i = ++SpriteRenderer.number - 1; i > index; --i) {
            SpriteRenderer.slotType[i] = SpriteRenderer.slotType[i - 1];
            SpriteRenderer.cellCol[i] = SpriteRenderer.cellCol[i - 1];
            SpriteRenderer.cellRow[i] = SpriteRenderer.cellRow[i - 1];
            SpriteRenderer.slotFrame[i] = SpriteRenderer.slotFrame[i - 1];
            SpriteRenderer.slotNextTime[i] = SpriteRenderer.slotNextTime[i - 1];
            // Every moved slot's cell gets its new index, keeping cellVariants equal to the slot
            // position.
            HexBoard.cellVariants[SpriteRenderer.cellRow[i]][SpriteRenderer.cellCol[i]] = i;
        }
        // Frame and timer are reset as in addSlot, so the inserted slot starts its animation from
        // frame 0.
        SpriteRenderer.slotType[index] = HexBoard.tileCodes[row][col];
        SpriteRenderer.cellCol[index] = col;
        SpriteRenderer.cellRow[index] = row;
        HexBoard.cellKinds[row][col] = 3;
        HexBoard.cellVariants[row][col] = index;
        SpriteRenderer.slotFrame[index] = 0;
        SpriteRenderer.slotNextTime[index] = System.currentTimeMillis() + GameConstants.frameDelayMs + GoldCoins.randomBelow(GameConstants.frameDelayMs / 10);
    }
    
    /**
     * Moves slot index to another cell, freeing the old one by setting its kind to 0. Type, frame
     * and timer are kept, and no UndoLog call is made.
     */
    public static void moveSlot(final int index, final int col, final int row) {
        HexBoard.cellKinds[SpriteRenderer.cellRow[index]][SpriteRenderer.cellCol[index]] = 0;
        SpriteRenderer.cellCol[index] = col;
        SpriteRenderer.cellRow[index] = row;
        HexBoard.cellKinds[row][col] = 3;
        HexBoard.cellVariants[row][col] = index;
    }
    
    /**
     * Deletes slot index and closes the gap. The caller must skip the next index or step back,
     * because a new entry now sits at index.
     */
    public static void removeSlot(final int index) {
        // Logged first, while the slot's data is still in the arrays.
        UndoLog.recordDestroyCapital(index);
        HexBoard.cellKinds[SpriteRenderer.cellRow[index]][SpriteRenderer.cellCol[index]] = 0;
        // Each later entry moves down one place, and its cell's cellVariants is decremented to
        // match. For example, removing index 2 of 5 moves entries 3 and 4 to 2 and 3.
        for (int i = index; i < SpriteRenderer.number - 1; ++i) {
            SpriteRenderer.slotType[i] = SpriteRenderer.slotType[i + 1];
            SpriteRenderer.cellCol[i] = SpriteRenderer.cellCol[i + 1];
            SpriteRenderer.cellRow[i] = SpriteRenderer.cellRow[i + 1];
            SpriteRenderer.slotFrame[i] = SpriteRenderer.slotFrame[i + 1];
            SpriteRenderer.slotNextTime[i] = SpriteRenderer.slotNextTime[i + 1];
            --HexBoard.cellVariants[SpriteRenderer.cellRow[i]][SpriteRenderer.cellCol[i]];
        }
        --SpriteRenderer.number;
    }
    
    /**
     * Draws one slot relative to the cursor cell at screen centre and advances its animation when
     * due.
     */
    public static void drawSlot(final Graphics graphics, final int index) {
        // Slots more than half the visible columns or rows from the cursor are skipped, and their
        // animation does not advance while off screen.
        if (SpriteRenderer.cellCol[index] > HexBoard.cursorCol + HexBoard.visibleCols / 2 || SpriteRenderer.cellCol[index] < HexBoard.cursorCol - HexBoard.visibleCols / 2 || SpriteRenderer.cellRow[index] > HexBoard.cursorRow + HexBoard.visibleRows / 2 || SpriteRenderer.cellRow[index] < HexBoard.cursorRow - HexBoard.visibleRows / 2) {
            return;
        }
        // Column steps are 2*halfCellWidth apart and row steps 3*rowHeight apart. For example,
        // with halfCellWidth 12 and a slot two columns right of the cursor, x is the centre plus
        // 48.
        int x = MainGame.screenWidth / 2 + 2 * HexBoard.halfCellWidth * (SpriteRenderer.cellCol[index] - HexBoard.cursorCol);
        final int y = MainGame.H / 2 + 3 * HexBoard.rowHeight * (SpriteRenderer.cellRow[index] - HexBoard.cursorRow);
        // odd rows of the hex grid are shifted by half a cell
        if ((SpriteRenderer.cellRow[index] - HexBoard.cursorRow) % 2 == 1 || (HexBoard.cursorRow - SpriteRenderer.cellRow[index]) % 2 == 1) {
            // The row difference is odd here. Java's % keeps the sign, so both differences are
            // tested above; -1 % 2 gives -1, which the second test catches.
            if (SpriteRenderer.cellRow[index] % 2 == 0) {
                x -= HexBoard.halfCellWidth;
            }
            else {
                x += HexBoard.halfCellWidth;
            }
        }
        // The base is drawn 5 pixels above the cell centre; the overlay offsets below are fixed
        // per type.
        graphics.drawImage(SpriteRenderer.typeImages[SpriteRenderer.slotType[index]], x, y - 5, Graphics.HCENTER | Graphics.VCENTER);
        // Type 0 has no case, so only its base image is drawn.
        switch (SpriteRenderer.slotType[index]) {
            case 1: {
                graphics.drawImage(SpriteRenderer.animFrames[1][SpriteRenderer.slotFrame[index]], x + 16, y - 4, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 2: {
                graphics.drawImage(SpriteRenderer.animFrames[2][SpriteRenderer.slotFrame[index]], x - 10, y, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 3: {
                if (SpriteRenderer.slotFrame[index] < 3) {
                    graphics.drawImage(SpriteRenderer.animFrames[3][SpriteRenderer.slotFrame[index]], x + 1, y - 3, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                break;
            }
        }
        // Overlay frames wrap by the row length. Type 1 runs 0 to 4 then back to 0, type 0 stays
        // at 0, and type 3 passes through the blank frame 3.
        if (System.currentTimeMillis() > SpriteRenderer.slotNextTime[index]) {
            SpriteRenderer.slotFrame[index] = (SpriteRenderer.slotFrame[index] + 1) % SpriteRenderer.animFrames[SpriteRenderer.slotType[index]].length;
            SpriteRenderer.slotNextTime[index] = System.currentTimeMillis() + GameConstants.frameDelayMs + GoldCoins.randomBelow(GameConstants.frameDelayMs / 10);
        }
    }
    
    /**
     * Draws slots in index order, so later slots are drawn over earlier ones.
     */
    public static void drawAll(final Graphics graphics) {
        for (int i = 0; i < SpriteRenderer.number; ++i) {
            drawSlot(graphics, i);
        }
    }
    
    /**
     * First removes every slot that no longer fits the board, then gives every qualifying region
     * of every faction a slot if it has none.
     */
    public static void rebuild() {
        for (int i = 0; i < SpriteRenderer.number; ++i) {
            // The faction whose owner equals the slot type is used. If none matches, the type
            // value itself serves as the faction index.
            int player = SpriteRenderer.slotType[i];
            for (int j = 0; j < LevelManager.factionCount; ++j) {
                if (LevelManager.factions[j].owner == SpriteRenderer.slotType[i]) {
                    player = j;
                    break;
                }
            }
            // A slot is stale if its cell's tile code changed or the region named by the cell's
            // cellCounters entry is under two cells. i-- makes the loop re-check the entry that
            // removeSlot shifted into place.
            if (SpriteRenderer.slotType[i] != HexBoard.tileCodes[SpriteRenderer.cellRow[i]][SpriteRenderer.cellCol[i]] || LevelManager.factions[player].regionSizes[HexBoard.cellCounters[SpriteRenderer.cellRow[i]][SpriteRenderer.cellCol[i]]] < 2) {
                removeSlot(i--);
            }
        }
        for (int j = 0; j < LevelManager.factionCount; ++j) {
            for (int k = 0; k < LevelManager.factions[j].regionCount; ++k) {
                if (LevelManager.factions[j].regionSizes[k] >= 2) {
                    boolean hasSlot = false;
                    for (int i = 0; i < SpriteRenderer.number; ++i) {
                        // A region counts as covered if any slot of the owner's type sits on a
                        // cell whose cellCounters value is this region index.
                        if (SpriteRenderer.slotType[i] == LevelManager.factions[j].owner && HexBoard.cellCounters[SpriteRenderer.cellRow[i]][SpriteRenderer.cellCol[i]] == k) {
                            hasSlot = true;
                        }
                    }
                    if (!hasSlot) {
                        // Marks the region cells, in region order, that may receive the new slot.
                        final boolean[] candidates = new boolean[LevelManager.factions[j].regionSizes[k]];
                        int candidateCount = 0;
                        for (int l = 0; l < LevelManager.factions[j].regionSizes[k]; ++l) {
                            if (HexBoard.cellKinds[LevelManager.factions[j].regionY[k][l]][LevelManager.factions[j].regionX[k][l]] == 0) {
                                candidates[l] = true;
                                ++candidateCount;
                            }
                        }
                        // With no free cell, one is cleared. The first kind-5 cell found goes to
                        // TreeField.remove and ends the scan. Units or towers seen before it are
                        // left alone.
                        if (candidateCount == 0) {
                            int unitFound = 0;
                            int max = 0;
                            int unitIndex = 0;
                            int towerIndex = 0;
                            for (int m = 0; m < LevelManager.factions[j].regionSizes[k]; ++m) {
                                if (HexBoard.cellKinds[LevelManager.factions[j].regionY[k][m]][LevelManager.factions[j].regionX[k][m]] == 5) {
                                    TreeField.remove(HexBoard.cellVariants[LevelManager.factions[j].regionY[k][m]][LevelManager.factions[j].regionX[k][m]]);
                                    candidates[m] = true;
                                    ++candidateCount;
                                    break;
                                }
                                if (HexBoard.cellKinds[LevelManager.factions[j].regionY[k][m]][LevelManager.factions[j].regionX[k][m]] == 1) {
                                    unitFound = 1;
                                    // The >= comparison makes the last unit with the highest
                                    // ImageBank level win ties.
                                    if (ImageBank.levels[HexBoard.cellVariants[LevelManager.factions[j].regionY[k][m]][LevelManager.factions[j].regionX[k][m]]] >= max) {
                                        max = ImageBank.levels[HexBoard.cellVariants[LevelManager.factions[j].regionY[k][m]][LevelManager.factions[j].regionX[k][m]]];
                                        unitIndex = m;
                                    }
                                }
                                // Towers are not compared; the last kind-2 cell scanned is the one
                                // sold.
                                if (HexBoard.cellKinds[LevelManager.factions[j].regionY[k][m]][LevelManager.factions[j].regionX[k][m]] == 2) {
                                    towerIndex = m;
                                }
                            }
                            // no tree was cleared: free a cell by removing a unit or a tower
                            if (candidateCount == 0) {
                                // Only reached when no kind-5 cell existed. A unit is preferred;
                                // otherwise the tower at towerIndex is sold, which is cell 0 if
                                // none was seen.
                                if (unitFound != 0) {
                                    ImageBank.remove(HexBoard.cellVariants[LevelManager.factions[j].regionY[k][unitIndex]][LevelManager.factions[j].regionX[k][unitIndex]]);
                                    candidates[unitIndex] = true;
                                    ++candidateCount;
                                }
                                else {
                                    TowerManager.sell(HexBoard.cellVariants[LevelManager.factions[j].regionY[k][towerIndex]][LevelManager.factions[j].regionX[k][towerIndex]]);
                                    candidates[towerIndex] = true;
                                    ++candidateCount;
                                }
                            }
                        }
                        // Chooses the pick-th marked cell, counting from 0.
                        int pick = MainGame.randomBelow(candidateCount);
                        int index = 0;
                        int seen = 0;
                        // Example: candidates F,T,F,T with pick 1. index reaches 2 after the first
                        // T and 4 after the second, where seen is 2 and the loop stops.
                        while (seen <= pick) {
                            if (candidates[index]) {
                                ++seen;
                            }
                            ++index;
                        }
                        // index ends one past the chosen candidate
                        addSlot(LevelManager.factions[j].regionX[k][index - 1], LevelManager.factions[j].regionY[k][index - 1]);
                    }
                }
            }
        }
    }
    
    /**
     * Like rebuild but for one type, and it picks the first usable cell rather than a random one.
     */
    public static void refreshType(final int type) {
        // Same faction lookup as in rebuild, with the type as fallback index.
        int player = type;
        for (int i = 0; i < LevelManager.factionCount; ++i) {
            if (LevelManager.factions[i].owner == type) {
                player = i;
                break;
            }
        }
        for (int j = 0; j < SpriteRenderer.number; ++j) {
            // A slot is dropped if its type and its cell's tile code disagree about this type, in
            // either direction.
            if ((SpriteRenderer.slotType[j] == type && HexBoard.tileCodes[SpriteRenderer.cellRow[j]][SpriteRenderer.cellCol[j]] != type) || (SpriteRenderer.slotType[j] != type && HexBoard.tileCodes[SpriteRenderer.cellRow[j]][SpriteRenderer.cellCol[j]] == type)) {
                removeSlot(j--);
            }
            else if (SpriteRenderer.slotType[j] == type && LevelManager.factions[player].regionSizes[HexBoard.cellCounters[SpriteRenderer.cellRow[j]][SpriteRenderer.cellCol[j]]] < 2) {
                // The position is saved before removeSlot shifts the arrays.
                final int cellCol = SpriteRenderer.cellCol[j];
                final int cellRow = SpriteRenderer.cellRow[j];
                removeSlot(j);
                TreeField.spawn(cellCol, cellRow, TreeField.KIND_TREE);
                --j;
            }
        }
        // Each region of two or more cells keeps exactly one slot of this type.
        for (int k = 0; k < LevelManager.factions[player].regionCount; ++k) {
            if (LevelManager.factions[player].regionSizes[k] >= 2) {
                boolean hasSlot = false;
                for (int l = 0; l < SpriteRenderer.number; ++l) {
                    if (SpriteRenderer.slotType[l] == type && HexBoard.cellCounters[SpriteRenderer.cellRow[l]][SpriteRenderer.cellCol[l]] == k) {
                        // The first slot found is kept and any later one in the same region is
                        // removed. l-- re-checks the shifted entry.
                        if (!hasSlot) {
                            hasSlot = true;
                        }
                        else {
                            removeSlot(l--);
                        }
                    }
                }
                if (!hasSlot) {
                    // The new boolean[] already starts all false.
                    final boolean[] candidates = new boolean[LevelManager.factions[player].regionSizes[k]];
                    for (int m = 0; m < candidates.length - 1; ++m) {
                        candidates[m] = false;
                    }
                    int freeCount = 0;
                    for (int m = 0; m < LevelManager.factions[player].regionSizes[k]; ++m) {
                        if (HexBoard.cellKinds[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]] == 0) {
                            candidates[m] = true;
                            ++freeCount;
                        }
                    }
                    // With no free cell, a kind-5 cell is cleared and ends the scan. Otherwise the
                    // highest-level unit is removed, or failing that the highest-level tower is
                    // sold, with ties going to the later cell.
                    if (freeCount == 0) {
                        int bestUnitLevel = 0;
                        int bestTowerLevel = 0;
                        int unitFound = 0;
                        int unitIndex = 0;
                        int towerIndex = 0;
                        for (int m = 0; m < LevelManager.factions[player].regionSizes[k]; ++m) {
                            if (HexBoard.cellKinds[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]] == 5) {
                                TreeField.remove(HexBoard.cellVariants[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]]);
                                candidates[m] = true;
                                ++freeCount;
                                break;
                            }
                            if (HexBoard.cellKinds[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]] == 1) {
                                unitFound = 1;
                                if (ImageBank.levels[HexBoard.cellVariants[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]]] >= bestUnitLevel) {
                                    bestUnitLevel = ImageBank.levels[HexBoard.cellVariants[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]]];
                                    unitIndex = m;
                                }
                            }
                            // Unlike rebuild, towers are ranked by TowerManager.towerLevels.
                            if (HexBoard.cellKinds[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]] == 2 && TowerManager.towerLevels[HexBoard.cellVariants[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]]] >= bestTowerLevel) {
                                bestTowerLevel = TowerManager.towerLevels[HexBoard.cellVariants[LevelManager.factions[player].regionY[k][m]][LevelManager.factions[player].regionX[k][m]]];
                                towerIndex = m;
                            }
                        }
                        // no tree was cleared: free a cell by removing the strongest unit or tower
                        if (freeCount == 0) {
                            if (unitFound != 0) {
                                ImageBank.remove(HexBoard.cellVariants[LevelManager.factions[player].regionY[k][unitIndex]][LevelManager.factions[player].regionX[k][unitIndex]]);
                                candidates[unitIndex] = true;
                            }
                            else {
                                TowerManager.sell(HexBoard.cellVariants[LevelManager.factions[player].regionY[k][towerIndex]][LevelManager.factions[player].regionX[k][towerIndex]]);
                                candidates[towerIndex] = true;
                            }
                        }
                    }
                    // The slot goes on the first marked cell in region order, and at most one is
                    // added per region.
                    for (int m = 0; m < LevelManager.factions[player].regionSizes[k]; ++m) {
                        if (candidates[m]) {
                            addSlot(LevelManager.factions[player].regionX[k][m], LevelManager.factions[player].regionY[k][m]);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    static {
        // Capacity is fixed at 50 slots for all five parallel arrays.
        SpriteRenderer.number = 0;
        SpriteRenderer.cellCol = new int[50];
        SpriteRenderer.cellRow = new int[50];
        SpriteRenderer.slotType = new int[50];
        SpriteRenderer.slotFrame = new int[50];
        SpriteRenderer.slotNextTime = new long[50];
    }
}
