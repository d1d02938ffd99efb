/*
 * Keeps a list of up to 50 capital entries in parallel arrays, each tied to one board cell, and
 * keeps HexBoard's kind and variant grids in step with it: kind 3 marks a capital cell, and its
 * variant holds the entry's list index. loadImages must run before drawing, and init fills one
 * capital into every faction region of two or more cells. The add, insert, move and remove methods edit
 * the list and the grids together. rebuild and syncType reconcile the list after ownership or
 * region changes, and drawAll renders visible entries and advances their animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {
	/**
	 * Count of live entries; only indices 0 to number-1 of the parallel arrays are meaningful, and
	 * callers must keep it at most 50.
	 */
	public static int number = 0;
	/**
	 * Owner value copied from HexBoard.cells when the entry is made; it also indexes images and
	 * animFrames, so drawing needs it in 0..3.
	 */
	public static int[] races = new int[50];
	public static int[] cellX = new int[50];
	public static int[] cellY = new int[50];
	/**
	 * Absolute time in milliseconds after which the entry's animation frame advances.
	 */
	public static long[] nextFrameTime = new long[50];
	public static int[] frameIndex = new int[50];
	public static Image[] images;
	public static Image[][] animFrames;

	/**
	 * A failed load stops the remaining loads and is only printed, so later slots stay null.
	 */
	public static void loadImages() {
		images = new Image[4];
		animFrames = new Image[4][];
		try {
			images[0] = Image.createImage("/-/h_stolica.png");
			animFrames[0] = new Image[1];
			images[1] = Image.createImage("/-/o_stolica.png");
			animFrames[1] = new Image[5];
			for (int i = 0; i < 5; i++) {
				animFrames[1][i] = Image.createImage("/-/o_stolica_anim" + (i + 1) + ".png");
			}
			images[2] = Image.createImage("/-/e_stolica.png");
			animFrames[2] = new Image[2];
			for (int i = 0; i < 2; i++) {
				animFrames[2][i] = Image.createImage("/-/e_stolica_anim" + (i + 1) + ".png");
			}
			images[3] = Image.createImage("/-/u_stolica.png");
			animFrames[3] = new Image[4];
			for (int i = 0; i < 3; i++) {
				animFrames[3][i] = Image.createImage("/-/u_stolica_anim" + (i + 1) + ".png");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The retry loop keeps drawing offsets until it hits a kind-0 cell, so each qualifying region
	 * needs one.
	 */
	public static void init() {
		number = 0;
		for (int f = 0; f < TurnManager2.factionCount; f++) {
			for (int k = 0; k < TurnManager2.factions[f].regionCount; k++) {
				if (TurnManager2.factions[f].regionSizes[k] >= 2) {
					int offset;
					// pick a random free cell of the region
					do {
						offset = GameScreen.randomBelow(TurnManager2.factions[f].regionSizes[k]);
					} while (HexBoard.cellKinds[TurnManager2.factions[f].regionY[k][offset]][TurnManager2.factions[f].regionX[k][offset]] != HexBoard.KIND_EMPTY);

					addCapital(TurnManager2.factions[f].regionX[k][offset], TurnManager2.factions[f].regionY[k][offset]);
				}
			}
		}
	}

	/**
	 * Only the count is cleared; grid marks from earlier entries stay as they are.
	 */
	public static void reset() {
		number = 0;
	}

	/**
	 * Appends at index number-1 and schedules the first frame change frameDelay plus a random
	 * jitter bounded by frameDelay/10 ahead; with frameDelay 500 the jitter bound is 50.
	 */
	public static void addCapital(int x, int y) {
		Audio.recordCreateCapital();
		number++;
		cellX[number - 1] = x;
		cellY[number - 1] = y;
		races[number - 1] = HexBoard.cells[y][x];
		HexBoard.cellKinds[y][x] = HexBoard.KIND_CAPITAL;
		HexBoard.cellVariants[y][x] = number - 1;
		frameIndex[number - 1] = 0;
		nextFrameTime[number - 1] = System.currentTimeMillis() + GameConfig.frameDelay + MathUtil.randomBelow(GameConfig.frameDelay / 10);
	}

	/**
	 * Opens slot index by shifting later entries up one and rewriting each moved entry's
	 * cellVariants so the grid still points at it.
	 */
	public static void insertCapital(int index, int x, int y) {
		number++;

		// Copies from the top down so each slot is read before it is overwritten.
		for (int i = number - 1; i > index; i--) {
			races[i] = races[i - 1];
			cellX[i] = cellX[i - 1];
			cellY[i] = cellY[i - 1];
			frameIndex[i] = frameIndex[i - 1];
			nextFrameTime[i] = nextFrameTime[i - 1];
			HexBoard.cellVariants[cellY[i]][cellX[i]] = i;
		}

		races[index] = HexBoard.cells[y][x];
		cellX[index] = x;
		cellY[index] = y;
		HexBoard.cellKinds[y][x] = HexBoard.KIND_CAPITAL;
		HexBoard.cellVariants[y][x] = index;
		frameIndex[index] = 0;
		nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDelay + MathUtil.randomBelow(GameConfig.frameDelay / 10);
	}

	/**
	 * Index and type stay the same; only the old cell's kind is cleared.
	 */
	public static void moveCapital(int index, int x, int y) {
		HexBoard.cellKinds[cellY[index]][cellX[index]] = HexBoard.KIND_EMPTY;
		cellX[index] = x;
		cellY[index] = y;
		HexBoard.cellKinds[y][x] = HexBoard.KIND_CAPITAL;
		HexBoard.cellVariants[y][x] = index;
	}

	/**
	 * Audio gets the index before the shift; removing 2 of 5 moves entries 3 and 4 into slots 2
	 * and 3.
	 */
	public static void removeCapital(int index) {
		Audio.recordDestroyCapital(index);
		HexBoard.cellKinds[cellY[index]][cellX[index]] = HexBoard.KIND_EMPTY;

		for (int i = index; i < number - 1; i++) {
			races[i] = races[i + 1];
			cellX[i] = cellX[i + 1];
			cellY[i] = cellY[i + 1];
			frameIndex[i] = frameIndex[i + 1];
			nextFrameTime[i] = nextFrameTime[i + 1];
			// Runs after the copy, so this is the moved entry's cell, whose variant was i+1 and
			// now matches i.
			HexBoard.cellVariants[cellY[i]][cellX[i]]--;
		}

		number--;
	}

	/**
	 * Draws only inside a window of half the visible columns and rows around the cursor; each
	 * column step is 2*stepX and each row step 3*stepY from the screen centre.
	 */
	public static void drawCapital(Graphics g, int index) {
		if (cellX[index] <= HexBoard.cursorColumn + HexBoard.visibleColumns / 2 && cellX[index] >= HexBoard.cursorColumn - HexBoard.visibleColumns / 2) {
			if (cellY[index] <= HexBoard.cursorRow + HexBoard.visibleRows / 2 && cellY[index] >= HexBoard.cursorRow - HexBoard.visibleRows / 2) {
				int x = GameScreen.screenWidth / 2 + 2 * HexBoard.stepX * (cellX[index] - HexBoard.cursorColumn);
				int y = GameScreen.screenHeight / 2 + 3 * HexBoard.stepY * (cellY[index] - HexBoard.cursorRow);
				// odd rows are shifted by half a hex
				if ((cellY[index] - HexBoard.cursorRow) % 2 == 1 || (HexBoard.cursorRow - cellY[index]) % 2 == 1) {
					if (cellY[index] % 2 == 0) {
						x -= HexBoard.stepX;
					} else {
						x += HexBoard.stepX;
					}
				}

				// Anchor 3 is HCENTER|VCENTER in MIDP, so images are centred on the point.
				g.drawImage(images[races[index]], x, y - 5, Graphics.HCENTER | Graphics.VCENTER);
				// Type 0 has no overlay.
				switch (races[index]) {
					case 1:
						g.drawImage(animFrames[1][frameIndex[index]], x + 16, y - 4, Graphics.HCENTER | Graphics.VCENTER);
						break;
					case 2:
						g.drawImage(animFrames[2][frameIndex[index]], x - 10, y, Graphics.HCENTER | Graphics.VCENTER);
						break;
					case 3:
						// Type 3 cycles through four frame indices but only the first three are
						// drawn, so the fourth step shows the base image alone.
						if (frameIndex[index] < 3) {
							g.drawImage(animFrames[3][frameIndex[index]], x + 1, y - 3, Graphics.HCENTER | Graphics.VCENTER);
						}
				}

				// Frames advance only while the entry is drawn; the wrap uses the array length, so
				// type 1 cycles 0..4, type 2 0..1 and type 0 stays at 0.
				if (System.currentTimeMillis() > nextFrameTime[index]) {
					frameIndex[index] = (frameIndex[index] + 1) % animFrames[races[index]].length;
					nextFrameTime[index] = System.currentTimeMillis() + GameConfig.frameDelay + MathUtil.randomBelow(GameConfig.frameDelay / 10);
				}
			}
		}
	}

	/**
	 * Later entries paint over earlier ones.
	 */
	public static void drawAll(Graphics g) {
		for (int i = 0; i < number; i++) {
			drawCapital(g, i);
		}
	}

	/**
	 * First drops entries whose cell changed owner or whose region has shrunk below two cells,
	 * then gives every region of two or more cells that lacks an entry a new one.
	 */
	public static void rebuild() {
		for (int i = 0; i < number; i++) {
			// Falls back to the type value itself when no faction has that owner.
			int factionIndex = races[i];

			for (int f = 0; f < TurnManager2.factionCount; f++) {
				if (TurnManager2.factions[f].owner == races[i]) {
					factionIndex = f;
					break;
				}
			}

			// HexBoard.cellRegion is used as the region index within the faction's region arrays.
			if (races[i] != HexBoard.cells[cellY[i]][cellX[i]] || TurnManager2.factions[factionIndex].regionSizes[HexBoard.cellRegion[cellY[i]][cellX[i]]] < 2) {
				removeCapital(i);
				// Removal shifted the next entry into slot i, so it is checked again.
				--i;
			}
		}

		for (int f = 0; f < TurnManager2.factionCount; f++) {
			for (int k = 0; k < TurnManager2.factions[f].regionCount; k++) {
				if (TurnManager2.factions[f].regionSizes[k] >= 2) {
					boolean hasCapital = false;

					for (int i = 0; i < number; i++) {
						if (races[i] == TurnManager2.factions[f].owner && HexBoard.cellRegion[cellY[i]][cellX[i]] == k) {
							hasCapital = true;
						}
					}

					if (hasCapital == false) {
						// Flags the region's cells whose kind is 0.
						boolean[] availableCells = new boolean[TurnManager2.factions[f].regionSizes[k]];
						int availableCount = 0;

						for (int c = 0; c < TurnManager2.factions[f].regionSizes[k]; c++) {
							if (HexBoard.cellKinds[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]] == HexBoard.KIND_EMPTY) {
								availableCells[c] = true;
								++availableCount;
							}
						}

						// no free cell: clear one to make room
						if (availableCount == 0) {
							// A kind-5 cell ends the scan after Board.removeObject frees it;
							// kind-1 cells are ranked by Crate.level, with ties going to the
							// later cell; every kind-2 cell overwrites towerCell, so the last one seen
							// is kept.
							int maxUnitLevel = 0;
							int maxTowerLevel = 0;
							boolean foundUnit = false;
							int unitCell = 0;
							int towerCell = 0;

							for (int c = 0; c < TurnManager2.factions[f].regionSizes[k]; c++) {
								if (HexBoard.cellKinds[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]] == HexBoard.KIND_OBJECT) {
									Board.removeObject(HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]]);
									availableCells[c] = true;
									++availableCount;
									break;
								}

								if (HexBoard.cellKinds[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]] == HexBoard.KIND_UNIT) {
									foundUnit = true;
									if (Crate.level[HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]]] >= maxUnitLevel) {
										maxUnitLevel = Crate.level[HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]]];
										unitCell = c;
									}
								}

								if (HexBoard.cellKinds[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]] == HexBoard.KIND_TOWER) {
									if (UnitManager.level[HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]]] >= maxTowerLevel) {
										int ignoredState = Crate.level[HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]]];
									}

									maxTowerLevel = Crate.level[HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][c]][TurnManager2.factions[f].regionX[k][c]]];
									towerCell = c;
								}
							}

							// Unless an object was cleared, a kind-1 cell, when one was seen, is
							// vacated through Crate.dismissUnit; otherwise the kept kind-2 cell
							// is vacated through UnitManager.dismissTower.
							if (availableCount == 0 && foundUnit == true) {
								Crate.dismissUnit(HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][unitCell]][TurnManager2.factions[f].regionX[k][unitCell]]);
								availableCells[unitCell] = true;
								++availableCount;
							} else if (availableCount == 0) {
								UnitManager.dismissTower(HexBoard.cellVariants[TurnManager2.factions[f].regionY[k][towerCell]][TurnManager2.factions[f].regionX[k][towerCell]]);
								availableCells[towerCell] = true;
								++availableCount;
							}
						}

						// Walks to the r-th flagged cell; c ends one past it, so flags F,T,F,T
						// with r 1 stop at c 4 and choose cell 3.
						int r = GameScreen.randomBelow(availableCount);
						int c = 0;

						for (int seen = 0; seen <= r; c++) {
							if (availableCells[c] == true) {
								++seen;
							}
						}

						addCapital(TurnManager2.factions[f].regionX[k][c - 1], TurnManager2.factions[f].regionY[k][c - 1]);
					}
				}
			}
		}
	}

	/**
	 * Reconciles entries for one owner value, then makes sure each of its regions of two or more
	 * cells holds exactly one entry, taking the first free cell rather than a random one.
	 */
	public static void syncType(int type) {
		int factionIndex = type;

		for (int f = 0; f < TurnManager2.factionCount; f++) {
			if (TurnManager2.factions[f].owner == type) {
				factionIndex = f;
				break;
			}
		}

		for (int i = 0; i < number; i++) {
			// && binds tighter than ||: this removes an entry of this type standing on another
			// owner's cell, or another type's entry on a cell this type now owns.
			if (races[i] == type && HexBoard.cells[cellY[i]][cellX[i]] != type || races[i] != type && HexBoard.cells[cellY[i]][cellX[i]] == type) {
				removeCapital(i);
				--i;
			} else if (races[i] == type && TurnManager2.factions[factionIndex].regionSizes[HexBoard.cellRegion[cellY[i]][cellX[i]]] < 2) {
				// The coordinates are saved first because removal shifts the arrays;
				// Board.addObject then puts a TYPE_TREE object on the emptied cell.
				int eX = cellX[i];
				int eY = cellY[i];
				removeCapital(i);
				Board.addObject(eX, eY, Board.TYPE_TREE);
				--i;
			}
		}

		for (int k = 0; k < TurnManager2.factions[factionIndex].regionCount; k++) {
			if (TurnManager2.factions[factionIndex].regionSizes[k] >= 2) {
				boolean hasCapital = false;

				// The first entry found in the region is kept and later ones are removed.
				for (int i = 0; i < number; i++) {
					if (races[i] == type && HexBoard.cellRegion[cellY[i]][cellX[i]] == k) {
						if (hasCapital == false) {
							hasCapital = true;
						} else {
							removeCapital(i);
							--i;
						}
					}
				}

				if (hasCapital == false) {
					int p = TurnManager2.factions[factionIndex].regionSizes[k];
					// The post-decrement applies after sizing, so the array has one slot per
					// region cell.
					boolean[] availableCells = new boolean[p--];

					for (int r = 0; r < p; r++) {
						availableCells[r] = false;
					}

					int availableCount = 0;

					for (int r = 0; r < TurnManager2.factions[factionIndex].regionSizes[k]; r++) {
						if (HexBoard.cellKinds[TurnManager2.factions[factionIndex].regionY[k][r]][TurnManager2.factions[factionIndex].regionX[k][r]] == HexBoard.KIND_EMPTY) {
							availableCells[r] = true;
							++availableCount;
						}
					}

					// no free cell: clear one to make room
					if (availableCount == 0) {
						// Same choice as in rebuild, except that a kind-2 cell counts only when
						// its UnitManager.level is at least maxTowerLevel, which then takes that level.
						int maxUnitLevel = 0;
						int maxTowerLevel = 0;
						boolean foundUnit = false;
						int unitCell = 0;
						int towerCell = 0;

						for (int c = 0; c < TurnManager2.factions[factionIndex].regionSizes[k]; c++) {
							if (HexBoard.cellKinds[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]] == HexBoard.KIND_OBJECT) {
								Board.removeObject(HexBoard.cellVariants[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]]);
								availableCells[c] = true;
								++availableCount;
								break;
							}

							if (HexBoard.cellKinds[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]] == HexBoard.KIND_UNIT) {
								foundUnit = true;
								if (Crate.level[HexBoard.cellVariants[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]]] >= maxUnitLevel) {
									maxUnitLevel = Crate.level[HexBoard.cellVariants[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]]];
									unitCell = c;
								}
							}

							if (HexBoard.cellKinds[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]] == HexBoard.KIND_TOWER
									&& UnitManager.level[HexBoard.cellVariants[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]]] >= maxTowerLevel) {
								maxTowerLevel = UnitManager.level[HexBoard.cellVariants[TurnManager2.factions[factionIndex].regionY[k][c]][TurnManager2.factions[factionIndex].regionX[k][c]]];
								towerCell = c;
							}
						}

						// When a kind-5 cell was freed, the count is already 1 and no unit is
						// moved.
						if (availableCount == 0) {
							if (foundUnit == true) {
								Crate.dismissUnit(HexBoard.cellVariants[TurnManager2.factions[factionIndex].regionY[k][unitCell]][TurnManager2.factions[factionIndex].regionX[k][unitCell]]);
								availableCells[unitCell] = true;
								++availableCount;
							} else {
								UnitManager.dismissTower(HexBoard.cellVariants[TurnManager2.factions[factionIndex].regionY[k][towerCell]][TurnManager2.factions[factionIndex].regionX[k][towerCell]]);
								availableCells[towerCell] = true;
								++availableCount;
							}
						}
					}

					// The first flagged cell gets the entry.
					for (int r = 0; r < TurnManager2.factions[factionIndex].regionSizes[k]; r++) {
						if (availableCells[r] == true) {
							addCapital(TurnManager2.factions[factionIndex].regionX[k][r], TurnManager2.factions[factionIndex].regionY[k][r]);
							break;
						}
					}
				}
			}
		}
	}
}
