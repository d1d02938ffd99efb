/*
 * Every test drives the running MIDlet with Emu key presses, then polls with Emu.waitFor until
 * static fields such as GameCanvas.currentState reach the expected value, so the checks read the
 * program's own state rather than the screen. Because the run is shared, most tests first call
 * toMenu to back out of whatever screen the previous test left open. restart replays the start
 * sequence inside the same run, after a test has reset fields to fresh-program values, so only
 * values read back from storage can pass. savedOptions reads the options record straight from the
 * record store.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The next start, the main menu, its text screens, options, exit prompt,
 * Continue and the menu music. The tests share one program run and go in name order; t8 ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        // Started once for the whole class; t1 expects this run to open on the language list.
        Emu.start();
    }

    @Test
    public void t1_nextStartGoesStraightToMenuInSavedLanguageAndSound() throws Exception {
        assertEquals(GameCanvas.stateLanguage, GameCanvas.currentState);
        // DOWN then FIRE picks the second language, index 1, which the check after restart expects
        // to be read back.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor("sound prompt", () -> GameCanvas.currentState == GameCanvas.stateSoundPrompt);
        // Yes: leaving the language list and then the sound prompt saves the options.
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        // A fresh program has the default fields; the start sequence must read them back.
        MathUtil.language = 0;
        GameConfig.soundOn = false;
        // restart also asserts it lands on the main menu rather than the language list, so saved
        // options were found.
        restart();
        assertEquals(1, MathUtil.language);
        assertTrue(SoundManager.isEnabled());
    }

    @Test
    public void t2_leftSoftKeyLeavesMapAndContinueResumesSameBoard() throws Exception {
        toMenu();
        Emu.newGame();
        // Keeps the array reference: assertSame below shows Continue resumes without building a
        // new board.
        int[][] board = HexBoard.cells;
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        assertEquals(8, GameCanvas.menuItems[0]);
        Emu.press(Emu.FIRE);
        Emu.waitFor("game", () -> GameCanvas.currentState == GameCanvas.stateContinue);
        assertEquals(0, GameScreen.state);
        assertSame(board, HexBoard.cells);
    }

    @Test
    public void t3_continueAfterStartResumesSavedLevel() throws Exception {
        toMenu();
        Emu.newGame();
        // The typed key sequence is only relied on to reach GameScreen.state 3.
        Emu.type("#55533888#");
        Emu.waitFor("win paper", () -> GameScreen.state == 3);
        // Advancing here moves to level index 1, which the start sequence must later restore.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("level 2", () -> GameScreen.level == 1 && GameScreen.state == 2);
        toMenu();
        // A fresh program has no game running and level 0.
        GameCanvas.active = false;
        GameScreen.level = 0;
        restart();
        // The cleared fields cannot supply these items, so the menu's Continue entry must come
        // from the saved game.
        assertEquals(8, GameCanvas.menuItems[0]);
        assertEquals(GameCanvas.stateContinue, GameCanvas.menuItems[1]);
        Emu.press(Emu.FIRE);
        Emu.waitFor("game", () -> GameCanvas.currentState == GameCanvas.stateContinue);
        // Level index 1 in state 2 is what the game held when the test backed out.
        assertEquals(1, GameScreen.level);
        assertEquals(2, GameScreen.state);
    }

    @Test
    public void t4_menuMovesWrapsScrollsSelectsAndOpensExitPrompt() throws Exception {
        toMenu();
        int items = GameCanvas.itemCount, rows = GameCanvas.visibleRows;
        // Wrapping and scrolling can only be seen when the list is longer than its window.
        assertTrue(items + " items in " + rows + " rows", rows < items);
        // UP from the top wraps to the last item and scrolls it onto the bottom row, e.g. 6 items
        // in 4 rows give index 5 and offset 2.
        press(Emu.UP, "wrap to the last row", () -> GameCanvas.selectedIndex == items - 1 && GameCanvas.scrollOffset == items - rows);
        press(Emu.DOWN, "wrap to the first row", () -> GameCanvas.selectedIndex == 0 && GameCanvas.scrollOffset == 0);
        // Reaches the bottom visible row, index rows - 1, still at offset 0, so the next DOWN must
        // scroll.
        for (int i = 1; i < rows; i++) {
            Emu.press(Emu.DOWN);
        }
        press(Emu.DOWN, "scroll one row", () -> GameCanvas.selectedIndex == rows && GameCanvas.scrollOffset == 1);
        press(Emu.UP, "move up in the window", () -> GameCanvas.selectedIndex == rows - 1 && GameCanvas.scrollOffset == 1);
        Emu.select(3);
        Emu.waitFor("options", () -> GameCanvas.currentState == GameCanvas.stateOptions);
        toMenu();
        // t8 checks the answers on this prompt.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("exit prompt", () -> GameCanvas.currentState == GameCanvas.stateExitPrompt);
    }

    @Test
    public void t5_textScreensScrollAndGoBack() throws Exception {
        // Screens 4 and 5 show string ids 26 and 27, wrapped as below.
        for (int id = 4; id <= 5; id++) {
            toMenu();
            // Wraps the expected lines the way the screen should, at the screen width in the menu
            // font.
            short[] text = MathUtil.wrapText(id == 4 ? 26 : 27, GameCanvas.screenWidth, MathUtil.menuFont);
            Emu.select(id);
            Emu.waitFor("text screen", () -> GameCanvas.stateTable[GameCanvas.currentState][0] == GameCanvas.typeText);
            assertEquals(id, GameCanvas.header);
            assertArrayEquals(text, GameCanvas.textLines);
            // UP at the top must leave the position at 0, or the two DOWNs would not reach 2.
            Emu.press(Emu.UP);
            Emu.press(Emu.DOWN);
            press(Emu.DOWN, "2 lines down from the top", () -> GameCanvas.textScrollPos == 2);
            press(Emu.UP, "1 line up", () -> GameCanvas.textScrollPos == 1);
            Emu.press(Emu.SOFT_RIGHT);
            Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        }
    }

    @Test
    public void t6_optionsToggleSoundAndChangeLanguageAndSaveBoth() throws Exception {
        toMenu();
        // Menu text for id 2 in the current language, compared at the end to show the new language
        // reached the menu.
        String newGame = text(2);
        Emu.select(3);
        Emu.waitFor("options", () -> GameCanvas.currentState == GameCanvas.stateOptions);
        // Kept so the two FIRE presses can be checked to return the flag and its saved value to
        // where they began.
        boolean sound = GameConfig.soundOn;
        int on = sound ? 1 : 0;
        press(Emu.FIRE, "sound toggled and saved", () -> SoundManager.isEnabled() != sound && savedOptions()[0] == 1 - on);
        press(Emu.FIRE, "sound toggled back and saved", () -> SoundManager.isEnabled() == sound && savedOptions()[0] == on);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor("language list", () -> GameCanvas.currentState == GameCanvas.stateLanguage);
        // On the language list the right soft key is ignored, so the state stays.
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(GameCanvas.stateLanguage, GameCanvas.currentState);
        // Whichever language is current, the list must open on index 0: only language 1 needs a
        // DOWN.
        int language = 1 - MathUtil.language;
        if (language == 1) {
            press(Emu.DOWN, "second language", () -> GameCanvas.selectedIndex == 1);
        }
        Emu.press(Emu.FIRE);
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        assertEquals(language, MathUtil.language);
        assertEquals(language, savedOptions()[1]);
        assertNotEquals(newGame, text(2));
    }

    @Test
    public void t7_menuMusicPlaysWhileSoundOnAndStopsOnLeavingAndPause() throws Exception {
        toMenu();
        Emu.select(3);
        Emu.waitFor("options", () -> GameCanvas.currentState == GameCanvas.stateOptions);
        // Menu music needs sound on; FIRE on the first options row toggles it, as t6 showed.
        if (!GameConfig.soundOn) {
            Emu.press(Emu.FIRE);
        }
        // Player 0 is loaded but not started while the options screen is shown.
        Player music = SoundManager.midiPlayers[0];
        assertEquals(Player.PREFETCHED, music.getState());
        toMenu();
        assertSame(music, SoundManager.currentPlayer);
        assertEquals(Player.STARTED, music.getState());
        // Pausing must stop the track and resuming must start it again.
        GameMidlet.midlet.pauseApp();
        assertEquals(Player.PREFETCHED, music.getState());
        GameMidlet.midlet.startApp();
        assertEquals(Player.STARTED, music.getState());
        Emu.select(3);
        Emu.waitFor("options", () -> GameCanvas.currentState == GameCanvas.stateOptions);
        assertEquals(Player.PREFETCHED, music.getState());
        // Turning sound off here must keep the track stopped back on the menu.
        Emu.press(Emu.FIRE);
        toMenu();
        assertEquals(Player.PREFETCHED, music.getState());
    }

    @Test
    public void t8_exitPromptNoReturnsYesSavesOptionsAndEndsMidlet() throws Exception {
        toMenu();
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("exit prompt", () -> GameCanvas.currentState == GameCanvas.stateExitPrompt);
        // The right soft key answers No.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("exit prompt", () -> GameCanvas.currentState == GameCanvas.stateExitPrompt);
        // With the record gone, savedOptions gives -1 until the Yes answer writes a new record.
        RecordStore.deleteRecordStore(GameCanvas.OPTIONS_FILE);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("options saved", () -> savedOptions()[0] >= 0);
        assertArrayEquals(new int[]{GameConfig.soundOn ? 1 : 0, MathUtil.language}, savedOptions());
        // The MIDlet has ended once MicroEmulator has no context for it.
        Emu.waitFor("MIDlet ended", () -> MIDletBridge.getMIDletContext(GameMidlet.midlet) == null);
    }

    /** Runs the start sequence again (logos, loading), as the next start of the MIDlet does. */
    private static void restart() throws Exception {
        // Waiting for either first screen lets the assertion report a wrong screen instead of
        // timing out.
        GameCanvas.changeState(GameCanvas.stateLogos);
        Emu.waitFor("first screen", () -> GameCanvas.currentState == GameCanvas.stateLanguage
                || GameCanvas.currentState == GameCanvas.stateMainMenu);
        assertEquals(GameCanvas.stateMainMenu, GameCanvas.currentState);
    }

    /** Backs out to the main menu from wherever the program is. */
    private static void toMenu() throws Exception {
        // At most five presses, so a screen that ignores them fails in the waitFor rather than
        // looping forever; in game the left soft key leaves, elsewhere the right one goes back.
        for (int i = 0; i < 5 && GameCanvas.currentState != GameCanvas.stateMainMenu; i++) {
            boolean game = GameCanvas.currentState == GameCanvas.stateNewGame || GameCanvas.currentState == GameCanvas.stateContinue;
            Emu.press(game ? Emu.SOFT_LEFT : Emu.SOFT_RIGHT);
        }
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
    }

    private static String text(int id) {
        // Each short is turned into one char, so texts of two languages compare as strings.
        short[] chars = MathUtil.wrapText(id, 1000, MathUtil.menuFont);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            s.append((char) chars[i]);
        }
        return s.toString();
    }

    /** Presses a key and waits until the program shows what it should. */
    private static void press(int key, String what, Emu.Condition shown) throws Exception {
        Emu.press(key);
        Emu.waitFor(what, shown);
    }

    /** The options record: sound flag (1 or 0), language; -1, -1 while there is none. */
    private static int[] savedOptions() {
        try {
            // false keeps the store from being created; a missing store throws and gives -1, -1.
            RecordStore rs = RecordStore.openRecordStore(GameCanvas.OPTIONS_FILE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            // The record holds a boolean then a byte, read in that order.
            return new int[]{in.readBoolean() ? 1 : 0, in.readByte()};
        } catch (Exception e) {
            return new int[]{-1, -1};
        }
    }
}
