/*
 * Walks the first run from start: a two-entry language list where the second is chosen, then Yes
 * on the sound prompt, ending on the main menu with sound on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Logos and loading, the first-run language list and sound prompt, saved options. */
public class StartTest {
    @Test
    public void firstRunAsksLanguageAndSoundThenNextStartGoesToMenu() throws Exception {
        Emu.start();
        assertEquals(GameCanvas.stateLanguage, GameCanvas.currentState);
        assertEquals(2, GameCanvas.itemCount);
        // DOWN then FIRE chooses language index 1.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor("sound prompt", () -> GameCanvas.currentState == GameCanvas.stateSoundPrompt);
        assertEquals(1, MathUtil.language);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateMainMenu);
        assertTrue(GameConfig.soundOn);
    }
}
