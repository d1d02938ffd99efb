/*
 * Builds a hex-grid board from the current level's map and draws it in two ways: as coloured
 * polygons that fit the whole map on screen, or as image tiles scrolled so the cursor cell sits at
 * the screen centre. setupLevel must run after loadImages and before any drawing. It copies the
 * map into cells, derives the tile sizes and margins, and counts the distinct faction values. Odd
 * rows sit half a cell to the right of even rows; the drawing code and the six cursor-move methods
 * all rely on this layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HexBoard {


	/**
	 * Values stored in cellKinds; drawCellContents picks a per-kind draw method from them, and
	 * drawHexFill tests for KIND_UNIT.
	 */
	public static final int KIND_EMPTY = 0;
	public static final int KIND_UNIT = 1;
	public static final int KIND_TOWER = 2;
	public static final int KIND_CAPITAL = 3;
	public static final int KIND_GOLD = 4;
	public static final int KIND_OBJECT = 5;

	/**
	 * Half-width and quarter-height in pixels of one hex in the whole-board view used by paint,
	 * drawHexFill and drawCursor; setupLevel sets both.
	 */
	public static int tileWidth = 0;
	public static int tileHeight = 0;

	/**
	 * Half-width and quarter-height for the image-based view: setupLevel derives them from the
	 * screen width, and drawVisible overwrites them from the size of hexImages[0].
	 */
	public static int stepX = 0;
	public static int stepY = 0;

	/**
	 * Span of columns and rows that drawVisible walks around the cursor; drawCursor also sizes its
	 * frame from visibleColumns, so it changes once drawVisible has run.
	 */
	public static int visibleColumns = 4;
	public static int visibleRows = 0;

	public static int offsetX = 0;
	public static int offsetY = 0;
	
	// a cell value of 100 marks an empty (water) cell
	public static int[][] cells ;
	/**
	 * Same shape as cells, indexed [row][column]; setupLevel fills every entry with 10.
	 */
	public static int[][] cellRegion ;
	/**
	 * After setupLevel every entry is 0, KIND_EMPTY; cellVariants holds the index passed to the
	 * matching kind's draw method.
	 */
	public static int[][] cellKinds ;
	public static int[][] cellVariants ;

	/**
	 * Indexes into cells as [cursorRow][cursorColumn]; the move methods only ever place it on
	 * cells whose value is not 100.
	 */
	public static int cursorColumn = 0;
	public static int cursorRow = 0;

	public static boolean dirty = false;


	public static Image[] hexImages=null;//массив с 5-ю шестигранниками
	public static Image waterImage=null;

	public static Image waterLeftImage = null;
	public static Image waterRightImage = null;
	public static Image waterDownLeftImage = null;
	public static Image waterDownRightImage = null;

	public static Image outlineImage = null;

	/**
	 * Must run before drawBackground, drawVisible and drawCell, which dereference these images; a
	 * failure prints the trace and leaves the failing image and all later ones null.
	 */
	public static void loadImages() {
		hexImages=new Image[5];
		try {
			hexImages[0] = Image.createImage("/-/h_hex.png");
			hexImages[1] = Image.createImage("/-/o_hex.png");
			hexImages[2] = Image.createImage("/-/e_hex.png");
			hexImages[3] = Image.createImage("/-/u_hex.png");
			hexImages[4] = Image.createImage("/-/n_hex.png");
		
			waterImage = Image.createImage("/-/t_water.png");
			waterLeftImage = Image.createImage("/-/wat_left.png");
			waterRightImage = Image.createImage("/-/wat_right.png");
			waterDownLeftImage = Image.createImage("/-/wat_down_left.png");
			waterDownRightImage = Image.createImage("/-/wat_down_right.png");

			outlineImage = Image.createImage("/-/obvodka_hexa.png");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares a level in this order: clear the faction slots, size the tiles, rebuild the grids
	 * from the map, place the cursor, centre the board, then initialise the other modules and each
	 * faction's income.
	 */
	public static void setupLevel() {
		TurnManager2.factionCount = 0;
		for (int i = 0; i < TurnManager2.slotUsed.length; i++) TurnManager2.slotUsed[i] = false;

		dirty = false;

		// Fits columns+1 cell widths of 2*tileWidth inside 10-pixel side margins; for a 240-wide
		// screen and 10 columns, 220/22 = 10, and then tileHeight = 10*1000/866/2 = 5.
		tileWidth = (GameScreen.screenWidth - 10 - 10) / ((LevelData.maps[GameScreen.level][0].length + 1) * 2);
		tileHeight = tileWidth * 1000 / 866 / 2;
		// When rows*3 quarter-heights overflow the 120 pixels kept for the top and bottom, height
		// becomes the limit and the width is derived back from it.
		if (GameScreen.screenHeight - 120 < tileHeight * 3 * LevelData.maps[GameScreen.level].length) {
			tileHeight = (GameScreen.screenHeight - 120) / (LevelData.maps[GameScreen.level].length) / 3;
			tileWidth = tileHeight * 866 * 2 / 1000;
		}
		// With visibleColumns 4 on a 240-wide screen this gives stepX 30 and stepY 30*1000/866/2 =
		// 17.
		stepX = GameScreen.screenWidth / 2 / visibleColumns;
		stepY = stepX * 1000 / 866 / 2;

		// Dropping the old references first lets the previous level's arrays be reclaimed before
		// the new ones are allocated.
		cells = null;
		cellRegion = null;
		cellVariants = null;
		cellKinds = null;
		System.gc();

		cells = new int[LevelData.maps[GameScreen.level].length][LevelData.maps[GameScreen.level][0].length];
		cellRegion = new int[LevelData.maps[GameScreen.level].length][LevelData.maps[GameScreen.level][0].length];
		cellKinds = new int[LevelData.maps[GameScreen.level].length][LevelData.maps[GameScreen.level][0].length];
		cellVariants = new int[LevelData.maps[GameScreen.level].length][LevelData.maps[GameScreen.level][0].length];

		for (int y = 0; y < LevelData.maps[GameScreen.level].length; y++) {
			for (int x = 0; x < LevelData.maps[GameScreen.level][0].length; x++) {
				cells[y][x] = LevelData.maps[GameScreen.level][y][x];
				cellRegion[y][x] = 10;
				// Values other than 100 and 4 index slotUsed. Each distinct value counts once
				// toward factionCount, so it must be below slotUsed.length.
				if (cells[y][x] != 100 && cells[y][x] != 4) {
					if (!TurnManager2.slotUsed[cells[y][x]]) {
						TurnManager2.factionCount++;
						TurnManager2.slotUsed[cells[y][x]] = true;
					}
				}
			}
		}
		// Starts at the middle cell, which may be a 100 cell, since no move method has run yet.
		cursorColumn = cells[0].length / 2;
		cursorRow = cells.length / 2;

		// Centres the board width, tileWidth*(2*cols+1), inside the margins. With the numbers above: (220
		// - 210)/2 = 5.
		offsetX = (GameScreen.screenWidth - 10 - 10 - tileWidth * (cells[0].length * 2 + 1)) / 2;
		// Centres the board height tileHeight*(3*rows+1) between a 40-pixel top margin and a
		// 37-pixel bottom one; the 40 matches what drawHexFill and drawCursor add.
		offsetY = (GameScreen.screenHeight - 40 - 37 - tileHeight * (cells.length * 3 + 1)) / 2;

		GoldCoins.init();
		GameState.reset();
		Board.init();
		Crate.init();
		UnitManager.init();

		// TurnManager2.factions must hold at least factionCount entries for the income loop below.
		TurnManager2.initLevel();

		TurnManager2.step = 0;

		Audio.reset();

		// This loop uses the factionCount just derived from the map.
		for (int i = 0; i < TurnManager2.factionCount; i++) {
			TurnManager2.factions[i].updateIncome();
		}

		System.out.println("active" + TurnManager2.factionCount);
	}

	/**
	 * Draws the whole board as flat polygons: black clear, water, one filled hex per non-100 cell,
	 * then the cursor and HUD on top.
	 */
	public static void paint(Graphics g) {
		g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
		drawBackground(g);

		for (int y = 0; y < cells.length; y++) {
			for (int x = 0; x < cells[0].length; x++) {
				if (cells[y][x] != 100) HexBoard.drawHexFill(g, y, x);
			}
		}

		HexBoard.drawCursor(g);

		Hud.drawHud(g);
	}

	/**
	 * Tiles waterImage from the top-left corner over the screen.
	 */
	public static void drawBackground(Graphics g) {
		int width = waterImage.getWidth();
		int height = waterImage.getHeight();

		// The +1 covers a partial tile at the edge; a 32-pixel tile on a 240-wide screen gives 7+1
		// = 8 columns, or 256 pixels.
		for (int y = 0; y < GameScreen.screenHeight / height + 1; y++) {
			for (int x = 0; x < GameScreen.screenWidth / width + 1; x++) {
				g.drawImage(waterImage, x * width, y * height, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Draws the image-based view centred on the cursor, then the outline, the cell contents and
	 * the HUD over the tiles.
	 */
	public static void drawVisible(Graphics g) {
		drawBackground(g);

		visibleColumns = GameScreen.screenWidth / hexImages[0].getWidth() + 2;
		stepX = hexImages[0].getWidth() / 2;
		stepY = hexImages[0].getHeight() / 4;
		// A 40-pixel-high hex gives stepY 10, and on a 320-high screen 320/10/3+2 = 12, so rows
		// cursorRow-6 to cursorRow+6 are considered.
		visibleRows = GameScreen.screenHeight / stepY / 3+2;
		

		// First pass takes every other row starting at cursorRow - visibleRows/2; the bounds check
		// skips indices off the grid.
		for (int i = cursorRow - visibleRows / 2; i <= cursorRow + visibleRows / 2; i += 2) {
			for (int j = cursorColumn - visibleColumns / 2; j <= cursorColumn + visibleColumns / 2; j++) {
				if (j >= 0 && j < cells[0].length && i >= 0 && i < cells.length) {
					if (cells[i][j] != 100) drawCell(g, i, j);
				}
			}
		}

		// Second pass draws the rows in between, after the first pass, so these tiles are painted
		// over any overlap with their neighbours.
		for (int i = cursorRow - visibleRows / 2 + 1; i <= cursorRow + visibleRows / 2 - 1; i += 2) {
			for (int j = (cursorRow % 2 == 0 ? cursorColumn - visibleColumns / 2 - 1 : cursorColumn - visibleColumns / 2); j <= (cursorRow % 2 == 0 ? cursorColumn + visibleColumns / 2 : cursorColumn + visibleColumns / 2 + 1 + 2); j++) {
				if (j >= 0 && j < cells[0].length && i >= 0 && i < cells.length) {
					if (cells[i][j] != 100) drawCell(g, i, j);
				}
			}
		}

		// drawCell places the cursor cell exactly at the screen centre, so the outline drawn here
		// frames it.
		g.drawImage(outlineImage, GameScreen.screenWidth/2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

		drawCellContents(g);
		Hud.drawHud(g);
	}




	/**
	 * For every non-100 cell, calls the draw method of its kind with the cell's variant;
	 * KIND_EMPTY and unknown kinds draw nothing.
	 */
	public static void drawCellContents(Graphics g) {
		for (int y = 0; y < cells.length; y++) {
					for (int x = 0; x < cells[0].length; x++) {
						if (cells[y][x] != 100) {

		try {
		switch (cellKinds[y][x]) {
			case KIND_EMPTY:
				break;
			case KIND_UNIT://Crate
				Crate.drawUnit(g, cellVariants[y][x]);				
				break;
			case KIND_TOWER://Item
				UnitManager.drawItem(g, cellVariants[y][x]);				
				break;
			case KIND_CAPITAL:
				GameState.drawCapital(g, cellVariants[y][x]);
				break;
			case KIND_GOLD://GoldCoin
				GoldCoins.drawCoin(g, cellVariants[y][x]);				
				break;
			case KIND_OBJECT:
				Board.drawObject(g, cellVariants[y][x]);
				break;
			default:
				break;
			
		}} catch (Exception e) {
			e.printStackTrace();

				if (x > cursorColumn + visibleColumns / 2 || x < cursorColumn - visibleColumns / 2) return;
				if (y > cursorRow + visibleRows / 2 || y < cursorRow - visibleRows / 2) return;

				int centerX = GameScreen.screenWidth / 2 + 2 * stepX * (x - cursorColumn);
				 
				if ((y - cursorRow) % 2 == 1 || (cursorRow - y) % 2 == 1) {
						if (y % 2 == 0) {
							centerX -= stepX;
						} else centerX += stepX;
					} 
					int centerY = GameScreen.screenHeight / 2 + 3 * stepY * (y - cursorRow);
			}

						}
													
												}
											}
										}










	/**
	 * Draws one hex image relative to the cursor cell, which lands at the screen centre, then adds
	 * water edges on the sides whose neighbour is 100 or off the grid.
	 */
	public static void drawCell(Graphics g, int y, int x) {
		int centerX, centerY;

		/*Draw cell*/

		centerX = GameScreen.screenWidth / 2 + 2 * stepX * (x - cursorColumn);
		 
				// An odd row distance puts the cell in the other row parity, so it moves half a
				// cell: left for even rows, right for odd ones. With stepX 16, cursor (3,2) and
				// cell (4,3), centerX = W/2 + 32 + 16.
				if ((y - cursorRow >= 0 ? y - cursorRow : cursorRow - y) % 2 == 1) {
						if (y % 2 == 0) {
							centerX -= stepX;
						} else centerX += stepX;
					} 
					// Rows are 3 quarter-heights apart, so adjacent rows overlap by one quarter of
					// the image.
					centerY = GameScreen.screenHeight / 2 + 3 * stepY * (y - cursorRow);
				

					try {
					// The cell value is the image index, so only 0 to 4 draw; other values print
					// the value and the trace.
					g.drawImage(hexImages[cells[y][x]], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
					} catch (Exception e) {
						System.out.println(cells[y][x]);
						e.printStackTrace();
					}

					if (x == cursorColumn && y == cursorRow) {
					}

				// water edges along neighbours that are empty or off the board
				if (x == 0 || cells[y][x - 1] == 100) {
					g.drawImage(waterLeftImage, centerX - stepX, centerY - stepY, Graphics.TOP | Graphics.RIGHT);
				} 
				if (x == cells[0].length - 1 || cells[y][x + 1] == 100) {
					g.drawImage(waterRightImage, centerX + stepX, centerY - stepY, Graphics.TOP | Graphics.LEFT);
				} 
				// The lower-left neighbour is (y+1, x-1) on even rows and (y+1, x) on odd rows; on
				// column 0 an even row has no such neighbour, so it always gets the edge, and the
				// last row always does.
				if (y == cells.length - 1) {
					g.drawImage(waterDownLeftImage, centerX, centerY + stepY - 2, Graphics.TOP | Graphics.RIGHT);
				} else
					 if (x == 0) {
					if (y % 2 == 0 || cells[y + 1][x] == 100) {
						g.drawImage(waterDownLeftImage, centerX, centerY + stepY - 2, Graphics.TOP | Graphics.RIGHT);
					} 
				} else if (cells[y + 1][(y % 2 == 0 ? x - 1 : x)] == 100) g.drawImage(waterDownLeftImage, centerX, centerY + stepY - 2, Graphics.TOP | Graphics.RIGHT);
					// Mirrors the lower-left case: the lower-right neighbour is (y+1, x) on even
					// rows and (y+1, x+1) on odd rows, so on the last column odd rows always get
					// the edge.
					if (y == cells.length - 1) {
					g.drawImage(waterDownRightImage, centerX, centerY + stepY - 1, Graphics.TOP | Graphics.LEFT);
				} else
					 if (x == cells[0].length - 1) {
					if (y % 2 == 1 || cells[y + 1][x] == 100) {
						g.drawImage(waterDownRightImage, centerX, centerY + stepY - 1, Graphics.TOP | Graphics.LEFT);
					} 
				} else if (cells[y + 1][(y % 2 == 0 ? x : x + 1)] == 100) g.drawImage(waterDownRightImage, centerX, centerY + stepY - 1, Graphics.TOP | Graphics.LEFT);

				}

				/**
				 * Fills one cell of the whole-board view in its race colour and marks an active
				 * unit of the current faction with a dot.
				 */
				public static void drawHexFill(Graphics g, int y, int x) {

					int xc = 0;
					if (y % 2 == 0) {
						// The centre of a pointy-top hex with half-width tileWidth and quarter-height tileHeight.
						// For example, tileWidth=10, tileHeight=5 at x=2, y=1 gives xc = 60, yc = 25 before the
						// margins and offsets are added.
						xc = tileWidth * (1 + x * 2); } else xc = tileWidth * (2 + x * 2);
					int yc = tileHeight * (2 + y * 3);

					// Adds the 10-pixel left and 40-pixel top margins, then the centring offsets
					// from setupLevel.
					xc += 10 + offsetX;
					yc += 40 + offsetY;

					// The cell value indexes GameConfig.raceColors, so it must be below its length.
					g.setColor(GameConfig.raceColors[cells[y][x]]);
					// Six triangles fan out from the centre to the vertices (xc, yc±2h) and (xc±w,
					// yc±h), giving a hex with points at top and bottom.
					g.fillTriangle(xc, yc, xc - tileWidth, yc - tileHeight, xc, yc - tileHeight * 2);
					g.fillTriangle(xc, yc, xc, yc - tileHeight * 2, xc + tileWidth, yc - tileHeight);
					g.fillTriangle(xc, yc, xc + tileWidth, yc - tileHeight, xc + tileWidth, yc + tileHeight);
					g.fillTriangle(xc, yc, xc + tileWidth, yc + tileHeight, xc, yc + tileHeight * 2);
					g.fillTriangle(xc, yc, xc, yc + tileHeight * 2, xc - tileWidth, yc + tileHeight);
					g.fillTriangle(xc, yc, xc - tileWidth, yc + tileHeight, xc - tileWidth, yc - tileHeight);

					

					g.setColor(0xFF00);
					// A green dot marks an active Crate unit on a cell whose value equals the current
					// faction's owner.
					if (cells[y][x] == TurnManager2.factions[TurnManager2.currentIndex].owner){ 
						if (cellKinds[y][x] == KIND_UNIT) {
							// The variant indexes Crate.active, so it must be below that array's
							// length.
							if (Crate.active[cellVariants[y][x]]) {
								// A dot of diameter tileWidth/2 centred on the cell.
								g.fillArc(xc - tileWidth / 4, yc - tileWidth / 4, tileWidth / 2, tileWidth / 2, 0, 360);
							}
						}
					}

				}



	/**
	 * Draws the cursor in yellow as a two-pixel hex outline at the cursor cell's centre, using the
	 * same centre formula as drawHexFill, plus a screen-shaped frame around it.
	 */
	public static void drawCursor(Graphics g) {
		

		int xc = 0;
		if (cursorRow % 2 == 0) {
			xc = tileWidth * (1 + cursorColumn * 2); } else xc = tileWidth * (2 + cursorColumn * 2);
		int yc = tileHeight * (2 + cursorRow * 3);

		xc += 10 + offsetX;
		yc += 40 + offsetY;

		g.setColor(0xFFFF00);
		g.drawLine(xc - tileWidth, yc - tileHeight, xc, yc - tileHeight * 2);
		g.drawLine(xc, yc - tileHeight * 2, xc + tileWidth, yc - tileHeight);
		g.drawLine(xc + tileWidth, yc - tileHeight, xc + tileWidth, yc + tileHeight);
		g.drawLine(xc + tileWidth, yc + tileHeight, xc, yc + tileHeight * 2);
		g.drawLine(xc, yc + tileHeight * 2, xc - tileWidth, yc + tileHeight);
		g.drawLine(xc - tileWidth, yc + tileHeight, xc - tileWidth, yc - tileHeight);


		// A second outline pushed one pixel outward at each vertex makes the border two pixels
		// thick.
		g.drawLine(xc - tileWidth - 1, yc - tileHeight, xc, yc - tileHeight * 2 - 1);
		g.drawLine(xc, yc - tileHeight * 2 - 1, xc + tileWidth + 1, yc - tileHeight);
		g.drawLine(xc + tileWidth + 1, yc - tileHeight, xc + tileWidth + 1, yc + tileHeight);
		g.drawLine(xc + tileWidth + 1, yc + tileHeight, xc, yc + tileHeight * 2 + 1);
		g.drawLine(xc, yc + tileHeight * 2 + 1, xc - tileWidth - 1, yc + tileHeight);
		g.drawLine(xc - tileWidth - 1, yc + tileHeight, xc - tileWidth - 1, yc - tileHeight);

		// Each cell is 2*tileWidth wide, so the frame spans visibleColumns cells.
		int frameWidth = 2 * tileWidth * visibleColumns;
		// The frame keeps the screen's aspect ratio. For example, tileWidth 10 and visibleColumns 4 give
		// 80 wide, and on 240x320 that is 80*320/240 = 106 high.
		int frameHeight = frameWidth * GameScreen.screenHeight / GameScreen.screenWidth;

		g.drawLine(xc - frameWidth / 2, yc - frameHeight / 2, xc + frameWidth / 2, yc - frameHeight / 2);
		g.drawLine(xc - frameWidth / 2, yc + frameHeight / 2, xc + frameWidth / 2, yc + frameHeight / 2);

		g.drawLine(xc - frameWidth / 2, yc - frameHeight / 2, xc - frameWidth / 2, yc + frameHeight / 2);
		g.drawLine(xc + frameWidth / 2, yc - frameHeight / 2, xc + frameWidth / 2, yc + frameHeight / 2);
			

	}

	// cursor moves skip empty cells; if none is found the cursor stays
	public static void moveLeft() {
		// Scans left along the cursor row, stopping at the first non-100 cell; for row
		// [1,100,100,2] with the cursor at 3, it moves to column 0.
		if (cursorColumn == 0) return;
		int i = cursorColumn, j = cursorRow;
		while (true) {
			i--;
			if (cells[j][i] != 100) {
				cursorColumn = i;
				return;
			}
			if (cells[j][i] == 100) {
				// Only reaching column 0 ends the scan without a move.
				if (i > 0) {} else break;
			}
		}
	}

	public static void moveRight() {
		// The same scan to the right, ending at the last column.
		if (cursorColumn == cells[0].length - 1) return;
		int i = cursorColumn, j = cursorRow;
		while (true) {
			i++;
			if (cells[j][i] != 100) {
				cursorColumn = i;
				return;
			}
			if (cells[j][i] == 100) {
				if (i < cells[0].length - 1) {} else break;
			}
		}
	}
	/**
	 * Keeps the column index while changing rows, so on screen the path zigzags by half a cell
	 * between even and odd rows.
	 */
	public static void moveUp() {
		if (cursorRow == 0) return;
		int i = cursorRow, j = cursorColumn;
		while (true) {
			i--;
			if (cells[i][j] != 100) {
				cursorRow = i;
				return;
			}
			if (cells[i][j] == 100) {
				if (i > 0) {} else break;
			}
		}
	}

		public static void moveDown() {
		// The same column scan downward, ending at the last row.
		if (cursorRow == cells.length - 1) return;
		int i = cursorRow, j = cursorColumn;
		while (true) {
			i++;
			if (cells[i][j] != 100) {
				cursorRow = i;
				return;
			}
			if (cells[i][j] == 100) {
				if (i < cells.length - 1) {} else break;
			}
		}
	}

	/**
	 * Follows the up-left diagonal: from an even row the next cell is one column left, from an odd
	 * row it is the same column. For example, from (col 2,row 4) it tries (1,3), then (1,2), then
	 * (0,1).
	 */
	public static void moveUpLeft() {

		if (cursorRow == 0) return;
		if (cursorRow % 2 != 0) {} else {
			// An even row at column 0 has no up-left neighbour.
			if (cursorColumn == 0) return;
		}
		int j = cursorColumn, i = cursorRow;
		while (true) {
			if (i % 2 == 0) {
				j--;
			}
			i--;
			if (cells[i][j] != 100) {
				cursorColumn = j;
				cursorRow = i;
				return;
			}
			if (cells[i][j] == 100) {
				if (i > 0) {} else break;
				if (j > 0) {} else {
					// Stops at row 0, or at column 0 on an even row, where the next step would
					// leave the grid.
					if (i % 2 == 0) break;
				}
			}
		}
	}

	/**
	 * Mirrors moveUpLeft: only odd rows step one column right, so an odd row on the last column
	 * has no up-right neighbour.
	 */
	public static void moveUpRight() {
		if (cursorRow == 0) return;
		if (cursorRow % 2 != 1) {} else {
			if (cursorColumn == cells[0].length - 1) return;
		}
		int j = cursorColumn, i = cursorRow;
		while (true) {
			if (i % 2 == 1) {
				j++;
			}
			i--;
			if (cells[i][j] != 100) {
				cursorColumn = j;
				cursorRow = i;
				return;
			}
			if (cells[i][j] == 100) {
				if (i > 0) {} else break;
				if (j < cells[0].length - 1) {} else {
					if (i % 2 == 1) break;
				}
			}
		}
	}

	
	/**
	 * Same diagonal rule as moveUpLeft, walking downward until the last row.
	 */
	public static void moveDownLeft() {

		if (cursorRow == cells.length - 1) return;
		if (cursorRow % 2 != 0) {} else {
			if (cursorColumn == 0) return;
		}
		int j = cursorColumn, i = cursorRow;
		while (true) {
			if (i % 2 == 0) {
				j--;
			}
			i++;
			if (cells[i][j] != 100) {
				cursorColumn = j;
				cursorRow = i;
				return;
			}
			if (cells[i][j] == 100) {
				if (i < cells.length - 1) {} else break;
				if (j > 0) {} else {
					if (i % 2 == 0) break;
				}
			}
		}
	}

	/**
	 * Same diagonal rule as moveUpRight, walking downward; it stops at the last row, or on the
	 * last column in an odd row.
	 */
	public static void moveDownRight() {
		if (cursorRow == cells.length - 1) return;
		if (cursorRow % 2 != 1) {} else {
			if (cursorColumn == cells[0].length - 1) return;
		}
		int j = cursorColumn, i = cursorRow;
		while (true) {
			if (i % 2 == 1) {
				j++;
			}
			i++;
			if (cells[i][j] != 100) {
				cursorColumn = j;
				cursorRow = i;
				return;
			}
			if (cells[i][j] == 100) {
				if (i < cells.length - 1) {} else break;
				if (j < cells[0].length - 1) {} else {
					if (i % 2 == 1) break;
				}
			}
		}
	}
}
