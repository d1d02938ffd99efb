/*
 * Builds, draws and runs a vertical list of actions for the hex under the cursor. buildMenu picks
 * a label set based on who owns the cell, its layer kind, and what the current player's treasury
 * entry can afford. It then appends "Undo" when Scoring.undoSteps is positive and always appends
 * "Task". It records the set in type and the count in number, and resets active to 0. drawMenu
 * paints the labels with the active one highlighted. activateSelected acts by comparing the active
 * label against fixed strings, so the builders, drawLabel and activateSelected must all use the
 * same exact text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup menu for the selected hex cell.
 * Static menu system listing available actions (buy, upgrade, dismiss, undo, end turn, task).
 */
public class Menu {

    /**
     * buttonSpacing only feeds drawMenu's starting y; the button step itself comes from the button
     * image height.
     */
    public static final int buttonSpacing = 20;
    public static final int menuWidth = 120;
    /**
     * Stored in type so activateSelected knows which upgrade, dismiss or buy labels to look for.
     * TYPE_END has no branch there, so only the shared labels act.
     */
    public static final int TYPE_BUY = 0;
    public static final int TYPE_UNIT = 1;
    public static final int TYPE_TOWER = 2;
    public static final int TYPE_END = 3;

    /**
     * number tracks labels.length: every builder and every append sets or increments it. active
     * indexes the highlighted label.
     */
    public static int number = 0;
    public static int active = 0;
    public static int type = 0;
    public static String[] labels;
    public static Image buttonImage;
    public static Image buttonActiveImage;
    public static Image headerLeft, headerMiddle, headerRight;
    public static Image softLeft, softMiddle, softRight;
    public static Image background;

    public static void loadImages() {
        try {
            buttonImage = Image.createImage("/-/hud_button.png");
            buttonActiveImage = Image.createImage("/-/hud_button_active.png");
            headerLeft = Image.createImage("/-/hud_header_left.png");
            headerMiddle = Image.createImage("/-/hud_header_middle.png");
            headerRight = Image.createImage("/-/hud_header_right.png");
            softLeft = Image.createImage("/-/hud_soft_left.png");
            softMiddle = Image.createImage("/-/hud_soft_middle.png");
            softRight = Image.createImage("/-/hud_soft_right.png");
            background = Image.createImage("/-/hud_bg.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cell not matching the current player's colour, or one holding layer kind 3, gets only End
     * turn. Kind 1 gets the unit menu, kind 2 the tower menu, and anything else the buy menu.
     */
    public static void buildMenu() {
        active = 0;
        if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorCol] != GameState.players[GameState.currentPlayer].color) {
            buildEndOnlyMenu();
        } else {
            if (HexBoard.layerKinds[HexBoard.cursorRow][HexBoard.cursorCol] == 3) {
                buildEndOnlyMenu();
            } else if (HexBoard.layerKinds[HexBoard.cursorRow][HexBoard.cursorCol] == 1) {
                buildUnitMenu();
            } else if (HexBoard.layerKinds[HexBoard.cursorRow][HexBoard.cursorCol] == 2) {
                buildTowerMenu();
            } else {
                buildBuyMenu();
            }
        }

        // Add "Undo" option if applicable
        if (Scoring.undoSteps > 0) {
            // Appends by copying into an array one longer, then again into a fresh labels array.
            // For example, a three-entry unit menu with undo available becomes UpgradeU, DismissU,
            // End turn (0), Undo, Task.
            String[] longer = new String[labels.length + 1];
            System.arraycopy(labels, 0, longer, 0, labels.length);
            longer[longer.length - 1] = "Undo";
            labels = null;
            System.gc();
            labels = new String[longer.length];
            System.arraycopy(longer, 0, labels, 0, longer.length);
            number++;
        }

        // Add "Task" option
        String[] longer = new String[labels.length + 1];
        System.arraycopy(labels, 0, longer, 0, labels.length);
        longer[longer.length - 1] = "Task";
        labels = null;
        System.gc();
        labels = new String[longer.length];
        System.arraycopy(longer, 0, labels, 0, longer.length);
        // Task is appended unconditionally, so every menu ends with it and has at least two
        // entries.
        number++;
    }

    /**
     * Upgrade is offered only when the stored level is below 3 and the treasury entry covers
     * unitCost. At level 3, or with treasury 9 against a cost of 10, only DismissU and End turn
     * remain.
     */
    public static void buildUnitMenu() {
        type = TYPE_UNIT;
        labels = null;
        System.gc();
        if (PlantLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]] < 3
                && GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] >= ColorPalette.unitCost) {
            number = 3;
            labels = new String[]{"UpgradeU", "DismissU", "End turn (0)"};
        } else {
            number = 2;
            labels = new String[]{"DismissU", "End turn (0)"};
        }
    }

    /**
     * Same rule as the unit menu, but the level limit is 2 and the cost checked is towerCost.
     */
    public static void buildTowerMenu() {
        type = TYPE_TOWER;
        labels = null;
        System.gc();
        if (FlowerLayer.levels[HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]] < 2
                && GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] >= ColorPalette.towerCost) {
            number = 3;
            labels = new String[]{"UpgradeT", "DismissT", "End turn (0)"};
        } else {
            number = 2;
            labels = new String[]{"DismissT", "End turn (0)"};
        }
    }

    /**
     * With unitCost 10 and towerCost 15: a treasury of 8 gives End turn only, and 12 gives Buy
     * unit and End turn. A treasury of 20 also offers Buy tower, unless the cell's layer kind is
     * 5.
     */
    public static void buildBuyMenu() {
        if (GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] < ColorPalette.unitCost) {
            number = 1;
            type = TYPE_BUY;
            labels = null;
            System.gc();
            labels = new String[]{"End turn (0)"};
        } else if (GameState.players[GameState.currentPlayer].treasury[HexBoard.cellTimers[HexBoard.cursorRow][HexBoard.cursorCol]] >= ColorPalette.towerCost
                && HexBoard.layerKinds[HexBoard.cursorRow][HexBoard.cursorCol] != 5) {
            number = 3;
            type = TYPE_BUY;
            labels = null;
            System.gc();
            labels = new String[]{"Buy unit", "Buy tower", "End turn (0)"};
        } else {
            number = 2;
            type = TYPE_BUY;
            labels = null;
            System.gc();
            labels = new String[]{"Buy unit", "End turn (0)"};
        }
    }

    public static void buildEndOnlyMenu() {
        number = 1;
        type = TYPE_END;
        labels = null;
        System.gc();
        labels = new String[]{"End turn (0)"};
    }

    /**
     * The starting y centres number buttons of buttonSpacing height, allowing a tenth of the
     * spacing per gap. With H 320 and three buttons: 160-30-4 gives 126. Each later button is 6/5
     * of the button image height lower, and each label is centred on its button.
     */
    public static void drawMenu(Graphics g) {
        int x = MainCanvas.W / 2 - menuWidth / 2;
        int y = MainCanvas.H / 2 - (buttonSpacing * number) / 2 - (buttonSpacing * (number - 1)) / 10;
        for (int index = 0; index < number; ++index) {
            g.drawImage(index == active ? buttonActiveImage : buttonImage,
                    MainCanvas.W / 2, y + index * buttonActiveImage.getHeight() * 6 / 5, Graphics.HCENTER | Graphics.TOP);
            drawLabel(g, labels[index],
                    MainCanvas.W / 2, y + buttonActiveImage.getHeight() / 2 + index * buttonActiveImage.getHeight() * 6 / 5);
        }
    }

    /**
     * Only an icon is drawn for the label, chosen by its exact text. Any text not listed maps to
     * icon 0.
     */
    public static void drawLabel(Graphics g, String text, int x, int y) {
        int icon = 0;
        if (text.equals("Buy unit")) {
            icon = 33;
        } else if (text.equals("Buy tower")) {
            icon = 34;
        } else if (text.equals("UpgradeU") || text.equals("UpgradeT")) {
            icon = 36;
        } else if (text.equals("DismissU") || text.equals("DismissT")) {
            icon = 35;
        } else if (text.equals("End turn (0)")) {
            icon = 37;
        } else if (text.equals("Undo")) {
            icon = 38;
        } else if (text.equals("Task")) {
            icon = 40;
        }
        Text.drawIcon(g, icon, x, y, 5, Text.menuColor, Text.mainFont);
    }

    /**
     * The type-specific actions are checked first. Each is followed by Scoring.storeUndo and a
     * return to mode 0, and the dismiss actions also make the current player recalculate. A label
     * matching nothing here or below leaves all state unchanged.
     */
    public static void activateSelected() {
        if (type == TYPE_UNIT) {
            if (labels[active].equals("UpgradeU")) {
                PlantLayer.upgrade(HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]);
                Scoring.storeUndo();
                MainCanvas.mode = 0;
                return;
            }
            if (labels[active].equals("DismissU")) {
                PlantLayer.dismiss(HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]);
                Scoring.storeUndo();
                GameState.players[GameState.currentPlayer].recalculate();
                MainCanvas.mode = 0;
                return;
            }
        } else if (type == TYPE_TOWER) {
            if (labels[active].equals("UpgradeT")) {
                FlowerLayer.upgrade(HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]);
                Scoring.storeUndo();
                MainCanvas.mode = 0;
                return;
            }
            if (labels[active].equals("DismissT")) {
                FlowerLayer.dismiss(HexBoard.layerIndexes[HexBoard.cursorRow][HexBoard.cursorCol]);
                Scoring.storeUndo();
                GameState.players[GameState.currentPlayer].recalculate();
                MainCanvas.mode = 0;
                return;
            }
        } else if (type == TYPE_BUY) {
            if (labels[active].equals("Buy unit")) {
                PlantLayer.buy();
                Scoring.storeUndo();
                MainCanvas.mode = 0;
                return;
            }
            if (labels[active].equals("Buy tower")) {
                FlowerLayer.buy();
                Scoring.storeUndo();
                MainCanvas.mode = 0;
                return;
            }
        }

        // mode is set to 0 before GameState.endTurn, so any mode that endTurn sets takes
        // precedence.
        if (labels[active].equals("End turn (0)")) {
            MainCanvas.mode = 0;
            GameState.endTurn();
        } else if (labels[active].equals("Undo")) {
            System.out.println("in menu");
            Scoring.undo();
            MainCanvas.mode = 0;
        } else if (labels[active].equals("Task")) {
            // Mode 2 is entered here without running an action.
            MainCanvas.mode = 2;
        }
    }
}
