/*
 * Draws the heads-up display for a J2ME game: a tiled frame around the screen, a bottom bar, an
 * info panel for the cell under the board cursor, and a scrolling text sheet. loadImages must run
 * before any draw method, because each draw reads the static images and their sizes. drawAll draws
 * the top bar, then the side bars, then the cell panel, but the panel only while MainGame.state is
 * 0. drawBottomBar and drawPaper are separate entry points. The panel reads shared static state:
 * the HexBoard cursor and cell arrays, and the current LevelManager faction's per-region arrays,
 * indexed by the cursor cell's cellCounters entry.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudRenderer {
    /**
     * Every image field below is assigned only by loadImages and stays null until it runs; the
     * corner and edge images' sizes also set the tiling counts in the bar methods.
     */
    public static Image hudLeftUp;
    public static Image hudMiddleUp;
    public static Image hudRightUp;
    public static Image hudRight;
    public static Image hudLeft;
    public static Image hudRightDown;
    public static Image hudLeftDown;
    public static Image hudMapOn;
    public static Image hudMapOff;
    public static Image hudMoney;
    public static Image hudIncome;
    public static Image hudExpense;
    public static Image hudBalance;
    public static Image hudCharacterLevel;
    public static Image hudBuildLevel;
    public static Image hudConsumption;
    public static Image hudDismiss;
    public static Image paper;
    public static Image hudArrowUp;
    public static Image hudArrowDown;
    public static Image hudSoftOkay;
    public static Image scrollUp;
    public static Image scrollDown;
    public static final int leftMargin = 2;
    public static final int middleColumn = 42;
    /**
     * Static finals are computed once, at class initialization, from whatever MainGame.screenWidth
     * holds then. On a 176-wide screen this gives 126 here and 140 for rightColumnStart2.
     */
    public static final int rightColumn = MainGame.screenWidth - 50;
    public static final int rightColumnStart2 = MainGame.screenWidth - 36;
    public static final int rowTop = 5;
    /**
     * The multiplication runs before the integer division, so with a 16 px font rowBottom is 5 +
     * 12 - 1 = 16 and labelY is 16 + 12 - 1 = 27.
     */
    public static final int rowBottom = rowTop + DialogFactory.fontHeight(DialogFactory.font)*3/4 - 1;
    public static final int labelY = rowBottom + DialogFactory.fontHeight(DialogFactory.font)*3/4 - 1;

    /**
     * All images load inside one try block. An exception on any resource skips the rest, leaving
     * those fields null, and is only printed, so later draws can fail.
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
            hudMoney = Image.createImage("/-/hud_kazna.png");
            hudIncome = Image.createImage("/-/hud_dohod.png");
            hudExpense = Image.createImage("/-/hud_rashod.png");
            hudBalance = Image.createImage("/-/hud_balance.png");
            hudCharacterLevel = Image.createImage("/-/hud_character_lvl.png");
            hudBuildLevel = Image.createImage("/-/hud_build_lvl.png");
            hudConsumption = Image.createImage("/-/hud_potreblenie.png");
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

    public static void drawTopBar(Graphics g) {
        g.drawImage(hudLeftUp, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The count covers the gap between the two corner caps, plus one tile for any remainder.
        // For example, a 176 px width with 20 px caps and 16 px tiles gives (176 - 40) / 16 + 1 =
        // 9 tiles, spanning x 20 to 164.
        int mids = (MainGame.screenWidth - hudLeftUp.getWidth() - hudRightUp.getWidth())
                / hudMiddleUp.getWidth() + 1;
        for (int i=0; i<mids; i++) {
            g.drawImage(hudMiddleUp, hudLeftUp.getWidth() + i*hudMiddleUp.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        }
        // The right cap is anchored by its right edge at the screen edge and is drawn after the
        // middle tiles, so it covers any tile that runs past 156 in the example above.
        g.drawImage(hudRightUp, MainGame.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
    }

    public static void drawSideBars(Graphics g) {
        // Each side starts below its own top corner's height, and the extra row fills the
        // remainder; rows past the bottom edge fall outside the screen.
        int rows = (MainGame.screenHeight - hudLeftUp.getHeight())
                / hudLeft.getHeight() + 1;
        for (int i=0; i<rows; i++) {
            g.drawImage(hudLeft, 0, hudLeftUp.getHeight() + i*hudLeft.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        rows = (MainGame.screenHeight- hudRightUp.getHeight())
                / hudRight.getHeight() + 1;
        for (int i=0; i<rows; i++) {
            g.drawImage(hudRight, MainGame.screenWidth, hudRightUp.getHeight() +
                    i*hudRight.getHeight(), Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * The left corner is always drawn. In state 0 the right corner is drawn, then the map icon
     * only while HexBoard.dirty is false. In any other state the right corner is replaced by the
     * soft-key okay image.
     */
    public static void drawBottomBar(Graphics g) {
        g.drawImage(hudLeftDown, 0, MainGame.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        if (MainGame.state == 0) {
            g.drawImage(hudRightDown, MainGame.screenWidth, MainGame.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            if (HexBoard.dirty) return;
            g.drawImage(hudMapOff, MainGame.screenWidth/2, MainGame.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.drawImage(hudSoftOkay, MainGame.screenWidth, MainGame.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static void drawUnitStats(Graphics g) {
        // icon offset chosen by the tile's owner code
        int labelOffset = 0;
        // Tile codes 0, 2 and 3 shift the icon index by 8, 16 and 24. Any other code, such as 1,
        // leaves the shift at 0. This shift is added to every icon index drawn below.
        switch (HexBoard.tileCodes[HexBoard.cursorRow][HexBoard.cursorCol]) {
            case 0:
                labelOffset = 8;
                break;
            case 2:
                labelOffset = 16;
                break;
            case 3:
                labelOffset = 24;
                break;
        }

        // The money block appears only when the cursor tile's code equals the current faction's
        // owner value. Its region is chosen by the cell counter at the cursor.
        if (HexBoard.tileCodes[HexBoard.cursorRow][HexBoard.cursorCol] == LevelManager.factions[LevelManager.current].owner) {
            g.drawImage(hudMoney, leftMargin, rowTop, Graphics.VCENTER | Graphics.LEFT);
            // Amounts under 10000 print in full, and so do all negative amounts, because there is
            // no lower bound here. Larger amounts print as truncated thousands, so 12345 shows as
            // "12K".
            if (LevelManager.factions[LevelManager.current].regionMoney
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]] < 10000) {
                DialogFactory.drawText(g, DialogFactory.formatText("" + LevelManager.factions[LevelManager.current].regionMoney
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]),
                        leftMargin + hudMoney.getWidth(), rowTop, Graphics.LEFT,
                        DialogFactory.font);
            } else {
                DialogFactory.drawText(g, DialogFactory.formatText("" + LevelManager.factions[LevelManager.current].regionMoney
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]/1000 + "K"),
                        leftMargin + hudMoney.getWidth(), rowTop, Graphics.LEFT,
                        DialogFactory.font);
            }
            g.drawImage(hudBalance, leftMargin, rowBottom, Graphics.VCENTER | Graphics.LEFT);
            // The balance is money plus income minus upkeep, recomputed in each expression. It is
            // shortened when it reaches 10000 or -10000. For example, 9000 + 2000 - 500 = 10500
            // shows "10K", and -12500 / 1000 truncates toward zero to show "-12K".
            if (LevelManager.factions[LevelManager.current].regionMoney
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                    + LevelManager.factions[LevelManager.current].regionIncome
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                    - LevelManager.factions[LevelManager.current].regionUpkeep
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]] >= 10000
                    || LevelManager.factions[LevelManager.current].regionMoney
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                    + LevelManager.factions[LevelManager.current].regionIncome
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                    - LevelManager.factions[LevelManager.current].regionUpkeep
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]] <= -10000) {
                DialogFactory.drawText(g, DialogFactory.formatText("" + (LevelManager.factions[LevelManager.current].regionMoney
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                        + LevelManager.factions[LevelManager.current].regionIncome
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                        - LevelManager.factions[LevelManager.current].regionUpkeep
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]])/1000 + "K"),
                        leftMargin + hudMoney.getWidth(), rowBottom, Graphics.LEFT,
                        DialogFactory.font);
            } else {
                DialogFactory.drawText(g, DialogFactory.formatText("" + (LevelManager.factions[LevelManager.current].regionMoney
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                        + LevelManager.factions[LevelManager.current].regionIncome
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]
                        - LevelManager.factions[LevelManager.current].regionUpkeep
                        [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]])),
                        leftMargin + hudMoney.getWidth(), rowBottom, Graphics.LEFT,
                        DialogFactory.font);
            }


            // Income and upkeep share the middle column. Their text x adds hudMoney's width rather
            // than the width of the icon beside it.
            g.drawImage(hudIncome, middleColumn, rowTop, Graphics.VCENTER | Graphics.LEFT);
            DialogFactory.drawText(g, DialogFactory.formatText("" + LevelManager.factions[LevelManager.current].regionIncome
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]),
                    middleColumn + hudMoney.getWidth(), rowTop, Graphics.LEFT,
                    DialogFactory.font);
            g.drawImage(hudExpense, middleColumn, rowBottom, Graphics.VCENTER | Graphics.LEFT);
            DialogFactory.drawText(g, DialogFactory.formatText("" + LevelManager.factions[LevelManager.current].regionUpkeep
                    [HexBoard.cellCounters[HexBoard.cursorRow][HexBoard.cursorCol]]),
                    middleColumn + hudMoney.getWidth(), rowBottom, Graphics.LEFT,
                    DialogFactory.font);
        }
        // The tile label icon (index 41 plus the shift) is drawn at the left edge for every tile
        // code except 4 and 100.
        if (HexBoard.tileCodes[HexBoard.cursorRow][HexBoard.cursorCol] != 4
                && HexBoard.tileCodes[HexBoard.cursorRow][HexBoard.cursorCol] != 100) {
            DialogFactory.drawIcon(g, 41 + labelOffset,
                    0, labelY, Graphics.LEFT,
                    DialogFactory.font);
        }

        // Cell kind 1 shows the unit panel. The unit's level index comes from
        // ImageBank.unitLevels, looked up by the cell's variant, and is shown one-based.
        if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorCol] == 1) {
            g.drawImage(hudCharacterLevel, rightColumn, rowTop,
                    Graphics.VCENTER | Graphics.LEFT);
            DialogFactory.drawText(g, DialogFactory.formatText("" + (ImageBank.unitLevels[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]]+1)),
                    rightColumn + hudCharacterLevel.getWidth(), rowTop, Graphics.LEFT,
                    DialogFactory.font);
            g.drawImage(hudConsumption, rightColumnStart2, rowTop,
                    Graphics.VCENTER | Graphics.LEFT);
            // The consumption figure is the unitCosts entry at the unit's zero-based level index.
            DialogFactory.drawText(g, DialogFactory.formatText("" + GameConstants.unitCosts
                            [ImageBank.unitLevels[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]]]),
                    rightColumnStart2 + hudMoney.getWidth(), rowTop, Graphics.LEFT,
                    DialogFactory.font);
            g.drawImage(hudDismiss, rightColumnStart2, rowBottom,
                    Graphics.VCENTER | Graphics.LEFT);
            // The dismiss value is maxGold times the one-based level, halved with integer
            // division; level index 2 gives maxGold * 3 / 2.
            DialogFactory.drawText(g, DialogFactory.formatText("" + GameConstants.maxGold*(ImageBank.unitLevels
                            [HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]]+1)/2),
                    rightColumnStart2 + hudMoney.getWidth(), rowBottom, Graphics.LEFT,
                    DialogFactory.font);
            // The unit icon index is 42 plus the tile shift plus the zero-based level, so each
            // level has its own consecutive icon.
            DialogFactory.drawIcon(g, 42 + labelOffset +
                            ImageBank.unitLevels[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]],
                    MainGame.screenWidth, labelY, Graphics.VCENTER | Graphics.LEFT,
                    DialogFactory.font);

            // Returning here ends the panel after a unit, so nothing after the building branch
            // runs for units.
            return;
        } else if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorCol]
                == 2) {
            // Cell kind 2 shows the building panel from TowerManager.towerLevels. It has only the
            // top row: the one-based level and a dismiss value of startLives times that level,
            // halved. Other kinds draw nothing on the right.
            g.drawImage(hudBuildLevel, rightColumn, rowTop,
                    Graphics.VCENTER | Graphics.LEFT);
            DialogFactory.drawText(g, DialogFactory.formatText("" + (TowerManager.towerLevels
                            [HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]]+1)),
                    rightColumn + hudBuildLevel.getWidth(), rowTop, Graphics.LEFT,
                    DialogFactory.font);
            g.drawImage(hudDismiss, rightColumnStart2, rowTop,
                    Graphics.VCENTER | Graphics.LEFT);
            DialogFactory.drawText(g, DialogFactory.formatText("" + GameConstants.startLives*(TowerManager.towerLevels
                            [HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]]+1)/2),
                    rightColumnStart2 + hudMoney.getWidth(), rowTop, Graphics.LEFT,
                    DialogFactory.font);

            // The building icon index starts at 46 plus the shift and steps by the zero-based
            // tower level, like the unit icons.
            DialogFactory.drawIcon(g, 46 + labelOffset +
                            TowerManager.towerLevels[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorCol]],
                    MainGame.screenWidth, labelY, Graphics.VCENTER | Graphics.LEFT,
                    DialogFactory.font);
        }
    }

    /**
     * The panel is drawn last so it sits on top of the frame. drawAll never draws the bottom bar.
     */
    public static void drawAll(Graphics g) {
        // draw the top hud
        drawTopBar(g);
        // draw side bars
        drawSideBars(g);
        // draw the stats of the selected cell
        if (MainGame.state == 0) {
            drawUnitStats(g);
        }
    }

    /**
     * On a 176-wide screen the sheet is pinned 5 px below the top. On any other width it is
     * centered on the screen.
     */
    public static void drawPaper(Graphics g) {
        if (MainGame.screenWidth == 176) {
            g.drawImage(paper, MainGame.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(paper, MainGame.screenWidth / 2, MainGame.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // The text area is inset 20 px from the paper's left and right edges. Its top and bottom y
        // follow the same placement as the paper above.
        if (MainGame.screenWidth == 176) {
            // drawScrollText returns the scroll position, which is written back to
            // GameCanvas.scrollPos so the next frame continues from it. For example, a 140 px
            // sheet on a 176 px screen gives text x bounds of 38 and 138.
            GameCanvas.scrollPos = DialogFactory.drawScrollText(g, GameCanvas.textLines,
                    GameCanvas.scrollPos, new int[]{MainGame.screenWidth/2 - paper.getWidth()/2 + 20,
                            10, MainGame.screenWidth / 2 + paper.getWidth()/2 - 20, paper.getHeight() - 10}, 5,
                    DialogFactory.scrollFont);
        } else {
            GameCanvas.scrollPos = DialogFactory.drawScrollText(g, GameCanvas.textLines,
                    GameCanvas.scrollPos, new int[]{MainGame.screenWidth/2 - paper.getWidth()/2 + 20,
                            MainGame.screenHeight/2 - paper.getHeight()/2 + 5,
                            MainGame.screenWidth/2 + paper.getWidth()/2 - 20,
                            MainGame.screenHeight/2 + paper.getHeight()/2 - 15}, 5,
                    DialogFactory.scrollFont);
        }
    }
}
