import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's drawing surface: the back buffer Stage bakes each page into, and the page phase
 * (0 none, 1 loading, 2 on show) that GameScreen reads for touch releases.
 */
final class Scene {
    static int phase = 0;
    /** {r, g, b} colour shifts; Stage loads its pages with the fifth. */
    static final int[][] palettes = new int[5][3];
    static Image backBuffer;
    static Graphics backGraphics;

    /**
     * Fills the back buffer with the pack's images first to first + count - 1 ("bg" + index), one
     * image a row of tiles, cycling down the buffer.
     */
    static void drawBackground(ImagePack pack, int first, int count) {
        Image[] tiles = new Image[count];
        for (int i = 0; i < count; i++) tiles[i] = pack.getImage("bg" + (first + i));
        for (int y = 0, row = 0; y < backBuffer.getHeight(); y += tiles[row].getHeight(), row = (row + 1) % count) {
            for (int x = 0; x < backBuffer.getWidth(); x += tiles[row].getWidth())
                backGraphics.drawImage(tiles[row], x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    static void reset() {
        phase = 0;
    }
}
