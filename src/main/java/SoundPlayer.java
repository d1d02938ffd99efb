/*
 * Loads numbered sound resources from the /-/ folder, either as MIDI players or as raw sound
 * buffers depending on soundTypes, and plays them by index. playEffect limits how often a sound
 * replays using nextPlayTime and delays, and can also vibrate. update plays a sound queued through
 * requestSound once its time has passed. stopAll halts whatever is playing and clears that queued
 * request. The on/off flags for sound and vibration are kept in GameConstants.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
  public static Sound[] sounds = null;
  public static Player[] midiPlayers = null;
  public static Player currentPlayer = null;
  private static int lastPlayed = -1;
  public static int currentSound = 1;

  public static long nextPlayTime = 0L;

  /**
   * Type 1 loads through a MIDI Player and type 0 through a Sound buffer. Every entry here is 1,
   * so loadAll creates only MIDI players.
   */
  public static final short[] soundTypes = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
  public static final short[] delays = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static final boolean[] forcePlay = { true, true, true, true, true, true, true, true, true, true, true };
  public static final boolean[] vibrateFlags = { false, false, false, false, false, false, false, false, false, false, false };
  private static int maxSounds = 10;

  
  public static void loadSound(int i) {
    InputStream is = null;
    try {
      if (sounds == null) {
        sounds = new Sound[maxSounds];
      }
      is = GameMidlet.app.getClass().getResourceAsStream(new StringBuffer().append("/-/").append(i).append(".amr").toString());
      // Index 0 gets a 20000-byte buffer and every other index 5000 bytes. A single read call
      // fills as much of it as the stream returns.
      byte[] b = new byte[i == 0 ? 20000 : 5000];
      is.read(b);
      is.close();
      sounds[i] = new Sound(b, 5);
      sounds[i].play(1);
      sounds[i].stop();
    } catch (Exception e) {
    }
  }

  public static void loadMidi(int i) {
    InputStream is = null;
    try {
      if (midiPlayers == null) {
        midiPlayers = new Player[maxSounds];
      }
      is = GameMidlet.app.getClass().getResourceAsStream(new StringBuffer().append("/-/").append(i).append(".mid").toString());
      if (is != null) {
        Player p = Manager.createPlayer(is, "audio/midi");
        midiPlayers[i] = p;
        p.realize();
        p.prefetch();
      }
    } catch (Exception e) {
    }
  }

  public static void loadAll() {
    for (int i = 0; i < maxSounds; i++) {
      if (soundTypes[i] == 0) {
        loadSound(i);
      } else if (soundTypes[i] == 1) {
        loadMidi(i);
      }
    }
  }

  public static boolean isEnabled() {
    return GameConstants.debugMode;
  }

  public static void setEnabled(boolean sound) {
    stopAll();
    GameConstants.debugMode = sound;
  }

  public static boolean isVibrateEnabled() {
    return GameConstants.soundOn;
  }

  public static void setSoundFlag(boolean flag) {
    GameConstants.debugMode = flag;
  }

  public static void stopAll() {
    try {
      if (currentPlayer != null) {
        currentPlayer.stop();
      }
      if (lastPlayed != -1 && midiPlayers != null && midiPlayers[lastPlayed] != null) {
        midiPlayers[lastPlayed].stop();
      }
      if (lastPlayed != -1 && sounds != null && sounds[lastPlayed] != null) {
        sounds[lastPlayed].stop();
      }
      lastPlayed = -1;
      resetState();
    } catch (Exception e) {
    }
  }

  public static void playSound(int i) {
    if (soundTypes[i] == 1) {
      if (midiPlayers[i] != null) {
        try {
          // Stops anything playing first, which also clears currentSound, then rewinds to time 0
          // so each call restarts the tune from its start.
          stopAll();
          currentPlayer = midiPlayers[i];
          currentPlayer.setMediaTime(0);
          currentPlayer.start();
        } catch (Exception e) {
        }
      }
    } else if (sounds[i] != null) {
      sounds[i].play(1);
      sounds[i].stop();
      sounds[i].play(1);
    }
  }

  public static void vibrate2() {
    if (!GameConstants.soundOn) return;
    try {
      Display.getDisplay(GameMidlet.app).vibrate(500);
    } catch (Exception e) {
      // A failed vibrate call turns vibration off for the rest of the session.
      GameConstants.soundOn = false;
    }
  }

  public static void playEffect(int i) {
    // Plays once the last play's delay has passed or the index is forced. With all delays 0 and
    // all forcePlay entries true, each call plays.
    if (System.currentTimeMillis() - nextPlayTime > 0 || forcePlay[i]) {
      if (GameConstants.debugMode) playSound(i);
      if (isVibrateEnabled() && vibrateFlags[i]) {
        vibrate2();
      }
      nextPlayTime = delays[i] + System.currentTimeMillis();
    }
  }

  /**
   * Accepts a new request only while none is pending.
   */
  public static void requestSound(int index) {
    if (currentSound == -1) {
      currentSound = index;
      nextPlayTime = 0;
    }
  }

  public static void resetState() {
    currentSound = -1;
    nextPlayTime = 0;
  }

  public static void update() {
    if (currentSound == -1) return;
    if (System.currentTimeMillis() > nextPlayTime) playEffect(currentSound);
  }
}
