/*
 * Loads one MIDI track from a resource into a single cached Player and plays it, gated by the
 * shared sound flag in GameConfig; vibration is gated by a separate flag. loadAll must run before
 * playMusic, because startPlayer does nothing while the slot is still null. setEnabled stops
 * playback before it changes the flag.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
	public static int currentIndex=-1;
	 private final static int SOUND_TYPE = 0;
	 private final static int MIDI_TYPE = 1;
	 private final static int EMPTY = 2;
	 /**
	  * Only index 0 is ever read, because loadMidis loops with i < 1 and players has one entry.
	  */
	 private static final short types[] = { 
		 MIDI_TYPE,MIDI_TYPE,EMPTY };
	 private static Player[] players = new Player[1];
	 public final static void loadAll(){
		 loadMidis();
	 }
	 private final static void loadMidis(){
		 for (int i=0;i<1;i++){
			 if (types[i]==MIDI_TYPE)
			 {
				 loadMidi(i);				  
			 }
		 }
	 }
	 private final static void       loadMidi(final int index){
		 try{
			 // Returning early means loadAll can be called again without creating a second Player
			 // for the slot.
			 if (players[index]!=null) return;	 
			 InputStream inputStream = 
				   GameMidlet.midlet.getClass().getResourceAsStream(
						   index + ".mid");
				   if (inputStream!=null){
					   // Any exception is swallowed. If createPlayer itself fails, the slot stays
					   // null and startPlayer skips it.
					   players[index] = Manager.createPlayer(inputStream, "audio/midi");
					   players[index].realize();
					   players[index].prefetch();            	        		   
				   }
			   }catch(Exception ex){
		   }
	   }

	   public static final void playMusic(int index){ 
		   startPlayer(index); 
	   }
	   public static final void startPlayer(int index){       
		   try {
			   // Only slot 0 exists, so any other index is ignored before it could index past
			   // players.
			   if(index!=0) return;
				   if(isEnabled()&&players[index]!=null){
					   Thread.yield();
					   try{
		             		// Errors here are ignored so that start is still tried on a player
		             		// that is already prefetched.
		             		players[index].realize();
		            		players[index].prefetch();
					   }catch (Exception ex){
						   
					   }
					   
					   try{
						   players[index].start();
						   
					   }catch (Exception ex){	
					   }
				   }
			   } catch(Exception e) {
				   e.printStackTrace();
		   }      
	   }	   

	   public static void vibrate3() {
		   if(isVibrateEnabled()) {
			   try {
				   Display.getDisplay(GameMidlet.midlet).vibrate(100);
			   } catch (Exception e) {
				   
			   }
		   }
	   }
	   public final static void stopPlayer() {
		   try {
			   // Before loadAll, players[0] is null; the resulting exception is caught, so the
			   // call does nothing.
			   players[0].stop();
		   } catch (Exception e) {
		   }
	   }

	   public synchronized static boolean isEnabled(){
		   return GameConfig.soundEnabled;
	   }
	   public final static void setEnabled(boolean bEnable){
		   // Stopping first silences the current track when sound is switched off. Switching sound
		   // on does not restart it.
		   stopPlayer();
          GameConfig.soundEnabled = bEnable;
	   }

	   public final static boolean isVibrateEnabled(){
		   return GameConfig.vibrateEnabled;
	   }

	   public final static void setVibrateEnabled(boolean bEnable){
          GameConfig.vibrateEnabled = bEnable;
	   }
}
