import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet the way MicroEmulator's headless launcher does (in-memory record
 * stores) and drives it through GameCanvas.keyPressed with the phone's key codes. Each test class
 * runs in a JVM of its own, so each starts the program afresh.
 */
public class Emu {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Starts the MIDlet with shorter logo frames and waits for the first screen after loading. */
    static void start() throws Exception {
        Field frame = GameCanvas.class.getDeclaredField("splashFrameMs");
        frame.setAccessible(true);
        frame.setLong(null, 100L);
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        waitFor("first screen", () -> GameCanvas.currentState == GameCanvas.stateLanguage
                || GameCanvas.currentState == GameCanvas.stateMainMenu);
    }

    /** Starts the MIDlet and takes the first-run path: language 0, sound prompt answered no. */
    static void startToMenu() throws Exception {
        start();
        press(FIRE);
        waitFor("sound prompt", () -> GameCanvas.currentState == GameCanvas.stateSoundPrompt);
        press(SOFT_RIGHT);
        waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
    }

    /** From the main menu: New game, then the task paper's right soft key to the map. */
    static void newGame() throws Exception {
        select(2);
        waitFor("task paper", () -> GameCanvas.currentState == GameCanvas.stateNewGame && GameScreen.state == 2);
        press(SOFT_RIGHT);
        waitFor("map", () -> GameScreen.state == 0);
    }

    /** Moves the main-menu selection to the row labelled labelId and confirms it. */
    static void select(int labelId) throws Exception {
        for (int i = 0; i < 10 && GameCanvas.menuItems[GameCanvas.selectedIndex * 2] != labelId; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Presses and releases a key, leaving the game loop time to take the press. */
    static void press(int keyCode) throws Exception {
        GameCanvas.instance.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end && anyKeyDown()) {
            Thread.sleep(5);
        }
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(30);
    }

    static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    private static boolean anyKeyDown() {
        for (int i = 0; i < GameCanvas.keyStates.length; i++) {
            if (GameCanvas.keyStates[i]) return true;
        }
        return false;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }
}
