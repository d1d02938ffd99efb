/**
 * Static turn state: the living factions, the order in which races take turns, and the position
 * of the faction whose turn it is.
 */
public class TurnManager2 {
  public static int factionCount = 0;
  public static boolean[] slotUsed = {false, false, false, false};
  public static Level[] factions;
  public static int[] turnOrder;
  public static int currentIndex = 0;
  public static int step = 0;
  public static void initLevel() {
    GameState.reset();
    factions = new Level[factionCount];
    byte nextSlot = 0;
    for (int i = 0; i < factionCount; i++) {
      // Each faction takes the next slot whose flag is set. factionCount must not exceed the number of
      // true entries in slotUsed.
      while (!slotUsed[nextSlot]) {
        nextSlot++;
      }
      factions[i] = new Level(nextSlot);
      nextSlot++;
    }
    currentIndex = 0;
    for (int i = 0; i < factionCount; i++) {
      factions[i].saveRegions();
      // bigRegionSize ends up as the last region size above 1. A faction whose regions are all size 1, or that
      // has no regions, is removed.
      int bigRegionSize = 1;
      for (int p = 0; p < factions[i].regionCount; p++) {
        if (factions[i].regionSizes[p] > 1) {
          bigRegionSize = factions[i].regionSizes[p];
        }
      }
      if (bigRegionSize == 1) {
        removeFaction(i);
        // removeFaction shifts the next faction into position i, so i is checked again.
        i--;
      }
    }
    // Built after the removals, so it lists only surviving races, in the same order as factions.
    turnOrder = new int[factionCount];
    for (int i = 0; i < factionCount; i++) {
      turnOrder[i] = factions[i].owner;
    }
    // At least one surviving faction must have the level's target race, or this scan runs past the
    // end of factions.
    while (factions[currentIndex].owner != LevelData2.targets[GameScreen.level]) {
      currentIndex++;
    }
  }
  public static void removeFaction(int index) {
    // The removed faction's units are cleared, and each of their cells gets a death animation (3).
    for (int i = 0; i < Crate.number; i++) {
      if (Crate.race[i] == factions[index].owner) {
        int col = Crate.column[i];
        int row = Crate.row[i];
        Crate.remove(i);
        Board.addObject(col, row, Board.TYPE_DEATH);
        i--;
      }
    }
    System.gc();
    for (int i = index; i < factionCount - 1; i++) {
      factions[i] = factions[i + 1];
    }
    // Keeps currentIndex on the same faction after the shift. If the current faction itself was removed,
    // the index lands on the faction that followed it.
    if (currentIndex > index) {
      currentIndex--;
    }
    factionCount--;
  }
  public static void flushPending() {
  }
  public static void updateCurrentFaction() {
    factions[currentIndex].handleTileSelect();
  }
  public static void advanceTurnOrder() {
    // Position of the current faction's race in turnOrder. The last match wins, and it stays 0 if
    // there is no match.
    int startPos = 0;
    for (int i = 0; i < turnOrder.length; i++) {
      if (factions[currentIndex].owner == turnOrder[i]) {
        startPos = i;
      }
    }
    // Drops dead entries following the current one until a living faction is reached;
    // the index stays put because removal shifts the next entry into it.
    for (int i = startPos + 1; i < turnOrder.length; i++) {
      boolean stillAlive = false;
      for (int j = 0; j < factionCount; j++) {
        if (factions[j].owner == turnOrder[i]) {
          stillAlive = true;
        }
      }
      if (stillAlive) {
        return;
      }
      turnGravesToTrees(turnOrder[i]);
      removeFromTurnOrder(i);
      i--;
    }
    // Wrap-around pass over the entries before the current one, with the same stop-at-first-living
    // rule.
    for (int i = 0; i < startPos; i++) {
      boolean stillAlive = false;
      for (int j = 0; j < factionCount; j++) {
        if (factions[j].owner == turnOrder[i]) {
          stillAlive = true;
        }
      }
      if (stillAlive) {
        return;
      }
      turnGravesToTrees(turnOrder[i]);
      removeFromTurnOrder(i);
      i--;
    }
  }
  public static void removeFromTurnOrder(int index) {
    // Copies every entry except index, e.g. [4,1,7] with index 1 gives [4,7].
    int[] temp = new int[turnOrder.length - 1];
    for (int i = 0; i < index; i++) {
      temp[i] = turnOrder[i];
    }
    for (int i = index + 1; i < turnOrder.length; i++) {
      temp[i - 1] = turnOrder[i];
    }
    turnOrder = null;
    System.gc();
    turnOrder = temp;
  }
  public static void turnGravesToTrees(int id) {
    for (int i = 0; i < Board.number; i++) {
      // Turns only graves on cells owned by id into trees.
      if (HexBoard.cells[Board.cellY[i]][Board.cellX[i]] == id && Board.type[i] == Board.TYPE_GRAVE) {
        Board.type[i] = Board.TYPE_TREE;
      }
    }
  }
  public static void nextTurn() {
    Crate.selectionActive = false;
    advanceTurnOrder();
    if (currentIndex < factionCount - 1) {
      currentIndex++;
    } else {
      currentIndex = 0;
    }
    // step counts how often the target's turn has come round. Until it first does, factions skip
    // their actions.
    if (factions[currentIndex].owner == LevelData2.targets[GameScreen.level]) {
      step++;
    }
    if (step > 0) {
      factions[currentIndex].applyUpkeep();
      factions[currentIndex].payUnitCosts();
      if (factions[currentIndex].owner == LevelData2.targets[GameScreen.level]) {
        Board.grow();
      }
      factions[currentIndex].turnGravesToTrees();
      factions[currentIndex].sellUnitsIfBroke();
      factions[currentIndex].updateIncome();
    }
    Audio.reset();
    // At most one dead faction, the first with multiHexRegionCount 0, is removed per call.
    for (int i = 0; i < factionCount; i++) {
      if (factions[i].multiHexRegionCount == 0) {
        factions[i].sellUnitsIfBroke();
        removeFaction(i);
        break;
      }
    }
    checkObjective();
    // Non-target factions play on automatically by recursion until the target's turn comes. Each
    // such faction adds one level of call depth.
    if (factions[currentIndex].owner != LevelData2.targets[GameScreen.level]) {
      System.out.println(GameConfig.raceNames[factions[currentIndex].owner]);
      factions[currentIndex].updateAll();
      nextTurn();
    }
  }
  /**
   * Whether a faction of the level's target race is still on the map.
   */
  public static boolean targetAlive() {
    for (int i = 0; i < factionCount; i++) {
      if (factions[i].owner == LevelData2.targets[GameScreen.level]) {
        return true;
      }
    }
    return false;
  }
  public static void checkLevelEnd() {
    // Losing restarts the level with text 75 + 2*level. Winning uses 76 + 2*level, so level 3
    // gives 81 and 82.
    if (!targetAlive()) {
      GameScreen.state = 2;
      GameScreen.startLevel();
      GameCanvas.textLines = MathUtil.wrapText(75 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.font);
    } else {
      if (factionCount == 1) {
        GameScreen.state = 3;
        GameCanvas.textLines = MathUtil.wrapText(76 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.font);
      }
    }
  }
  public static void checkObjective() {
    // Every level is lost once the target's race is gone; checkLevelEnd then restarts it.
    if (!targetAlive()) {
      checkLevelEnd();
      return;
    }
    // Levels 0, 1 and 6 are won when the target holds particular cells, and level 2 is won when no
    // goblin remains. The other listed levels end by target survival.
    switch (GameScreen.level) {
      case 0:
        if (HexBoard.cells[0][2] == LevelData2.targets[GameScreen.level]) {
          GameScreen.state = 3;
          GameCanvas.textLines = MathUtil.wrapText(76 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.font);
        }
        break;
      case 1:
        if (HexBoard.cells[2][0] == LevelData2.targets[GameScreen.level] && HexBoard.cells[3][1] == LevelData2.targets[GameScreen.level] && HexBoard.cells[4][3] == LevelData2.targets[GameScreen.level]) {
          GameScreen.state = 3;
          GameCanvas.textLines = MathUtil.wrapText(76 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.font);
        }
        break;
      case 2:
        int remaining = 0;
        for (int i = 0; i < Board.number; i++) {
          if (Board.type[i] == Board.TYPE_GOBLIN) {
            remaining++;
          }
        }
        if (remaining == 0) {
          GameScreen.state = 3;
          GameCanvas.textLines = MathUtil.wrapText(76 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.font);
        }
        break;
      case 3:
        checkLevelEnd();
        break;
      case 4:
        checkLevelEnd();
        break;
      case 5:
        checkLevelEnd();
        break;
      case 6:
        if (HexBoard.cells[1][5] == LevelData2.targets[GameScreen.level]) {
          GameScreen.state = 3;
          GameCanvas.textLines = MathUtil.wrapText(76 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.font);
        } else if (factionCount == 1 && factions[0].owner != LevelData2.targets[GameScreen.level]) {
          GameScreen.state = 2;
          GameScreen.startLevel();
          GameCanvas.textLines = MathUtil.wrapText(75 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.font);
        }
        break;
      case 7:
        checkLevelEnd();
        break;
      case 8:
        checkLevelEnd();
        break;
      case 9:
        checkLevelEnd();
        break;
      case 10:
        checkLevelEnd();
        break;
      case 11:
        checkLevelEnd();
        break;
      case 12:
        checkLevelEnd();
        break;
      case 13:
        checkLevelEnd();
        break;
    }
  }
}
