/*
 * Loads sound slots from "/-/" resources, either as Nokia Sound objects built from AMR bytes or as
 * MIDI Players, chosen per slot by types. playTrack plays one slot at a time, stopping the
 * previous player first. playEffect adds a per-slot delay gate and optional vibration.
 * requestTrack and update form a one-entry queue that reset empties. loadAll must run before
 * playTrack, because playTrack reads midiPlayers outside its try block.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
 public static Sound[] sounds;
 private static final int SOUND_TYPE   = 0;
 private static final int MIDI_TYPE    = 1;
 public static final short types[] = { MIDI_TYPE,MIDI_TYPE,MIDI_TYPE,MIDI_TYPE,MIDI_TYPE,
                                        MIDI_TYPE,MIDI_TYPE,MIDI_TYPE,MIDI_TYPE,MIDI_TYPE,
                                        MIDI_TYPE};
 public static Player[] midiPlayers;
 public static Player currentPlayer;
 private static int playingIndex= -1;
 private static int maxSlots=10;
 public static int pendingSound=1;
 public static long nextPlayTime=0;
 public final static short[] delays   = {0,0,0,0,0,
                                         0,0,0,0,0,0 };

 public final static boolean[] ignoreDelay   = {true,true,true,true,true,
                                                true,true,true,true,true,true };

 public final static boolean[] vibrateOn   = {false,false,false,false,false,
                                              false,false,false,false,false,false };


 public static void loadSound(final int index){
             try{
            	 if (sounds==null){
            		 sounds= new Sound[maxSlots];
            	 }
                 final InputStream inputStream = GameMidlet.midlet.getClass().getResourceAsStream(
                    "/-/"+
                    index + ".amr");    
                 // Slot 0 gets a 20000-byte buffer and every other slot gets 5000. A single read
                 // fills the buffer only as far as the stream delivers.
                 byte[] data = new byte[(index==0?20000:5000) ];
                 inputStream.read(data);
                 inputStream.close();
                 sounds[index] = new Sound(data, 5);
                 data=null;
                 sounds[index].play(1);
                 sounds[index].stop();
            }catch(Exception ex){
            }
  }
 
  
  public static void loadMidi(final int index){
	           try{
	        	   if (midiPlayers==null){
	        		   midiPlayers= new Player[maxSlots];
	        	   }
	                 InputStream inputStream = GameMidlet.midlet.getClass().
	                 getResourceAsStream("/-/" +
	                  index + ".mid");
	                 // A missing resource leaves the slot null, and playTrack then skips it.
	                 if (inputStream==null) return;
	                 Player mplayer = Manager.createPlayer(inputStream, "audio/midi");
	                 // The player is stored before realize, so if realize or prefetch throws, the
	                 // slot still holds the player. MMAPI start then realizes and prefetches it on
	                 // demand.
	                 midiPlayers[index] = mplayer;
	                 mplayer.realize();
	                 mplayer.prefetch();
            }catch(Exception ex){
            }

  }
  
  
  
  public static void loadAll(){
	  // Covers slots 0 to 9, the size of the arrays created by loadSound and loadMidi.
	  for (int i=0;i<maxSlots;i++){
		  if (types[i]==SOUND_TYPE){
			  loadSound(i);
		  }else if (types[i]==MIDI_TYPE){
			  loadMidi(i);
		  }
	  }
	  
  }
  
   public static boolean isEnabled(){
       return GameConfig.soundOn;
   }
 
   public static void setEnabled(boolean bEnable){
      stopAll();
      GameConfig.soundOn  = bEnable;
   }

   public static boolean isVibrateEnabled(){
       return GameConfig.vibrateEnabled;
   }

public static void setSoundOn(boolean on)
 {
	 GameConfig.soundOn=on;
 }
 public static void stopAll() {
	 try{
	     if (currentPlayer!= null){
	    	 currentPlayer.stop();	        
	     }
	     if (playingIndex!= -1 && midiPlayers!= null && midiPlayers[playingIndex]!= null){
	         	midiPlayers[playingIndex].stop();    	         
	     }
	     if (playingIndex!= -1 && sounds!=null && sounds[playingIndex] !=null){
	       	 sounds[playingIndex].stop();
	     }
	     playingIndex=-1;
	     // Clearing the pending request here means that starting a track also cancels whatever
	     // requestTrack queued.
	     reset();
	 }catch (Exception ex){
	 }
 }

   public static void playTrack(int index){
     if  (types[index]==MIDI_TYPE){
    	 if (midiPlayers[index]!=null){
    		 try{
    			 stopAll();
    			 currentPlayer = midiPlayers[index];		
    			 // Rewinding makes every call play the track from its start, even if it was
    			 // stopped partway.
    			 currentPlayer.setMediaTime(0);
    			 currentPlayer.start();
    		 }catch(Exception ex){
    		 }		
    	 }

     }	else{
    	 // This branch serves SOUND_TYPE slots, which would come from loadSound.
    	 if (sounds[index]!=null){
         	sounds[index].play(1);
         	sounds[index].stop();
    		sounds[index].play(1);
    	 }
     }
  }

  public static void vibrate() {
      if(!GameConfig.vibrateEnabled) {
          return;
      }
      try {
           Display.getDisplay(GameMidlet.midlet).vibrate(500);
      } catch (Exception e) {
           // A failed vibration turns the GameConfig flag off, so later calls return early until
           // it is set again.
           GameConfig.vibrateEnabled = false;
      }
  }
  public static void playEffect(int index){
	     // Plays when the delay has passed or the slot ignores delays. Every slot here ignores
	     // delays and has delay 0.
	     if(System.currentTimeMillis()-nextPlayTime>0  || ignoreDelay[index] ) {
	    	 if (GameConfig.soundOn){
	    		 playTrack(index);
	    	 }
	    	 if(isVibrateEnabled() ) {
	    	 	if(vibrateOn[index]){
	    	 		vibrate(); 
	    	 	}
	    	 }
	     	// The delay is counted from now. For example, a delay of 300 at time 1000 gives 1300,
	     	// and slots that honour the delay stay silent until then. With every delay at 0, it is
	     	// simply the current time.
	     	nextPlayTime = delays[index]+System.currentTimeMillis();
	     }  
  }
  public static void requestTrack(int soundId){
      // A request is taken only when nothing is pending. pendingSound starts at 1, so requests are
      // ignored until reset runs.
      if (pendingSound == -1) {
          pendingSound = soundId;
          // Zeroing the time lets the next update play the request at once, since the current time
          // always exceeds 0.
          nextPlayTime = 0;
      }    
  }
  public static void reset(){
	  pendingSound=-1;
	  nextPlayTime=0;
  }
  public static void update(){
      if (pendingSound == -1) {
          return;
      }
      if (System.currentTimeMillis() > nextPlayTime) {
          // pendingSound is not cleared here. It is cleared by reset, which playTrack reaches
          // through stopAll when sound is on and the slot has a MIDI player. Otherwise the same
          // request plays again on each update.
          playEffect(pendingSound);
      }
  }
  
}
