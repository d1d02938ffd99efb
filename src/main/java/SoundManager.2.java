/*
 * Loads numbered audio resources into per-slot arrays and plays them, gated by the sound and
 * vibration flags in Balance. loadAll fills each slot with a MIDI player or an AMR sound according
 * to types. playSound starts one slot and stops the previous player first. playEffect enforces a
 * per-slot minimum gap through nextAllowedTime unless the slot's force flag is set. requestTrack and
 * update form a one-entry queue that update drains once the gap has passed.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
	public static Sound[] sounds = null; // массив для загруженных звуков
	public static Player[] players = null; // массив для загруженных мелодий
	public static Player currentPlayer = null;

	/**
	 * -1 means the queue is empty, and requestTrack only takes a slot while it is -1.
	 */
	public static int queueIndex = -1;
	public static long nextAllowedTime = 0;
	
	private static int currentIndex = -1; // текущая воспроизводимая мелодия/звук
	

	// Sound types => 0 = AMR Sound, 1 = MIDI Music
	private static final int TYPE_SOUND = 0;
	private static final int TYPE_MIDI = 1;

	// Types, delays, and forces values for the sounds, in sound array order.
	public static final short[] types = { TYPE_MIDI, TYPE_MIDI, 
			TYPE_MIDI, TYPE_MIDI, TYPE_MIDI, 
			TYPE_MIDI, TYPE_MIDI, TYPE_MIDI, 
			TYPE_MIDI, TYPE_MIDI, TYPE_MIDI };
	 
	public static final short[] delays = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final boolean[] forceFlags = { true, true, true, true, true, true, true, true,
			true, true, true };
	public static final boolean[] vibrateFlags = { false, false, false, false, false, false,
			false, false, false, false, false };
	
	// Number of items in the sound arrays
	private static int slotCount = 10;
	public static void loadSound(int index) {
		try {
			//Если массив не создан, то создаем.
		    if (sounds == null) {
		    	sounds = new Sound[slotCount];			
			}
			InputStream is = MainMidlet.instance.getClass().getResourceAsStream("/--/" + index + ".amr");
			// Slot 0 gets a 20000-byte buffer and every other slot gets 5000 bytes, filled by one
			// read call.
			byte[] b = new byte[(index == 0 ? 20000 : 5000)];
			is.read(b);
			
			sounds[index] = new Sound(b, 5);
			
			b = null;
			is.close();
			is = null;
			
			sounds[index].play(1);
			sounds[index].stop();			
		}
		catch (Exception e) {
          return;			
		}
	}

	public static void loadMidi(int index) {
		try {
			//Если массив не создан, то создаем.
		   if (players == null) {
			   players = new Player[slotCount];			
			}			
			InputStream is = MainMidlet.instance.getClass().getResourceAsStream(
					"/--/" + index + ".mid");
			// A missing resource leaves the slot null. playSound checks for null before starting a
			// player.
			if (is == null) return; 
			
			players[index] = Manager.createPlayer(is, "audio/midi");
			// realize and prefetch run in the order the Player states require. Doing this at load
			// time leaves start in playSound with only playback to begin.
			players[index].realize(); 
			players[index].prefetch();
		}
		catch (Exception e) {
          return;			
		}
	}

	// Основная функция вызова загрузки... загружает все файлы .amr и .mid, которые определены в массиве
	// звуков и мелодий.
	public static void loadAll() {
		for (int i = 0; i < slotCount; i++) { // проходим по всем звукам/мелодиям
			if (types[i] == TYPE_SOUND) { // если это звук
				loadSound(i);
			}
			else if (types[i] == TYPE_MIDI) { // если это мелодия
				loadMidi(i);
			}
		}
	}
	
	// Возвращаем true в том случае, если включено воспроизведение 
	// звуков в игре.
	public static boolean isEnabled() {
		return (Balance.soundEnabled);
	}

	public static boolean isVibrateEnabled() {
		return (Balance.vibrationEnabled);
	}
	
	// Включаем/отключаем звук в игре.	
	public static void setEnabled(boolean flag) {
		// The flag changes only after stopAll, so turning sound off also silences whatever is
		// playing.
		stopAll();
	    Balance.soundEnabled = flag;
	}
	
    /**
     * Unlike setEnabled, this leaves current playback running.
     */
    public static void setSoundEnabledRaw(boolean flag) {
		Balance.soundEnabled = flag;
	}
	

	
	// Функция, которая останавливает все звуки/мелодии.
	public static void stopAll() {
		try {
				if (currentPlayer != null) currentPlayer.stop(); 
						
				// останавливаем текущую мелодию
				if (currentIndex != -1 && players != null && players[currentIndex] != null) players[currentIndex].stop(); 
							
				// если есть звук с индексом currentIndex, - останавливаем 
				if (currentIndex != -1 && sounds != null && sounds[currentIndex] != null) sounds[currentIndex].stop(); 
			
			// Сбрасываем текущий индекс и очередь
			
			currentIndex = -1;
			// This also empties the request queue, so a pending request is dropped.
			reset();
		}
		 catch (Exception e) {
		}
	}
	
	public static void playSound(int index) {
		if (types[index] == TYPE_MIDI) {
			if (players[index] != null) {
				try {
					// stopAll runs before the switch so that only one MIDI player sounds at a
					// time, and it clears any queued request.
					stopAll();
					currentPlayer = players[index];
					currentPlayer.start();
				} catch (Exception e) {
				}
			}			
		}
		else if (sounds[index] != null) {
			// A clip that is still sounding is cut and started again from the beginning.
			sounds[index].play(1);
			sounds[index].stop();
			sounds[index].play(1);
		}
	}
	
	public static void vibrate() {
		if (!Balance.vibrationEnabled) return;
	    try {
	    	Display.getDisplay(MainMidlet.instance).vibrate(500);
	    }
	    catch (Exception e) {
	    	// A vibration failure turns vibration off in Balance, so later calls return at the
	    	// first check.
	    	Balance.vibrationEnabled = false;
	    }
	}
	
	public static void playEffect(int index) {
		// With a delay of 300 at time 1000, nextAllowedTime becomes 1300 and an unforced slot is
		// ignored until then. Here every delay is 0 and every slot is forced.
		if (
				(System.currentTimeMillis() - nextAllowedTime > 0)
				|| (forceFlags[index])
				) {
			if (Balance.soundEnabled) {
				playSound(index);
			}
			if ((isVibrateEnabled()) && vibrateFlags[index]) {
				vibrate();
			}
			// The time is recorded even when sound and vibration are both off, so the gap still
			// applies.
			nextAllowedTime = delays[index] + System.currentTimeMillis();
		}
		
	}
	
	public static void requestTrack(int index) {
		if (queueIndex == -1) {
			queueIndex = index;
			// Zeroing the time lets the next update play the request at once.
			nextAllowedTime = 0;
		}
	}
	
	public static void reset() {
		queueIndex = -1;
		nextAllowedTime = 0;
	}
	
	public static void update() {
		if (queueIndex != -1) {
			// queueIndex is not cleared here. Only reset, called directly or through stopAll,
			// empties the queue.
			if (System.currentTimeMillis() > nextAllowedTime) {
				playEffect(queueIndex);
			}
		}
	}
	
}
