/**
 * Runs one level's turn cycle as shared static state. initLevel builds a Faction for each used
 * slot, drops any faction with no region larger than one hex, records the turn order as owner
 * codes and points current at the player's faction. runLoop then moves current through the
 * factions, applying their turn-start steps, removing defeated factions and checking the level
 * objective, and returns once control reaches the player. updateQueue and removeQueueEntry keep
 * turnOrder in step with factions, and removeFaction turns a removed faction's pieces into trees.
 */
public class LevelManager {
  public static int factionCount = 0;
  /**
   * One flag per slot. The i-th Faction gets the slot number of the i-th true entry, so
   * {true,false,true,false} with factionCount 2 gives slots 0 and 2. At least factionCount entries
   * must be true before initLevel runs.
   */
  public static boolean[] slotUsed = {false, false, false, false};
  public static Faction[] factions;
  /**
   * Owner codes in their start-of-level order. Entries go only when updateQueue finds their owner
   * gone, so this can briefly be longer than factions.
   */
  public static int[] turnOrder;
  /**
   * Index into factions, not into turnOrder, of the faction whose turn it is.
   */
  public static int current = 0;
  /**
   * Counts how many times the turn has reached the player's faction. runLoop skips upkeep while it
   * is still 0.
   */
  public static int step = 0;

  public static void initLevel() {
    SpriteRenderer.reset();

    factions = new Faction[factionCount];
    byte slot = 0;
    for (int i = 0; i < factionCount; i++) {
      while (!slotUsed[slot]) slot++;
      factions[i] = new Faction(slot);
      slot++;
    }

    // A while loop is used so that i can step back after a removal: removeFaction shifts the next
    // faction into index i, which must then be checked too.
    int i = 0;
    while (i < factionCount) {
      factions[i].saveRegions();
      int regionSize = 1;
      for (int r = 0; r < factions[i].regionCount; r++) {
        // Ends up as the size of the last region larger than one hex. Only whether such a region
        // exists matters, since regionSize stays 1 otherwise.
        if (factions[i].regionSizes[r] > 1) regionSize = factions[i].regionSizes[r];
      }
      if (regionSize == 1) {
        removeFaction(i);
        i--;
      }
      i++;
    }

    turnOrder = new int[factionCount];
    for (i = 0; i < factionCount; i++) turnOrder[i] = factions[i].owner;

    current = 0;
    while (factions[current].owner != LevelData.playerOwners[MainGame.level]) current++;
  }

  public static void removeFaction(int i) {
    // every piece of the removed faction is replaced by a tree
    for (int k = 0; k < ImageBank.number; k++) {
      if (ImageBank.owners[k] == factions[i].owner) {
        int x = ImageBank.xs[k];
        int y = ImageBank.ys[k];
        ImageBank.remove(k);
        TreeField.spawn(x, y, TreeField.KIND_DEATH);
      }
    }
    System.gc();
    // Shifts later factions down one place. The last old slot keeps a duplicate reference but lies
    // past factionCount after the decrement.
    for (int k = i; k < factionCount - 1; k++) factions[k] = factions[k + 1];
    // Keeps current on the same faction when an earlier one is removed. If the current faction
    // itself is removed, current now names its successor.
    if (current > i) current--;
    factionCount--;
  }

  public static void placeholder() {
  }

  public static void actCurrent() {
    factions[current].handleTileSelect();
  }

  /**
   * Finds where the current faction sits in turnOrder, then drops entries whose owner has no
   * faction left, clearing their mounds. It checks the entries after the current one first, then
   * those at the front, and returns at the first owner that is still present.
   */
  public static void updateQueue() {
    int i = 0;
    for (int k = 0; k < turnOrder.length; k++) {
      if (factions[current].owner == turnOrder[k]) {
        i = k;
      }
    }
    // the index stays in place: removeQueueEntry shifts the next entry into it
    for (int k = i + 1; k < turnOrder.length; k--, k++) {
      int gone = 1;
      for (int u = 0; u < factionCount; u++) {
        if (factions[u].owner == turnOrder[k]) {
          gone = 0;
        }
      }
      if (gone == 0) {
        return;
      }
      clearMarks(turnOrder[k]);
      removeQueueEntry(k);
    }
    // Because i is not changed here, this front scan ends only by returning at an owner that still
    // has a faction.
    while (i > 0) {
      int gone = 1;
      for (int u = 0; u < factionCount; u++) {
        if (factions[u].owner == turnOrder[0]) {
          gone = 0;
        }
      }
      if (gone == 0) {
        return;
      }
      clearMarks(turnOrder[0]);
      removeQueueEntry(0);
    }
  }

  /**
   * Builds a copy one entry shorter with index i left out. For example, {3,5,7} with i 1 gives
   * {3,7}. The old array is released and a collection is requested before the copy is stored.
   */
  public static void removeQueueEntry(int i) {
    int[] remaining = new int[turnOrder.length - 1];
    for (int k = 0; k < i; k++) {
      remaining[k] = turnOrder[k];
    }
    for (int k = i + 1; k < turnOrder.length; k++) {
      remaining[k - 1] = turnOrder[k];
    }
    turnOrder = null;
    System.gc();
    turnOrder = remaining;
  }

  /**
   * Turns each KIND_MOUND entry on a tile carrying the given owner code back into KIND_TREE.
   * tileCodes is indexed [y][x].
   */
  public static void clearMarks(int owner) {
    for (int k = 0; k < TreeField.number; k++) {
      if (HexBoard.tileCodes[TreeField.ys[k]][TreeField.xs[k]] == owner && TreeField.kind[k] == TreeField.KIND_MOUND) {
        TreeField.kind[k] = TreeField.KIND_TREE;
      }
    }
  }

  /**
   * Each pass advances current by one, wrapping to 0, and runs that faction's turn-start steps. It
   * returns only when current is the player's faction; every other faction plays its turn through
   * updateAll before the next pass.
   */
  public static void runLoop() {
    while (true) {
      ImageBank.app = false;
      updateQueue();
      if (current < factionCount - 1) {
        current++;
      } else {
        current = 0;
      }
      if (factions[current].owner == LevelData.playerOwners[MainGame.level]) {
        step++;
      }
      if (step > 0) {
        factions[current].applyUpkeep();
        factions[current].payUnitCosts();
        // Trees grow once per round, on the player's turn.
        if (factions[current].owner == LevelData.playerOwners[MainGame.level]) TreeField.grow();
        factions[current].turnGravesToTrees();
        factions[current].sellUnitsIfBroke();
        factions[current].updateIncome();
      }
      UndoLog.reset();
      // At most one faction without multi-hex regions is removed per pass, since removal shifts
      // the array under this loop.
      for (int i = 0; i < factionCount; i++) {
        if (factions[i].multiHexRegionCount == 0) {
          factions[i].sellUnitsIfBroke();
          removeFaction(i);
          break;
        }
      }
      checkObjective();
      if (factions[current].owner == LevelData.playerOwners[MainGame.level]) {
        return;
      } else {
        System.out.println(GameConstants.raceNames[factions[current].owner]);
        factions[current].updateAll();
      }
    }
  }

  public static boolean playerAlive() {
    for (int k = 0; k < factionCount; k++) {
      if (factions[k].owner == LevelData.playerOwners[MainGame.level]) return true;
    }
    return false;
  }

  /**
   * A loss sets state 2, reloads the level through setupLevel and picks text id 75 + 2*level. A
   * win, when only one faction remains, sets state 3 with id 76 + 2*level, so level 3 uses 81 and
   * 82.
   */
  public static void checkStatus() {
    if (!playerAlive()) {
      MainGame.state = 2;
      MainGame.setupLevel();
      MainGame.textLines = DialogFactory.wrapText(75 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
      return;
    }
    if (factionCount == 1) {
      MainGame.state = 3;
      GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
    }
  }

  public static void checkObjective() {
    // Every level is lost once the player's race is gone; checkStatus then restarts it.
    if (!playerAlive()) {
      checkStatus();
      return;
    }
    // Levels 0, 1 and 6 are won by holding given tiles, and level 2 by leaving no KIND_GOBLIN
    // entries. Levels 3 to 5 and 7 to 13 are won by being the last faction.
    switch (MainGame.level) {
      case 0:
        if (HexBoard.tileCodes[0][2] == LevelData.playerOwners[MainGame.level]) {
          MainGame.state = 3;
          GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
          return;
        }
        return;
      case 1:
        // Wins only when all three tiles, [2][0], [3][1] and [4][3], carry the player's code.
        if (!(HexBoard.tileCodes[2][0] != LevelData.playerOwners[MainGame.level] || HexBoard.tileCodes[3][1] != LevelData.playerOwners[MainGame.level] || HexBoard.tileCodes[4][3] != LevelData.playerOwners[MainGame.level])) {
          MainGame.state = 3;
          GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
          return;
        }
        return;
      case 2:
        i = 0;
        for (int k = 0; k < TreeField.number; k++) {
          if (TreeField.kind[k] == TreeField.KIND_GOBLIN) i++;
        }
        if (i != 0) return;
        MainGame.state = 3;
        GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
        return;
      case 3:
        checkStatus();
        return;
      case 4:
        checkStatus();
        return;
      case 5:
        checkStatus();
        return;
      case 6:
        if (HexBoard.tileCodes[1][5] == LevelData.playerOwners[MainGame.level]) {
          MainGame.state = 3;
          GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
          return;
        } else if (factionCount == 1 && factions[0].owner != LevelData.playerOwners[MainGame.level]) {
          MainGame.state = 2;
          MainGame.setupLevel();
          MainGame.textLines = DialogFactory.wrapText(75 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
          return;
        } else {
          return;
        }
      case 7:
        checkStatus();
        return;
      case 8:
        checkStatus();
        return;
      case 9:
        checkStatus();
        return;
      case 10:
        checkStatus();
        return;
      case 11:
        checkStatus();
        return;
      case 12:
        checkStatus();
        return;
      case 13:
        checkStatus();
        return;
      default:
        return;
    }
  }
}
