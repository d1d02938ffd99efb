/*
 * Keeps every unit on the hex board in parallel arrays indexed 0 to number - 1, and keeps
 * HexBoard's cellKinds and cellVariants grids in step with them. create appends a unit at the HexBoard
 * cursor, insert places one at a given slot, remove shifts later units down, move relocates a unit
 * and advance raises its level. buyUnit, upgradeUnit and dismissUnit wrap these with money changes
 * on TurnManager2.factions followed by updateIncome. Each change is reported to Audio before the arrays
 * change, and load must fill sprites before drawAll draws units relative to the cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Crate {
   /**
    * Copied from HexBoard.cells when the unit is placed; it selects the first dimension of
    * sprites, so it must be 0 to 3.
    */
   public static int[] race;
   /**
    * Ranges from 0 to 3: advance stops at 3, and sprites holds four levels per race.
    */
   public static int[] level;
   public static int[] column;
   public static int[] row;
   public static boolean[] active;
   public static boolean selectionActive;
   /**
    * Adjusted in remove so it keeps pointing at the same unit when earlier entries shift down.
    */
   public static int selectedIndex;
   public static int markedIndex;
   public static Image[][][] sprites;
   public static Image[] shadows;
   /**
    * Time in milliseconds after which drawUnit steps this unit's animation frame.
    */
   public static long[] nextFrameTime;
   public static int[] frame;
   /**
    * Count of live units; entries at and past this index are stale.
    */
   public static int number = 0;

   public static void init() {
      // Only the counter is reset; old array contents are overwritten as units are created again.
      number = 0;

      // Every map cell holding 4 becomes a unit at level 2. The cursor is moved onto the cell
      // first because create reads its position from the cursor, so the cursor is left on the last
      // such cell.
      for(int mapRow = 0; mapRow < LevelData2.maps[GameScreen.level].length; ++mapRow) {
         for(int mapColumn = 0; mapColumn < LevelData2.maps[GameScreen.level][mapRow].length; ++mapColumn) {
            if (LevelData2.maps[GameScreen.level][mapRow][mapColumn] == 4) {
               HexBoard.cursorColumn = mapColumn;
               HexBoard.cursorRow = mapRow;
               create();
               level[number - 1] = 2;
            }
         }
      }
   }

   public static void create() {
      // Incremented first so that number - 1 is the new slot at the end of the arrays.
      ++number;
      race[number - 1] = HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn];
      level[number - 1] = 0;
      column[number - 1] = HexBoard.cursorColumn;
      row[number - 1] = HexBoard.cursorRow;
      active[number - 1] = true;
      // a unit placed on an object cell replaces the object and starts inactive
      if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == HexBoard.KIND_OBJECT) {
         Board.removeObject(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
         active[number - 1] = false;
      }

      // cellKinds 1 marks the cell as holding a unit, and cellVariants lets board lookups find that
      // unit's slot.
      HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] = HexBoard.KIND_UNIT;
      HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn] = number - 1;
      Audio.recordCreateUnit();
   }

   public static void insert(int index, int unitColumn, int unitRow, int unitLevel) {
      ++number;

      // Walks down from the new last slot so each entry is copied before it is overwritten, and
      // repoints each moved unit's cell to its new slot. With index 2 and number now 5, entries 3
      // and 2 move to 4 and 3.
      for(int i = number - 1; i > index; --i) {
         race[i] = race[i - 1];
         level[i] = level[i - 1];
         column[i] = column[i - 1];
         row[i] = row[i - 1];
         active[i] = active[i - 1];
         frame[i] = frame[i - 1];
         nextFrameTime[i] = nextFrameTime[i - 1];
         HexBoard.cellVariants[row[i]][column[i]] = i;
      }

      race[index] = HexBoard.cells[unitRow][unitColumn];
      level[index] = unitLevel;
      column[index] = unitColumn;
      row[index] = unitRow;
      HexBoard.cellKinds[unitRow][unitColumn] = HexBoard.KIND_UNIT;
      HexBoard.cellVariants[unitRow][unitColumn] = index;
      active[index] = true;
   }

   public static void buyUnit() {
      // The cost comes from the current player's money entry chosen by cellRegion at the cursor
      // cell, and create then places the unit on that same cursor cell.
      Audio.recordAddMoney(TurnManager2.currentIndex, HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn], -GameConfig.unitCost);
      TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] -= GameConfig.unitCost;
      create();
      TurnManager2.factions[TurnManager2.currentIndex].updateIncome();
   }

   public static void advance(int index) {
      Audio.recordLevelUpUnit(index);
      // The level caps at 3, but the level-up is still recorded at the cap.
      if (level[index] != 3) {
         ++level[index];
      }

      // The frame is reset because the new level's frame array can be shorter, for example 4
      // frames at one level and 3 at the next.
      frame[index] = 0;
   }

   public static void upgradeUnit(int index) {
      // Charges unitCost from the money entry under the unit's own cell; the record is made before
      // advance changes anything.
      Audio.recordAddMoney(TurnManager2.currentIndex, HexBoard.cellRegion[row[index]][column[index]], -GameConfig.unitCost);
      advance(index);
      TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[row[index]][column[index]]] -= GameConfig.unitCost;
      TurnManager2.factions[TurnManager2.currentIndex].updateIncome();
   }

   public static void dismissUnit(int index) {
      // Falls back to the cell value itself when no player in TurnManager2.factions has that race.
      int factionIndex = HexBoard.cells[row[index]][column[index]];

      for(int i = 0; i < TurnManager2.factionCount; ++i) {
         if (TurnManager2.factions[i].owner == HexBoard.cells[row[index]][column[index]]) {
            factionIndex = i;
            break;
         }
      }

      selectionActive = false;
      Audio.recordAddMoney(factionIndex, HexBoard.cellRegion[row[index]][column[index]], (level[index] + 1) * GameConfig.unitCost / 2);
      // The refund grows with level: with unitCost 10, a level-2 unit returns 3 * 10 / 2 = 15.
      TurnManager2.factions[factionIndex].regionMoney[HexBoard.cellRegion[row[index]][column[index]]] += (level[index] + 1) * GameConfig.unitCost / 2;
      // Removed before updateIncome so the refreshed totals no longer include this unit.
      remove(index);
      TurnManager2.factions[factionIndex].updateIncome();
   }

   public static void remove(int index) {
      Audio.recordDestroyUnit(index);
      // When an earlier unit is removed, the selected unit slides down one slot, so the index
      // follows it.
      if (index < selectedIndex) {
         --selectedIndex;
      }
      for(int[] units : Level.readyUnits) {
         for(int i = 0; i < units.length; ++i) {
            if (units[i] > index) {
               --units[i];
            }
         }
      }

      HexBoard.cellKinds[row[index]][column[index]] = HexBoard.KIND_EMPTY;

      // Runs before the shift, while row and column still hold each later unit's own cell. Each of
      // those cells' index therefore drops by one, matching the slot its unit moves into.
      for(int i = index + 1; i < number; ++i) {
         HexBoard.cellVariants[row[i]][column[i]] += -1;
      }

      // Shifts every per-unit array down over the removed slot, including frame and nextFrameTime,
      // so animation state stays with its unit.
      for(int i = index; i < number - 1; ++i) {
         race[i] = race[i + 1];
         level[i] = level[i + 1];
         column[i] = column[i + 1];
         row[i] = row[i + 1];
         frame[i] = frame[i + 1];
         nextFrameTime[i] = nextFrameTime[i + 1];
         active[i] = active[i + 1];
      }

      --number;
   }

   public static void move(int index, int targetColumn, int targetRow) {
      // Moving onto a cell of another race takes that cell over for the unit's race; the change is
      // recorded first.
      if (HexBoard.cells[targetRow][targetColumn] != HexBoard.cells[row[index]][column[index]]) {
         Audio.recordChangeRace(targetColumn, targetRow);
         HexBoard.cells[targetRow][targetColumn] = HexBoard.cells[row[index]][column[index]];
      }

      Audio.recordMoveUnit(index);
      // The old cell is cleared before the position changes; the new cell is then marked and
      // linked to this index.
      HexBoard.cellKinds[row[index]][column[index]] = HexBoard.KIND_EMPTY;
      column[index] = targetColumn;
      row[index] = targetRow;
      HexBoard.cellKinds[row[index]][column[index]] = HexBoard.KIND_UNIT;
      HexBoard.cellVariants[row[index]][column[index]] = index;
   }

   public static void toggleActive(int index) {
      Audio.recordChangeUnitActivity(index);
      active[index] = !active[index];
   }

   public static void drawAll(Graphics graphics) {
      for(int i = 0; i < number; ++i) {
         drawUnit(graphics, i);
      }
   }

   public static void drawUnit(Graphics graphics, int index) {
      // Only units within half the visible width and height of the cursor are drawn. With
      // visibleColumns 9 that is columns cursorColumn - 4 to cursorColumn + 4.
      if (column[index] <= HexBoard.cursorColumn + HexBoard.visibleColumns / 2
         && column[index] >= HexBoard.cursorColumn - HexBoard.visibleColumns / 2
         && row[index] <= HexBoard.cursorRow + HexBoard.visibleRows / 2
         && row[index] >= HexBoard.cursorRow - HexBoard.visibleRows / 2) {
         // The position is measured from the screen centre: each column away adds 2 * stepX and
         // each row adds 3 * stepY. For example, 2 columns right with stepX 8 gives width / 2 +
         // 32.
         int x = GameScreen.screenWidth / 2 + 2 * HexBoard.stepX * (column[index] - HexBoard.cursorColumn);
         int y = GameScreen.screenHeight / 2 + 3 * HexBoard.stepY * (row[index] - HexBoard.cursorRow);
         // odd row offsets shift the hex half a step sideways
         if ((row[index] - HexBoard.cursorRow) % 2 == 1 || (HexBoard.cursorRow - row[index]) % 2 == 1) {
            if (row[index] % 2 == 0) {
               x -= HexBoard.stepX;
            } else {
               x += HexBoard.stepX;
            }
         }

         // Per-sprite pixel nudges applied only when the screen width is 176.
         if (GameScreen.screenWidth == 176) {
            if (race[index] == 0) {
               if (level[index] == 1) {
                  x += 7;
               } else if (level[index] == 3) {
                  x += 4;
                  y += -2;
               }
            } else if (race[index] == 3 && level[index] == 3) {
               y += -4;
            }
         }

         if (active[index]) {
            // If drawing the current frame fails, for example because frame is past the end of
            // that sprite set, the frame is reset to 0 and drawn again.
            try {
               graphics.drawImage(sprites[race[index]][level[index]][frame[index]], x, y - 10, Graphics.HCENTER | Graphics.VCENTER);
            } catch (Exception e) {
               frame[index] = 0;
               graphics.drawImage(sprites[race[index]][level[index]][frame[index]], x, y - 10, Graphics.HCENTER | Graphics.VCENTER);
            }

            // Frames advance by time rather than once per call, and they wrap modulo the frame
            // count. The next deadline is animationDelay plus GoldCoins.randomBelow(animationDelay
            // / 10) after now.
            if (System.currentTimeMillis() > nextFrameTime[index]) {
               frame[index] = (frame[index] + 1) % sprites[race[index]][level[index]].length;
               nextFrameTime[index] = System.currentTimeMillis() + GameConfig.animationDelay + GoldCoins.randomBelow(GameConfig.animationDelay / 10);
            }
         } else {
            // Inactive units always show their first frame and never animate.
            graphics.drawImage(sprites[race[index]][level[index]][0], x, y - 10, Graphics.HCENTER | Graphics.VCENTER);
         }
      }
   }

   public static void drawShadow(Graphics graphics, int unitRace, int unitLevel, int x, int y) {
      // The big shadow goes under race 0 or 3 at level 3, and under race 1 at any level except 1.
      // All other units get the small one, drawn 5 pixels below y.
      if (unitRace == 0 && unitLevel == 3 || unitRace == 3 && unitLevel == 3 || unitRace == 1 && unitLevel != 1) {
         graphics.drawImage(shadows[1], x, y + 5, Graphics.HCENTER | Graphics.VCENTER);
      } else {
         graphics.drawImage(shadows[0], x, y + 5, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   public static void load() {
      try {
         // Four races by four levels, each with its own frame count from 2 to 4; drawUnit wraps
         // frames by each array's own length.
         sprites = new Image[4][][];

         for(int i = 0; i < 4; ++i) {
            sprites[i] = new Image[4][];
         }

         sprites[0][0] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[0][0][i] = Image.createImage("/-/h_krestyanin_" + (i + 1) + ".png");
         }

         sprites[0][1] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[0][1][i] = Image.createImage("/-/h_alebard_" + (i + 1) + ".png");
         }

         sprites[0][2] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[0][2][i] = Image.createImage("/-/h_paladin_" + (i + 1) + ".png");
         }

         sprites[0][3] = new Image[4];

         for(int i = 0; i < 4; ++i) {
            sprites[0][3][i] = Image.createImage("/-/h_grifon_" + (i + 1) + ".png");
         }

         sprites[1][0] = new Image[4];

         for(int i = 0; i < 4; ++i) {
            sprites[1][0][i] = Image.createImage("/-/o_gromila_" + (i + 1) + ".png");
         }

         sprites[1][1] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[1][1][i] = Image.createImage("/-/o_berserk_" + (i + 1) + ".png");
         }

         sprites[1][2] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[1][2][i] = Image.createImage("/-/o_naezdnik_" + (i + 1) + ".png");
         }

         sprites[1][3] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[1][3][i] = Image.createImage("/-/o_zmey_" + (i + 1) + ".png");
         }

         sprites[2][0] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[2][0][i] = Image.createImage("/-/e_razvedchik_" + (i + 1) + ".png");
         }

         sprites[2][1] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[2][1][i] = Image.createImage("/-/e_luchnik_" + (i + 1) + ".png");
         }

         sprites[2][2] = new Image[4];

         for(int i = 0; i < 4; ++i) {
            sprites[2][2][i] = Image.createImage("/-/e_rainger_" + (i + 1) + ".png");
         }

         sprites[2][3] = new Image[4];

         for(int i = 0; i < 4; ++i) {
            sprites[2][3][i] = Image.createImage("/-/e_krylataya_deva_" + (i + 1) + ".png");
         }

         sprites[3][0] = new Image[4];

         for(int i = 0; i < 4; ++i) {
            sprites[3][0][i] = Image.createImage("/-/n_upyr_" + (i + 1) + ".png");
         }

         sprites[3][1] = new Image[2];

         for(int i = 0; i < 2; ++i) {
            sprites[3][1][i] = Image.createImage("/-/n_skelet_" + (i + 1) + ".png");
         }

         sprites[3][2] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[3][2][i] = Image.createImage("/-/n_vedma_" + (i + 1) + ".png");
         }

         sprites[3][3] = new Image[3];

         for(int i = 0; i < 3; ++i) {
            sprites[3][3][i] = Image.createImage("/-/n_vsadnik_" + (i + 1) + ".png");
         }

         shadows = new Image[2];
         shadows[0] = Image.createImage("/-/shadow_small.png");
         shadows[1] = Image.createImage("/-/shadow_big.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   static {
      // Fixed capacity of 500 units, shared by all the parallel arrays.
      race = new int[500];
      level = new int[500];
      column = new int[500];
      row = new int[500];
      active = new boolean[500];
      selectionActive = false;
      nextFrameTime = new long[500];
      frame = new int[500];
   }
}
