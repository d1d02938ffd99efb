/**
 * Records reversible game changes as a stack in parallel arrays, opTypes and opData, holding up to
 * 1000 operations, and replays them backwards to undo. Each record method stores an action code
 * and a small int snapshot at position count, then raises count and the size of the group at
 * groupDepth. beginGroup opens a new group slot so several records can be undone together. undo
 * calls undoLast as many times as groupSizes[groupDepth - 1] says, each call reversing the newest
 * record through TreeField, TowerManager, ImageBank, SpriteRenderer, GoldCoins, the board or
 * faction money. Create records hold only -1, because undoing them removes the entry at number - 1
 * of the matching list.
 */
public class UndoLog {
  /**
   * Number of stored operations and the index where the next one is written.
   */
  public static int count = 0;
  /**
   * Index into groupSizes of the group that new records are counted in; 0 after reset.
   */
  public static int groupDepth = 0;

  public static int[] opTypes = new int[1000];
  // Number of recorded operations in each undo group.
  public static int[] groupSizes = new int[1000];
  /**
   * Snapshot for each operation; its length and layout depend on the action code, as set by the
   * matching record method.
   */
  public static int[][] opData = new int[1000][];
  
  /**
   * Action codes stored in opTypes; undoLast switches on them, so the values must stay distinct.
   */
  public static final int ACTION_CREATE_UNIT = 0;
  public static final int ACTION_CREATE_TOWER = 1;
  public static final int ACTION_LEVEL_UP_UNIT = 2;
  public static final int ACTION_LEVEL_UP_TOWER = 3;
  public static final int ACTION_DESTROY_UNIT = 4;
  public static final int ACTION_DESTROY_TOWER = 5;
  public static final int ACTION_CREATE_CAPITAL = 6;
  public static final int ACTION_DESTROY_CAPITAL = 7;
  public static final int ACTION_CREATE_GOLD = 8;
  public static final int ACTION_DESTROY_GOLD = 9;
  public static final int ACTION_ADD_MONEY = 10;
  public static final int ACTION_CREATE_TREE = 11;
  public static final int ACTION_DESTROY_TREE = 12;
  public static final int ACTION_CHANGE_RACE = 13;
  public static final int ACTION_CHANGE_UNIT_ACTIVITY = 14;
  public static final int ACTION_MOVE_UNIT = 15;
  
  public static void reset() {
    // Clears the log without freeing the arrays; old opData entries stay until overwritten.
    groupDepth = 0;
    groupSizes[0] = 0;
    count = 0;
  }

  public static void beginGroup() {
    // Depth rises before the slot is cleared, so the first group after reset lives in slot 1 and
    // slot 0 is left as it was.
    groupDepth++;
    groupSizes[groupDepth] = 0;
  }

  public static void recordCreateUnit() {
    // Every record method follows the same steps: print a trace, store the action code, drop the
    // old snapshot at this slot and request collection before allocating the new one, then advance
    // count and the current group size. Callers must keep count below 1000, the size of every
    // array here.
    System.out.println("createUnit");
    
    opTypes[count] = ACTION_CREATE_UNIT;
    opData[count] = null;
    System.gc();
    
    // No data is needed; undo removes the last unit in ImageBank's list.
    opData[count] = new int[1];
    opData[count][0] = -1;
    
    count++;
    groupSizes[groupDepth]++;
  }

  public static void recordCreateTower() {
    System.out.println("createTower");
    
    opTypes[count] = ACTION_CREATE_TOWER;
    opData[count] = null;
    System.gc();
    
    opData[count] = new int[1];
    opData[count][0] = -1;
    
    count++;
    groupSizes[groupDepth]++;
  }

  public static void recordLevelUpUnit(int unitIndex) {
    System.out.println("levelUpUnit");
    
    opTypes[count] = ACTION_LEVEL_UP_UNIT;
    opData[count] = null;
    System.gc();
    
    opData[count] = new int[1];
    // Only the index is kept; undo lowers that unit's level by one.
    opData[count][0] = unitIndex;
    count++;
    groupSizes[groupDepth]++;
  }

  public static void recordLevelUpTower(int towerIndex) {
    System.out.println("levelUpTower");
    
    opTypes[count] = ACTION_LEVEL_UP_TOWER;
    opData[count] = null;
    System.gc();
    
    opData[count] = new int[1];
    opData[count][0] = towerIndex;
    count++;
    groupSizes[groupDepth]++;
  }

  public static void recordDestroyUnit(int unitIndex) {
    System.out.println("destroyUnit");

    opTypes[count] = ACTION_DESTROY_UNIT;
    opData[count] = null;
    System.gc();
    
    // Layout: index, column, row, level and active flag as 1 or 0, all read before the unit is
    // removed so insertUnit can put it back at the same index.
    opData[count] = new int[5];
    opData[count][0] = unitIndex;
    opData[count][1] = ImageBank.unitX[unitIndex];
    opData[count][2] = ImageBank.unitY[unitIndex];
    opData[count][3] = ImageBank.unitLevels[unitIndex];
    opData[count][4] = ImageBank.unitActive[unitIndex] ? 1 : 0;
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordDestroyTower(int towerIndex) {
    System.out.println("destroyTower");
    
    opTypes[count] = ACTION_DESTROY_TOWER;
    opData[count] = null;
    System.gc();
    
    // Layout: tower index, column, row and level.
    opData[count] = new int[4];
    opData[count][0] = towerIndex;
    opData[count][1] = TowerManager.towerColumns[towerIndex];
    opData[count][2] = TowerManager.towerRows[towerIndex];
    opData[count][3] = TowerManager.towerLevels[towerIndex];
    
    count++;
    groupSizes[groupDepth]++;
  }

  public static void recordCreateCapital() {
    System.out.println("createCapital");
    
    opTypes[count] = ACTION_CREATE_CAPITAL;
    opData[count] = null;
    System.gc();
    
    opData[count] = new int[1];
    opData[count][0] = -1;
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordDestroyCapital(int slotIndex) {
    System.out.println("destroyCapital");
    
    opTypes[count] = ACTION_DESTROY_CAPITAL;
    opData[count] = null;
    System.gc();
    
    // Layout: slot index, then the slot's cell and row from SpriteRenderer.
    opData[count] = new int[3];
    opData[count][0] = slotIndex;
    opData[count][1] = SpriteRenderer.slotCell[slotIndex];
    opData[count][2] = SpriteRenderer.slotRow[slotIndex];
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordCreateGold() {
    System.out.println("createGold");
    
    opTypes[count] = ACTION_CREATE_GOLD;
    opData[count] = null;
    System.gc();
    
    opData[count] = new int[1];
    opData[count][0] = -1;
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordDestroyGold(int coinIndex) {
    System.out.println("destroyGold");
    
    opTypes[count] = ACTION_DESTROY_GOLD;
    opData[count] = null;
    System.gc();
    
    // Layout: coin index and its cell coordinates.
    opData[count] = new int[3];
    opData[count][0] = coinIndex;
    opData[count][1] = GoldCoins.cellX[coinIndex];
    opData[count][2] = GoldCoins.cellY[coinIndex];
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordAddMoney(int factionIndex, int regionIndex, int amount) {
    System.out.println("addMoney");
    
    opTypes[count] = ACTION_ADD_MONEY;
    opData[count] = null;
    System.gc();
    
    // Layout: faction index, region index and amount; undo subtracts the amount from that
    // faction's money for the region.
    opData[count] = new int[3];
    opData[count][0] = factionIndex;
    opData[count][1] = regionIndex;
    opData[count][2] = amount;
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordCreateTree() {
    System.out.println("createTree");
    
    opTypes[count] = ACTION_CREATE_TREE;
    opData[count] = null;
    System.gc();
    
    opData[count] = new int[1];
    opData[count][0] = -1;
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordDestroyTree(int treeIndex) {
    System.out.println("destroyTree");
    
    opTypes[count] = ACTION_DESTROY_TREE;
    opData[count] = null;
    System.gc();
    
    // Layout: entry index, column, row and kind, read from TreeField before remove shifts its
    // arrays.
    opData[count] = new int[4];
    opData[count][0] = treeIndex;
    opData[count][1] = TreeField.xs[treeIndex];
    opData[count][2] = TreeField.ys[treeIndex];
    opData[count][3] = TreeField.kind[treeIndex];
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordChangeRace(int x, int y) {
    // Must run before the tile code changes, since the stored value is what undo writes back; the
    // same code indexes raceNames for the trace.
    System.out.println("changeRace From " + GameConstants.raceNames[HexBoard.tileCodes[y][x]]);
    
    opTypes[count] = ACTION_CHANGE_RACE;
    opData[count] = null;
    System.gc();
    
    opData[count] = new int[3];
    opData[count][0] = x;
    opData[count][1] = y;
    opData[count][2] = HexBoard.tileCodes[y][x];
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordChangeUnitActivity(int unitIndex) {
    System.out.println("changeUnitActivity");
    
    opTypes[count] = ACTION_CHANGE_UNIT_ACTIVITY;
    opData[count] = null;
    System.gc();
    
    // Only the index is kept; undo hands it to ImageBank.setUnitActivity.
    opData[count] = new int[1];
    opData[count][0] = unitIndex;
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void recordMoveUnit(int unitIndex) {
    System.out.println("moveUnit");

    opTypes[count] = ACTION_MOVE_UNIT;
    opData[count] = null;
    System.gc();
    
    // Stores the position before the move, so it must be recorded before unitX and unitY change.
    opData[count] = new int[3];
    opData[count][0] = unitIndex;
    opData[count][1] = ImageBank.unitX[unitIndex];
    opData[count][2] = ImageBank.unitY[unitIndex];
    
    count++;
    groupSizes[groupDepth]++;
  }
  
  public static void printGroup() {
    // Prints the action codes of the newest groupSizes[groupDepth - 1] records, newest first, the
    // order in which undo reverses them.
    for (int i = 0; i < groupSizes[groupDepth - 1]; i++) {
      System.out.println(opTypes[count - 1 - i]);
    }
  }
  
  public static void undo() {
    printGroup();
    
    // Repeats undoLast for the group below the current depth, then drops one depth level and
    // clears the size of the slot that becomes current. Example: with groupDepth 2 and
    // groupSizes[1] equal to 3, undoLast runs three times and groupDepth becomes 1.
    for (int i = 0; i < groupSizes[groupDepth - 1]; i++) {
      undoLast();
    }
    groupDepth--;
    groupSizes[groupDepth] = 0;
    
    // Every faction's refresh runs once after the whole group has been reversed.
    for (int i = 0; i < LevelManager.factionCount; i++) {
      LevelManager.factions[i].refresh();
    }
  }
  
  public static void undoLast() {
    System.out.print("Undo ");
    
    // Reverses the newest record at count - 1; the count-- after the switch then drops it from the
    // log.
    switch (opTypes[count - 1]) {
      case ACTION_CREATE_UNIT:
        System.out.println("create_unit");
        
        ImageBank.removeUnit(ImageBank.number - 1);
        count--;
        groupSizes[groupDepth]--;
        break;
      case ACTION_CREATE_TOWER:
        System.out.println("create_tower");
        
        TowerManager.remove(TowerManager.number - 1);
        count--;
        groupSizes[groupDepth]--;
        break;
      case ACTION_LEVEL_UP_UNIT:
        System.out.println("levelup_unit");
        
        int unitIndex = opData[count - 1][0];
        ImageBank.unitLevels[unitIndex]--;
        break;
      case ACTION_LEVEL_UP_TOWER:
        System.out.println("levelup_tower");
        
        int towerIndex = opData[count - 1][0];
        TowerManager.towerLevels[towerIndex]--;
        break;
      case ACTION_DESTROY_UNIT:
        System.out.println("destroy_unit");

        int deadUnitIndex = opData[count - 1][0];
        // Puts the unit back at its old index with its saved position and level, then restores the
        // active flag, which insertUnit is not given.
        ImageBank.insertUnit(
            deadUnitIndex,
            opData[count - 1][1],
            opData[count - 1][2],
            opData[count - 1][3]
        );
        ImageBank.unitActive[deadUnitIndex] = (opData[count - 1][4] == 1);
        break;
      case ACTION_DESTROY_TOWER:
        System.out.println("destroy_tower");
        
        // The tower returns at its saved index with its position and level.
        TowerManager.insertAt(
            opData[count - 1][0],
            opData[count - 1][1],
            opData[count - 1][2],
            opData[count - 1][3]
        );
        break;
      case ACTION_CREATE_CAPITAL:
        System.out.println("create_capital");
        
        SpriteRenderer.removeSlot(SpriteRenderer.number - 1);
        count--;
        groupSizes[groupDepth]--;
        break;
      case ACTION_DESTROY_CAPITAL:
        System.out.println("destroy_capital");
        
        SpriteRenderer.insertSlot(
            opData[count - 1][0],
            opData[count - 1][1],
            opData[count - 1][2]
        );
        break;
      case ACTION_CREATE_GOLD:
        System.out.println("create_gold");
        
        GoldCoins.removeAt(GoldCoins.number - 1);
        count--;
        groupSizes[groupDepth]--;
        break;
      case ACTION_DESTROY_GOLD:
        System.out.println("destroy_gold");
        
        GoldCoins.insertAt(
            opData[count - 1][0],
            opData[count - 1][1],
            opData[count - 1][2]
        );
        break;
      case ACTION_ADD_MONEY:
        System.out.println("add_money " 
            + GameConstants.raceNames[LevelManager.factions[opData[count - 1][0]].race] 
            + " ter "
            + opData[count - 1][1] 
            + " money "
            + opData[count - 1][2]
        );
        
        int factionIndex = opData[count - 1][0];
        int regionIndex = opData[count - 1][1];
        int moneyAmount = opData[count - 1][2];
        // Money added earlier is taken back from the same faction and region.
        LevelManager.factions[factionIndex].money[regionIndex] -= moneyAmount;
        break;
      case ACTION_CREATE_TREE:
        System.out.println("create_tree");
        
        // TreeField.spawn appends, so the created entry is the one at number - 1.
        TreeField.remove(TreeField.number - 1);
        count--;
        groupSizes[groupDepth]--;
        break;
      case ACTION_DESTROY_TREE:
        System.out.println("destroy_tree");
        
        // insertAt shifts later entries up and rewrites their board indices, so the entry regains
        // its saved index without adding a new record.
        TreeField.insertAt(
            opData[count - 1][0],
            opData[count - 1][1],
            opData[count - 1][2],
            opData[count - 1][3]
        );
        break;
      case ACTION_CHANGE_RACE:
        System.out.println("change_race to " + opData[count - 1][2]);
        
        int cellX = opData[count - 1][0];
        int cellY = opData[count - 1][1];
        int previousOwner = opData[count - 1][2];
        // The current owner is read before the tile is written back; the loop refreshes only the
        // first faction whose race is either the old or the new owner.
        int currentOwner = HexBoard.tileCodes[cellY][cellX];
        HexBoard.tileCodes[cellY][cellX] = previousOwner;
        
        for (int i = 0; i < LevelManager.factionCount; i++) {
          if (LevelManager.factions[i].race == previousOwner || LevelManager.factions[i].race == currentOwner) {
            LevelManager.factions[i].refresh();
            break;
          }
        }
        break;
      case ACTION_CHANGE_UNIT_ACTIVITY:
        System.out.println("change_unit_activity");
        
        int unitIdx = opData[count - 1][0];
        ImageBank.setUnitActivity(unitIdx);
        count--;
        groupSizes[groupDepth]--;
        break;
      case ACTION_MOVE_UNIT:
        System.out.println("move_unit");
        
        int movedUnit = opData[count - 1][0];
        int prevX = opData[count - 1][1];
        int prevY = opData[count - 1][2];
        
        // Clears the unit's present cell, moves it back, and marks the old cell with kind 1 and
        // the unit's index in cellVariants.
        HexBoard.cellKinds[ImageBank.unitY[movedUnit]][ImageBank.unitX[movedUnit]] = 0;
        
        ImageBank.unitX[movedUnit] = prevX;
        ImageBank.unitY[movedUnit] = prevY;
        
        HexBoard.cellKinds[ImageBank.unitY[movedUnit]][ImageBank.unitX[movedUnit]] = 1;
        HexBoard.cellVariants[ImageBank.unitY[movedUnit]][ImageBank.unitX[movedUnit]] = movedUnit;
        break;
    }
    
    count--;
    // After each reversed record the current faction's updateCurrent runs.
    LevelManager.factions[LevelManager.current].updateCurrent();
  }
}
