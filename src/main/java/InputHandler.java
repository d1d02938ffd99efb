/**
 * Detects typed cheat sequences: pushInput feeds values into a ten-slot sliding buffer, and
 * checkCodes compares its tail with each stored sequence except the god mode, max gold and map
 * reveal ones, which nothing compares. A match toggles a Hero flag, restores
 * health or switches MainGameScreen to another state. After a match, pushInput(0) shifts the
 * buffer so the tail no longer matches that sequence. initCodes must run before either method,
 * since both use the arrays it creates.
 */
public class InputHandler {
	public static int [] codeMapReveal;
	public static int [] codeLevelSkip;
	public static int [] codeRestoreHealth;
	public static int [] codeBonusToggle;
	public static int [] codeGodMode;
	public static int [] codeMaxGold;
	public static int [] codeFinalResult;
	public static int [] codeToggleShield;
	public static int [] codeFlamerToggle;

	public static int[] inputBuffer;

	public static void initCodes(){
		// Each sequence starts and ends with 0 and must be no longer than inputBuffer's ten slots,
		// or checkCodes would index below 0.
		codeBonusToggle = new int[]{0, 4, 6, 6, 6, 3, 0};
		codeGodMode = new int[]{0, 0, 3, 3, 3, 6, 0};
		codeLevelSkip = new int[]{0, 5, 5, 5, 3, 3, 8, 8, 8, 0};
		codeFinalResult = new int[]{0, 4, 2, 6, 3, 3, 0};
		codeRestoreHealth = new int[]{0, 4, 4, 3, 3, 2, 5, 5, 5, 0};
		codeMaxGold = new int[]{0, 5, 5, 4, 4, 4, 5, 5, 5, 0};
		codeMapReveal = new int[]{0, 7, 7, 7, 7, 8, 2, 4, 0};
		codeToggleShield = new int[]{0, 4, 6, 6, 6, 5, 5, 5, 3, 0};
		codeFlamerToggle = new int[]{0, 3, 4, 7, 3, 0};
		// The newest value sits at the last index, and older values move toward index 0.
		inputBuffer = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	/**
	 * Drops the oldest value at index 0 and appends value at the end, so [a,b,...,j] becomes
	 * [b,...,j,value].
	 */
	public static void pushInput(int value) {
		for (int j = 0; j < inputBuffer.length - 1; j++) {
			inputBuffer[j] = inputBuffer[j+1];
		}
		inputBuffer[inputBuffer.length - 1] = value;
	}

	// compares the tail of the input buffer with each cheat code
	public static void checkCodes() {
		// For a 7-value code the loop compares code[j] with inputBuffer[j + 3], covering buffer
		// slots 3..9. The checks run in turn, so a later check sees the buffer already shifted by
		// an earlier match.
		boolean found = true;
		for (int j = codeBonusToggle.length - 1; j >= 0; j--) {
			if (inputBuffer[j + inputBuffer.length - codeBonusToggle.length] != codeBonusToggle[j]) {
				found = false;
			}
		}
		if (found) {
			Hero.bonusActive = !Hero.bonusActive;
			pushInput(0);
		}

		found = true;
		for (int j = codeLevelSkip.length - 1; j >= 0; j--) {
			if (inputBuffer[j + inputBuffer.length - codeLevelSkip.length] != codeLevelSkip[j]) {
				found = false;
			}
		}
		if (found) {
			MainGameScreen.state = 63;
			// Adds the whole seconds spent since stateStartTime to distance, then rebuilds the HUD
			// and reloads images for the new state.
			MainGameScreen.elapsedMillis = System.currentTimeMillis() - MainGameScreen.stateStartTime;
			MainGameScreen.distance += MainGameScreen.elapsedMillis / 1000;
			MainGameScreen.buildHud();
			MainGameScreen.loadImages();
			pushInput(0);
		}

		found = true;
		for (int j = codeFinalResult.length - 1; j >= 0; j--) {
			if (inputBuffer[j + inputBuffer.length - codeFinalResult.length] != codeFinalResult[j]) {
				found = false;
			}
		}
		if (found) {
			MainGameScreen.state = 65;
			MainGameScreen.elapsedMillis = System.currentTimeMillis() - MainGameScreen.stateStartTime;
			MainGameScreen.distance += MainGameScreen.elapsedMillis / 1000;
			MainGameScreen.buildHud();
			MainGameScreen.loadImages();
			pushInput(0);
		}

		found = true;
		for (int j = codeRestoreHealth.length - 1; j >= 0; j--) {
			if (inputBuffer[j + inputBuffer.length - codeRestoreHealth.length] != codeRestoreHealth[j]) {
				found = false;
			}
		}
		if (found) {
			Hero.health = 100;
			pushInput(0);
		}

		found = true;
		for (int j = codeToggleShield.length - 1; j >= 0; j--) {
			if (inputBuffer[j + inputBuffer.length - codeToggleShield.length] != codeToggleShield[j]) {
				found = false;
			}
		}
		if (found) {
			Hero.hasShield = !Hero.hasShield;
			pushInput(0);
		}

		found = true;
		for (int j = codeFlamerToggle.length - 1; j >= 0; j--) {
			if (inputBuffer[j + inputBuffer.length - codeFlamerToggle.length] != codeFlamerToggle[j]) {
				found = false;
			}
		}
		if (found) {
			Hero.flamerMode = !Hero.flamerMode;
			System.out.println("flamer!!!!!!!!!!!!!!!!");
			pushInput(0);
		}
	}
}
