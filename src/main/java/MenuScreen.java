/*
 * Builds and draws the game's menu-style screens into one shared off-screen image, and turns key
 * and touch input into scrolling, page changes and selections. enterState must run before any
 * painting of a state. It creates the back buffer lazily, paints the static background, and
 * computes layout metrics that later calls read from static fields. showHelpPage, showText,
 * showNameEntry and showScores then fill the shared lines array and the soft-key captions. paint
 * draws states 2–5 and paintMenu draws state 1, while update, handleInput, updateNameEntry and
 * updateMenu consume Config's input flags once per frame. Each instance is one menu of rows whose
 * options cycle, and high scores persist per category as a single record in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static helper class holding screen state constants and drawing utilities
 * for the main menu, help pages, score lists and the name‑entry screen.
 */
public final class MenuScreen {
	/** Current screen identifier:
	 * <ul>
	 *   <li>0 – none</li>
	 *   <li>1 – main menu</li>
	 *   <li>2 – help page</li>
	 *   <li>3 – read‑only text</li>
	 *   <li>4 – score list</li>
	 *   <li>5 – name entry</li>
	 * </ul>
	 */
	static int screenState = 0;
	

	/** Off‑screen image used for rendering the current screen */
	static Image backBuffer;

	/** Graphics context of the back‑buffer */
	private static Graphics bufferGraphics;

	/** Pieces of the selection bar (left end, tile, right end) */
	private static Image[] selectionImages;

	/** Decorative elements preceding & following a selected menu item */
	private static Image[] selectionEndImages;

	/** Scrollbar thumb */
	private static Image scrollThumb;

	/** Scroll‑down arrow */
	private static Image scrollDownArrow;

	/** Scroll‑up arrow */
	private static Image scrollUpArrow;

	/** Images used to paint soft‑keys */
	private static Image[] softKeyImages;

	/** Word‑wrapped text currently displayed */
	private static String[] lines;

	/** Scores (used on score screen) */
	private static int[] scores;

	// Metrics for current screen
	private static int linesPerPage = 0, textWidth = 0, visibleHeight = 0,
			textX = 0, textY = 0, halfSoftKeyHeight = 0;

	/** Title text shown on the current screen */
	private static String headerText = "", leftSoftText = "", rightSoftText = "";
	/**
	 * Scrollbar geometry for states 2–5, set by enterState: scrollTop is the y of the track's top
	 * end, scrollTrackLength its length in pixels, and scrollX the left edge of the thumb column
	 * at the right screen edge.
	 */
	private static int scrollTrackLength = 0, scrollTop = 0, scrollX = 0;

	// Menu metrics
	/** Width of the widest menu item (used for even centring of all rows) */
	private static int maxWidth = 0;

	/** Largest number of rows of any menu */
	private static int maxItems = 0;

	// -------------------------------------------------------------------------
	// State flags / cursors
	// -------------------------------------------------------------------------
	private static int currentPage = 0, scrollOffset = 0;
	/**
	 * Becomes true as soon as a "help1_alt" text exists and is never set back to false, so every
	 * later help page is laid out as positioned items rather than plain lines.
	 */
	private static boolean hasAltHelp = false;

	/** Wrapped text split into small blocks (used with alt_help) */
	private static Vector wrappedItems = null;
	/**
	 * Pixel height of the help item layout; in that mode scrollOffset counts pixels and is clamped
	 * to totalTextHeight - visibleHeight.
	 */
	private static int totalTextHeight = 0;
	public static boolean redraw = false;
	/**
	 * Earliest time at which the next held touch on a scroll zone may repeat; paint pushes it 200
	 * ms ahead and paintMenu 100 ms ahead.
	 */
	private static long lastInputTime = System.currentTimeMillis();
	/**
	 * Cleared at the start of paint and set when paint handles a touch, so that update and
	 * handleInput skip drag scrolling in the same frame; paint must therefore run before them.
	 */
	private static boolean actionConsumed = false;
	/**
	 * Last non-zero step returned by GameScreen.takeDragStep, added straight onto scrollOffset.
	 */
	private static int scrollDelta;

	//  Name-entry screen helpers
	/** Letter grid of the name-entry screen (character, x, y, height, width) */
	private static int[][] cells;
	/**
	 * Index into cells of the highlighted letter, kept in 0..25 by wrap-around and by the
	 * nearest-cell search.
	 */
	private static int cursorIndex = 0;
	/**
	 * Name being composed; letters are appended only while it is shorter than 10 characters,
	 * matching the ten-'W' width of its frame.
	 */
	static String enteredName = "GYZMEZ";
	/**
	 * Top-left corner of the name field frame, where paint draws enteredName.
	 */
	private static int headerX = 0, headerY = 0;
	/**
	 * Selects the record store "hs" + category, so it must be set before scores are loaded or
	 * saved.
	 */
	static int category = 0;
	/**
	 * Letter set from outside by a key press, 0 meaning none; updateNameEntry consumes it and
	 * treats it as an upper-case letter.
	 */
	static char pressedChar = 0;

	/**
	 * Time of the last letter press, used for the two-second pairing window when the "BB_Pearl"
	 * flag is on.
	 */
	private static long lastKeyTime= 0;

	// Main menu panel bounds
	private static int panelX = 0;
	/**
	 * Panel bounds are set by enterState(1) after drawing and then inset by 3 pixels on every
	 * side, so paintMenu lays rows inside the drawn frame.
	 */
	private static int panelY = 0;
	private static int panelWidth = 0;
	private static int panelHeight = 0;
	/**
	 * Vertical pitch of menu rows, computed once by enterState(1).
	 */
	private static int rowHeight = 0;

	/** Initialise screen buffers on first use */
	static void enterState(int state) {
		// The buffer is created on the first call only, at full screen size; later calls paint
		// over the old contents, so each state must cover the whole screen.
		if (backBuffer == null) {
			backBuffer = Image
					.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
			bufferGraphics = backBuffer.getGraphics();
		}

		// Only states 1 to 5 have a case; any other value draws nothing and leaves screenState
		// unchanged.
		switch (state) {
		case 1: // main menu
			// splash screen
		{
			Image splashImage = null;


			// only show splash screen if no other resolution was requested
			if ((GameFlow.requestedWidth == -1 || GameFlow.requestedWidth == GameScreen.screenWidth) && (GameFlow.requestedHeight == -1 || GameFlow.requestedHeight == GameScreen.screenHeight)) {
				// The splash picture appears only when no other resolution was requested (-1 or
				// equal to the real size) and "splashInMenu" is on, which is its default.
				if (Config.getFlag("splashInMenu", true))
					splashImage = ImagePack.loadImage("spl");
			}

			// The tile loops step by the tile size until they pass the screen edge, so partly
			// covered edge tiles are still drawn and clipped by the image bounds.
			if (splashImage == null) { // splash screen does not exist (or not used, in the present case), fill with pattern instead
				for (int y = 0; y < GameScreen.screenHeight; y += GameFlow.backgroundTile.getHeight()) {
					for (int x = 0; x < GameScreen.screenWidth; x += GameFlow.backgroundTile.getWidth()) {
						bufferGraphics.drawImage(GameFlow.backgroundTile, x, y,
								Graphics.LEFT | Graphics.TOP);
					}
				}
			} else { // splash screen exists, display it
				bufferGraphics.drawImage(splashImage,
						backBuffer.getWidth() >> 1, backBuffer.getHeight() >> 1,
						Graphics.HCENTER | Graphics.VCENTER);
				// Dropping the reference lets the splash image be collected before the menu
				// graphics load.
				splashImage = null;
			}
		}
		// Short pause with garbage collection between heavy image loads.
		GameMidlet.sleepWithGc(10);
		// initialize graphics for 'menu'
		Image titleImage = ImagePack.loadImage("title"), scarabImage = ImagePack.loadImage("scarab");
		ImagePack menuPack = new ImagePack("menu.pack");
		Image mnuTileImage = menuPack.getImage("mnuTile");
		Image mnuTileDImage = menuPack.getImage("mnuTileD");
		Image mnuTileLImage = menuPack.getImage("mnuTileL");
		Image mnuTileRImage = menuPack.getImage("mnuTileR");
		selectionImages = menuPack.getImages("mnuSel");		
		scrollDownArrow= menuPack.getImage("mnuScrD");
		scrollUpArrow = menuPack.getImage("mnuScrU");
		selectionEndImages = new Image[] {
				menuPack.getImage("mnuSelL"),
				menuPack.getImage("mnuSelR")
		};

		// Row pitch is the font height, plus half of how much the selection bar is taller than the
		// font, plus a quarter of the font height; for a 12-pixel font and a 20-pixel bar that is
		// 12 + 4 + 3 = 19.
		rowHeight=GameFlow.textFont.getHeight()+(selectionImages[1].getHeight()-GameFlow.textFont.getHeight()>>1)+(GameFlow.textFont.getHeight()>>2);

		// yPos is the height used by title and scarab, each counted with a 5-pixel margin, or just
		// 5 when the picture is missing.
		int marginY=5;
		// calculate actual screen positions
		int yPos=(titleImage!=null?titleImage.getHeight()+marginY:marginY)+(scarabImage!=null?scarabImage.getHeight()+marginY:marginY);
		// Rows of panel tiles that fit below the header. The loop trims them to at most one more
		// than the tallest menu needs, so maxItems must already reflect every constructed menu.
		// Example: 200 free pixels and 16-pixel tiles give 12 rows; maxItems 5 at pitch 19 needs
		// 95/16 = 5, so rows shrink to 6.
		int visibleRows=(backBuffer.getHeight()-yPos)/mnuTileImage.getHeight();
		int maxVisibleRows=maxItems*rowHeight/mnuTileImage.getHeight();
		while (visibleRows-1>maxVisibleRows)
			--visibleRows;

		// place menu panel in balanced proportion to space above/below it
		yPos+=visibleRows*mnuTileImage.getHeight();
		// Columns are trimmed in the same way against maxWidth, the widest menu's column width.
		int visibleColumns=backBuffer.getWidth()/mnuTileImage.getWidth();
		int maxVisibleColumns=maxWidth/mnuTileImage.getWidth();
		while (visibleColumns-1>maxVisibleColumns)
			--visibleColumns;
		// A third of the height left below the panel becomes the top margin of the title and,
		// doubled, the gap above the panel; for example, 90 spare pixels give 30 above the title
		// and 60 above the panel.
		int spaceY=(backBuffer.getHeight()-yPos)/3;
		marginY=spaceY;
		// Centres the panel horizontally; subtraction binds tighter than the shift, so this is
		// (width - panel width) / 2.
		panelX=(backBuffer.getWidth()-(visibleColumns*mnuTileImage.getWidth())>>1);
		panelY=(titleImage!=null?titleImage.getHeight()+5:5)+(scarabImage!=null?scarabImage.getHeight()+5:5)+(spaceY<<1);
		panelWidth=visibleColumns*mnuTileImage.getWidth();
		panelHeight=visibleRows*mnuTileImage.getHeight();

		// draw title
		if (titleImage!=null) {
			bufferGraphics.drawImage(titleImage,GameScreen.screenWidth>>1,marginY,Graphics.HCENTER | Graphics.TOP);
			// Moves the draw position below the title so the scarab follows it after one more
			// spaceY gap.
			marginY+=titleImage.getHeight()+spaceY;
		}
		// draw scarab
		if (scarabImage!=null) {
			bufferGraphics.drawImage(scarabImage,GameScreen.screenWidth>>1,marginY,Graphics.HCENTER | Graphics.TOP);
		}

		// create menu background
		final int offsetX = 3;
		// The 3-pixel insets are applied only after the frame is drawn, shrinking the area
		// paintMenu uses for rows.
		final int offsetY = 3;
		// fill whole area
		for (int y = panelY; y < panelY + panelHeight; y += mnuTileImage.getHeight()) {
			for (int x = panelX; x < panelX + panelWidth; x += mnuTileImage.getWidth()) {
				bufferGraphics.drawImage(mnuTileImage, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
		// draw bottom
		for (int x = panelX; x < panelX + panelWidth; x += mnuTileImage.getWidth()) {
			// Bottom edge tiles are vertically centred on the panel's lower border line.
			bufferGraphics.drawImage(mnuTileDImage, x, panelY + panelHeight, Graphics.LEFT | Graphics.VCENTER);
		}
		// draw left/right bounds
		for (int y = panelY; y < panelY + panelHeight; y += mnuTileImage.getHeight()) {
			// draw left bounds
			bufferGraphics.drawImage(mnuTileLImage, panelX, y, Graphics.HCENTER | Graphics.TOP);
			// draw right bounds
			bufferGraphics.drawImage(mnuTileRImage, panelX + panelWidth - 1, y, Graphics.HCENTER | Graphics.TOP);
		}
		// draw decoration
		if (Stage.loaded) { try { // exclude decoration if a part is missing
		// draw left/right up
		bufferGraphics.drawImage(menuPack.getImage("mnuDecorLU"), panelX - mnuTileLImage.getWidth(), panelY - mnuTileLImage.getWidth(), Graphics.LEFT | Graphics.TOP);
		// Right-hand corners are anchored by their right edge, so they stick out beyond the panel
		// by the side tile's width, mirroring the left corners.
		bufferGraphics.drawImage(menuPack.getImage("mnuDecorRU"), panelX + panelWidth + mnuTileLImage.getWidth(), panelY - mnuTileLImage.getWidth(), Graphics.RIGHT | Graphics.TOP);
		// draw left/right down
		bufferGraphics.drawImage(menuPack.getImage("mnuDecorLD"), panelX - mnuTileLImage.getWidth(), panelY + panelHeight + mnuTileLImage.getWidth(), Graphics.LEFT | Graphics.BOTTOM);
		bufferGraphics.drawImage(menuPack.getImage("mnuDecorRD"), panelX + panelWidth + mnuTileLImage.getWidth(), panelY + panelHeight + mnuTileLImage.getWidth(), Graphics.RIGHT | Graphics.BOTTOM);
		}catch (Exception e) {}
		}

		// increase X offset and reduce width according to offsets
		panelX += offsetX;
		// The panel becomes smaller by twice each inset in width and height, keeping it centred
		// inside the frame.
		panelY += offsetY;
		panelWidth -= (offsetX<<1);
		panelHeight -= (offsetY<<1);
		// screenState changes only once the buffer holds the finished background.
		screenState = state;
		break;
		case 2: // help page
		case 3: // read-only text
	case 4: // scores
	case 5: // name entry
		// The pack is loaded here because jumping to these labels skips the loading done in the
		// main-menu case.
		menuPack = new ImagePack("menu.pack");
		// The background tiles are drawn with a colour filter set, and the filter is zeroed right
		// after the loop so later drawing is not affected.
		ImagePack.setColorFilter(0, -60, -50, false);
		for (int y = 0; y < GameScreen.screenHeight; y += GameFlow.backgroundTile.getHeight()) {
			for (int x = 0; x < GameScreen.screenWidth; x += GameFlow.backgroundTile.getWidth()) {
				bufferGraphics.drawImage(GameFlow.backgroundTile, x, y,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		ImagePack.setColorFilter(0, 0, 0, false);

		GameMidlet.sleepWithGc(10);
		// Soft-key pieces: [0] is drawn left of a caption, [1] is tiled under it, and [2] is drawn
		// right of it; the header banner reuses them.
		softKeyImages = new Image[3];
		softKeyImages[0] = menuPack.getImage("softRL");
		softKeyImages[1] = menuPack.getImage("softC");
		softKeyImages[2] = menuPack.getImage("softLR");
		scrollThumb = menuPack.getImage("scrC");
		Image im = menuPack.getImage("gBarU");

		// The bar image is tiled across the full width, once at the top and once anchored to the
		// bottom edge.
		for (int x = 0; x < GameScreen.screenWidth; x += im.getWidth()){
			bufferGraphics.drawImage(im, x, 0, Graphics.LEFT | Graphics.TOP);
			bufferGraphics.drawImage(im, x, GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		}


		halfSoftKeyHeight = softKeyImages[1].getHeight() >> 1;
		// Free height is what remains between the top and bottom bands, each one soft-key image
		// high. Example: a 320-pixel screen with 20-pixel soft keys leaves 280.
		int freeHeight = GameScreen.screenHeight
				- (softKeyImages[1].getHeight() << 1);
		scrollX = GameScreen.screenWidth - scrollThumb.getWidth();
		// The track starts one and a half soft-key heights down and is one soft-key height shorter
		// than the free area; with 20-pixel keys it runs from 30 for 260 pixels.
		scrollTop = softKeyImages[1].getHeight() + (softKeyImages[1].getHeight() >> 1);
		scrollTrackLength = freeHeight - (halfSoftKeyHeight << 1);
		// Text keeps a thumb-width margin on both sides; on a 240-pixel screen with a 10-pixel
		// thumb it is 220 wide at x 10.
		textWidth = GameScreen.screenWidth
				- (scrollThumb.getWidth() << 1);
		// Whole lines per page, then the pixel height they take; the rest is split above and below
		// by textY. A 280-pixel free area and a 14-pixel font give 20 lines.
		linesPerPage = freeHeight / GameFlow.textFont.getHeight();
		visibleHeight = linesPerPage * GameFlow.textFont.getHeight();
		textX = GameScreen.screenWidth - textWidth >> 1;
		textY = softKeyImages[1].getHeight() + ((freeHeight - visibleHeight) >> 1);

		// Name entry adds a grid of 26 letters under the prompt and a frame for the typed name
		// above the grid.
		if (state == 5) { // name-entry screen: draw letter grid and name field
			final int itemPaddingX = 1, gridPaddingX = 2, gridPaddingY = 4;
			// Cells are one 'W' wide plus 2 pixels, so every letter fits in a fixed pitch.
			final int cellH = GameFlow.letterFont.getHeight() + 2, cellW = GameFlow.letterFont
			.stringWidth("W") + 2;
			// gridW is the width of the whole columns that fit; leftover pixels centre the grid.
			final int gridW = ((textWidth / cellW) * cellW);
			int numItems = 26;
			// The cell table is allocated once and refilled on every entry to state 5.
			if (cells == null)
				cells = new int[26][5] ;


			final int numColumns = textWidth / cellW;
			// Rows are 26 divided by the column count, rounded up; 220 / 14 gives 15 columns and
			// therefore 2 rows.
			int numRows = numItems / (textWidth / cellW) + (numItems
					% (textWidth / cellW) > 0 ? 1 : 0);
			int startX = textX + ((textWidth - gridW) >> 1) + 1;
			// The grid's bottom lines up with the bottom of the text area, one pixel higher.
			int startY = textY + (visibleHeight - (numRows * cellH)) - 1;
			char c = 'A';
			// draw character map
			int currentItem = 0;
			bufferGraphics.setColor(0x00ff00);
			bufferGraphics.drawRect(startX - gridPaddingX - 1, startY - gridPaddingY,
					gridW + itemPaddingX, (numRows * cellH) + gridPaddingY);
			// Letters are placed row by row until all 26 are used; a last row shorter than a full
			// row is re-centred, so with 15 columns the second row's 11 letters sit in the middle.
			for (int curY = startY; numItems > 0; curY += cellH) {
				// centre the last, incomplete row
				if (numItems < numColumns)
					startX = textX + (textWidth - (numItems * cellW) >> 1);
				for (int curX = startX; (curX < startX + gridW) && (numItems > 0); curX += cellW) {
					// cells[x][0] represents -->char
					// cells[x][1] represents -->x coordinate
					// cells[x][2] represents -->y coordinate
					// cells[x][3] represents -->height
					// cells[x][4] represents -->width
					cells[currentItem][0] = c;
					// Each cell keeps its letter, its position and the bare glyph size, without
					// the 2-pixel padding, so hit tests and the cursor frame fit the glyph
					// tightly.
					cells[currentItem][1] = curX;
					cells[currentItem][2] = curY;
					cells[currentItem][3] = GameFlow.letterFont.getHeight();
					cells[currentItem][4] = GameFlow.letterFont.stringWidth("W");
					GameFlow.letterFont.drawString(
							bufferGraphics,
							"" + c, curX, curY, Graphics.LEFT
							| Graphics.TOP);
					// Letters are consecutive from 'A', so cell i always holds 'A' + i, which
					// updateNameEntry relies on.
					c++;
					numItems--;
					currentItem++;
				}

			}
			// draw frame for the entered name
			int buttonW = GameFlow.textFont.stringWidth("WWWWWWWWWW") + 2;
			int buttonX = textX + (textWidth - buttonW >> 1);
			// The name field sits one text line plus 6 pixels above the grid.
			int buttonY = startY + (-6 - GameFlow.textFont.getHeight());
			bufferGraphics.setColor(0xFFFF00);
			bufferGraphics.drawRect(buttonX - 2, buttonY - 1, buttonW + (2 << 1),
					GameFlow.textFont.getHeight() + 1);
			// The field position is kept for paint, and visibleHeight is cut so that prompt text
			// ends 5 pixels above the field.
			headerX = buttonX;
			headerY = buttonY;
			// limit available drawing space
			visibleHeight = buttonY - 5 - textY;
		}

		screenState = state;
		break;
		}
		// Every call ends with a short pause and garbage collection, whichever state was set up.
		GameMidlet.sleepWithGc(10);
	}

	/**
	 * Splits the given text into lines that fit into <code>maxWidth</code>
	 * pixels.
	 * <p>
	 * If {@link Font#characterWrap} is set and "wrapBySpace" is off, the
	 * prepared text is wrapped; otherwise the original text is wrapped.
	 *
	 * @param maxWidth maximum line width in pixels
	 * @param text     text to wrap
	 * @return array of wrapped lines
	 */
	private static String[] wrapText(int maxWidth, String text) {
		Vector lineVector;
		// prepareText is applied first; the prepared text is wrapped only when character wrapping
		// is on and "wrapBySpace" is off.
		String cutText = GameFlow.textFont.prepareText(text, maxWidth);
		if (Font.characterWrap & !Config.getFlag("wrapBySpace", false)) {
			lineVector = GameFlow.textFont.wrap(cutText, maxWidth);
		} else { // conventional line breaks
			lineVector = GameFlow.textFont.wrap(text, maxWidth);
		}

		// Converts the font's line vector into an array so callers can index lines and their count
		// directly.
		String[] lines = new String[lineVector.size()];
		lineVector.copyInto(lines);
		return lines;
	}


	/**
	 * Loads help page index (0–3) into lines and sets the captions: page 0 shows Menu on the left,
	 * page 3 shows Menu on the right, and in game state 34 the left key is hidden. In
	 * alternative-help mode it also builds wrappedItems, entries of {object, {x, y, anchor},
	 * font}. Their positions are relative to the text area, and paintItems draws them.
	 */
	private static void showHelpPage(int index) {
		// set page header

		if (GameFlow.state == 34) {
			headerText = Config.getText("mnuHelp");
		} else {
			headerText = Config.getText("strPage") + " " + (index+1);
		}
		// try to fetch "alt/picture-help"
		if (Config.texts.get("help1_alt") != null) {
			hasAltHelp = true;
		}
		String text;
		if ((index == 1)		&& hasAltHelp)
			text = Config.getText("help1_alt");
		else
			text = Config.getText("help"+index);
		lines = wrapText(textWidth,text);
		currentPage = index;
		scrollOffset = 0;

		leftSoftText = Config.getText("strPrev");
		rightSoftText = Config.getText("strNext");

		if (index == 0)
			leftSoftText = Config.getText("strMenu");
		else if (index == 3)
			rightSoftText = Config.getText("strMenu");

		if (GameFlow.state == 34) {
			leftSoftText = "";
			rightSoftText = Config.getText("strNext");
		}

		// tempY is the running y in the layout. totalTextHeight grows by the same amounts, so at
		// the end it equals the layout height that scrolling is limited by.
		if (hasAltHelp) { // extended help with pictures

			wrappedItems = new Vector();
			totalTextHeight = 0;
			int tempY = 0;

			for (int i = 0; i < lines.length; i++) {
				// A line that is exactly "[PIX]" becomes a row of three animated sprites, when the
				// animation set loaded, followed by a row of two pictures.
				if ("[PIX]".equals(lines[i])) { // piccy required


					Sprite.loadAnimation("ctrlp", 0);
					// The sprites are added only when the check returns 0; otherwise only the
					// picture row follows.
					if (Sprite.checkLoaded(0) == 0) { // anims all loaded
						// now add images
						tempY += 10;
						// Find the maximum size of the frames.
						int maxHeight = 0;
						// Across all frames of the three sprites, maxHeight takes the largest
						// frame height and minY the most negative top offset. Shifting yPos by
						// -minY puts the highest frame top at tempY.
						int minY = 0;
						Sprite[] sprites = new Sprite[3];
						for (int j=0; j<3; j++) {
							sprites[j] = new Sprite(j);
							sprites[j].reset();
							for (int iter = 0; iter < sprites[j].getFrameCount(); iter++) {
								int[] frameBounds = Sprite.getBounds(j, iter);
								if (frameBounds[3] > maxHeight) {
									maxHeight = frameBounds[3];
								}
								if (frameBounds[1] < minY)
									minY = frameBounds[1];
							}
						}
						// place the three sprites side by side
						int xPos = textWidth / 6;
						// Sprites are centred at one sixth, one half and five sixths of the text
						// width; 240 pixels gives x = 40, 120 and 200.
						int yPos = tempY - minY;
						for (int j=0; j<3; j++) {
							Object[] values = {
									sprites[j],
									new int []{xPos, yPos, Graphics.HCENTER | Graphics.TOP}
							};
							wrappedItems.addElement(values);
							xPos += textWidth / 3;
						}
						// advance past the sprites
						tempY += maxHeight + 10;
						// 10 pixels above plus maxHeight plus 10 below, kept equal to the tempY
						// advance.
						totalTextHeight += maxHeight + 20;
					}

					// add the two control pictures
					tempY += 10;
					int maxHeight = 0;
					// The two pictures are centred at a quarter and three quarters of the width. A
					// picture that fails to load is left out, but its slot is still skipped.
					int xPos = textWidth / 4;
					for (int j = 0; j < 2; j++) {
						Image icon = null;

						try {

							icon = Image.createImage("/ctrlp" + j + ".png");
							Object[] values = {
									icon,
									new int []{xPos, tempY, Graphics.HCENTER | Graphics.TOP}
							};
							wrappedItems.addElement(values);
							if (icon.getHeight() > maxHeight) {
								maxHeight = icon.getHeight();
							}
						} catch (IOException e) {}
						xPos += textWidth / 2;
					}


					// advance past the pictures
					tempY += maxHeight + 10;
					// With both pictures missing the row still takes 20 pixels, since maxHeight
					// stays 0.
					totalTextHeight += maxHeight + 20;
				} else { // regular text required, log the position and add it to the text list
					Font useFont = GameFlow.textFont;
					int useAlignment = Graphics.LEFT | Graphics.TOP;
					int useXOff = 0;
					String helpLine = lines[i];
					// A leading "~" is removed and the line is drawn in the title font, centred on
					// the middle of the text area.
					if (helpLine.startsWith("~")) // centred text required
					{
						helpLine = lines[i].substring(1, helpLine.length());
						useFont = GameFlow.titleFont;
						useAlignment = Graphics.HCENTER | Graphics.TOP;
						useXOff = textWidth >> 1;
					}

					Object[] values = {
							helpLine,
							new int []{useXOff, tempY, useAlignment},
							useFont
					};
					wrappedItems.addElement(values);
					// Each text line advances by the height of its own font, so title-font lines
					// may take more space than body lines.
					totalTextHeight += useFont.getHeight();
					tempY += useFont.getHeight();
				}
			}
		}

	}

	/**
	 * Draws positioned items inside bounds {x, y, width, height}, moved vertically by objectOffset
	 * (the negated pixel scroll). Items wholly above or below the visible band are skipped.
	 * Sprites step to their next frame on every call, visible or not, so animations keep running
	 * while scrolled away.
	 */
	private static void paintItems(Graphics g, Vector itemList , int underlyingOffset, int objectOffset, int[] bounds) {
		if (itemList == null) return;

		int sz = itemList.size();
		for (int i = 0; i < sz; i++) {
			// The clip is set again for every item, so each one is confined to the text area
			// whatever a previous draw left as clip.
			g.setClip(bounds[0], bounds[1], bounds[2], bounds[3] );
			Object[] item = (Object[]) itemList.elementAt(i);
			Object obj = item[0];
			int[] pos = (int []) item[1];
			final int x = bounds[0] + pos[0];
			final int underlyingY = bounds[1] + objectOffset;
			int y = underlyingY + pos[1];
			if (obj instanceof String) {
				Font strFont = (Font) item[2];
				// Draws only items that overlap the band; with bounds y 20 and height 280, a
				// 14-pixel line at y 10 shows and one at y 300 does not.
				if ( (y + strFont.getHeight() > bounds[1]) && (y  < bounds[1] + bounds[3])) {
					// only display the item if it is within the screens visible boundaries
					strFont.drawString(g, (String) obj, x, y, pos[2] );
				}
			}
			else if (obj instanceof Image) {
				Image im = (Image) obj;       // draw static images
				if ( (y + im.getHeight() > bounds[1]) && (y  < bounds[1] + bounds[3])) {
					g.drawImage(im, x, y, pos[2]);
				}
			}
			else if (obj instanceof Sprite) {
				Sprite sprite= (Sprite) obj;  // draw 'dynamic' images

				// The frame's top offset and height decide visibility, because sprites are drawn
				// at their anchor point rather than at their top.
				final int[] frameBounds = Sprite.getBounds(sprite.animIndex, sprite.frame);
				if ( (y + frameBounds[1] + frameBounds[3] > bounds[1]) &&
						(y + frameBounds[1] < bounds[1] + bounds[3])) { // only draw the sprite if it is actually seen

					sprite.draw(g, x, y);
				}
				sprite.nextFrame();
			}

		}
	}

	/**
	 * Draws one soft-key caption at the bottom edge and, unless paint already used this frame's
	 * touch, checks whether a drag hit it. An empty caption draws nothing and cannot be pressed.
	 */
	private static void paintSoftKey(Graphics g,  String text, boolean right) {
		if(text.equals(""))
			return;

		int x = 0, w = GameFlow.titleFont.stringWidth(text);
		// With "BBSofts" the side is swapped and captions are centred at one third or two thirds
		// of the width. The swap also changes which soft key the touch sets, so the left caption
		// at two thirds triggers the right soft key.
		if (Config.getFlag("BBSofts", false)) {
			right = !right;
			x = (!right ? GameScreen.screenWidth / 3 : (GameScreen.screenWidth<<1) / 3) - (w>>1);
		} else {
			// By default the left caption starts right after the left cap and the right caption
			// ends one cap width before the right edge; on a 240-pixel screen with 8-pixel caps, a
			// 40-pixel caption starts at 192.
			x = !right ? softKeyImages[0].getWidth() : GameScreen.screenWidth - softKeyImages[0].getWidth();
			if (right)
				x -= w;
		}

		// The middle tile is clipped to the caption width so the last tile does not run past it;
		// the clip is then restored to the full screen.
		g.setClip(x, 0, w, GameScreen.screenHeight);

		for (int i = 0; i < w; i += softKeyImages[1].getWidth())
			g.drawImage(softKeyImages[1], x + i, GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		g.drawImage(softKeyImages[0], x - softKeyImages[0].getWidth(), GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(softKeyImages[2], x + w, GameScreen.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		GameFlow.titleFont.drawString(g, text, x + (w >> 1), GameScreen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);

		// The hit area widens the caption by a soft-key height on each side, is at least 72 pixels
		// wide, is pushed left to stay on screen, and covers the bottom 50 pixels.
		if(!actionConsumed) { // check if the softkey was pressed
			int softKeyX = x - softKeyImages[1].getHeight();
			int softKeyWidth = w + (softKeyImages[1].getHeight() << 1);
			if (softKeyWidth < 72)
				softKeyWidth = 72;
			if (softKeyX + softKeyWidth > GameScreen.screenWidth)
				softKeyX = GameScreen.screenWidth - softKeyWidth;

			int softKeyY = GameScreen.screenHeight - 50;
			boolean softKeyPressed = GameScreen.isDragInRect(softKeyX, softKeyY, softKeyX + softKeyWidth, GameScreen.screenHeight);
			if(softKeyPressed){
				if (!right){
					Config.setKey(Config.keyLeftSoft, softKeyPressed);
					GameScreen.touchState = 0;
				} else {
					Config.setKey(Config.keyRightSoft, softKeyPressed);
					GameScreen.touchState = 0;
				}
			}
		}

	}

	/**
	 * Paints states 2–5. It draws the saved background, the scrollbar and its touch zones, the
	 * header banner, then either the help items or the current page of lines, the name-entry
	 * cursor, and last the soft keys. The soft keys come last so a touch already taken by a scroll
	 * zone or a letter cell does not also press a soft key.
	 */
	static void paint(Graphics g) {
		actionConsumed = false;

		if (screenState == 2 || screenState==3 || screenState == 4 || screenState == 5) { // draw background
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			// Equals textX, because both use the same centring formula and textX is not changed
			// later.
			int startX=GameScreen.screenWidth - textWidth >> 1;

			// draw scroll bar
			boolean hasScroll =
					lines.length > linesPerPage || (hasAltHelp && screenState==2	&& totalTextHeight > visibleHeight);
			// Scrolling is shown when lines overflow the page, or, on help in the alternative
			// mode, when the laid-out height exceeds the visible height.
			if (hasScroll) {
				// The thumb moves in proportion to scrollOffset over its maximum. With 30 lines
				// and 20 per page the maximum is 10, so offset 5 on a 260-pixel track starting at
				// 30 puts the thumb at 160.
				final int barOffset = hasAltHelp && screenState==2 ? totalTextHeight
						- visibleHeight
						: lines.length - linesPerPage;
				final int ty1 = scrollTop + (scrollOffset * scrollTrackLength)
				/ barOffset;
				// The track is a vertical line through the thumb column with a 5-pixel square at
				// each end.
				g.setColor(0xAA7700);
				g.drawLine(scrollX + (scrollThumb.getWidth() >> 1),
						scrollTop, scrollX + (scrollThumb.getWidth() >> 1),
						scrollTop + scrollTrackLength);
				g.fillRect(scrollX + (scrollThumb.getWidth() >> 1) - 2,
						scrollTop - 2, 5, 5);
				g.fillRect(scrollX + (scrollThumb.getWidth() >> 1) - 2,
						(scrollTop - 2) + scrollTrackLength, 5, 5);
				g.drawImage(scrollThumb, scrollX, ty1, Graphics.LEFT
						| Graphics.VCENTER);

				// A touch in the 20-pixel band at either end of the track acts as an up or down
				// key, repeating at most every 200 ms; update and handleInput then consume the
				// flag.
				if ((GameScreen.touchState == 1 || GameScreen.touchState == 2) && lastInputTime <= System
						.currentTimeMillis()) {

					if (GameScreen.isDragInRect(scrollX, scrollTop - 3,
							GameScreen.screenWidth, (scrollTop - 3) + 20)) { // up pressed
						Config.upPressed = true;
						lastInputTime = System.currentTimeMillis() + 200;
						actionConsumed = true;
					}
					if (GameScreen.isDragInRect(scrollX, (scrollTop
							+ scrollTrackLength) - 20, GameScreen.screenWidth,
							(scrollTop + scrollTrackLength) + 3)) { // down pressed
						Config.downPressed = true;
						lastInputTime = System.currentTimeMillis() + 200;
						actionConsumed = true;
					}
				}
			}
			// draw header text
			int w = GameFlow.titleFont.stringWidth(headerText + "WW");
			int x = GameScreen.screenWidth - w >> 1;
			g.setClip(x, 0, w, GameScreen.screenHeight);
			for (int i = 0; i < w; i += softKeyImages[1].getWidth())
				g.drawImage(softKeyImages[1], x + i, 0, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

			g.drawImage(softKeyImages[0], x - softKeyImages[0].getWidth(), 0,
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(softKeyImages[2], x + w, 0, Graphics.LEFT | Graphics.TOP);

			GameFlow.titleFont.drawString(g, headerText, x + (w >> 1), softKeyImages[1].getHeight(),
					Graphics.BOTTOM | Graphics.HCENTER);
			// draw help text
			if ((screenState==2) && hasAltHelp && (wrappedItems != null))
			{

				// The clip moves left by half a thumb when scrolling, just as plain lines do, so
				// text does not run under the scrollbar.
				int[] clipRect = { textX + (hasScroll ? -(scrollThumb.getWidth() >> 1) : 0),
						textY, textWidth, visibleHeight};
				paintItems(g, wrappedItems, 0, -scrollOffset, clipRect);
			} else {
				// draw ordinary items from the Array
				final int numItems =  linesPerPage;
				// Outside the alternative help mode scrollOffset counts whole lines, and the page
				// starts at that line.
				int currentLine = scrollOffset, currentY = textY;

				for (int i = 0; i < numItems && currentLine < lines.length; i++) {
					String helpLine = lines[currentLine];
					Font useFont = GameFlow.textFont;
					// States 3 and 5 centre each line, while help and score lines are
					// left-aligned; the "~" prefix forces centring in every state.
					int useAlignment = screenState == 3 || screenState == 5?
							Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP;
					int useXOff = screenState == 3 || screenState == 5 ? textWidth >> 1 : 0;

					if (helpLine.startsWith("~")) // centred text required
					{
						helpLine = lines[currentLine].substring(1, helpLine.length());
						useFont = GameFlow.titleFont;
						useAlignment = Graphics.HCENTER | Graphics.TOP;
						useXOff = textWidth >> 1;
					}
					if (hasScroll)
						useXOff -= (scrollThumb.getWidth() >> 1);
					// In the score list the score at the same index is right-aligned at the text
					// area's right edge, so scores must be at least as long as lines.
					if(screenState== 4)
						useFont.drawString(g, ""+scores[currentLine],startX+useXOff+textWidth , currentY, Graphics.RIGHT | Graphics.TOP );
					useFont.drawString(g, helpLine, startX+useXOff, currentY, useAlignment);
					currentLine++;
					// Lines always advance by the body font height, even when drawn in the title
					// font.
					currentY+=GameFlow.textFont.getHeight();
				}
			}

			// Draws the typed name and a frame around the highlighted cell. A touch inside a cell
			// moves the cursor there and publishes the index through GameScreen.selectedIndex,
			// where updateNameEntry treats a repeated tap on the highlighted letter as fire;
			// without a touch the index is cleared to -1.
			if(screenState == 5){
				GameFlow.textFont.drawString(g, enteredName, headerX , headerY, Graphics.LEFT | Graphics.TOP);
				g.setColor(0xFF00);
				g.drawRect(cells[cursorIndex][1]-1, cells[cursorIndex][2]-1,
						cells[cursorIndex][4]+1, cells[cursorIndex][3]+1);
				if( GameScreen.touchState == 1 || GameScreen.touchState == 2 ){
					for(int i= 0; i < cells.length; i++){
						if(GameScreen.isPointerInRect(cells[i][1], cells[i][2],
								cells[i][1]+cells[i][4], cells[i][2]+cells[i][3])){
							cursorIndex = i;
							GameScreen.selectedIndex = i;
							GameScreen.touchState = 0;
							actionConsumed = true;
						}
					}
				} else {
					GameScreen.selectedIndex = -1;
				}
			}
			// draw soft-key text
			paintSoftKey(g, leftSoftText, false);
			paintSoftKey(g,rightSoftText, true);

		}
	}


	/**
	 * Drives the help screen each frame and returns true when the user leaves help. The first call
	 * outside state 2 only sets up the screen and shows currentPage. After that, drags and keys
	 * scroll in pixels in the alternative mode and in lines otherwise, and the soft keys page
	 * between 0 and 3. Only one of down, up, left soft and right soft is handled per call.
	 */
	static boolean update() {
		if (screenState == 2) {
			if(!actionConsumed){

				if (hasAltHelp && (wrappedItems != null)) {

					// Drag steps are in pixels for item layouts and in line-height units
					// otherwise; actionConsumed stops a second drag step in the same frame.
					if( (scrollDelta = GameScreen.takeDragStep(false,1) )!= 0 ){
						scrollOffset += scrollDelta;
						// Clamps the pixel offset to 0..total - visible; with 500 pixels of
						// content and 280 visible, an offset of 230 becomes 220.
						if (scrollOffset + visibleHeight > totalTextHeight)
							scrollOffset = (totalTextHeight - visibleHeight);
						if (scrollOffset < 0)
							scrollOffset = 0;
						actionConsumed = true;
					}
				} else {
					if( (scrollDelta = GameScreen.takeDragStep(false,GameFlow.textFont.getHeight()) )!= 0 ){
						scrollOffset += scrollDelta;

						if (scrollOffset + linesPerPage > lines.length) {
							scrollOffset = (lines.length - linesPerPage);
						}
						if (scrollOffset < 0)
							scrollOffset = 0;
						actionConsumed = true;
					}
				}
			}
			if (Config.downPressed) {
				Config.downPressed = false;
				// In the alternative mode the keys scroll one body-line height in pixels; when the
				// content is shorter than the view, the offset ends at 0.
				if (hasAltHelp && wrappedItems != null) {
					scrollOffset += GameFlow.textFont.getHeight();
					if (scrollOffset + visibleHeight > totalTextHeight) {
						scrollOffset = (totalTextHeight - visibleHeight);
					}
					if (scrollOffset < 0)
						scrollOffset = 0;
				} else {
					scrollOffset++;
					if (scrollOffset + linesPerPage > lines.length) {
						scrollOffset = (lines.length - linesPerPage);
						if (scrollOffset < 0)
							scrollOffset = 0;
					}
				}
			}	else if (Config.upPressed) {
				Config.upPressed = false;
				if (hasAltHelp && wrappedItems != null) {
					scrollOffset -= GameFlow.textFont.getHeight();
					if (scrollOffset + visibleHeight > totalTextHeight) {
						scrollOffset = (totalTextHeight - visibleHeight);
					}
					if (scrollOffset < 0)
						scrollOffset = 0;
				} else {
					scrollOffset--;
					if (scrollOffset < 0)
						scrollOffset = 0;
				}
			} else if (Config.leftSoftPressed) {
				Config.leftSoftPressed = false;
				// In game state 34 the left soft key does nothing; on page 0 it leaves help,
				// otherwise it goes back one page.
				if (GameFlow.state== 34)
					return false;
				if (currentPage == 0)
					return true;
				else
					showHelpPage(currentPage - 1);
			} else if ( Config.rightSoftPressed) {
				Config.rightSoftPressed = false;
				// Leaving from the last page resets currentPage so the next visit starts on page
				// 0.
				if (currentPage == 3) {
					currentPage = 0;
					return true;
				} else
					showHelpPage(currentPage + 1);
			}
		} else {
			enterState(2);
			showHelpPage(currentPage);
		}
		return false;
	}

	/**
	 * Prepares a read-only text screen.
	 *
	 * @param header     locale key of the title (or literal text after "_")
	 * @param text       raw text to wrap
	 * @param softLeft   left soft-key caption
	 * @param softRight  right soft-key caption (may be <code>null</code>)
	 */
	static void showText(String header, String text, String softLeft,
			String softRight) {
		final int tmpY;
		// A header starting with "_" is shown literally without the underscore; otherwise it is a
		// text key.
		if (header.startsWith("_"))
			headerText = header.substring(1);
		else
			headerText = Config.getText(header);

		// enterState must come first, because it sets textWidth, visibleHeight and a fresh textY
		// that the wrapping and centring below rely on.
		enterState(3);
		lines = wrapText(textWidth,text);

		// centre the lines vertically if they fit
		tmpY = (visibleHeight - lines.length * GameFlow.textFont.getHeight()) >> 1;
		// Short text is centred vertically: 4 lines of 14 pixels in a 280-pixel area move textY
		// down by 112. The shift does not pile up, since enterState resets textY on every call.
		if (tmpY > 0)
			textY += tmpY;
		scrollOffset = 0;
		// A caption starting with "_" is used unchanged, underscore included, and a null right
		// caption becomes empty, which paintSoftKey skips.
		leftSoftText = (softLeft.startsWith("_") ? softLeft : Config
				.getText(softLeft));
		rightSoftText = (softRight == null ? "" : (softRight
				.startsWith("_") ? softRight : Config.getText(softRight)));
	}

	/**
	 * Reacts to user input on text and score screens.
	 *
	 * @return <ul>
	 *   <li>0 – nothing</li>
	 *   <li>1 – select pressed</li>
	 *   <li>2 – left soft key pressed</li>
	 *   <li>3 – right soft key pressed</li>
	 * </ul>
	 */
	static int handleInput() {
		// Only the read-only text and score states react; scrolling counts whole lines and is
		// clamped to 0..lines - linesPerPage.
		if (screenState == 3 || screenState == 4) {
			if(!actionConsumed) { // check for dragging
				if ((scrollDelta = GameScreen.takeDragStep(false,GameFlow.textFont.getHeight())) != 0) {
					scrollOffset += scrollDelta;
					if (scrollOffset + linesPerPage > lines.length) {
						scrollOffset = (lines.length - linesPerPage);
					}
					if (scrollOffset < 0)
						scrollOffset = 0;
					actionConsumed = true;
				}
			}
			if (Config.downPressed) {
				Config.downPressed = false;
				scrollOffset++;
				if (scrollOffset + linesPerPage > lines.length) {
					scrollOffset = (lines.length - linesPerPage);
					if (scrollOffset < 0)
						scrollOffset = 0;
				}
			} else if (Config.upPressed) {
				Config.upPressed = false;
				scrollOffset--;
				if (scrollOffset < 0)
					scrollOffset = 0;
			} else if (Config.leftSoftPressed) {
				Config.leftSoftPressed = false;
				// In game state 18 each of the three selection keys also opens the "URL" text and
				// clears GameMidlet.running before returning its code.
				if (GameFlow.state == 18){
					GameScreen.openUrl(Config.getText("URL"));
					GameMidlet.running = false;
				}
				return 2;
			} else if ( Config.rightSoftPressed) {
				if (GameFlow.state == 18){
					GameScreen.openUrl(Config.getText("URL"));
					GameMidlet.running = false;
				}
				Config.rightSoftPressed = false;
				return 3;
			} else if (Config.firePressed) {
				if (GameFlow.state == 18){
					GameScreen.openUrl(Config.getText("URL"));
					GameMidlet.running = false;
				}
				Config.firePressed = false;
				return 1;
			}
		}
		return 0;
	}





	/**
	 * Maps the first letter of each listed pair to its partner, for example 'A' to 'S', and
	 * returns any other letter unchanged, including each partner such as 'S'.
	 */
	private static char nextLetter(char letter){

		switch(letter){
		case 'A': return 'S';
		case 'T': return 'Y';
		case 'B': return 'N';
		case 'E': return 'R';
		case 'C': return 'V';
		case 'U': return 'I';
		case 'D': return 'F';
		case 'Z': return 'X';
		case 'G': return 'H';
		case 'Q': return 'W';
		case 'J': return 'K';
		case 'O': return 'P';
		default :{
			return letter;
		}
		}
	}
	/**
	 * Opens the name‑entry view used after a high‑score was achieved.
	 */
	static void showNameEntry(){
		headerText = Config.getText("strName");
		enterState(5);
		// The prompt is wrapped to the text width and centred within the height that enterState(5)
		// cut to end above the name field.
		lines= wrapText(textWidth,Config.getText("txtEnterName"));
		final int tmpY = (visibleHeight - lines.length * GameFlow.textFont.getHeight()) >> 1;
		if (tmpY > 0)
			textY += tmpY;
		scrollOffset = 0;
		leftSoftText = Config.getText("strOK");
		rightSoftText = Config.getText("strClear");
	}

	/**
	 * Advances the character cursor, appends characters to <code>enteredName</code>,
	 * and reacts to soft‑key presses specific to the name‑entry view.
	 *
	 * @return 2 when the left soft key was pressed, otherwise 0
	 */
	static int updateNameEntry(){
		if(screenState == 5){
			// A touch that paint reported on the highlighted cell counts as fire; a touch on
			// another cell just moves the cursor there.
			if(GameScreen.selectedIndex != -1){
				if(cursorIndex == GameScreen.selectedIndex){
					Config.firePressed = true;
				} else {
					cursorIndex = GameScreen.selectedIndex;
				}
				GameScreen.selectedIndex = -1;
			}
			// With "BB_Pearl" on, a repeat within two seconds replaces the last letter. Pressing
			// A, A, A gives "A", then "S", then "A" again: the second press swaps A for its
			// partner, and the third sees the partner as the last letter and removes it.
			if(pressedChar != 0 && Config.getFlag("BB_Pearl", false)){
				// repeated presses within two seconds cycle between the letter pair of a key
				if( (System.currentTimeMillis() - lastKeyTime) < 2000 && (enteredName.length() > 0)){
					char last = enteredName.charAt(enteredName.length()-1);
					if(pressedChar == last){
						pressedChar = nextLetter(pressedChar);
						enteredName = enteredName.substring(0, enteredName.length()-1);
					} else if(nextLetter(pressedChar) == last){
						enteredName = enteredName.substring(0, enteredName.length()-1);
					}
				}
				lastKeyTime = System.currentTimeMillis();
			}
			if(pressedChar != 0){

				// The letter maps straight to its cell index because cell i holds 'A' + i; the
				// appended character is therefore the pressed letter itself.
				cursorIndex = pressedChar - 'A';
				if(enteredName.length() < 10){
					enteredName = enteredName + (char)cells[cursorIndex][0];
				}
				pressedChar = 0;
				// Resetting the keys here means no soft-key or direction action is taken in the
				// same call as a letter press.
				Config.resetKeys();
			}
			if(Config.leftSoftPressed){
				Config.leftSoftPressed = false;
				return 2;
			} else if (Config.rightSoftPressed){
				// The right soft key deletes the last character; its flag is left for the
				// resetKeys call at the end.
				if(enteredName.length() > 0){
					enteredName = enteredName.substring(0, enteredName.length()-1);
				}
			} else if(Config.firePressed){
				if(enteredName.length() < 10){
					enteredName = enteredName + (char)cells[cursorIndex][0];
				}

			} else if(Config.leftPressed){
				--cursorIndex;
				// Left and right wrap around the 26 cells, so left from 'A' lands on 'Z'.
				if(cursorIndex < 0) {cursorIndex = cells.length-1;}
			} else if(Config.rightPressed){
				++cursorIndex;
				if(cursorIndex >= cells.length) {cursorIndex = 0;}
			} else if(Config.upPressed){
				int temp;
				// Up picks, among cells with a lower index and a smaller y (an earlier row), the
				// one nearest by x plus y distance; ties keep the higher index found first. With
				// no row above, the cursor stays put.
				int shortest = Integer.MAX_VALUE;
				int newIndex = cursorIndex;
				for(int i= cursorIndex; i >= 0; i--){

					if(cells[cursorIndex][2] > cells[i][2] &&
							((temp = Math.abs(cells[cursorIndex][1]- cells[i][1]) +
									Math.abs(cells[cursorIndex][2]- cells[i][2])) < shortest)){
						shortest = temp;
						newIndex = i;
					}
				}
				cursorIndex = newIndex;
			} else if( Config.downPressed){
				int temp;
				int shortest = Integer.MAX_VALUE;
				int newIndex = cursorIndex;
				// Down mirrors up, searching later cells on a lower row; the last row is centred,
				// so the nearest cell may not share a column.
				for(int i= cursorIndex; i < cells.length; i++){
					if(cells[cursorIndex][2] < cells[i][2] &&

							((temp = Math.abs(cells[cursorIndex][1]- cells[i][1]) +
									Math.abs(cells[cursorIndex][2]- cells[i][2])) < shortest)){
						shortest = temp;
						newIndex = i;
					}
				}
				cursorIndex = newIndex;
			}
			// All key flags are cleared every frame in this state, so a held key acts once per
			// press.
			Config.resetKeys();
		}
		return 0;
	}
	/**
	 * Loads a high score table and shows it.
	 * @param cat category id
	 * @param softLeft left soft key
	 * @param softRight right soft key
	 */
	static void showScores(int cat, String softLeft,String softRight){
		// The category must be set before loadScores, since it names the record store.
		category = cat;
		final int tmpY;
		headerText = Config.getText("mnuScore");


		// enterState(4) sets the layout; loadScores then replaces lines and scores with the ten
		// defaults or the stored table.
		enterState(4);
		// fetch and display scores
		loadScores();
		// centre the lines vertically if they fit
		tmpY = (visibleHeight - lines.length * GameFlow.textFont.getHeight()) >> 1;
		if (tmpY > 0)
			textY += tmpY;
		scrollOffset = 0;
		// Unlike showText, both captions are always looked up as text keys, and a null right
		// caption becomes empty.
		leftSoftText = (Config.getText(softLeft));
		rightSoftText = (softRight == null ? "" : (Config.getText(softRight)));
	}
	/**
	 * Inserts a score into the descending table held in lines and scores, at the first entry with
	 * a strictly lower score, and then saves the whole table. An equal score goes below the
	 * existing ones, lower entries shift down and the last is dropped, and a score not above any
	 * entry is not stored. Example: 500, 300, 100 with 300 added gives 500, 300, 300.
	 */
	static void addScore(String name, int value ){
		for (int i = 0; i < lines.length; i++){
			if(scores[i] < value){
				// When the insert lands on the last slot there is nothing to shift; that entry is
				// simply overwritten.
				if (i + 1 != lines.length){
					System.arraycopy(scores, i, scores, i + 1, scores.length - i - 1);
					System.arraycopy(lines, i, lines, i + 1, lines.length - i - 1);
				}
				lines[i]= name;
				scores[i] = value;
				//save score
				RecordStore rs=null;
				try {
					// Opening with create true makes the store on first use; any failure is
					// silently ignored, leaving the in-memory table updated but unsaved.
					rs = RecordStore.openRecordStore ("hs"+category ,true );

					ByteArrayOutputStream recordOutputStream = new ByteArrayOutputStream();
					DataOutputStream recordOutputDataStream=new DataOutputStream(recordOutputStream);

					// The count is written as a single byte, which loadScores reads back with
					// read(), so the table size must stay within 0–255; each entry then follows as
					// a UTF name and an int score.
					recordOutputDataStream.write(lines.length);
					for(int j = 0; j < lines.length; j++){
						recordOutputDataStream.writeUTF(lines[j]);
						recordOutputDataStream.writeInt(scores[j]);
					}

					byte[] buf = recordOutputStream.toByteArray();


					// The table always lives in record 1, replaced when present and added
					// otherwise.
					if(rs.getNumRecords() != 0){
						rs.setRecord(1, buf , 0, buf.length);

					}
					else{
						rs.addRecord(buf , 0, buf.length );

					}
					recordOutputDataStream.close();
				}
				catch (Exception re) {
				}
				finally {
					if(rs != null) {
						try {
							rs.closeRecordStore();
						}
						catch (Exception re) {
						}
						GameMidlet.yieldAndSleep(10);
					}
				}

				break;
			}
		}
	}
	/**
	 * Loads the table of the current category into lines and scores and returns true only when a
	 * stored record was read. Without one, ten entries with the "strEmpty" text and score 0
	 * remain.
	 */
	private static boolean loadScores(){
		lines = new String[10];
		scores = new int[10];
		for(int i = 0; i<lines.length; i++){
			lines[i] = Config.getText("strEmpty");
			scores[i]= 0;
		}
		// read the stored table, if any
		RecordStore rs=null;
		boolean result = false;
		try {
			rs = RecordStore.openRecordStore ("hs"+category ,true );
			// A newly created store has no records, so the defaults stay in place.
			if(rs.getNumRecords() != 0){
				DataInputStream recordDataStream=new DataInputStream(new ByteArrayInputStream( rs.getRecord(1) ));
				// The stored count byte sizes both arrays, so a saved table keeps its own length.
				lines = new String[recordDataStream.read()];
				scores = new int[lines.length];
				for(int i = 0; i < lines.length; i++){
					lines[i] = recordDataStream.readUTF();
					scores[i] = recordDataStream.readInt();
				}
				recordDataStream.close();
				result = true;
			}
		}
		catch (Exception re) {
		}
		finally {
			if(rs != null) {
				try {
					rs.closeRecordStore();					
				}
				catch (Exception re) {
				}
				GameMidlet.yieldAndSleep(10);				
			}
		}
		return result;
	}

	// =========================================================================
	//  Application property check
	// =========================================================================
	/**
	 * Compares application properties against an expected value and stores
	 * the outcome in the text table.
	 *
	 * @return the check value, negated when the primary property matches
	 */
	static int verifyLicense () {
		MIDlet app=GameMidlet.instance;
		Hashtable hash = Config.texts;
		String className="VVC";
		int randSeed=Config.checkSeed;
		// The return value starts as Config.checkValue(); its sign records the outcome.
		int fileLength=Config.checkValue();
		try {

			String prop=new String(Config.checkProperty);
			String retrString=app.getAppProperty(prop);
			// The expected value is decoded from a text entry with the configured seed and
			// compared with the property named by Config.checkProperty.
			String temp=new String(Config.decode(Config.getText(className),randSeed,false));

			if (retrString.equals(temp)) {
				fileLength=-fileLength;
				// Every put in this branch uses the same key, so the value left in the table is
				// the one from the last comparison, "1.0" or "2.0".
				hash.put(prop,fileLength+"");

				retrString=app.getAppProperty(new String(Config.versionProperty));
				if(retrString.equals("1.1"))
				{
					hash.put(prop,"1.1");
				}
				else {
					hash.put(prop,"1.0");
				}

				retrString=app.getAppProperty(new String(Config.apiVersionProperty));
				if (retrString.equals("1.0")){
					hash.put(prop,"1.0");
				}
				else {
					hash.put(prop,"2.0");
				}

			}
			else {

				// When the primary property differs, an alternative property is compared; a match
				// stores the negated value, while the returned value keeps its sign. A missing
				// property yields null, and the exception ends the check with the value unchanged.
				retrString=app.getAppProperty(new String(Config.altCheckProperty));
				if (retrString.equals(temp))
					hash.put(prop,-fileLength+"");

			}
		} catch (Exception localException) {
		}
		return fileLength;
	}

	// main menu specific
	private int[] selectedIndices;
	/**
	 * One option list per row; each row shows the option at its index in selectedIndices.
	 */
	private String[][] rows;
	/**
	 * Highlighted row, kept within 0..rows.length - 1 by updateMenu.
	 */
	int selectedRow;
	/**
	 * External identifiers, parallel to rows, that getSelection and setSelection look up.
	 */
	int[] rowIds;
	/**
	 * First row drawn; paintMenu moves it one row per frame towards the selection.
	 */
	int scrollRow;
	/**
	 * Widest option of any row plus two 'W's; it is the selection bar's width.
	 */
	private int columnWidth;

	/**
	 * Keeps references to the given arrays and starts every row on its first option. The static
	 * maxWidth and maxItems only ever grow, so all menus should exist before enterState(1) sizes
	 * the shared panel.
	 */
	MenuScreen (String[][] rows, int[] rowIds) {
		this.rows = rows;
		this.rowIds = rowIds;

		selectedIndices = new int[this.rows.length];
		selectedRow= scrollRow = 0;
		computeColumnWidth();
		maxWidth = (maxWidth < columnWidth ? columnWidth : maxWidth);
		maxItems = (maxItems < this.rows.length ? this.rows.length : maxItems);
	}

	private void computeColumnWidth () {
		columnWidth = 0;
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < rows[i].length; j++) {
				final int wTemp = GameFlow.textFont.stringWidth(rows[i][j]);
				if (columnWidth < wTemp)
					columnWidth = wTemp;
			}
		// Two 'W' widths of padding keep the widest option clear of the bar's ends.
		columnWidth += GameFlow.textFont.stringWidth("WW");
	}

	/**
	 * Handles one frame of the main menu: the first call outside state 1 only builds the screen
	 * and returns false. Up and down stop at the ends without wrapping, and fire or the left soft
	 * key returns true after clearing both flags.
	 */
	final boolean updateMenu () {
		if (screenState == 1) {
			if (Config.upPressed) { // up pressed
				if (selectedRow > 0)
					--selectedRow;
			} else if (Config.downPressed ) { // down pressed
				if (selectedRow < rows.length - 1)
					++selectedRow;
			} else if (Config.firePressed	| Config.leftSoftPressed) { // select something
				Config.leftSoftPressed = Config.firePressed = false;
				return true;
			}
		} else {
			enterState( 1 );
		}
		return false;
	}

	/**
	 * Cycles the currently selected row to its next option, wrapping
	 * around to the first one.
	 */
	final void advanceSelection () {
		// Wraps to the first option after the last.
		if (++selectedIndices[selectedRow] >= rows[selectedRow].length)
			selectedIndices[selectedRow]= 0;
	}

	/**
	 * Sets the selected index of a menu row.
	 *
	 * @param menuId menu row identifier
	 * @param selected new selection index
	 * @return the selection (reset to 0 when out of range), or -1 if the row is unknown
	 */
	final int setSelection (int menuId, int selected) {
		for (int i = 0; i < rowIds.length; i++) {
			if (rowIds[i] == menuId) {
				selectedIndices[i]= selected;
				// An index past the row's options falls back to 0; negative values are stored as
				// given.
				if(selected >= rows[i].length)
					selectedIndices[i] = 0;
				return selectedIndices[i];
			}
		}
		return -1;
	}

	/**
	 * @param menuId menu row identifier
	 * @return currently selected index of the row, or -1 if the row is unknown
	 */
	final int getSelection (int menuId) {
		for (int i = 0; i < rowIds.length; i++) {
			if (rowIds[i] == menuId)
				return selectedIndices[i];
		}
		return -1;
	}

	/**
	 * Paints the main menu over the saved panel. Rows are centred vertically when they all fit;
	 * otherwise three arrow heights are reserved and only whole rows are shown. It then draws the
	 * selection bar, the visible rows and any bouncing scroll arrows, and maps touches above or
	 * below the bar to repeated up or down presses and a touch on the bar to fire.
	 */
	final void paintMenu (Graphics g) {
		final int itemHeight  = rowHeight;

		if (screenState == 1) { // paint menu
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			int listHeight = 0, firstY = 0;
			boolean hasScroll = false;
			int maxShownItems = 0;

			// check if there is need for scrolling
			if ((maxShownItems = itemHeight *rows.length) <= panelHeight) {
				// firstY is the first row's baseline, half a row below its slot; 4 rows of 19
				// pixels in a 90-pixel panel start 7 + 9 pixels below panelY.
				firstY = panelY + ((panelHeight - maxShownItems) >> 1) + (itemHeight >> 1);
				listHeight = maxShownItems;
			}
			else { // leave room for the scroll arrows
				hasScroll = true;
				int arrowHeight=scrollDownArrow.getHeight();
				int yOff=panelY + arrowHeight
				+ ((arrowHeight + itemHeight) >> 1);
				// With 8-pixel arrows, a 90-pixel panel leaves 66 pixels, which hold 3 whole
				// 19-pixel rows (57), and the spare 9 pixels are split to push the list down by 4.
				int freeHeight = panelHeight-(arrowHeight*3);
				int wholeRowsHeight=freeHeight/itemHeight*itemHeight;
				yOff+=(freeHeight-wholeRowsHeight)>>1;
				firstY = yOff;
				listHeight = wholeRowsHeight;
			}
			int selectionY = firstY + ((selectedRow - scrollRow) * itemHeight);

			// scroll so that the selection stays visible
			if (hasScroll) {
				// scrollRow changes by one row per paint, so a jump of several rows settles over
				// several frames; selectionY is then recomputed with the new value.
				if (selectionY > (firstY+listHeight)-(itemHeight>>1))
					++scrollRow;
				else if (selectionY < firstY)
					--scrollRow;
			}

			// paint selection bar
			selectionY = firstY + ((selectedRow - scrollRow) * itemHeight);

			int x = 0;
			// Bar tiles are clipped to the centred column width, and the end pieces are drawn just
			// outside it.
			g.setClip(GameScreen.screenWidth - columnWidth >> 1, 0, columnWidth, GameScreen.screenHeight);

			// draw tile
			for(x = 0; x < columnWidth; x+=selectionImages[1].getWidth()){
				g.drawImage(selectionImages[1], (GameScreen.screenWidth - columnWidth >> 1) + x, selectionY, Graphics.LEFT | Graphics.VCENTER);
			}
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

			// draw side
			g.drawImage(selectionImages[0], GameScreen.screenWidth - columnWidth >> 1, selectionY, Graphics.RIGHT | Graphics.VCENTER);
			g.drawImage(selectionImages[2], GameScreen.screenWidth + columnWidth >> 1, selectionY, Graphics.LEFT | Graphics.VCENTER);


			// bounce offset of the scroll arrows
			int bounce = Math.abs((int) System.currentTimeMillis() >> 7) % 5;
			switch(bounce){
			case 0:
				bounce = -1;
				break;
			case 1:
				bounce = 0;
				break;
			case 2:
				bounce = 1;
				break;
			case 3:
				bounce = 0;
				break;
			default:
				bounce = -1;
			}

			// The ornaments sit 2 pixels outside the bar ends and 1 pixel higher than the bar's
			// centre line.
			g.drawImage(selectionEndImages[0], (GameScreen.screenWidth - columnWidth >> 1) -2, selectionY -1, Graphics.RIGHT | Graphics.VCENTER);
			g.drawImage(selectionEndImages[1], (GameScreen.screenWidth + columnWidth >> 1) +2, selectionY -1, Graphics.LEFT | Graphics.VCENTER);


			boolean allowUp = false, allowDown = false;
			int currentY = firstY, currentItem = scrollRow;
			// Rows are drawn from scrollRow while their baseline lies at least half a row above
			// the list's end. The up arrow shows when rows are hidden above, and the down arrow
			// when the last drawn row is not the final one.
			allowUp = scrollRow > 0;

			// paint items
			while (currentY < firstY + listHeight - (itemHeight >> 1) &&
					currentItem < rows.length) {
				GameFlow.textFont.drawString (g, rows[currentItem][selectedIndices[currentItem]],
						GameScreen.screenWidth >> 1, currentY, Graphics.HCENTER|Graphics.BASELINE);

				allowDown = currentItem != rows.length - 1;
				++currentItem;
				currentY += itemHeight;
			}

			// draw scroll arrows
			if (hasScroll) {
				if (allowUp)
					g.drawImage(scrollUpArrow, GameScreen.screenWidth
							>> 1, panelY+ bounce,
							Graphics.HCENTER | Graphics.TOP);

				if (allowDown)
					g.drawImage(scrollDownArrow, GameScreen.screenWidth>>1,
							panelY+panelHeight - bounce,
							Graphics.HCENTER | Graphics.BOTTOM);
			}

			// A tap on the bar selects, unless the same touch just scrolled (touchScrolled), in
			// which case the keys are reset. The strips above and below the bar, reaching past the
			// panel by an arrow height, act as up and down, repeating every 100 ms while held.
			if( (GameScreen.touchState == 1 || GameScreen.touchState == 2) ){
				// Check if touched on the selection
				if(GameScreen.isPointerInRect(GameScreen.screenWidth - columnWidth >> 1,
						selectionY -(selectionImages[1].getHeight()>>1), GameScreen.screenWidth + columnWidth >> 1,
						selectionY+(selectionImages[1].getHeight()>>1)) ){
					if(Config.touchScrolled) {
						Config.touchScrolled = false;
						Config.resetKeys();
						GameScreen.touchState = 0;
					} else {
						Config.firePressed = true;
						GameScreen.touchState = 0;
					}
				}

				if(GameScreen.isPointerInRect(GameScreen.screenWidth - columnWidth >> 1,
						panelY-scrollUpArrow.getHeight(), GameScreen.screenWidth + columnWidth >> 1,
						selectionY-(selectionImages[1].getHeight()>>1)) ){

					// Check if touched the up arrow
					if( lastInputTime < System.currentTimeMillis() ) {
						// Marks the touch as a scroll so that, when the selection moves under the
						// finger, the bar tap is not taken as a selection.
						Config.upPressed = true;
						Config.touchScrolled = true;
						lastInputTime = System.currentTimeMillis() + 100;
					}
					else {
						Config.upPressed = false;
					}

				}

				// Check if touched the down arrow
				if(GameScreen.isPointerInRect(GameScreen.screenWidth - columnWidth >> 1,
						selectionY+(selectionImages[1].getHeight()>>1), GameScreen.screenWidth + columnWidth >> 1,
						panelY+panelHeight+scrollDownArrow.getHeight()) ){
					if( lastInputTime < System.currentTimeMillis() ) {
						Config.downPressed = true;
						Config.touchScrolled = true;
						lastInputTime = System.currentTimeMillis() + 100;
					}
					else {
						Config.downPressed = false;
					}
				}
			}
		}
	}



}
