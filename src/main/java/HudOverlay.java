/*
 * Loads the HUD bitmaps into static fields and paints them around the edges of a screen sized by
 * MainCanvas.W and MainCanvas.H. drawHud paints the top strip and the side strips. Only while
 * MainCanvas.mode is 0 does it also paint the info panel for the hex under the cursor. That panel
 * reads owner, layer kind and per-cell indexes from HexBoard's grids, and money figures from the
 * current player in GameState. drawBottomBar and drawPaperPanel are separate entry points.
 * loadImages must run before any draw method, because every draw reads these static images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the HUD overlay: top bar, side bars, bottom bar, unit info panel.
 */
public class HudOverlay {

    /**
     * Shared static images; each stays null until loadImages assigns it.
     */
    public static Image hudLeftUp, hudMiddleUp, hudRightUp;
    public static Image hudRight, hudLeft;
    public static Image hudRightDown, hudLeftDown;
    public static Image hudMapOn, hudMapOff;
    public static Image hudTreasury, hudIncome, hudExpenses, hudBalance;
    public static Image hudCharacterLevel, hudBuildLevel, hudConsumption, hudDismiss;
    public static Image paper;
    public static Image hudArrowUp, hudArrowDown, hudSoftOkay;
    public static Image scrollUp, scrollDown;

    /**
     * All images load in one try block, so the first createImage that throws skips every later
     * one, leaving those fields null. The exception is only printed, so the caller is not told.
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
            hudExpenses = Image.createImage("/-/hud_rashod.png");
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

    /**
     * The left corner goes at the origin, then middle tiles fill the span between the corners. The
     * right corner is drawn last, anchored to the right edge, so it covers any middle tile that
     * runs past the span.
     */
    public static void drawTopBar(Graphics g) {
        hudLeftUp.getWidth();
        g.drawImage(hudLeftUp, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The +1 adds a tile for the remainder lost to integer division. With W 240, both corners
        // 40 wide and a middle 32 wide: (240-40-40)/32+1 gives 6 tiles, reaching x 232, under the
        // right corner.
        for (int i = 0; i < (MainCanvas.W - hudLeftUp.getWidth() - hudRightUp.getWidth()) / hudMiddleUp.getWidth() + 1; ++i) {
            g.drawImage(hudMiddleUp, hudLeftUp.getWidth() + i * hudMiddleUp.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(hudRightUp, MainCanvas.W, 0, Graphics.RIGHT | Graphics.TOP);
    }

    public static void drawSideBars(Graphics g) {
        // Tiling starts below the top corner and adds one extra tile for the remainder. With H
        // 320, a corner 30 high and a side tile 50 high: 290/50+1 gives 6 tiles, reaching y 330,
        // past the bottom edge.
        for (int i = 0; i < (MainCanvas.H - hudLeftUp.getHeight()) / hudLeft.getHeight() + 1; ++i) {
            g.drawImage(hudLeft, 0, hudLeftUp.getHeight() + i * hudLeft.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        for (int i = 0; i < (MainCanvas.H - hudRightUp.getHeight()) / hudRight.getHeight() + 1; ++i) {
            // The RIGHT anchor puts the tile's right edge on the screen edge whatever its width.
            g.drawImage(hudRight, MainCanvas.W, hudRightUp.getHeight() + i * hudRight.getHeight(), Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * The left corner is always drawn. In mode 0 the right corner is drawn, plus the centred map
     * button unless HexBoard.solved is set. In any other mode the okay soft-key image takes the
     * right corner's place.
     */
    public static void drawBottomBar(Graphics g) {
        g.drawImage(hudLeftDown, 0, MainCanvas.H, Graphics.LEFT | Graphics.BOTTOM);
        if (MainCanvas.mode == 0) {
            g.drawImage(hudRightDown, MainCanvas.W, MainCanvas.H, Graphics.RIGHT | Graphics.BOTTOM);
            // Returning here skips only the centred map image.
            if (HexBoard.solved) return;
            g.drawImage(hudMapOff, MainCanvas.W / 2, MainCanvas.H, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            g.drawImage(hudSoftOkay, MainCanvas.W, MainCanvas.H, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Positions for the info panel's icon columns and text rows. rightColumnX and middleColumnX
     * are fixed from MainCanvas.W's value at the moment HudOverlay is initialised.
     */
    public static final int iconX = 2;
    public static final int secondColumnX = 55;
    public static final int rightColumnX = MainCanvas.W - 70;
    public static final int middleColumnX = MainCanvas.W - 40;
    public static final int row1Y = 7;
    /**
     * Each row sits three quarters of a main-font line below the previous one. With a line height
     * of 16: row2Y is 7+12=19, and headerY is 19+12+2=33.
     */
    public static final int row2Y = row1Y + (Text.lineHeight(Text.mainFont) * 3) / 4;
    public static final int headerY = row2Y + (Text.lineHeight(Text.mainFont) * 3) / 4 + 2;

    /**
     * Draws everything about the cursor cell: money figures when the cell belongs to the current
     * player, an owner flag, and a level block when the layer kind is 1 or 2. flagOffset steps
     * icon indexes by 8 per owner value: 0 gives 8, 2 gives 16, 3 gives 24, and any other value
     * gives 0.
     */
    public static void drawUnitInfo(Graphics g) {
        short flagOffset = 0;

        int owner = HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorCol];
        if (owner == 0) flagOffset += 8;
        else if (owner == 2) flagOffset += 16;
        else if (owner == 3) flagOffset += 24;

        // Draw player treasury panel when cursor is on player's cell
        if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorCol] == GameState.players[GameState.currentPlayer].color) {
            // The player's treasury, income and expenses are arrays indexed by the cursor cell's
            // HexBoard.cellTimers entry, so every figure in this block is the one for that entry.
            g.drawImage(hudTreasury, iconX, row1Y, Graphics.LEFT | Graphics.VCENTER);
            // Below 10000 the value is printed in full; otherwise it is shown in thousands with a
            // K suffix, truncated, so 12345 shows as 12K.
            if (GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] < 10000) {
                Text.drawText(g, Text.fit(GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] + ""), iconX + hudTreasury.getWidth(), row1Y, 4, Text.mainFont);
            } else {
                Text.drawText(g, Text.fit((GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] / 1000) + "K"), iconX + hudTreasury.getWidth(), row1Y, 4, Text.mainFont);
            }
            g.drawImage(hudBalance, iconX, row2Y, Graphics.LEFT | Graphics.VCENTER);
            // The balance is treasury plus income minus expenses. It is printed in full only when
            // strictly between -10000 and 10000. Otherwise it is divided by 1000, which truncates
            // toward zero, so -12500 shows as -12K.
            if (GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] + GameState.players[GameState.currentPlayer].income[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] - GameState.players[GameState.currentPlayer].expenses[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] < 10000 &&
                    GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] + GameState.players[GameState.currentPlayer].income[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] - GameState.players[GameState.currentPlayer].expenses[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] > -10000) {
                Text.drawText(g, Text.fit((GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] + GameState.players[GameState.currentPlayer].income[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] - GameState.players[GameState.currentPlayer].expenses[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]]) + ""), iconX + hudTreasury.getWidth(), row2Y, 4, Text.mainFont);
            } else {
                Text.drawText(g, Text.fit(((GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] + GameState.players[GameState.currentPlayer].income[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] - GameState.players[GameState.currentPlayer].expenses[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]]) / 1000) + "K"), iconX + hudTreasury.getWidth(), row2Y, 4, Text.mainFont);
            }
            // The second column shows income on the first row and expenses on the second, without
            // the thousands shortening.
            g.drawImage(hudIncome, secondColumnX, row1Y, Graphics.LEFT | Graphics.VCENTER);
            Text.drawText(g, Text.fit(GameState.players[GameState.currentPlayer].income[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] + ""), secondColumnX + hudTreasury.getWidth(), row1Y, 4, Text.mainFont);
            g.drawImage(hudExpenses, secondColumnX, row2Y, Graphics.LEFT | Graphics.VCENTER);
            Text.drawText(g, Text.fit(GameState.players[GameState.currentPlayer].expenses[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] + ""), secondColumnX + hudTreasury.getWidth(), row2Y, 4, Text.mainFont);
        }

        // Draw flag for this owner
        if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorCol] != 4 && HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorCol] != 100) {
            // Icon 41 plus the owner offset, drawn at the left edge; owner 2, for example, gives
            // icon 57. It is skipped for cell values 4 and 100.
            Text.drawIcon(g, 41 + flagOffset, 0, headerY, 4, Text.mainFont);
        }

        // Character info
        if (HexBoard.layerKinds[HexBoard.cursorRow][HexBoard.cursorCol] == 1) {
            // For layer kind 1 the level is stored from 0 and shown from 1. Upkeep is read from
            // ColorPalette.unitUpkeep at the stored level. The dismiss figure is
            // unitCost*(level+1)/2, so a cost of 10 at stored level 2 shows 15.
            g.drawImage(hudCharacterLevel, rightColumnX, row1Y, Graphics.LEFT | Graphics.VCENTER);
            Text.drawText(g, Text.fit((PlantLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]] + 1) + ""), rightColumnX + hudCharacterLevel.getWidth(), row1Y, 4, Text.mainFont);
            g.drawImage(hudConsumption, middleColumnX, row1Y, Graphics.LEFT | Graphics.VCENTER);
            Text.drawText(g, Text.fit(ColorPalette.unitUpkeep[PlantLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]]] + ""), middleColumnX + hudTreasury.getWidth(), row1Y, 4, Text.mainFont);
            g.drawImage(hudDismiss, middleColumnX, row2Y, Graphics.LEFT | Graphics.VCENTER);
            Text.drawText(g, Text.fit((ColorPalette.unitCost * (PlantLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]] + 1) / 2) + ""), middleColumnX + hudTreasury.getWidth(), row2Y, 4, Text.mainFont);
            // The header icon index is 42 plus the owner offset plus the stored level, placed at
            // the screen's right edge.
            Text.drawIcon(g, 42 + flagOffset + PlantLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]], MainCanvas.W, headerY, 6, Text.mainFont);
        } else if (HexBoard.layerKinds[HexBoard.cursorRow][HexBoard.cursorCol] == 2) {
            // For layer kind 2 the dismiss figure uses towerCost the same way, and the header icon
            // starts at 46.
            g.drawImage(hudBuildLevel, rightColumnX, row1Y, Graphics.LEFT | Graphics.VCENTER);
            Text.drawText(g, Text.fit((FlowerLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]] + 1) + ""), rightColumnX + hudBuildLevel.getWidth(), row1Y, 4, Text.mainFont);
            g.drawImage(hudDismiss, middleColumnX, row1Y, Graphics.LEFT | Graphics.VCENTER);
            Text.drawText(g, Text.fit((ColorPalette.towerCost * (FlowerLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]] + 1) / 2) + ""), middleColumnX + hudTreasury.getWidth(), row1Y, 4, Text.mainFont);
            Text.drawIcon(g, 46 + flagOffset + FlowerLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]], MainCanvas.W, headerY, 6, Text.mainFont);
        }
    }

    /**
     * The bottom bar is not part of this sequence. The top strip is drawn before the side strips,
     * which start below the top corners.
     */
    public static void drawHud(Graphics g) {
        drawTopBar(g);
        drawSideBars(g);
        if (MainCanvas.mode == 0) drawUnitInfo(g);
    }

    /**
     * The paper image is centred 20 px below the screen centre. The text box is inset 20 px from
     * the paper's left and right edges and runs from y 55 to the paper height plus 55. For
     * example, W 240 and a paper 200 wide give x 40 to 200. drawPanel's result replaces
     * Panel.scroll, so the scroll position carries over between frames.
     */
    public static void drawPaperPanel(Graphics g) {
        g.drawImage(paper, MainCanvas.W / 2, MainCanvas.H / 2 + 20, Graphics.HCENTER | Graphics.VCENTER);
        Panel.scroll = Text.drawPanel(g, Panel.text, Panel.scroll,
                new int[]{MainCanvas.W / 2 - paper.getWidth() / 2 + 20, 55, MainCanvas.W / 2 + paper.getWidth() / 2 - 20, paper.getHeight() + 55},
                5, Text.paperFont);
    }
}
