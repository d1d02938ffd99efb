/**
 * Undo log for game actions, kept in parallel arrays: actionTypes holds the kind of each action
 * and actionData the values needed to reverse it. The log is split into nested groups, and
 * groupSizes[groupDepth] counts the actions recorded in the currently open group. Callers log a
 * destroy before the object is removed, because those records snapshot the object's current fields
 * by index, and a create after the object has been appended, because undoing a create removes the
 * last element of the matching list. undo walks the previous group newest-first through
 * undoLastAction, restoring state in Crate, UnitManager, GameState, GoldCoins, Board, HexBoard and
 * TurnManager2, then closes that group.
 */
public class Audio{
    /**
     * Number of logged actions; the newest is at actionCount-1.
     */
    public static int actionCount = 0;
    /**
     * Index into groupSizes of the open group; beginGroup raises it and undo lowers it.
     */
    public static int groupDepth = 0;
    public static int[] actionTypes = new int[1000];
    public static int[] groupSizes = new int[1000];
    /**
     * Per-action payload, which depends on the type. Create records hold a single -1; destroy and
     * move records start with the object index followed by its position and other fields.
     */
    public static int[][] actionData = new int[1000][];
    public static final int ACTION_CREATE_UNIT = 0;
    public static final int ACTION_CREATE_TOWER = 1;
    public static final int ACTION_LEVELUP_UNIT = 2;
    public static final int ACTION_LEVELUP_TOWER = 3;
    public static final int ACTION_DESTROY_UNIT = 4;
    public static final int ACTION_DESTROY_TOWER = 5;
    public static final int ACTION_CREATE_CAPITAL = 6;
    public static final int ACTION_DESTROY_CAPITAL = 7;
    public static final int ACTION_CREATE_GOLD = 8;
    public static final int ACTION_DESTROY_GOLD = 9;
    public static final int ACTION_ADD_MONEY = 10;
    public static final int ACTION_CREATE_TREE = 11;
    public static final int ACTION_DESTROY_TREE = 12;
    public static final int ACTION_CHANGE_RACE = 13;
    public static final int ACTION_CHANGE_UNIT_ACTIVITY = 14;
    public static final int ACTION_MOVE_UNIT = 15;

    /**
     * Empties the log and leaves group 0 open with no actions.
     */
    public static void reset(){
        groupDepth = 0;
        groupSizes[0] = 0;
        actionCount = 0;
    }

    /**
     * Opens a new group with a count of zero; undo later reverses the group just below the open
     * one.
     */
    public static void beginGroup(){
        groupDepth++;
        groupSizes[groupDepth] = 0;
    }

    public static void recordCreateUnit(){
        System.out.println("createUnit");
        actionTypes[actionCount] = ACTION_CREATE_UNIT;
        // Dropping the old array in this slot before System.gc lets it be reclaimed before the new
        // one is allocated; every record method repeats this pattern.
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = -1;
        actionCount++;
        // Each record counts toward the group that is open at the moment it is logged.
        groupSizes[groupDepth]++;
    }
    public static void recordCreateTower(){
        System.out.println("createTower");
        actionTypes[actionCount] = ACTION_CREATE_TOWER;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = -1;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    public static void recordLevelUpUnit(int i){
        System.out.println("levelUpUnit");
        actionTypes[actionCount] = ACTION_LEVELUP_UNIT;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = i;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    public static void recordLevelUpTower(int i){
        System.out.println("levelUpTower");
        actionTypes[actionCount] = ACTION_LEVELUP_TOWER;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = i;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * The payload holds the index, column, row, state and active flag (1 or 0) read from Crate at
     * that index, so this must be called while the unit is still in place.
     */
    public static void recordDestroyUnit(int i){
        System.out.println("destroyUnit");
        actionTypes[actionCount] = ACTION_DESTROY_UNIT;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[5];
        actionData[actionCount][0] = i;
        actionData[actionCount][1] = Crate.column[i];
        actionData[actionCount][2] = Crate.row[i];
        actionData[actionCount][3] = Crate.level[i];
        actionData[actionCount][4] = Crate.active[i]?1:0;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * The payload holds the index, column, row and level read from UnitManager before the tower is
     * removed.
     */
    public static void recordDestroyTower(int i){
        System.out.println("destroyTower");
        actionTypes[actionCount] = ACTION_DESTROY_TOWER;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[4];
        actionData[actionCount][0] = i;
        actionData[actionCount][1] = UnitManager.column[i];
        actionData[actionCount][2] = UnitManager.row[i];
        actionData[actionCount][3] = UnitManager.level[i];
        actionCount++;
        groupSizes[groupDepth]++;

    }

    public static void recordCreateCapital(){
        System.out.println("createCapital");
        actionTypes[actionCount] = ACTION_CREATE_CAPITAL;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = -1;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * The payload holds the index and the cell coordinates from GameState, which is enough for
     * insertCapital to restore it.
     */
    public static void recordDestroyCapital(int i){
        System.out.println("destroyCapital");
        actionTypes[actionCount] = ACTION_DESTROY_CAPITAL;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[3];
        actionData[actionCount][0] = i;
        actionData[actionCount][1] = GameState.cellX[i];
        actionData[actionCount][2] = GameState.cellY[i];
        actionCount++;
        groupSizes[groupDepth]++;
    }

    public static void recordCreateGold(){
        System.out.println("createGold");
        actionTypes[actionCount] = ACTION_CREATE_GOLD;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = -1;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * The payload holds the index and position of the gold entry, which GoldCoins.insert puts back
     * in the same slot.
     */
    public static void recordDestroyGold(int i){
        System.out.println("destroyGold");
        actionTypes[actionCount] = ACTION_DESTROY_GOLD;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[3];
        actionData[actionCount][0] = i;
        actionData[actionCount][1] = GoldCoins.xs[i];
        actionData[actionCount][2] = GoldCoins.ys[i];
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * The amount is stored so that undo can subtract it from the faction's regionMoney entry for
     * region.
     */
    public static void recordAddMoney(int faction, int region, int money){
        System.out.println("addMoney");
        actionTypes[actionCount] = ACTION_ADD_MONEY;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[3];
        actionData[actionCount][0] = faction;
        actionData[actionCount][1] = region;
        actionData[actionCount][2] = money;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    public static void recordCreateTree(){
        System.out.println("createTree");
        actionTypes[actionCount] = ACTION_CREATE_TREE;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = -1;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * Board.removeObject calls this before shifting its arrays, so index, column, row and type
     * still describe the removed object.
     */
    public static void recordDestroyTree(int i){
        System.out.println("destroyTree");
        actionTypes[actionCount] = ACTION_DESTROY_TREE;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[4];
        actionData[actionCount][0] = i;
        actionData[actionCount][1] = Board.cellX[i];
        actionData[actionCount][2] = Board.cellY[i];
        actionData[actionCount][3] = Board.type[i];
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * The cell's race is saved before it changes, and undo writes this value back.
     */
    public static void recordChangeRace(int cellX, int cellY){
        System.out.println("changeRace From "+GameConfig.raceNames[HexBoard.cells[cellY][cellX]]);
        actionTypes[actionCount] = ACTION_CHANGE_RACE;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[3];
        actionData[actionCount][0] = cellX;
        actionData[actionCount][1] = cellY;
        actionData[actionCount][2] = HexBoard.cells[cellY][cellX];
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * Only the index is stored, because undo reverses the change by toggling the flag again.
     */
    public static void recordChangeUnitActivity(int index){
        System.out.println("changeUnitActivity");
        actionTypes[actionCount] = ACTION_CHANGE_UNIT_ACTIVITY;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[1];
        actionData[actionCount][0] = index;
        actionCount++;
        groupSizes[groupDepth]++;
    }

    /**
     * The unit's current position is saved, so this must be logged before the unit is moved.
     */
    public static void recordMoveUnit(int i){
        System.out.println("moveUnit");
        actionTypes[actionCount] = ACTION_MOVE_UNIT;
        actionData[actionCount] = null;
        System.gc();
        actionData[actionCount] = new int[3];
        actionData[actionCount][0] = i;
        actionData[actionCount][1] = Crate.column[i];
        actionData[actionCount][2] = Crate.row[i];
        actionCount++;
        groupSizes[groupDepth]++;

    }

    /**
     * Prints the types in the group below the open one, newest first, using the same count undo
     * uses.
     */
    public static void printLastActions(){
        for(int i=0;i<groupSizes[groupDepth-1];i++){
            System.out.println(actionTypes[actionCount-1-i]);
        }
    }

    /**
     * Reverses every action in the group below the open one, newest first, then makes that group
     * the open one with a count of zero.
     */
    public static void undo(){
        printLastActions();
        for(int i=0;i<groupSizes[groupDepth-1];i++){
            undoLastAction();
        }
        groupDepth--;
        groupSizes[groupDepth] = 0;
        // Every faction is recalculated after all restores, since the reversed actions may have
        // changed cells, buildings and money.
        for(int i=0;i<TurnManager2.factionCount;i++){
            TurnManager2.factions[i].updateIncome();
        }
    }

    /**
     * Reverses only the newest log entry according to its type, then pops it from the log.
     */
    public static void undoLastAction(){
        System.out.print("Undo ");
        int faction;
        int region;
        int money;
        int index;
        int x;
        int y;
        int replacedOwner;
        int restoredOwner;
        switch(actionTypes[actionCount-1]){
            // Create undos remove the last element of the matching list, which relies on creations
            // having been appended at the end. The removal logs a destroy record of its own (as
            // toggleActive logs an activity change), which the case pops again.
            case ACTION_CREATE_UNIT:
                System.out.println("create_unit");
                Crate.remove(Crate.number-1);
                actionCount--;
                groupSizes[groupDepth]--;
                break;
            case ACTION_CREATE_TOWER:
                System.out.println("create_tower");
                UnitManager.removeAt(UnitManager.number-1);
                actionCount--;
                groupSizes[groupDepth]--;
                break;
            // Level-up undos lower the stored index's level by one.
            case ACTION_LEVELUP_UNIT:
                System.out.println("levelup_unit");
                index = actionData[actionCount-1][0];
                Crate.level[index]--;
                break;
            case ACTION_LEVELUP_TOWER:
                System.out.println("levelup_tower");
                index = actionData[actionCount-1][0];
                UnitManager.level[index]--;
                break;
            // Destroy undos reinsert the saved fields at the saved index, so entries that shifted
            // down on removal move back up.
            case ACTION_DESTROY_UNIT:
                System.out.println("destroy_unit");
                index = actionData[actionCount-1][0];
                Crate.insert(index,actionData[actionCount-1][1],actionData[actionCount-1][2],actionData[actionCount-1][3]);
                Crate.active[index] = (actionData[actionCount-1][4]==1);
                break;
            case ACTION_DESTROY_TOWER:
                System.out.println("destroy_tower");
                UnitManager.insertAt(actionData[actionCount-1][0],actionData[actionCount-1][1],actionData[actionCount-1][2],actionData[actionCount-1][3]);
                break;
            case ACTION_CREATE_CAPITAL:
                System.out.println("create_capital");
                GameState.removeCapital(GameState.number-1);
                actionCount--;
                groupSizes[groupDepth]--;
                break;
            case ACTION_DESTROY_CAPITAL:
                System.out.println("destroy_capital");
                GameState.insertCapital(actionData[actionCount-1][0],actionData[actionCount-1][1],actionData[actionCount-1][2]);
                break;
            case ACTION_CREATE_GOLD:
                System.out.println("create_gold");
                GoldCoins.remove(GoldCoins.number-1);
                actionCount--;
                groupSizes[groupDepth]--;
                break;
            case ACTION_DESTROY_GOLD:
                System.out.println("destroy_gold");
                GoldCoins.insert(actionData[actionCount-1][0],actionData[actionCount-1][1],actionData[actionCount-1][2]);
                break;
            // Subtracts the logged amount from the region money of the faction and region that
            // received it.
            case ACTION_ADD_MONEY:
                System.out.println("add_money "+GameConfig.raceNames[TurnManager2.factions[actionData[actionCount-1][0]].owner]+" ter "+actionData[actionCount-1][1]+" money "+actionData[actionCount-1][2]);
                faction = actionData[actionCount-1][0];
                region = actionData[actionCount-1][1];
                money = actionData[actionCount-1][2];
                TurnManager2.factions[faction].regionMoney[region]-=money;
                break;
            case ACTION_CREATE_TREE:
                System.out.println("create_tree");
                Board.removeObject(Board.number-1);
                actionCount--;
                groupSizes[groupDepth]--;
                break;
            case ACTION_DESTROY_TREE:
                System.out.println("destroy_tree");
                Board.insertObject(actionData[actionCount-1][0],actionData[actionCount-1][1],actionData[actionCount-1][2],actionData[actionCount-1][3]);
                break;
            // The saved race is written back; replacedOwner holds the race being replaced so the factions of
            // both races can be found.
            case ACTION_CHANGE_RACE:
                System.out.println("change_race to "+actionData[actionCount-1][2]);
                x = actionData[actionCount-1][0];
                y = actionData[actionCount-1][1];
                restoredOwner = actionData[actionCount-1][2];
                replacedOwner = HexBoard.cells[y][x];
                HexBoard.cells[y][x] = restoredOwner;

                // Only the first faction whose race matches either value is recalculated before the
                // loop stops.
                for(int i=0;i<TurnManager2.factionCount;i++){
                    if(TurnManager2.factions[i].owner==restoredOwner||TurnManager2.factions[i].owner==replacedOwner){
                        TurnManager2.factions[i].updateIncome();
                        break;
                    }
                }
                break;
            case ACTION_CHANGE_UNIT_ACTIVITY:
                System.out.println("change_unit_activity");
                Crate.toggleActive(actionData[actionCount-1][0]);
                actionCount--;
                groupSizes[groupDepth]--;
                break;
            // The unit's current cell is cleared to kind 0, then it returns to the saved cell,
            // which is marked kind 1 with the unit's index.
            case ACTION_MOVE_UNIT:
                System.out.println("move_unit");
                index = actionData[actionCount-1][0];
                x = actionData[actionCount-1][1];
                y = actionData[actionCount-1][2];
                HexBoard.cellKinds[Crate.row[index]][Crate.column[index]] = HexBoard.KIND_EMPTY;
                Crate.column[index] = x;
                Crate.row[index] = y;
                HexBoard.cellKinds[Crate.row[index]][Crate.column[index]] = HexBoard.KIND_UNIT;
                HexBoard.cellVariants[Crate.row[index]][Crate.column[index]] = index;
                break;
            default:
                break;
        }
        // Pops the entry, then refreshes the faction at TurnManager2.currentIndex.
        actionCount--;
        TurnManager2.factions[TurnManager2.currentIndex].updateIncome();
    }
}
