/*
 * Runs the menu shell of a MIDP game. The canvas's own thread repaints in an endless loop, and
 * each paint advances a small state machine before drawing. Every state is a row of stateTable,
 * and its screen type decides how updateState reacts to keys and how drawState renders it: a list,
 * text, a splash sequence or a loading bar. States of type -3 hand painting to paintOverlay
 * instead. keyPressed and keyReleased turn key codes into the shared keyStates flags, which
 * updateState and handleConfirm consume; changeState is the only place currentState is reassigned,
 * and it calls applyState to set up the shared list, header and text fields. The same class reads
 * and writes the saved game and the options in RMS record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas
        implements Runnable {
    /**
     * Pressed flags indexed by UP through ACTION_B. Directions and FIRE clear on release, while
     * ACTION_A and ACTION_B stay set until handleConfirm or clearKeys consumes them.
     */
    public static boolean[] keyStates = new boolean[7];

    public static int UP = 0;

    public static int DOWN = 1;

    public static int LEFT = 2;

    public static int RIGHT = 3;

    public static int FIRE = 4;

    public static int ACTION_A = 5;

    public static int ACTION_B = 6;

    /**
     * Time each splash image stays on screen, compared with lastFrameMs in updateState.
     */
    private static long splashFrameMs = 3000L;

    /**
     * Time the current splash image was shown. applyState resets it to 0, so the first image loads
     * on the first splash frame.
     */
    private static long lastFrameMs = 0L;

    /**
     * Set by activate when a new game starts. applyState uses it to choose between onResume and
     * loadGame.
     */
    protected static boolean active = false;

    /**
     * Set in the constructor before the thread starts, because static code such as applyState and
     * updateState calls back through it.
     */
    public static GameCanvas instance;

    /**
     * Stays false until run has entered the first state, so paint draws nothing before that.
     */
    private boolean running;

    /**
     * Refreshed from the canvas in run and again on every splash frame.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Alternative key codes. Each is matched both as given and negated, so both -4 and 4 count as
     * right.
     */
    private int altRightKey = -4;
    private int altLeftKey = -3;
    private int altUpKey = -1;
    private int altDownKey = -2;
    private int altFireKey = -5;
    private int altActionAKey = -6;
    private int altActionBKey = -7;
    /**
     * Indices into stateTable, which changeState and handleConfirm compare with currentState.
     */
    public static final int stateMainMenu = 0;

    public static final int stateAbout = 1;

    public static final int stateHelp = 2;

    public static final int stateSoundPrompt = 3;

    public static final int stateLoading = 4;

    public static final int stateLogos = 5;

    public static final int stateOptions = 6;

    public static final int stateExitPrompt = 7;
    public static final int stateNewGame = 8;

    public static final int stateContinue = 9;

    public static final int stateLanguage = 10;

    public static int currentState = stateMainMenu;

    /**
     * Screen types, held in column 0 of each stateTable row.
     */
    public static final int typeList = 0;

    public static final int typeSplash = -2;

    public static final int typeLoading = -1;

    public static final int typeText = 2;

    public static final int typeGame = -3;

    /**
     * Image for the current state: a row's picture, a splash image or the loading backdrop.
     */
    public static Image backgroundImage;

    // Per state: screen type, header text, left and right soft key labels, image,
    // back state, next state, text id and selection table index.
    public static final short[][] stateTable = {
            new short[]{typeList, 9, 23, 7, -1, stateExitPrompt, -1, -1, 0},                      // stateMainMenu

            new short[]{typeText, 4, -1, 9, -1, stateMainMenu, -1, 26},         // stateAbout

            new short[]{typeText, 5, -1, 9, -1, stateMainMenu, -1, 27},         // stateHelp

            new short[]{typeText, 11, 21, 22, 0, stateMainMenu, -1, 28},
            new short[]{typeLoading, -1, -1, -1, -1, -1, -1, -1},
            new short[]{typeSplash, -1, -1, -1, -1, -1, -1, -1},
            new short[]{typeList, 3, 23, 10, -1, stateMainMenu, -1, -1, 2},
            new short[]{typeText, 7, 21, 22, -1, stateMainMenu, -1, 7},
            new short[]{typeGame, -1, -1, -1, -1, -1, -1},
            new short[]{typeGame, -1, -1, -1, -1, -1, -1},
            new short[]{typeList, 14, 23, -1, -1, stateSoundPrompt, -1, -1, -1},

    };

    // Menu entries as pairs of label id and target state.
    public static final int[][] selectionTables = {
            {2, stateNewGame, 3, stateOptions, 5, stateHelp, 4, stateAbout, 7, stateExitPrompt},

            {8,
                    stateContinue,
                    2, stateNewGame, 3, stateOptions, 5, stateHelp, 4, stateAbout, 7, stateExitPrompt},


            {-2, -1,
                    14, -1}

    };

    /**
     * Clips to the rectangle, fills it with one colour, then outlines it in black.
     */
    private static void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColor(2630685);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width, height);
    }


    /**
     * Draws the active or the normal button image centred horizontally at y, with the label at the
     * button's vertical middle; centring uses GameScreen.screenWidth.
     */
    private static void drawListItem(Graphics g, int x, int y, boolean selected, int width, int labelResId) {
        g.drawImage(selected ? ActionMenu.buttonActiveImage : ActionMenu.buttonImage, GameScreen.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
        MathUtil.drawString(g, labelResId, GameScreen.screenWidth / 2, y + ActionMenu.buttonActiveImage.getHeight() / 2, 5, MathUtil.menuFont);
    }


    /**
     * Draws the left cap, the tiled middle segments and the right cap across the top, then centres
     * the label at half the middle segment's height.
     */
    private static void drawHeader(Graphics g, int labelId) {
        int segCount = 0;

        g.drawImage(ActionMenu.headerLeft, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Integer division can leave a gap, so one extra middle segment is drawn. With a 176 wide
        // screen, caps 20 wide and a middle 16 wide, that is (176 - 40) / 16 + 1 = 9 segments
        // reaching x 164, and the right cap drawn last covers x 156 to 176.
        segCount = (GameScreen.screenWidth - ActionMenu.headerLeft.getWidth() - ActionMenu.headerRight.getWidth()) / ActionMenu.headerMiddle.getWidth() + 1;
        for (int j = 0; j < segCount; j++) {
            g.drawImage(ActionMenu.headerMiddle, ActionMenu.headerLeft.getWidth() + j * ActionMenu.headerMiddle.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }

        g.drawImage(ActionMenu.headerRight, GameScreen.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);


        MathUtil.drawString(g, labelId, screenWidth / 2, ActionMenu.headerMiddle.getHeight() / 2, 5, MathUtil.menuFont);

    }

    /**
     * Number of list rows that fit on screen, never more than itemCount.
     */
    public static int visibleRows = 0;

    /**
     * Number of label and target pairs in menuItems.
     */
    public static int itemCount = 0;

    /**
     * Shared counter whose meaning depends on the screen type: the selected list item, the splash
     * image counter or the loading step.
     */
    public static int selectedIndex = 0;

    /**
     * Index of the item shown in the first visible list row.
     */
    public static int scrollOffset = 0;

    /**
     * Flat pairs of label id and target state for the current list, so item k's label is at 2k and
     * its target at 2k + 1.
     */
    public static int[] menuItems;

    /**
     * Y of the first list row, computed in applyState.
     */
    public static int listTop = 0;

    /**
     * Label ids for the header and the two soft keys. A value of -1 means that label is not drawn.
     */
    public static int header = 0;

    public static int footerLeftId = 0;

    public static int footerRightId = 0;

    /**
     * Wrapped lines from MathUtil.wrapText, used for text screens and for the game's level text.
     */
    public static short[] textLines;

    public static byte[] scratchBytes;

    /**
     * Scroll position returned by MathUtil.drawText and passed back to it on the next frame.
     */
    public static int textScrollPos;

    /**
     * Height of the header band, also used as the list row height plus a 3 pixel gap.
     */
    public static int headerHeight = 28;

    /**
     * Number of onLoadStep calls made during loading, set through setLoadStepCount.
     */
    public static int loadStepCount = 0;

    /**
     * Time the menu music was last started, which drives the restart timing in drawState.
     */
    public static long musicStartMs = 0L;

    public static long lastTickMs = 0L;

    /**
     * Record store names for the saved game and for the options.
     */
    public static final String SAVE_FILE = "bobr.save";

    public static final String OPTIONS_FILE = "bobr.save.opt";

    /**
     * Draws the loading background over the whole screen, then a 4 pixel black track at the bottom
     * with an amber fill 3 pixels high.
     */
    public static void drawProgressBar(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        g.fillRect(0, screenHeight - 4, screenWidth, 4);
        g.setColor(255, 191, 0);
        // The divisor is loadStepCount + 2 because selectedIndex runs up to loadStepCount + 1. Example:
        // width 176 and loadStepCount 5 at step 3 fill 176 * 3 / 7 = 75 pixels.
        g.fillRect(0, screenHeight - 3, screenWidth * selectedIndex / (loadStepCount + 2), 3);
    }

    /**
     * Draws nothing on splash and loading screens, so those screens show no soft key bars.
     */
    public static void drawFooter(Graphics g, int leftLabelId, int rightLabelId) {
        if ((stateTable[currentState][0] != typeSplash) && (stateTable[currentState][0] != typeLoading)) {
            int segCount = 0;

            g.drawImage(ActionMenu.softLeft, 0, GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

            // Each half bar spans screenWidth / 2 - 5 pixels, leaving a 10 pixel gap in the
            // middle. Its segment count gets one extra segment, as in the header.
            segCount = (GameScreen.screenWidth / 2 - 5 - ActionMenu.softLeft.getWidth() - ActionMenu.softRight.getWidth()) / ActionMenu.softMiddle.getWidth() + 1;
            for (int j = 0; j < segCount; j++) {
                g.drawImage(ActionMenu.softMiddle, ActionMenu.softLeft.getWidth() + j * ActionMenu.softMiddle.getWidth(), GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.drawImage(ActionMenu.softRight, GameScreen.screenWidth / 2 - 5, GameScreen.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

            g.drawImage(ActionMenu.softLeft, GameScreen.screenWidth / 2 + 5, GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

            segCount = (GameScreen.screenWidth / 2 - 5 - ActionMenu.softLeft.getWidth() - ActionMenu.softRight.getWidth()) / ActionMenu.softMiddle.getWidth() + 1;
            for (int j = 0; j < segCount; j++) {
                g.drawImage(ActionMenu.softMiddle, GameScreen.screenWidth / 2 + 5 + ActionMenu.softLeft.getWidth() + j * ActionMenu.softMiddle.getWidth(), GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.drawImage(ActionMenu.softRight, GameScreen.screenWidth, GameScreen.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            // A label id of -1 leaves that bar without text.
            if (leftLabelId != -1) {
                drawLeftSoftKey(g, leftLabelId);
            }
            if (rightLabelId != -1) {
                drawRightSoftKey(g, rightLabelId);
            }

        }
    }

    /**
     * Centres the label in the left half bar at x (screenWidth / 2 - 5) / 2, which is 41 on a 176
     * wide screen. On a 128 wide screen with language 2, 4 or 6 it is drawn at x 3 with anchor 4
     * instead.
     */
    public static void drawLeftSoftKey(Graphics g, int labelId) {
        if ((screenWidth == 128) && ((MathUtil.language == 2) || (MathUtil.language == 4) || (MathUtil.language == 6))) {
            MathUtil.drawString(g, labelId, 3, screenHeight - ActionMenu.softMiddle.getHeight() / 2, 4, MathUtil.menuFont);
        } else
            MathUtil.drawString(g, labelId, (screenWidth / 2 - 5) / 2, screenHeight - ActionMenu.softMiddle.getHeight() / 2, 5, MathUtil.menuFont);
    }

    /**
     * Mirrors the left label: x is screenWidth minus the same offset, which gives 135 on a 176
     * wide screen.
     */
    public static void drawRightSoftKey(Graphics g, int labelId) {
        MathUtil.drawString(g, labelId, screenWidth - (screenWidth / 2 - 5) / 2, screenHeight - ActionMenu.softMiddle.getHeight() / 2, 5, MathUtil.menuFont);
    }

    private static boolean isActive() {
        return active;
    }


    /**
     * Hooks left empty here for a subclass to override. onLoadStep receives 0 to loadStepCount - 1
     * during loading.
     */
    public void onLoadStep(int step) {
    }

    public void activate() {
        active = true;
    }

    public void onHide() {
    }

    public void onResume() {
    }

    /**
     * Sets instance before starting the thread, because run and the static state code use it.
     * Full-screen mode gives the menus the whole display.
     */
    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    /**
     * Game screens are painted only by paintOverlay and skip the menu logic. For other screens the
     * state advances before drawing, so input is acted on at most once per frame.
     */
    protected void paint(Graphics g) {
        if (!this.running) {
            return;
        }
        if (stateTable[currentState][0] == typeGame) {
            paintOverlay(g);
            return;
        }

        updateState();
        drawBackground(g);
        drawState(g);
    }

    public void run() {
        // The size is read before the first state so that applyState's layout uses the real
        // dimensions.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Startup enters stateLogos, a type -2 row. From there updateState moves to
        // stateLoading (type -1) and then to stateMainMenu or stateLanguage.
        changeState(stateLogos);
        this.running = true;
        // Yielding lets each pass see the Display that setCurrent attaches after this thread starts.
        while (true) {
            repaint();
            Thread.yield();
        }
    }

    /**
     * Called on every state change, so a key held in one screen does not act in the next.
     */
    private static void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = false;
        }
    }

    /**
     * Releases clear the direction and FIRE flags. Digits go to onKeyUp as 0 to 9, * as 10 and #
     * as 11.
     */
    protected void keyReleased(int keyCode) {
        if ((keyCode == '6') || (keyCode == this.altRightKey) || (keyCode == -this.altRightKey)) {
            keyStates[RIGHT] = false;
            onKeyUp(6);
        } else if ((keyCode == '4') || (keyCode == this.altLeftKey) || (keyCode == -this.altLeftKey)) {
            keyStates[LEFT] = false;
            onKeyUp(4);
        } else if ((keyCode == '2') || (keyCode == this.altUpKey) || (keyCode == -this.altUpKey)) {
            keyStates[UP] = false;
            onKeyUp(2);
        } else if ((keyCode == '8') || (keyCode == this.altDownKey) || (keyCode == -this.altDownKey)) {
            keyStates[DOWN] = false;
            onKeyUp(8);
        } else if (keyCode == '9') {
            onKeyUp(9);
        } else if (keyCode == '3') {
            onKeyUp(3);
        } else if (keyCode == '1') {
            onKeyUp(1);
        } else if (keyCode == '0') {
            onKeyUp(0);
        } else if (keyCode == '#') {
            onKeyUp(11);
        } else if (keyCode == '*') {
            onKeyUp(10);
        } else if (keyCode == '7') {
            onKeyUp(7);
        } else if ((keyCode == '5') || (keyCode == this.altFireKey) || (keyCode == -this.altFireKey)) {
            keyStates[FIRE] = false;
            onKeyUp(5);
        }
    }

    /**
     * Each direction and FIRE sets its flag, then calls onActionPressed with the action index and
     * onKeyDown with the digit. The two action keys only set their flags and call onActionPressed.
     */
    protected void keyPressed(int keyCode) {
        if ((keyCode == '6') || (keyCode == this.altRightKey) || (keyCode == -this.altRightKey)) {
            keyStates[RIGHT] = true;
            onActionPressed(RIGHT);
            onKeyDown(6);
        } else if ((keyCode == '4') || (keyCode == this.altLeftKey) || (keyCode == -this.altLeftKey)) {
            keyStates[LEFT] = true;
            onActionPressed(LEFT);
            onKeyDown(4);
        } else if ((keyCode == '2') || (keyCode == this.altUpKey) || (keyCode == -this.altUpKey)) {
            keyStates[UP] = true;
            onActionPressed(UP);
            onKeyDown(2);
        } else if ((keyCode == '8') || (keyCode == this.altDownKey) || (-keyCode == this.altDownKey)) {
            keyStates[DOWN] = true;
            onActionPressed(DOWN);
            onKeyDown(8);
        } else if (keyCode == '9') {
            onKeyDown(9);
        } else if (keyCode == '3') {
            onKeyDown(3);
        } else if (keyCode == '1') {
            onKeyDown(1);
        } else if (keyCode == '0') {
            onKeyDown(0);
        } else if (keyCode == '#') {
            onKeyDown(11);
        } else if (keyCode == '*') {
            onKeyDown(10);
        } else if (keyCode == '7') {
            onKeyDown(7);
        } else if ((keyCode == '5') || (keyCode == this.altFireKey) || (-keyCode == this.altFireKey)) {
            keyStates[FIRE] = true;
            onActionPressed(FIRE);
            onKeyDown(5);
        } else if ((keyCode == this.altActionAKey) || (keyCode == -this.altActionAKey)) {
            keyStates[ACTION_A] = true;
            onActionPressed(ACTION_A);
        } else if ((keyCode == this.altActionBKey) || (keyCode == -this.altActionBKey)) {
            keyStates[ACTION_B] = true;
            onActionPressed(ACTION_B);
        }
    }


    /**
     * Draws ActionMenu.background at the origin. A failing draw is printed and the frame
     * continues.
     */
    public void drawBackground(Graphics g) {
        try {
            g.drawImage(ActionMenu.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActionPressed(int actionCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    public void onKeyDown(int keyCode) {
    }

    /**
     * Every transition clears the keys, then either restarts music 0 for the main menu or stops
     * sound. A target of -1, such as confirming on the About or Help screen whose column 6 is -1,
     * returns after that step and any options save, leaving the state unchanged.
     */
    public static void changeState(int targetState) {
        clearKeys();
        if (targetState == stateMainMenu) {
            // Entering the main menu from a type -2 screen loads the saved game first.
            if (stateTable[currentState][0] == typeSplash) {
                instance.loadGame();
            }
            // musicStartMs anchors the loop timing that drawState checks.
            playSound(0);
            musicStartMs = System.currentTimeMillis();
        } else {
            stopSound();
        }
        // Tests the state being left. Options are written on leaving stateOptions, stateLanguage
        // or the sound prompt, after handleConfirm has stored the new sound flag or language.
        if ((currentState == stateOptions) || (currentState == stateLanguage) || (currentState == stateSoundPrompt)) {
            saveOptions();
        }
        if (targetState == -1) {
            return;
        }
        // applyState runs before currentState changes, so it reads the new row by index while
        // currentState still names the state being left.
        applyState(targetState);
        currentState = targetState;
        try {
            // Loading replaces the null background that applyState set from its row's -1 image
            // column with the splash image used by drawProgressBar.
            if (targetState == stateLoading) {
                backgroundImage = Image.createImage("/-/splash.png");
            } else if (stateTable[currentState][0] == typeGame) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyState(int stateIndex) {
        // Reads one stateTable row. Index 8 is read only for screen type 0, so only those rows
        // need nine entries. For the main menu row with a saved game, selection table row[8] + 1
        // must also exist.
        short[] row = stateTable[stateIndex];
        short screenType = row[0];

        header = row[1];
        footerLeftId = row[2];
        footerRightId = row[3];
        // Column 4 names an image /-/<n>.png that is loaded into backgroundImage; -1 sets it to
        // null.
        if (row[4] != -1) {
            try {
                backgroundImage = Image.createImage("/-/" + row[4] + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            backgroundImage = null;
        }
        switch (screenType) {
            case typeGame:
                // stateNewGame only marks the game active. Other type -3 states resume an active game
                // or load the saved one.
                if (stateIndex == stateNewGame) {
                    instance.activate();
                } else if (isActive()) {
                    instance.onResume();
                } else {
                    instance.loadGame();
                }
                try {
                    // GameScreen.state 0 or 2 selects text id 75 + 2 * level, and state 3 selects
                    // 76 + 2 * level, so level 1 gives 77 or 78. Any other state keeps the old
                    // textLines, and the text is wrapped to the paper width minus 40.
                    if ((GameScreen.state == 2) || (GameScreen.state == 0)) {
                        textLines = MathUtil.wrapText(75 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.textFont);
                    } else if (GameScreen.state == 3) {
                        textLines = MathUtil.wrapText(76 + GameScreen.level * 2, Hud.paper.getWidth() - 40, MathUtil.textFont);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case typeSplash:
                selectedIndex = 0;
                lastFrameMs = 0L;
                break;
            case typeLoading:
                selectedIndex = 0;
                break;
            case typeList:
                // listTop first adds the header height and any image height, then is turned into
                // the centred start of the visible rows.
                listTop = headerHeight;
                if (backgroundImage != null) {
                    listTop += backgroundImage.getHeight();
                }
                selectedIndex = 0;
                scrollOffset = 0;
                // Builds the language list, where item k gets -10 - k as both label and target.
                // The target is never followed: handleConfirm handles stateLanguage on its own and
                // uses selectedIndex as the language.
                if (row[8] == -1) {
                    menuItems = new int[MathUtil.getLanguageCount() * 2];
                    for (int i = 0; i < menuItems.length; i++) {
                        menuItems[i] = (-10 - i / 2);
                    }
                } else {
                    menuItems = selectionTables[row[8]];
                    // With a save record, the main menu uses the next table, which is table 0 with the
                    // pair (8, stateContinue) in front.
                    if ((recordExists(SAVE_FILE)) && (stateIndex == stateMainMenu)) {
                        menuItems = selectionTables[(row[8] + 1)];
                    }
                }
                itemCount = (menuItems.length / 2);
                // Example: screenHeight 208, no image and five items give visibleRows min(5, (208
                // - 28 - 28) / 31) = 4 and listTop 104 + 14 - 62 = 56.
                visibleRows = Math.min(itemCount, (screenHeight - headerHeight - listTop) / (headerHeight + 3));
                listTop = screenHeight / 2 + listTop / 2 - visibleRows * (headerHeight + 3) / 2;
                break;
            case typeText:
                // Text screens use column 7 as the text id, wrapped to the full screen width.
                textLines = MathUtil.wrapText(row[7], screenWidth, MathUtil.menuFont);
        }
    }

    public static void drawState(Graphics g) {
        int rowHeight = headerHeight;
        // With sound enabled on the main menu, music stops once 31000 ms have passed since
        // musicStartMs. It restarts after 31300 ms, which also resets the timer, so a 300 ms gap
        // separates plays.
        if (currentState == stateMainMenu) {
            if (isSoundEnabled()) {
                if (System.currentTimeMillis() - musicStartMs > 31300L) {
                    musicStartMs = System.currentTimeMillis();
                    playSound(0);
                } else if (System.currentTimeMillis() - musicStartMs > 31000L) {
                    stopSound();
                }
            }
        }
        // Header and footer are requested for every screen type; drawFooter itself skips splash
        // and loading.
        if (header != -1) {
            drawHeader(g, header);
        }
        drawFooter(g, footerLeftId, footerRightId);
        switch (stateTable[currentState][0]) {
            case typeList:
                // Row i shows item i + scrollOffset with its label from the even slot of
                // menuItems, and the highlighted row is the one that matches selectedIndex.
                for (int i = 0; i < visibleRows; i++) {
                    drawListItem(g, screenWidth / 20, listTop + i * (rowHeight + 3) - 8, i + scrollOffset == selectedIndex,
                            screenWidth * 9 / 10, menuItems[((i + scrollOffset) * 2)]);
                }
                break;
            case typeSplash:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(-1);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // HCENTER | VCENTER centres the current sequence image.
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case typeText:
                // Text fills the area below the header band.
                textScrollPos = MathUtil.drawText(g, textLines, textScrollPos, new int[]{0, rowHeight, screenWidth, screenHeight - rowHeight}, 5, MathUtil.menuFont);
                break;
            case typeLoading:
                drawProgressBar(g);
        }
    }

    /**
     * Advances the current state by one frame: a loading step, a splash image or list navigation.
     * Loading and a normal splash frame return early, while lists and text screens go on to
     * handleConfirm.
     */
    public static void updateState() {
        if (stateTable[currentState][0] == typeLoading) {
            // Each frame performs one loading step and then increments selectedIndex. Step 0 loads
            // resources, 1 loads texts, and 2 through loadStepCount + 1 call onLoadStep(0..loadStepCount -
            // 1). With loadStepCount 5 that is five onLoadStep calls, and loading ends when
            // selectedIndex reaches 7.
            switch (selectedIndex) {
                case 0:
                    MathUtil.loadResources("f");
                    break;
                case 1:
                    MathUtil.loadTexts("t");
                    break;
                default:
                    if (selectedIndex > loadStepCount + 1) {
                        // If the options record exists it is loaded and the main menu follows. Without
                        // it, the language list comes first.
                        if (recordExists(OPTIONS_FILE)) {
                            loadOptions();
                            changeState(stateMainMenu);
                        } else {
                            changeState(stateLanguage);
                        }
                        return;
                    }
                    instance.onLoadStep(selectedIndex - 2);
                    break;
            }
            selectedIndex += 1;

            return;
        }
        if (stateTable[currentState][0] == typeSplash) {
            try {
                screenWidth = instance.getWidth();
                screenHeight = instance.getHeight();
                long now = System.currentTimeMillis();
                // Because lastFrameMs starts at 0, the first image loads at once; each later image
                // waits splashFrameMs.
                if (selectedIndex < 3 && now - lastFrameMs > splashFrameMs) {
                    backgroundImage = Image.createImage("/-/l" + selectedIndex + ".png");
                    selectedIndex += 1;
                    lastFrameMs = now;
                }
                // Images l0, l1 and l2 are loaded in turn, and splashFrameMs after l2 stateLoading
                // follows.
                if (selectedIndex == 3 && now - lastFrameMs > splashFrameMs) {
                    changeState(stateLoading);
                }
                return;
            } catch (Exception e) {
                // If a splash image fails to load, the fallback splash image is tried and loading
                // starts at once.
                try {
                    backgroundImage = Image.createImage("/-/splash.png");
                } catch (Exception e2) {
                }
                changeState(stateLoading);
            }
        }
        if (stateTable[currentState][0] == typeList) {
            // Up on the top visible row scrolls up one. On the very first item it wraps to the
            // last item and scrolls it into view, so 6 items and 4 rows give selectedIndex 5 and
            // scrollOffset 2.
            if (keyStates[UP]) {
                keyStates[UP] = false;
                if (selectedIndex <= scrollOffset) {
                    if (scrollOffset > 0) {
                        scrollOffset -= 1;
                        selectedIndex -= 1;
                    } else {
                        selectedIndex = (itemCount - 1);
                        scrollOffset = Math.max(itemCount - visibleRows, 0);
                    }
                } else
                    selectedIndex -= 1;
            } else if (keyStates[DOWN]) {
                // Down on the last visible row scrolls one if items remain below, and otherwise
                // wraps to the first item with no scroll.
                keyStates[DOWN] = false;
                if (selectedIndex < visibleRows + scrollOffset - 1) {
                    if (selectedIndex < itemCount - 1) {
                        selectedIndex += 1;
                    } else {
                        selectedIndex = 0;
                    }
                } else if (scrollOffset < itemCount - visibleRows) {
                    scrollOffset += 1;
                    selectedIndex += 1;
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            }
        }
        handleConfirm();
    }

    /**
     * Back (ACTION_B) goes to column 5 of the row, except on stateLanguage where it is ignored.
     * Confirm (ACTION_A or FIRE) clears both flags and handles four states specially. Otherwise it
     * uses column 6, or in a list the selected pair's target.
     */
    public static void handleConfirm() {
        if (keyStates[ACTION_B]) {
            keyStates[ACTION_B] = false;
            if (currentState != stateLanguage) {
                changeState(stateTable[currentState][5]);
            }
        } else if ((keyStates[ACTION_A]) || (keyStates[FIRE])) {
            keyStates[FIRE] = false;
            keyStates[ACTION_A] = false;
            // Confirming the sound prompt turns sound on. Backing out through column 5 reaches the
            // main menu with GameConfig.soundOn unchanged.
            if (currentState == stateSoundPrompt) {
                GameConfig.soundOn = true;
                changeState(stateMainMenu);
                return;
            }
            if (currentState == stateLanguage) {
                System.out.println("item " + selectedIndex);

                MathUtil.language = selectedIndex;
                // On the first run there is no options record yet, so the sound prompt follows;
                // otherwise the main menu follows. Leaving stateLanguage saves the chosen
                // language.
                if (recordExists(OPTIONS_FILE)) {
                    changeState(stateMainMenu);
                } else {
                    changeState(stateSoundPrompt);
                }
                return;
            }
            if (currentState == stateOptions) {
                // Item 0 toggles sound. Item 1 opens the language list, and changeState already
                // saves options on leaving stateOptions before the save that follows.
                if (selectedIndex == 0) {
                    GameConfig.soundOn = (!GameConfig.soundOn);
                } else {
                    changeState(stateLanguage);
                }
                saveOptions();
                return;
            }
            if (currentState == stateExitPrompt) {
                // Options are saved before the app is destroyed, since destroyApp only calls
                // notifyDestroyed.
                saveOptions();
                try {
                    GameMidlet.midlet.destroyApp(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Other screens follow column 6, while lists take the odd slot of the selected pair.
            // For example, item 2 of table 0 reads menuItems[5], which is stateHelp.
            int nextState = stateTable[currentState][6];
            if (stateTable[currentState][0] == typeList) {
                nextState = menuItems[(selectedIndex * 2 + 1)];
            }
            changeState(nextState);
        }
    }

    public void paintOverlay(Graphics g) {
    }

    /**
     * Stores value + 2, so setLoadStepCount(3) gives 5 onLoadStep calls.
     */
    public static void setLoadStepCount(int value) {
        loadStepCount = value + 2;
    }


    public void loadGame() {
        // A missing record yields null, so the first read throws and the catch prints it. Fields
        // read before a failure keep their new values.
        DataInputStream inputStream = readRecord(SAVE_FILE);
        try {
            System.out.println("SoundLoaded");

            GameScreen.level = (byte) inputStream.readInt();
            int length = inputStream.readInt();
            int width = inputStream.readInt();


            // The old board is released and collected before the new array is allocated.
            HexBoard.cells = null;
            System.gc();
            HexBoard.cells = new int[length][width];
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < width; j++) {
                    HexBoard.cells[i][j] = inputStream.readInt();
                    HexBoard.cellKinds[i][j] = inputStream.readInt();
                    // After its cells value and kind, each cell carries extra ints by kind: two
                    // ignored ints for KIND_EMPTY and one for each of the other five kinds
                    // checked.
                    if (HexBoard.cellKinds[i][j] == HexBoard.KIND_EMPTY) {
                        inputStream.readInt();
                        inputStream.readInt();
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_CAPITAL) {
                        GameState.addCapital(j, i);
                        inputStream.readInt();
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_GOLD) {
                        GoldCoins.add(j, i);
                        inputStream.readInt();
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_OBJECT) {
                        Board.addObject(j, i, inputStream.readInt());
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_UNIT) {
                        int level = inputStream.readInt();

                        // The cursor is pointed at this cell before Crate.create, and the level
                        // goes into the last slot, Crate.number - 1. The tower branch does the
                        // same with UnitManager.
                        HexBoard.cursorColumn = j;
                        HexBoard.cursorRow = i;
                        Crate.create();
                        Crate.level[(Crate.number - 1)] = level;
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_TOWER) {
                        int level = inputStream.readInt();

                        HexBoard.cursorColumn = j;
                        HexBoard.cursorRow = i;
                        UnitManager.create();
                        UnitManager.level[(UnitManager.number - 1)] = level;
                    }
                }
            }
            // The faction count follows the cells. Each faction gets initMoney before its region
            // money values are read into regionMoney.
            length = inputStream.readInt();

            TurnManager2.factions = new Level[length];
            for (int i = 0; i < length; i++) {
                int owner = inputStream.readInt();

                TurnManager2.factions[i] = new Level(owner);
                TurnManager2.factions[i].initMoney();
                width = inputStream.readInt();
                for (int j = 0; j < width; j++) {
                    TurnManager2.factions[i].regionMoney[j] = inputStream.readInt();
                }
            }

            System.out.println("load level " + GameScreen.level + 1);

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is level, rows and columns. Each cell follows as its cells value, its kind and one
     * extra int: a Board value for kind 5, a Crate level for 1, a UnitManager level for 2, and -1
     * for 3 and 4. Kind 0 cells write 0, -1, -1 after the value. After the cells come the faction count,
     * then each faction's owner, regionCount and regionMoney. loadGame reads kinds 1 to 5 in this order, so
     * change both together.
     */
    public static void saveGame() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteStream);
        try {
            System.out.println("Sound_Saved");
            outputStream.writeInt(GameScreen.level);

            outputStream.writeInt(HexBoard.cells.length);
            // The column count comes from cells[0], so the board needs at least one row.
            outputStream.writeInt(HexBoard.cells[0].length);
            for (int i = 0; i < HexBoard.cells.length; i++) {
                for (int j = 0; j < HexBoard.cells[0].length; j++) {
                    outputStream.writeInt(HexBoard.cells[i][j]);
                    if (HexBoard.cellKinds[i][j] == HexBoard.KIND_EMPTY) {
                        outputStream.writeInt(HexBoard.cellKinds[i][j]);
                        outputStream.writeInt(-1);
                        outputStream.writeInt(-1);
                    } else if ((HexBoard.cellKinds[i][j] == HexBoard.KIND_CAPITAL) || (HexBoard.cellKinds[i][j] == HexBoard.KIND_GOLD)) {
                        outputStream.writeInt(HexBoard.cellKinds[i][j]);

                        outputStream.writeInt(-1);
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_OBJECT) {
                        outputStream.writeInt(HexBoard.cellKinds[i][j]);

                        // cellVariants holds the index into Board.type, Crate.level or
                        // UnitManager.level for object, unit and tower cells.
                        outputStream.writeInt(Board.type[HexBoard.cellVariants[i][j]]);
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_UNIT) {
                        outputStream.writeInt(HexBoard.cellKinds[i][j]);

                        outputStream.writeInt(Crate.level[HexBoard.cellVariants[i][j]]);
                    } else if (HexBoard.cellKinds[i][j] == HexBoard.KIND_TOWER) {
                        outputStream.writeInt(HexBoard.cellKinds[i][j]);

                        outputStream.writeInt(UnitManager.level[HexBoard.cellVariants[i][j]]);
                    }
                }
            }
            outputStream.writeInt(TurnManager2.factionCount);
            for (int i = 0; i < TurnManager2.factionCount; i++) {
                outputStream.writeInt(TurnManager2.factions[i].owner);

                outputStream.writeInt(TurnManager2.factions[i].regionCount);
                for (int j = 0; j < TurnManager2.factions[i].regionCount; j++) {
                    outputStream.writeInt(TurnManager2.factions[i].regionMoney[j]);
                }
            }
            System.out.println("save " + GameScreen.level + 1);

            // The whole buffer is stored as record 1 before the streams close; DataOutputStream
            // writes straight through to the byte stream.
            writeRecord(byteStream, SAVE_FILE);
            outputStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the boolean and the byte in the order saveOptions writes them. A missing record leaves
     * both settings unchanged.
     */
    public static void loadOptions() {
        DataInputStream inputStream = readRecord(OPTIONS_FILE);
        try {
            GameConfig.soundOn = inputStream.readBoolean();
            MathUtil.language = inputStream.readByte();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the sound flag, then the language as one byte, replacing record 1 of the options
     * store.
     */
    public static void saveOptions() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteStream);
        try {
            outputStream.writeBoolean(GameConfig.soundOn);
            outputStream.writeByte(MathUtil.language);

            writeRecord(byteStream, OPTIONS_FILE);
            outputStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store without creating it, reads record 1 and closes it. Any failure, including a
     * missing store, returns null.
     */
    private static final DataInputStream readRecord(String recordName) {
        DataInputStream in = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            in = new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception ex) {
            ex.printStackTrace();
            in = null;
        }
        return in;
    }

    /**
     * The store exists if opening it without create succeeds; any exception means false.
     */
    public static final boolean recordExists(String recordName) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, false);
            rs.closeRecordStore();
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Opens or creates the store and overwrites record 1. If setRecord fails, as in a new empty
     * store, addRecord appends the data, which in a new store becomes record 1. Returns true once
     * the store closes without error.
     */
    public static boolean writeRecord(ByteArrayOutputStream byteStream, String recordName) {
        boolean saved = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            try {
                rs.setRecord(1, byteStream.toByteArray(), 0, byteStream.size());
            } catch (Exception ex) {
                rs.addRecord(byteStream.toByteArray(), 0, byteStream.size());
                ex.printStackTrace();
            }
            rs.closeRecordStore();
            saved = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return saved;
    }

    /**
     * True when the MIDlet's class can open the resource; the stream is closed at once.
     */
    public static boolean resourceExists(String path) {
        boolean exists = false;
        try {
            InputStream stream = GameMidlet.midlet.getClass().getResourceAsStream(path);
            if (stream != null) {
                exists = true;
                stream.close();
            }
        } catch (Exception ex) {
            exists = false;
        }
        return exists;
    }

    /**
     * Runs the onHide hook, then stops all sound while the canvas is hidden.
     */
    protected void hideNotify() {
        onHide();
        stopSound();
    }

    /**
     * On resume sound 0 plays, and a type -3 screen returns to the main menu.
     */
    protected void showNotify() {
        playSound(0);
        if (stateTable[currentState][0] == typeGame) {
            changeState(stateMainMenu);
        }
    }

    /**
     * Creates the SoundManager, then loads every sound; the other sound helpers delegate to its
     * static methods.
     */
    public static void initSound() {
        new SoundManager();
        SoundManager.loadAll();
    }

    public static void playSound(int id) {
        SoundManager.playEffect(id);
    }

    public static void stopSound() {
        SoundManager.stopAll();
    }

    public static boolean isSoundEnabled() {
        return SoundManager.isEnabled();
    }

}
