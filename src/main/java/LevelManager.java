public class LevelManager {
  public static int count = 0;
  public static boolean[] freeSlots = {false, false, false, false};
  public static Faction[] units;
  public static int[] unitIds;
  public static int current = 0;
  public static int step = 0;

  public static void initLevel() {
    SpriteRenderer.reset();

    units = new Faction[count];
    byte slot = 0;
    for (int i = 0; i < count; i++) {
      while (!freeSlots[slot]) slot++;
      units[i] = new Faction(slot);
      slot++;
    }

    int i = 0;
    while (i < count) {
      units[i].saveRegions();
      int regionSize = 1;
      for (int r = 0; r < units[i].regionCount; r++) {
        if (units[i].regionSizes[r] > 1) regionSize = units[i].regionSizes[r];
      }
      if (regionSize == 1) {
        removeUnit(i);
        i--;
      }
      i++;
    }

    unitIds = new int[count];
    for (i = 0; i < count; i++) unitIds[i] = units[i].owner;

    current = 0;
    while (units[current].owner != LevelData.playerOwners[MainGame.level]) current++;
  }

  public static void removeUnit(int i) {
    // every piece of the removed faction is replaced by a tree
    for (int k = 0; k < ImageBank.number; k++) {
      if (ImageBank.owners[k] == units[i].owner) {
        int x = ImageBank.xs[k];
        int y = ImageBank.ys[k];
        ImageBank.remove(k);
        TreeField.spawn(x, y, 3);
      }
    }
    System.gc();
    for (int k = i; k < count - 1; k++) units[k] = units[k + 1];
    if (current > i) current--;
    count--;
  }

  public static void placeholder() {
  }

  public static void actCurrent() {
    units[current].handleTileSelect();
  }

  public static void updateQueue() {
    int i = 0;
    for (int k = 0; k < unitIds.length; k++) {
      if (units[current].owner == unitIds[k]) {
        i = k;
      }
    }
    // the index stays in place: removeQueueEntry shifts the next entry into it
    for (int k = i + 1; k < unitIds.length; k--, k++) {
      int gone = 1;
      for (int u = 0; u < count; u++) {
        if (units[u].owner == unitIds[k]) {
          gone = 0;
        }
      }
      if (gone == 0) {
        return;
      }
      clearMarks(unitIds[k]);
      removeQueueEntry(k);
    }
    while (i > 0) {
      int gone = 1;
      for (int u = 0; u < count; u++) {
        if (units[u].owner == unitIds[0]) {
          gone = 0;
        }
      }
      if (gone == 0) {
        return;
      }
      clearMarks(unitIds[0]);
      removeQueueEntry(0);
    }
  }

  public static void removeQueueEntry(int i) {
    int[] remaining = new int[unitIds.length - 1];
    for (int k = 0; k < i; k++) {
      remaining[k] = unitIds[k];
    }
    for (int k = i + 1; k < unitIds.length; k++) {
      remaining[k - 1] = unitIds[k];
    }
    unitIds = null;
    System.gc();
    unitIds = remaining;
  }

  public static void clearMarks(int i) {
    for (int k = 0; k < TreeField.number; k++) {
      if (HexBoard.tileCodes[TreeField.ys[k]][TreeField.xs[k]] == i && TreeField.kind[k] == 1) {
        TreeField.kind[k] = 0;
      }
    }
  }

  public static void runLoop() {
    while (true) {
      ImageBank.app = false;
      updateQueue();
      if (current < count - 1) {
        current++;
      } else {
        current = 0;
      }
      if (units[current].owner == LevelData.playerOwners[MainGame.level]) {
        step++;
      }
      if (step > 0) {
        units[current].applyUpkeep();
        units[current].payUnitCosts();
        if (units[current].owner == LevelData.playerOwners[MainGame.level]) TreeField.grow();
        units[current].resetMovedFlags();
        units[current].sellUnitsIfBroke();
        units[current].updateIncome();
      }
      UndoLog.reset();
      for (int i = 0; i < count; i++) {
        if (units[i].multiHexRegionCount == 0) {
          units[i].sellUnitsIfBroke();
          removeUnit(i);
          break;
        }
      }
      checkObjective();
      if (units[current].owner == LevelData.playerOwners[MainGame.level]) {
        return;
      } else {
        System.out.println(GameConstants.raceNames[units[current].owner]);
        units[current].updateAll();
      }
    }
  }

  public static void checkStatus() {
    int i = 0;
    for (int k = 0; k < count; k++) {
      if (units[k].owner == LevelData.playerOwners[MainGame.level]) i = 1;
    }
    if (i == 0) {
      MainGame.state = 2;
      MainGame.setupLevel();
      MainGame.textLines = DialogFactory.wrapText(75 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
      return;
    }
    if (count == 1) {
      MainGame.state = 3;
      GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
    }
  }

  public static void checkObjective() {
    int i = 0;
    // Every level is lost once the player's race is gone; checkStatus then restarts it.
    for (int k = 0; k < count; k++) {
      if (units[k].owner == LevelData.playerOwners[MainGame.level]) i = 1;
    }
    if (i == 0) {
      checkStatus();
      return;
    }
    switch (MainGame.level) {
      case 0:
        if (HexBoard.tileCodes[0][2] == LevelData.playerOwners[MainGame.level]) {
          MainGame.state = 3;
          GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
          return;
        }
        return;
      case 1:
        if (!(HexBoard.tileCodes[2][0] != LevelData.playerOwners[MainGame.level] || HexBoard.tileCodes[3][1] != LevelData.playerOwners[MainGame.level] || HexBoard.tileCodes[4][3] != LevelData.playerOwners[MainGame.level])) {
          MainGame.state = 3;
          GameCanvas.textLines = DialogFactory.wrapText(76 + (MainGame.level << 1), HudRenderer.paper.getWidth() - 40, DialogFactory.font);
          return;
        }
        return;
      case 2:
        i = 0;
        for (int k = 0; k < TreeField.number; k++) {
          if (TreeField.kind[k] == 2) i++;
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
        } else if (count == 1 && units[0].owner != LevelData.playerOwners[MainGame.level]) {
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
