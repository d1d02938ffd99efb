/*
 * Keeps every tree, mound, goblin and death animation on the hex board in parallel static arrays,
 * where index i across xs, ys, kind, frameIndex and nextFrameTime describes one entry. load reads
 * the sprites, init fills the list from the level's object layer, and grow and spread add entries
 * during play. spawn, insertAt and remove keep HexBoard.cellKinds and HexBoard.cellVariants in
 * step, the latter holding each entry's current index, so any reordering must rewrite it. spawn
 * and remove write UndoLog records while insertAt does not, because UndoLog calls insertAt to
 * restore a removed entry. draw also advances animation timers and can change an entry's kind
 * while painting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TreeField {
  public static final int KIND_TREE = 0;
  public static final int KIND_MOUND = 1;
  public static final int KIND_GOBLIN = 2;
  public static final int KIND_DEATH = 3;
  
  public static Image[] treeImages;
  public static Image[] moundImages;
  public static Image[] goblinImages;
  public static Image[] deathImages;
  
  /**
   * Count of live entries; entries occupy indices 0 to number - 1, and the arrays below hold at
   * most 500.
   */
  public static int number = 0;
  public static int[] xs = new int[500];
  public static int[] ys = new int[500];
  public static int[] kind = new int[500];
  /**
   * Time in milliseconds after which draw advances frameIndex for this entry.
   */
  public static long[] nextFrameTime = new long[500];
  public static int[] frameIndex = new int[500];
  
  public static void load() {
    // Goblin and death frames are numbered from 1 in the resource names, so index i loads frame i
    // + 1.
    try {
      treeImages = new Image[4];
      treeImages[0] = Image.createImage("/-/h_tree.png");
      treeImages[1] = Image.createImage("/-/o_tree.png");
      treeImages[2] = Image.createImage("/-/e_tree.png");
      treeImages[3] = Image.createImage("/-/u_tree.png");
      
      moundImages = new Image[3];
      moundImages[0] = Image.createImage("/-/h_mogila.png");
      moundImages[1] = Image.createImage("/-/o_mogila.png");
      moundImages[2] = Image.createImage("/-/e_mogila.png");
      
      goblinImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        goblinImages[i] = Image.createImage("/-/goblin_" + (i + 1) + ".png");
      }

      deathImages = new Image[8];
      for (int i = 0; i < 8; i++) {
        deathImages[i] = Image.createImage("/-/death_" + (i + 1) + ".png");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void init() {
    // Restarts the list from empty; each spawn below also appends a create-tree record to UndoLog.
    number = 0;
    for (int y = 0; y < LevelObjects.cells[MainGame.level].length; y++) {
      for (int x = 0; x < LevelObjects.cells[MainGame.level][y].length; x++) {
        // Object code 2 becomes a tree and 3 a goblin; cells whose tile code is 100 and cells
        // already holding a SpriteRenderer slot are skipped.
        if (LevelObjects.cells[MainGame.level][y][x] == 2 || LevelObjects.cells[MainGame.level][y][x] == 3) {
          if (LevelMaps.tiles[MainGame.level][y][x] != 100) {
            boolean isFree = true;
            // Scans every slot for each candidate cell; isFree stays true only if no slot has this
            // column and row.
            for (int i = 0; i < SpriteRenderer.number; i++) {
              if (SpriteRenderer.slotCell[i] == x && SpriteRenderer.slotRow[i] == y) {
                isFree = false;
              }
            }
            
            if (isFree) {
              if (LevelObjects.cells[MainGame.level][y][x] == 2) {
                spawn(x, y, KIND_TREE);
              } else {
                spawn(x, y, KIND_GOBLIN);
              }
            }
          }
        }
      }
    }
  }
  
  public static void spawn(int x, int y, int kindValue) {
    // The matching undo removes the entry at number - 1, which is where spawn puts the new one.
    UndoLog.recordCreateTree();

    number++;
    
    xs[number - 1] = x;
    ys[number - 1] = y;
    kind[number - 1] = kindValue;
    
    frameIndex[number - 1] = 0;
    nextFrameTime[number - 1] = System.currentTimeMillis();
    
    // Kind 5 on the board refers to this list, and cellVariants stores the new entry's index so
    // board lookups can find it.
    HexBoard.cellKinds[y][x] = 5;
    HexBoard.cellVariants[y][x] = number - 1;
  }
  
  public static void insertAt(int index, int x, int y, int kindValue) {
    number++;
    
    // number is raised first so the loop can shift entries up by one, walking from the end so
    // nothing is overwritten; each moved entry's board cell gets its new index. Example: inserting
    // at 1 when number is 3 makes it 4 and moves entry 2 to 3, then 1 to 2.
    for (int i = number - 1; i > index; i--) {
      xs[i] = xs[i - 1];
      ys[i] = ys[i - 1];
      kind[i] = kind[i - 1];
      
      frameIndex[i] = frameIndex[i - 1];
      nextFrameTime[i] = nextFrameTime[i - 1];
      
      HexBoard.cellVariants[ys[i]][xs[i]] = i;
    }
    
    xs[index] = x;
    ys[index] = y;
    kind[index] = kindValue;
    
    frameIndex[index] = 0;
    nextFrameTime[index] = System.currentTimeMillis();
    
    HexBoard.cellKinds[y][x] = 5;
    HexBoard.cellVariants[y][x] = index;
  }

  public static void remove(int index) {
    // The undo record is taken before the entry is shifted away, so it keeps this index, position
    // and kind for insertAt to restore.
    UndoLog.recordDestroyTree(index);
    
    HexBoard.cellKinds[ys[index]][xs[index]] = 0;
    
    // Shifts later entries down by one; each moved entry's board index drops by one to match its
    // new slot.
    for (int i = index; i < number - 1; i++) {
      xs[i] = xs[i + 1];
      ys[i] = ys[i + 1];
      kind[i] = kind[i + 1];
      
      frameIndex[i] = frameIndex[i + 1];
      nextFrameTime[i] = nextFrameTime[i + 1];
      
      HexBoard.cellVariants[ys[i]][xs[i]]--;
    }
    
    number--;
  }
  
  public static void grow() {
    // Snapshot of number so entries spawned during this pass do not spread in the same pass.
    int count = number;
    
    for (int i = 0; i < count; i++) {
      // Mounds and death animations never spread.
      if (kind[i] == KIND_MOUND || kind[i] == KIND_DEATH) {
        continue;
      }
      
      // Trees and goblins spread only when randomBelow(10) returns more than 7; any exception from
      // spread is printed and the loop moves on.
      if (GoldCoins.randomBelow(10) > 7) {
        try {
          spread(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  public static void spread(int treeIndex) {
    int[] posX = new int[6];
    int[] posY = new int[6];
    int candidateCount = 0;
    int[] candidates = new int[6];
    
    // The six hex neighbours; the diagonal ones depend on the row parity.
    posX[0] = xs[treeIndex];
    posY[0] = ys[treeIndex] - 1;
    posX[1] = xs[treeIndex];
    posY[1] = ys[treeIndex] + 1;
    posX[2] = xs[treeIndex] - 1;
    posY[2] = ys[treeIndex];
    posX[3] = xs[treeIndex] + 1;
    posY[3] = ys[treeIndex];
    posY[4] = ys[treeIndex] - 1;
    posY[5] = ys[treeIndex] + 1;
    
    // Example: an entry at column 3, row 4 (even) yields (3,3), (3,5), (2,4), (4,4), (2,3) and
    // (2,5); on an odd row the last two use column 4.
    if (ys[treeIndex] % 2 == 0) {
      posX[4] = xs[treeIndex] - 1;
      posX[5] = xs[treeIndex] - 1;
    } else {
      posX[4] = xs[treeIndex] + 1;
      posX[5] = xs[treeIndex] + 1;
    }
    
    for (int i = 0; i < 6; i++) {
      // A neighbour qualifies only when it lies inside the board, its tile code is not 100 and its
      // cellKinds value is 0; candidates collects the indices that pass.
      if (posX[i] < 0 || posX[i] >= HexBoard.tileCodes[0].length ||
          posY[i] < 0 || posY[i] >= HexBoard.tileCodes.length ||
          HexBoard.tileCodes[posY[i]][posX[i]] == 100 ||
          HexBoard.cellKinds[posY[i]][posX[i]] != 0) {
        continue;
      }
      
      candidates[candidateCount] = i;
      candidateCount++;
    }
    
    int selected = GoldCoins.randomBelow(candidateCount);
    // The new entry takes the parent's kind, so trees spread trees and goblins spread goblins.
    spawn(posX[candidates[selected]], posY[candidates[selected]], kind[treeIndex]);
  }
  
  public static void draw(Graphics g, int index) {
    // Entries more than half the visible columns or rows from the cursor are not drawn, and their
    // animation timers do not advance.
    if (xs[index] > HexBoard.cursorCol + HexBoard.visibleCols / 2 ||
        xs[index] < HexBoard.cursorCol - HexBoard.visibleCols / 2 ||
        ys[index] > HexBoard.cursorRow + HexBoard.visibleRows / 2 ||
        ys[index] < HexBoard.cursorRow - HexBoard.visibleRows / 2) {
      return;
    }
    
    // Columns are 2 * halfCellWidth apart and rows 3 * rowHeight apart, measured from the screen
    // centre where the cursor cell sits.
    int screenX = MainGame.screenWidth / 2 + 2 * HexBoard.halfCellWidth * (xs[index] - HexBoard.cursorCol);
    int screenY = MainGame.screenHeight / 2 + 3 * HexBoard.rowHeight * (ys[index] - HexBoard.cursorRow);
    
    // Both differences are tested because Java's % keeps the sign, so a row one above the cursor
    // gives -1 in the first test and 1 in the second. On an odd row difference the column shifts
    // half a cell, left for even rows and right for odd ones. Example: cursor row 4 and entry row
    // 5 give difference 1, and row 5 is odd, so screenX grows by halfCellWidth.
    if ((ys[index] - HexBoard.cursorRow) % 2 == 1 || (HexBoard.cursorRow - ys[index]) % 2 == 1) {
      if (ys[index] % 2 == 0) {
        screenX -= HexBoard.halfCellWidth;
      } else {
        screenX += HexBoard.halfCellWidth;
      }
    }
    
    if (kind[index] == KIND_MOUND) {
      // The cell's tile code picks the mound image; codes outside the array draw nothing.
      if (HexBoard.tileCodes[ys[index]][xs[index]] < moundImages.length)
        g.drawImage(moundImages[HexBoard.tileCodes[ys[index]][xs[index]]], screenX, screenY + 15, Graphics.HCENTER | Graphics.BOTTOM);
      return;
    }
    
    if (kind[index] == KIND_TREE) {
      // Tile codes 0 to 3 choose the tree image directly, code 4 reuses image 0 and any other code
      // draws nothing.
      if (HexBoard.tileCodes[ys[index]][xs[index]] < 4) {
        g.drawImage(treeImages[HexBoard.tileCodes[ys[index]][xs[index]]], screenX, screenY + 10, Graphics.HCENTER | Graphics.BOTTOM);
      } else if (HexBoard.tileCodes[ys[index]][xs[index]] == 4) {
        g.drawImage(treeImages[0], screenX, screenY + 10, Graphics.HCENTER | Graphics.BOTTOM);
      }
      return;
    }
    
    if (kind[index] == KIND_GOBLIN) {
      int offset = 0;
      // Vertical offset by screen width: 25 from 230 pixels, 5 from 176, otherwise 0.
      if (MainGame.screenWidth >= 230) {
        offset = 25;
      } else if (MainGame.screenWidth >= 176) {
        offset = 5;
      }
      
      try {
        g.drawImage(goblinImages[frameIndex[index]], screenX, screenY + offset, Graphics.HCENTER | Graphics.BOTTOM);
      } catch (Exception e) {
        frameIndex[index] = 0;
        g.drawImage(goblinImages[frameIndex[index]], screenX, screenY + offset, Graphics.HCENTER | Graphics.BOTTOM);
      }
      
      if (System.currentTimeMillis() > nextFrameTime[index]) {
        // Goblin frames wrap with modulo, and the next change waits moveDelayMs plus a random
        // extra below a tenth of it.
        frameIndex[index] = (frameIndex[index] + 1) % goblinImages.length;
        nextFrameTime[index] = System.currentTimeMillis() + GameConstants.moveDelayMs + GoldCoins.randomBelow(GameConstants.moveDelayMs / 10);
      }
      return;
    }
    
    if (kind[index] == KIND_DEATH) {
      // Once the clock is more than four moveDelayMs past the scheduled frame change, the entry
      // turns into a mound without drawing.
      if (System.currentTimeMillis() > nextFrameTime[index] + GameConstants.moveDelayMs * 4) {
        kind[index] = KIND_MOUND;
        return;
      }
      
      try {
        // Death frames do not wrap; when frameIndex passes the last image the array access throws
        // and the entry becomes a mound.
        g.drawImage(deathImages[frameIndex[index]], screenX, screenY - 20, Graphics.HCENTER | Graphics.VCENTER);
      } catch (Exception e) {
        kind[index] = KIND_MOUND;
      }
      
      if (System.currentTimeMillis() > nextFrameTime[index]) {
        frameIndex[index] = frameIndex[index] + 1;
        // Death frames change faster, after a third of moveDelayMs plus random jitter.
        nextFrameTime[index] = System.currentTimeMillis() + GameConstants.moveDelayMs / 3 + GoldCoins.randomBelow(GameConstants.moveDelayMs / 10);
      }
    }
  }
  
  public static void drawAll(Graphics g) {
    for (int i = 0; i < number; i++) {
      draw(g, i);
    }
  }
}
