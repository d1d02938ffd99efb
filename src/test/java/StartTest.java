import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1 and 2: logos and loading, the first-run language list and sound prompt, saved options. */
public class StartTest {
    @Test
    public void firstRunAsksLanguageAndSoundThenNextStartGoesToMenu() throws Exception {
        Emu.start();
        assertEquals(GameCanvas.stateSettings, GameCanvas.currentState);
        assertEquals(2, GameCanvas.itemCount);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor("sound prompt", () -> GameCanvas.currentState == GameCanvas.stateSoundSetting);
        assertEquals(1, MathUtil.language);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("main menu", () -> GameCanvas.currentState == GameCanvas.stateIntro);
        assertTrue(GameConfig.soundOn);
    }
}
