/*
 * Draws the heads-up frame around the board and the info panel for the cursor cell. loadImages
 * fills the static images that every draw method reads, so it must run first. drawHud paints the
 * tiled top and side bars and, in state 0, calls drawUnitInfo. That method reads the current
 * faction's money, income and upkeep for the cursor's region, plus the unit or tower level.
 * drawBottomBar and drawPaper are separate entry points; drawPaper draws a scrolling text sheet
 * whose position lives in GameCanvas.textScrollPos.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
    public static Image hudLeftUp;
    public static Image hudMiddleUp;
    public static Image hudRightUp;
    public static Image hudRight;
    public static Image hudLeft;

    public static Image hudRightDown;
    public static Image hudLeftDown;
    public static Image hudMapOn;
    public static Image hudMapOff;

    public static Image hudTreasury;
    public static Image hudIncome;
    public static Image hudExpense;
    public static Image hudBalance;

    public static Image hudCharacterLevel;
    public static Image hudBuildLevel;
    public static Image hudUpkeep;
    public static Image hudDismiss;
    public static Image paper;

    public static Image hudArrowUp;
    public static Image hudArrowDown;
    public static Image hudSoftOkay;

    public static Image scrollUp;
    public static Image scrollDown;

    /**
     * These static finals are evaluated once when Hud is initialized. They use
     * GameScreen.screenWidth and the label font height as they are at that moment and do not
     * follow later changes.
     */
    public static final int MARGIN_X = 10;
    public static final int COLUMN_X = MARGIN_X + 80;
    /**
     * The right column starts 90 pixels from the right edge, mirroring COLUMN_X, and MID_RIGHT_X
     * is 60 from the edge; on a 176-wide screen these are 86 and 116.
     */
    public static final int RIGHT_COLUMN_X = GameScreen.screenWidth - COLUMN_X;
    public static final int MID_RIGHT_X = GameScreen.screenWidth - 60;

    public static final int MARGIN_Y = 10;
    /**
     * Each row sits three quarters of a font height below the previous one, minus 2; a 16-pixel
     * font gives ROW_Y 20 and BOTTOM_ROW_Y 30.
     */
    public static final int ROW_Y = MARGIN_Y + MathUtil.fontHeight(MathUtil.labelFont) * 3 / 4 - 2;
    public static final int BOTTOM_ROW_Y = ROW_Y + MathUtil.fontHeight(MathUtil.labelFont) * 3 / 4 - 2;

    /**
     * createImage throws at the first resource it cannot load, so every image after that one keeps
     * its previous value, which is null on a first call.
     */
    public static void loadImages() {
        try {
            hudLeftUp = Image.createImage("/-/hud_left_up.png");
            hudMiddleUp = Image.createImage("/-/hud_middle_up.png");
            hudRightUp = Image.createImage("/-/hud_right_up.png");
            hudRight = Image.createImage("/-/hud_right.png");
            hudLeft = Image.createImage("/-/hud_left.png");

            hudRightDown = Image.createImage("/-/hud_right_down.png");
            hudLeftDown = Image.createImage("/-/hud_left_down.png");
            hudMapOn = Image.createImage("/-/hud_map_on.png");
            hudMapOff = Image.createImage("/-/hud_map_off.png");

            hudTreasury = Image.createImage("/-/hud_kazna.png");
            hudIncome = Image.createImage("/-/hud_dohod.png");
            hudExpense = Image.createImage("/-/hud_rashod.png");
            hudBalance = Image.createImage("/-/hud_balance.png");

            hudCharacterLevel = Image.createImage("/-/hud_character_lvl.png");
            hudBuildLevel = Image.createImage("/-/hud_build_lvl.png");
            hudUpkeep = Image.createImage("/-/hud_potreblenie.png");
            hudDismiss = Image.createImage("/-/hud_raspustit.png");
            paper = Image.createImage("/-/paper.png");

            hudArrowUp = Image.createImage("/-/hud_arrow_up.png");
            hudArrowDown = Image.createImage("/-/hud_arrow_down.png");
            hudSoftOkay = Image.createImage("/-/hud_soft_okay.png");

            scrollUp = Image.createImage("/-/s_up.png");
            scrollDown = Image.createImage("/-/s_down.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawTopBar(Graphics graphics) {
        int topX = hudLeftUp.getWidth();
        graphics.drawImage(hudLeftUp, 0, 0, Graphics.LEFT | Graphics.TOP);
        int availableWidth = GameScreen.screenWidth - hudLeftUp.getWidth() - hudRightUp.getWidth();
        // One extra middle tile covers the remainder of the division, and the right cap, drawn
        // last, covers any overshoot. With width 176, 20-pixel caps and 30-pixel tiles, 136
        // available gives 4 + 1 = 5 tiles from x 20 to 170, and the cap then covers 156 to 176.
        int count = availableWidth / hudMiddleUp.getWidth() + 1;
        for (int i = 0; i < count; i++) {
            graphics.drawImage(hudMiddleUp, topX + i * hudMiddleUp.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawImage(hudRightUp, GameScreen.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
    }

    public static void drawSideBars(Graphics graphics) {
        int leftTopY = hudLeftUp.getHeight();
        // Side columns start below the matching top corner so they do not paint over it, and they
        // use the same plus-one tiling; any overshoot runs past the bottom of the screen.
        int leftCount = (GameScreen.screenHeight - leftTopY) / hudLeft.getHeight() + 1;
        for (int i = 0; i < leftCount; i++) {
            graphics.drawImage(hudLeft, 0, leftTopY + i * hudLeft.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

        int rightTopY = hudRightUp.getHeight();
        int rightCount = (GameScreen.screenHeight - rightTopY) / hudRight.getHeight() + 1;
        for (int i = 0; i < rightCount; i++) {
            graphics.drawImage(hudRight, GameScreen.screenWidth, rightTopY + i * hudRight.getHeight(), Graphics.RIGHT | Graphics.TOP);
        }
    }

    public static void drawBottomBar(Graphics graphics) {
        graphics.drawImage(hudLeftDown, 0, GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        // State 0 shows the right corner and a map indicator chosen by HexBoard.dirty; any other
        // state shows the okay soft key in the right corner instead.
        if (GameScreen.state == 0) {
            graphics.drawImage(hudRightDown, GameScreen.screenWidth, GameScreen.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            if (HexBoard.dirty) {
                graphics.drawImage(hudMapOn, GameScreen.screenWidth / 2, GameScreen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                graphics.drawImage(hudMapOff, GameScreen.screenWidth / 2, GameScreen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else {
            graphics.drawImage(hudSoftOkay, GameScreen.screenWidth, GameScreen.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public static void drawUnitInfo(Graphics graphics) {
        // text ids are offset by the value of the selected cell
        short raceOffset = 0;
        // Case labels must be compile-time constants, so the GameConfig race values are constants.
        // Any other cell value keeps offset 0, and offsets step by 8, giving one block of text ids
        // per race.
        switch (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn]) {
            case GameConfig.raceHumans:
                raceOffset += 8;
                break;
            case GameConfig.raceElves:
                raceOffset += 16;
                break;
            case GameConfig.raceUndead:
                raceOffset += 24;
                break;
            default:
                break;
        }
        // show treasury info if the current player owns this cell
        if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn] == TurnManager2.factions[TurnManager2.currentIndex].owner) {
            graphics.drawImage(hudTreasury, MARGIN_X, MARGIN_Y, Graphics.LEFT | Graphics.VCENTER);
            // Below 10000 the exact amount is shown. Otherwise division binds before
            // concatenation, so 12345 becomes "12K"; a negative amount always takes the exact
            // branch.
            if (TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] < 10000) {
                MathUtil.drawText(graphics, MathUtil.formatAmount("" + TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]), MARGIN_X + hudTreasury.getWidth(), MARGIN_Y, Graphics.LEFT, MathUtil.labelFont);
            } else {
                MathUtil.drawText(graphics, MathUtil.formatAmount("" + TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] / 1000 + "K"), MARGIN_X + hudTreasury.getWidth(), MARGIN_Y, Graphics.LEFT, MathUtil.labelFont);
            }

            //Balance
            graphics.drawImage(hudBalance, MARGIN_X, ROW_Y, Graphics.LEFT | Graphics.VCENTER);
            // Balance is money plus income minus upkeep, recomputed inline at each use. Values
            // strictly between -10000 and 10000 print exactly; others are divided by 1000,
            // truncating toward zero, so -15500 shows "-15K".
            if (TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                    + TurnManager2.factions[TurnManager2.currentIndex].regionIncome[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                    - TurnManager2.factions[TurnManager2.currentIndex].regionUpkeep[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] < 10000
                    && TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                    + TurnManager2.factions[TurnManager2.currentIndex].regionIncome[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                    - TurnManager2.factions[TurnManager2.currentIndex].regionUpkeep[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] > -10000) {
                MathUtil.drawText(graphics, MathUtil.formatAmount(""
                        + (TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                        + TurnManager2.factions[TurnManager2.currentIndex].regionIncome[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                        - TurnManager2.factions[TurnManager2.currentIndex].regionUpkeep[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]])), MARGIN_X + hudTreasury.getWidth(), ROW_Y, Graphics.LEFT, MathUtil.labelFont);
            } else {
                MathUtil.drawText(graphics, MathUtil.formatAmount(""
                        + ((TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                        + TurnManager2.factions[TurnManager2.currentIndex].regionIncome[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]
                        - TurnManager2.factions[TurnManager2.currentIndex].regionUpkeep[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]) / 1000) + "K"), MARGIN_X + hudTreasury.getWidth(), ROW_Y, Graphics.LEFT, MathUtil.labelFont);
            }

            //Income
            graphics.drawImage(hudIncome, COLUMN_X, MARGIN_Y, Graphics.LEFT | Graphics.VCENTER);
            // Income and expense values are offset by hudTreasury's width, the same offset the
            // left column's numbers use.
            MathUtil.drawText(graphics, MathUtil.formatAmount("" + TurnManager2.factions[TurnManager2.currentIndex].regionIncome[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]), COLUMN_X + hudTreasury.getWidth(), MARGIN_Y, Graphics.LEFT, MathUtil.labelFont);
            //Expense
            graphics.drawImage(hudExpense, COLUMN_X, ROW_Y, Graphics.LEFT | Graphics.VCENTER);
            MathUtil.drawText(graphics, MathUtil.formatAmount("" + TurnManager2.factions[TurnManager2.currentIndex].regionUpkeep[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]]), COLUMN_X + hudTreasury.getWidth(), ROW_Y, Graphics.LEFT, MathUtil.labelFont);
        }
        // cells holding 4 or 100 get no description
        if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn] != 4 && HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn] != 100) {
            MathUtil.drawLabel(graphics, 41 + raceOffset, 0, BOTTOM_ROW_Y, Graphics.LEFT, MathUtil.labelFont);
        }
        // show info depending on obj kind
        if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == HexBoard.KIND_UNIT) {    //Upper-right corner
            graphics.drawImage(hudCharacterLevel, RIGHT_COLUMN_X, MARGIN_Y, Graphics.LEFT | Graphics.VCENTER);
            // Levels are stored from 0 and shown from 1.
            MathUtil.drawText(graphics, MathUtil.formatAmount("" + (Crate.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]] + 1)), RIGHT_COLUMN_X + hudCharacterLevel.getWidth(), MARGIN_Y, Graphics.LEFT, MathUtil.labelFont);
            graphics.drawImage(hudUpkeep, MID_RIGHT_X, MARGIN_Y, Graphics.LEFT | Graphics.VCENTER);
            // Upkeep is looked up by level, so GameConfig.upkeepByLevel needs an entry for every
            // level a unit can reach.
            MathUtil.drawText(graphics, MathUtil.formatAmount("" + GameConfig.upkeepByLevel[Crate.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]]]), MID_RIGHT_X + hudTreasury.getWidth(), MARGIN_Y, Graphics.LEFT, MathUtil.labelFont);
            graphics.drawImage(hudDismiss, MID_RIGHT_X, ROW_Y, Graphics.LEFT | Graphics.VCENTER);
            // The dismiss value is half the unit cost times level + 1, truncated; with unitCost 10
            // and level 2 that is 10 * 3 / 2 = 15.
            MathUtil.drawText(graphics, MathUtil.formatAmount("" + GameConfig.unitCost * (Crate.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]] + 1) / 2), MID_RIGHT_X + hudTreasury.getWidth(), ROW_Y, Graphics.LEFT, MathUtil.labelFont);
            // With levels 0–3 these ids run from 42 to 45 (plus raceOffset), just below the 46 base
            // used for the other kind.
            MathUtil.drawLabel(graphics, 42 + raceOffset + Crate.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]], GameScreen.screenWidth, BOTTOM_ROW_Y, 6, MathUtil.labelFont);
        } else if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == HexBoard.KIND_TOWER) {
            graphics.drawImage(hudBuildLevel, RIGHT_COLUMN_X, MARGIN_Y, Graphics.LEFT | Graphics.VCENTER);
            MathUtil.drawText(graphics, MathUtil.formatAmount("" + (UnitManager.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]] + 1)), RIGHT_COLUMN_X + hudBuildLevel.getWidth(), MARGIN_Y, Graphics.LEFT, MathUtil.labelFont);
            graphics.drawImage(hudDismiss, MID_RIGHT_X, MARGIN_Y, Graphics.LEFT | Graphics.VCENTER);
            // Towers use the same formula with towerCost; a level-0 tower with towerCost 15 shows
            // 15 * 1 / 2 = 7.
            MathUtil.drawText(graphics, MathUtil.formatAmount("" + GameConfig.towerCost * (UnitManager.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]] + 1) / 2), MID_RIGHT_X + hudTreasury.getWidth(), MARGIN_Y, Graphics.LEFT, MathUtil.labelFont);
            // Tower labels start at 46; since the tower menu stops offering upgrades at level 2,
            // the reachable ids through that menu run from 46 to 48 plus raceOffset.
            MathUtil.drawLabel(graphics, 46 + raceOffset + UnitManager.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]], GameScreen.screenWidth, BOTTOM_ROW_Y, 6, MathUtil.labelFont);
        }
    }

    public static void drawHud(Graphics graphics) {
        drawTopBar(graphics);
        drawSideBars(graphics);

        // Cell info is drawn only in state 0, the same state in which drawBottomBar shows the map
        // indicator.
        if (GameScreen.state == 0) {
            drawUnitInfo(graphics);
        }
    }

    public static void drawPaper(Graphics graphics) {
        // On a screen exactly 176 pixels wide the sheet is anchored 5 pixels from the top; on any
        // other width it is centered on the screen.
        if (GameScreen.screenWidth == 176) {
            graphics.drawImage(paper, GameScreen.screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
            // The text box is the sheet inset 20 pixels on each side. The returned scroll position
            // replaces GameCanvas.textScrollPos, so the next frame resumes from it.
            GameCanvas.textScrollPos = MathUtil.drawScrollingText(graphics, GameCanvas.textLines, GameCanvas.textScrollPos, new int[]{GameScreen.screenWidth / 2 - paper.getWidth() / 2 + 20, 10, GameScreen.screenWidth / 2 + paper.getWidth() / 2 - 20, paper.getHeight() - 10}, 5, MathUtil.textFont);
        } else {
            graphics.drawImage(paper, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The same box, centered vertically, inset 5 pixels from the sheet's top and 15 from
            // its bottom.
            GameCanvas.textScrollPos = MathUtil.drawScrollingText(graphics, GameCanvas.textLines, GameCanvas.textScrollPos, new int[]{GameScreen.screenWidth / 2 - paper.getWidth() / 2 + 20, GameScreen.screenHeight / 2 - paper.getHeight() / 2 + 5, GameScreen.screenWidth / 2 + paper.getWidth() / 2 - 20, GameScreen.screenHeight / 2 + paper.getHeight() / 2 - 15}, 5, MathUtil.textFont);
        }
    }

}
