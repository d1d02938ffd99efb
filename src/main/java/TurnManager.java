/**
 * Keeps the last ten key codes and compares their newest entries with fixed sequences.
 * initPatterns must run first, since every array starts null. pushKey shifts the history left and
 * appends the new code. checkKeys checks only winPattern and unlockPattern; on a match it acts,
 * then pushes 0 so the same history cannot match on the next check.
 */
public class TurnManager {
	public static int[] smallPattern;
	public static int[] winPattern;
	public static int[] slowPattern;
	public static int[] startPattern;
	public static int[] resetPattern;
	public static int[] fastPattern;
	public static int[] altPattern;
	public static int[] sidePattern;
	public static int[] unlockPattern;
	/**
	 * Oldest code at index 0 and newest at 9; its length equals the longest pattern.
	 */
	public static int[] keyHistory;

	public static void initPatterns() {
		startPattern = new int[] { 0, 4, 6, 6, 6, 3, 0 };
		resetPattern = new int[] { 0, 0, 3, 3, 3, 6, 0 };
		winPattern = new int[] { 11, 5, 5, 5, 3, 3, 8, 8, 8, 11 };
		altPattern = new int[] { 0, 4, 2, 6, 3, 3, 0 };
		slowPattern = new int[] { 0, 4, 4, 3, 3, 2, 5, 5, 5, 0 };
		fastPattern = new int[] { 0, 5, 5, 4, 4, 4, 5, 5, 5, 0 };
		smallPattern = new int[] { 0, 7, 7, 7, 7, 8, 2, 4, 0 };
		sidePattern = new int[] { 0, 4, 6, 6, 6, 5, 5, 5, 3, 0 };
		unlockPattern = new int[] { 11, 6, 6, 6, 6, 6, 6, 11 };
		keyHistory = new int[10];
	}

	public static void pushKey(int keyCode) {
		System.out.println(keyCode);

		// Shifting left drops the oldest code.
		for (int i = 0; i < keyHistory.length - 1; i++) {
			keyHistory[i] = keyHistory[i + 1];
		}

		keyHistory[keyHistory.length - 1] = keyCode;
	}

	// Compares the most recent keys against the cheat sequences
	public static void checkKeys() {
		int matchedWin = 1;

		for (int i = winPattern.length - 1; i >= 0; i--) {
			// Aligns the pattern with the newest slots; a 10-long pattern covers the whole
			// history.
			if (keyHistory[i + keyHistory.length - winPattern.length] != winPattern[i]) {
				matchedWin = 0;
			}
		}

		if (matchedWin != 0) {
			GameScreen.state = 3;
			// Wraps the text picked by 76 + 2*level to the paper width minus 30.
			GameCanvas.textLines = MathUtil.wrapText(76 + GameScreen.level * 2, Hud.paper.getWidth() - 30, MathUtil.font);
			pushKey(0);
		}

		int matchedUnlock = 1;

		for (int i = unlockPattern.length - 1; i >= 0; i--) {
			// The 8-long pattern is compared with slots 2..9.
			if (keyHistory[i + keyHistory.length - unlockPattern.length] != unlockPattern[i]) {
				matchedUnlock = 0;
			}
		}

		if (matchedUnlock != 0) {
			for (int k = 0; k < TurnManager2.factions[TurnManager2.currentIndex].regionCount; k++) {
				// Every region of the current faction gets funds of 100000.
				TurnManager2.factions[TurnManager2.currentIndex].regionMoney[k] = 100000;
			}

			pushKey(0);
		}
	}
}
