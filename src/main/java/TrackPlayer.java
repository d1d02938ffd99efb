/*
 * Holds a single MIDI track, index 0, loaded from the resource 0.mid, and starts it on request
 * when GameConstants.debugMode is set. Calls for any other index are ignored. stopPlayer halts the
 * track, and setEnabled stops it before changing the flag. The vibration flag is
 * GameConstants.soundOn.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class TrackPlayer {
  private static final short[] trackTypes = { 1, 1, 2 };
  private static Player[] players = new Player[1];
  public static int currentTrack = -1;

  public static final void loadAll() {
    for (int i = 0; i <= 0; i++) {
      if (trackTypes[0] == 1) {
        loadMidi(0);
      }
    }
  }

  private static final void loadMidi(int i) {
    InputStream is = null;
    try {
      // Returns early when the player already exists, so repeated loadAll calls keep a single
      // player.
      if (players[0] != null) {
        return;
      }
      is = GameMidlet.app.getClass().getResourceAsStream(new StringBuffer().append(0).append(".mid").toString());
      if (is == null)
        return;
      else {
        Player p = Manager.createPlayer(is, "audio/midi");
        players[0] = p;
        p.realize();
        p.prefetch();
      }
    } catch (Exception e) {
    }
  }

  public static final void play(int i) {
    playTrack(i);
  }

  public static final void playTrack(int i) {
    if (i != 0) {
    	return;
    }
    try {
      if (!isEnabled() || players[i] == null) {
        return;
      }
      Thread.yield();
      // Realize and prefetch run again before start, each with its failure ignored, so that start
      // is still attempted.
      try {
        players[i].realize();
        players[i].prefetch();
      } catch (Exception e) {
      }
      try {
        players[i].start();
      } catch (Exception e) {
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }

  public static void vibrate3() {
    if (isVibrateEnabled()) {
      try {
        Display.getDisplay(GameMidlet.app).vibrate(100);
      } catch (Exception e) {
      }
    }
  }

  public static final void stopPlayer() {
    try {
      players[0].stop();
    } catch (Exception e) {
    }
  }

  public static synchronized boolean isEnabled() {
    return GameConstants.debugMode;
  }

  public static final void setEnabled(boolean flag) {
    stopPlayer();
    GameConstants.debugMode = flag;
  }

  public static final boolean isVibrateEnabled() {
    return GameConstants.soundOn;
  }

  public static final void setVibrateEnabled(boolean flag) {
    GameConstants.soundOn = flag;
  }
}
