/*
 * Builds, draws and executes the context menu for the hex under the cursor. openMenu picks one of
 * four builders from the cursor cell's owner and kind. Each builder fills items, number and type,
 * and openMenu then appends Undo (when Audio.groupDepth > 0) and Task. drawMenu renders number
 * buttons with the active one highlighted, and activateItem runs the chosen entry by matching its
 * label string before setting GameScreen.state. All state is static, so loadImages and openMenu
 * must run before drawMenu or activateItem, and number must stay equal to items.length.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionMenu {

    public static final int MENU_SPACING = 20;
    public static final int MENU_HEIGHT = 120;

    public static final int TYPE_MAIN = 0;
    public static final int TYPE_UNIT = 1;
    public static final int TYPE_TOWER = 2;
    public static final int TYPE_END = 3;

    /**
     * Count of entries in items; every builder and both appends in openMenu keep it equal to
     * items.length, and drawMenu draws exactly this many buttons.
     */
    public static int number = 0;
    /**
     * Index of the highlighted entry; openMenu resets it to 0, drawMenu highlights it and
     * activateItem executes it.
     */
    public static int active = 0;
    /**
     * Records which builder produced items. activateItem tries unit, tower or buy actions only
     * when type matches, while End turn, Undo and Task work under any type.
     */
    public static int type = TYPE_MAIN;

    public static String[] items;

    public static Image buttonImage;
    public static Image buttonActiveImage;
    public static Image headerLeft;
    public static Image headerMiddle;
    public static Image headerRight;
    public static Image softLeft;
    public static Image softMiddle;
    public static Image softRight;
    public static Image background;

    /**
     * Must run before drawMenu, which reads buttonImage and buttonActiveImage. createImage throws
     * at the first resource it cannot load, so every image after that one keeps its previous
     * value, which is null on a first call.
     */
    public static void loadImages() {
        // loading graphic resources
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

    public static void openMenu() {
        // select menu based on current object's kind
        active = 0;
        // if cursor isn't over object of our color
        if (HexBoard.cells[HexBoard.cursorRow][HexBoard.cursorColumn] != TurnManager2.factions[TurnManager2.currentIndex].owner) {
            // Ownership is tested before kind, so a cell not owned by the current faction gets
            // only End turn even when it holds a unit or tower.
            buildEndTurnMenu();
        } else if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == HexBoard.KIND_CAPITAL) {
            // The faction's own capital also gets the end-turn menu rather than the buy menu.
            buildEndTurnMenu();
        } else if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == HexBoard.KIND_UNIT) {
            // if cursor is over a unit
            buildUnitMenu();
        } else if (HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] == HexBoard.KIND_TOWER) {
            // if cursor is over a tower
            buildTowerMenu();
        } else {
            // if cursor is over any other cell
            buildBuyMenu();
        }
        // add Undo to menu if is there is what to undo
        if (Audio.groupDepth > 0) {
            // Grows items by one: copy into tmp, clear items and request a collection, then
            // allocate the final array. For example, a unit menu with an upgrade (3 entries)
            // becomes 4 here and 5 after Task.
            String[] tmp;
            tmp = new String[items.length + 1];
            System.arraycopy(items, 0, tmp, 0, items.length);
            tmp[tmp.length - 1] = "Undo";
            items = null;
            System.gc();
            items = new String[tmp.length];
            System.arraycopy(tmp, 0, items, 0, tmp.length);
            // Keeps number equal to items.length, which drawMenu relies on.
            number++;
        }
        // add "Task" option to any menu type
        String[] tmp;
        // Appended last in every case, so Task is always the final entry.
        tmp = new String[items.length + 1];
        System.arraycopy(items, 0, tmp, 0, items.length);
        tmp[tmp.length - 1] = "Task";
        items = null;
        System.gc();
        items = new String[tmp.length];
        System.arraycopy(tmp, 0, items, 0, tmp.length);
        number++;

    }

    public static void buildUnitMenu() {
        // if there's a unit on selected tile, generate menu accordingly
        type = TYPE_UNIT;

        items = null;
        System.gc();
        // upgrading is offered only below level 3 and when it can be paid for
        if (Crate.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]] < 3 && TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] >= GameConfig.unitCost) {
            number = 3;
            items = new String[]{"UpgradeU", "DismissU", "End turn (0)"};
        } else {
            number = 2;
            items = new String[]{"DismissU", "End turn (0)"};
        }
    }

    public static void buildTowerMenu() {
        // if there's a tower on selected tile, generate menu accordingly
        type = TYPE_TOWER;
        items = null;
        System.gc();
        // Towers offer upgrading only below level 2, checked against the region's money and
        // GameConfig.towerCost.
        if (UnitManager.level[HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]] < 2 && TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] >= GameConfig.towerCost) {
            number = 3;
            items = new String[]{"UpgradeT", "DismissT", "End turn (0)"};
        } else {
            number = 2;
            items = new String[]{"DismissT", "End turn (0)"};
        }
    }

    public static void buildBuyMenu() {
        // buy menu for a cell holding neither a unit nor a tower
        if (TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] < GameConfig.unitCost) {
            number = 1;
            type = TYPE_MAIN;
            items = null;
            System.gc();
            items = new String[]{"End turn (0)"};
        } else if (TurnManager2.factions[TurnManager2.currentIndex].regionMoney[HexBoard.cellRegion[HexBoard.cursorRow][HexBoard.cursorColumn]] >= GameConfig.towerCost && HexBoard.cellKinds[HexBoard.cursorRow][HexBoard.cursorColumn] != HexBoard.KIND_OBJECT) {
            number = 3;
            type = TYPE_MAIN;
            items = null;
            System.gc();
            items = new String[]{"Buy unit", "Buy tower", "End turn (0)"};
        } else {
            number = 2;
            type = TYPE_MAIN;
            items = null;
            System.gc();
            items = new String[]{"Buy unit", "End turn (0)"};
        }
    }

    public static void buildEndTurnMenu() {
        number = 1;
        // TYPE_END makes activateItem skip every type-specific branch, leaving only End turn, Undo
        // and Task.
        type = TYPE_END;
        items = null;
        System.gc();
        items = new String[]{"End turn (0)"};
    }

    public static void drawMenu(Graphics graphics) //drawing the menu buttons with their labels
    {
        // Centers the stack vertically from half the nominal height plus a tenth of the gaps. With
        // number 3 this is h/2 - 30 - 4, so the first button starts 34 pixels above the middle.
        int menuTop = GameScreen.screenHeight / 2 - MENU_SPACING * number / 2 - MENU_SPACING * (number - 1) / 10;
        int menuLeft = GameScreen.screenWidth / 2 - 60;

        for (int i = 0; i < number; i++) {
            // Buttons step by 6/5 of the active image's height, so a 20-pixel image gives a
            // 24-pixel pitch. Each label is placed at its button's vertical middle.
            graphics.drawImage(i == active ? buttonActiveImage : buttonImage, GameScreen.screenWidth / 2, menuTop + i * buttonActiveImage.getHeight() * 6 / 5, Graphics.HCENTER | Graphics.TOP);
            drawMenuItem(graphics, items[i], GameScreen.screenWidth / 2, menuTop + buttonActiveImage.getHeight() / 2 + i * buttonActiveImage.getHeight() * 6 / 5);
        }
    }

    public static void drawMenuItem(Graphics graphics, String itemName, int x, int y) {
        // Names not listed keep text id 0. The unit and tower forms of Upgrade and Dismiss share
        // one id each, so these strings must match the ones the builders put in items.
        int textId = 0;
        if (itemName.equals("Buy unit")) {
            textId = 33;
        } else if (itemName.equals("Buy tower")) {
            textId = 34;
        } else if (itemName.equals("UpgradeU") || itemName.equals("UpgradeT")) {
            textId = 36;
        } else if (itemName.equals("DismissU") || itemName.equals("DismissT")) {
            textId = 35;
        } else if (itemName.equals("End turn (0)")) {
            textId = 37;
        } else if (itemName.equals("Undo")) {
            textId = 38;
        } else if (itemName.equals("Task")) {
            textId = 40;
        }
        MathUtil.drawLabel(graphics, textId, x, y, 5, MathUtil.labelColor, MathUtil.labelFont);
    }

    public static void activateItem() {
        // activates the currently selected item
        if (type == TYPE_UNIT) {
            // activates if a unit has a selected item
            if (items[active].equals("UpgradeU")) {
                Crate.upgradeUnit(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                // Each action is followed by Audio.beginGroup(), and openMenu offers Undo whenever
                // Audio.groupDepth is positive.
                Audio.beginGroup();
                GameScreen.state = 0;
                return;
            } else if (items[active].equals("DismissU")) {
                Crate.dismissUnit(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                Audio.beginGroup();
                // Dismissing changes the player's holdings, so updateIncome() runs before returning to
                // state 0.
                TurnManager2.factions[TurnManager2.currentIndex].updateIncome();
                GameScreen.state = 0;
                return;
            }
        } else if (type == TYPE_TOWER) {
            // activates if a tower has a selected item
            if (items[active].equals("UpgradeT")) {
                UnitManager.purchaseUpgrade(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                Audio.beginGroup();
                GameScreen.state = 0;
                return;
            } else if (items[active].equals("DismissT")) {
                UnitManager.dismissTower(HexBoard.cellVariants[HexBoard.cursorRow][HexBoard.cursorColumn]);
                Audio.beginGroup();
                TurnManager2.factions[TurnManager2.currentIndex].updateIncome();
                GameScreen.state = 0;
                return;
            }
        } else if (type == TYPE_MAIN) {
            // handle menu button presses
            if (items[active].equals("Buy unit")) {
                Crate.buyUnit();
                Audio.beginGroup();
                GameScreen.state = 0;
                return;
            } else if (items[active].equals("Buy tower")) {
                UnitManager.purchaseAtSelected();
                Audio.beginGroup();
                GameScreen.state = 0;
                return;
            }
        }
        // Reached when no type-specific entry matched. An entry that matches nothing here leaves
        // GameScreen.state unchanged.
        if (items[active].equals("End turn (0)")) {
            GameScreen.state = 0;
            TurnManager2.nextTurn();
            return;
        } else if (items[active].equals("Undo")) {
            System.out.println("in menu");
            Audio.undo();
            GameScreen.state = 0;
            return;
        } else if (items[active].equals("Task")) {
            // Task switches to state 2 instead of the state 0 that every other action returns to.
            GameScreen.state = 2;
            return;
        }

    }

}
