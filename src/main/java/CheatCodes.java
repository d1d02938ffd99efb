/**
 * Watches the most recent keys for fixed sequences and, on a match, flips a Hero flag, restores
 * Hero.health to 100, or jumps GameState2 to another state with the play time saved. Each key goes
 * through pushKey into a 10-entry history. checkCodes then compares the history's tail with each
 * checked sequence in turn. initCodes must run before either method.
 */
public class CheatCodes {
   public static int[] reserveCode;
   public static int[] stateJumpCode;
   public static int[] fullHealthCode;
   public static int[] cheatModeCode;
   public static int[] spareCode;
   public static int[] extraCode;
   public static int[] altStateJumpCode;
   public static int[] secondCheatModeCode;
   public static int[] flamerCode;
   public static int[] keyBuffer;

   public static void initCodes() {
      // Every sequence fits within the 10-entry keyBuffer, because checkCodes aligns each one with
      // the buffer's end.
      cheatModeCode = new int[]{0, 4, 6, 6, 6, 3, 0};
      spareCode = new int[]{0, 0, 3, 3, 3, 6, 0};
      stateJumpCode = new int[]{0, 5, 5, 5, 3, 3, 8, 8, 8, 0};
      altStateJumpCode = new int[]{0, 4, 2, 6, 3, 3, 0};
      fullHealthCode = new int[]{0, 4, 4, 3, 3, 2, 5, 5, 5, 0};
      extraCode = new int[]{0, 5, 5, 4, 4, 4, 5, 5, 5, 0};
      reserveCode = new int[]{0, 7, 7, 7, 7, 8, 2, 4, 0};
      secondCheatModeCode = new int[]{0, 4, 6, 6, 6, 5, 5, 5, 3, 0};
      flamerCode = new int[]{0, 3, 4, 7, 3, 0};
      keyBuffer = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   }

   // shifts the key history left and appends the new key
   public static void pushKey(int key) {
      // The oldest key drops off the front: pushing 3 onto a history ending 4, 6 makes it end 4,
      // 6, 3, and the first entry is lost.
      for(int i = 0; i < keyBuffer.length - 1; ++i) {
         keyBuffer[i] = keyBuffer[i + 1];
      }

      keyBuffer[keyBuffer.length - 1] = key;
   }

   // compares the tail of the key history with each code
   public static void checkCodes() {
      boolean cheatModeMatch = true;

      // A code of length 7 is compared with keyBuffer positions 3 to 9, the newest 7 keys.
      for(int i = cheatModeCode.length - 1; i >= 0; --i) {
         if (keyBuffer[i + keyBuffer.length - cheatModeCode.length] != cheatModeCode[i]) {
            cheatModeMatch = false;
         }
      }

      if (cheatModeMatch) {
         Hero.cheatMode = !Hero.cheatMode;
         // Shifting a 0 in moves the matched tail one place left, so the same keys no longer match
         // on the next check and the toggle is not undone. Later checks in this same call already
         // see the shifted history.
         pushKey(0);
      }

      boolean stateJumpMatch = true;

      for(int i = stateJumpCode.length - 1; i >= 0; --i) {
         if (keyBuffer[i + keyBuffer.length - stateJumpCode.length] != stateJumpCode[i]) {
            stateJumpMatch = false;
         }
      }

      if (stateJumpMatch) {
         // Milliseconds since GameState2.startTime are added to totalSeconds as whole seconds
         // before the new state is applied and saved; for example, 125400 ms adds 125.
         GameState2.state = 63;
         GameState2.elapsedTime = System.currentTimeMillis() - GameState2.startTime;
         GameState2.totalSeconds = GameState2.totalSeconds + GameState2.elapsedTime / 1000L;
         GameState2.applyState();
         GameState2.saveState();
         pushKey(0);
      }

      boolean altStateJumpMatch = true;

      for(int i = altStateJumpCode.length - 1; i >= 0; --i) {
         if (keyBuffer[i + keyBuffer.length - altStateJumpCode.length] != altStateJumpCode[i]) {
            altStateJumpMatch = false;
         }
      }

      if (altStateJumpMatch) {
         // Same time bookkeeping as above, but with a different target state.
         GameState2.state = 65;
         GameState2.elapsedTime = System.currentTimeMillis() - GameState2.startTime;
         GameState2.totalSeconds = GameState2.totalSeconds + GameState2.elapsedTime / 1000L;
         GameState2.applyState();
         GameState2.saveState();
         pushKey(0);
      }

      boolean fullHealthMatch = true;

      for(int i = fullHealthCode.length - 1; i >= 0; --i) {
         if (keyBuffer[i + keyBuffer.length - fullHealthCode.length] != fullHealthCode[i]) {
            fullHealthMatch = false;
         }
      }

      if (fullHealthMatch) {
         // Sets the value directly rather than adding to it, so it gives the same result at any
         // current health.
         Hero.health = 100;
         pushKey(0);
      }

      boolean secondCheatModeMatch = true;

      for(int i = secondCheatModeCode.length - 1; i >= 0; --i) {
         if (keyBuffer[i + keyBuffer.length - secondCheatModeCode.length] != secondCheatModeCode[i]) {
            secondCheatModeMatch = false;
         }
      }

      if (secondCheatModeMatch) {
         Hero.secondCheatMode = !Hero.secondCheatMode;
         pushKey(0);
      }

      boolean flamerMatch = true;

      for(int i = flamerCode.length - 1; i >= 0; --i) {
         if (keyBuffer[i + keyBuffer.length - flamerCode.length] != flamerCode[i]) {
            flamerMatch = false;
         }
      }

      if (flamerMatch) {
         // Like the other toggles, a second entry of the same keys flips the flag back.
         Hero.flamerMode = !Hero.flamerMode;
         System.out.println("flamer!!!!!!!!!!!!!!!!");
         pushKey(0);
      }
   }
}
