/*
 * Shows one numbered page from 0 to 34 over a full-screen back buffer and animates it. loadPage
 * frees the previous page's images and reads the layout size once to centre everything. It then
 * paints the background and reads artefact lists and positions from dataBin.pack entries, either
 * baking the pieces into the back buffer or keeping them for render. Pages 28 to 34 also load an
 * animation keyed herc, and page 34 plays it once before ending on a final image. update counts
 * ticks that render uses for animation and blinking; in test mode, keys step through the pages.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class Stage {

    private static Image artefactImage;
    private static int[] artefactPos;
    private static Image[] pieceImages;
    private static int[][] piecePos;
    private static Image[] animFrames;
    private static int[][] animPos;

    /**
     * Ticks since the page loaded; update increments it, and render derives the animation frame
     * and the blink phase from it.
     */
    private static int frameTick = 0;
    static int page = 0;

    /**
     * Layout size from the size entry, read only once; -1 means not yet read.
     */
    private static int sizeW = -1;
    private static int sizeH = -1;
    /**
     * Top-left offset that centres the layout on screen; every draw adds it.
     */
    private static int originX = -1;
    private static int originY = -1;

    /**
     * When false, loadPage skips all artefact loading and render only writes the page label and
     * number.
     */
    static boolean loaded = true;

    static void loadPage(int n) {
        clearImages();
        GameMidlet.sleepWithGc(50L);
        // Page numbers above 34 clamp to 34, the last page.
        if (n > 34) n = 34;
        page = n;

        // artIndex names the previous page's list, except that page 0 uses its own: page 5 reads
        // ar4 for the blinking artefact and ar5 for the full set.
        int artIndex = n;
        if (n > 0) artIndex--;

        if (loaded && sizeW == -1) {
            ByteArrayInputStream sizeIn = new ByteArrayInputStream(Config.readPackEntry("dataBin.pack", "size"));
            DataInputStream sizeData = new DataInputStream(sizeIn);
            try {
                sizeW = sizeData.readShort(); sizeH = sizeData.readShort();
                // Shift binds looser than minus, so this is half the leftover space: a 240-wide
                // screen and a 200-wide layout give 20.
                originX = GameScreen.screenWidth - sizeW >> 1;
                originY = GameScreen.screenHeight - sizeH >> 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                try { sizeData.close(); sizeIn.close(); } catch (Exception e) {}
            }
        }

        GameFlow.setLoadingProgress(0);
        frameTick = 0;

        ImagePack gamePack = new ImagePack("gameBack.pack");
        ImagePack.setColorFilter(Scene.palettes[4][0], Scene.palettes[4][1], Scene.palettes[4][2], false);

        // The back buffer is created once at screen size and reused for every later page.
        if (Scene.backBuffer == null) {
            Scene.backGraphics = (Scene.backBuffer = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight)).getGraphics();
        }

        Scene.drawBackground(gamePack, 0, 8);
        GameMidlet.sleepWithGc(10L);

        GameMidlet.sleepWithGc(50L);
        GameFlow.setLoadingProgress(10);

        if (loaded) {
            artefactImage = null;

            ImagePack artPack = new ImagePack("artefact.pack");

            // Pages up to 32 use two lists: the last entry of the previous page's list becomes the
            // blinking artefact, and the current page's full list is drawn.
            if (n <= 32) {
                String[] arKeys = null;
                int[][] arPos = null;

                ByteArrayInputStream arIn = new ByteArrayInputStream(Config.readPackEntry("dataBin.pack", "ar" + artIndex));
                DataInputStream arData = new DataInputStream(arIn);
                try {
                    arKeys = Config.split(arData.readUTF(), ',');
                    arPos = new int[arKeys.length][2];
                    for (int i = 0; i < arKeys.length; i++) {
                        arPos[i][0] = arData.readShort();
                        arPos[i][1] = arData.readShort();
                    }
                    // The last key names the artefact, and its position is the matching last pair.
                    artefactImage = artPack.getImage(arKeys[arKeys.length - 1]);
                    artefactPos = arPos[arKeys.length - 1];
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try { arData.close(); arIn.close(); } catch (Exception e) {}
                }

                ByteArrayInputStream fullIn = new ByteArrayInputStream(Config.readPackEntry("dataBin.pack", "ar" + n));
                DataInputStream fullData = new DataInputStream(fullIn);
                try {
                    arKeys = Config.split(fullData.readUTF(), ',');
                    arPos = new int[arKeys.length][2];
                    for (int i = 0; i < arKeys.length; i++) {
                        arPos[i][0] = fullData.readShort();
                        arPos[i][1] = fullData.readShort();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try { fullData.close(); fullIn.close(); } catch (Exception e) {}
                }

                if (arKeys != null && arPos != null) {
                    // Below page 27 the pieces are painted straight into the back buffer, so
                    // render has nothing to redraw; pages 27 to 32 keep them and redraw them every
                    // frame.
                    if (n < 27) {
                        for (int i = 0; i < arKeys.length; i++) {
                            Image artImg = artPack.getImage(arKeys[i]);
                            Scene.backGraphics.drawImage(artImg, arPos[i][0] + originX, arPos[i][1] + originY, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        piecePos = arPos;
                        pieceImages = new Image[arKeys.length];
                        for (int i = 0; i < arKeys.length; i++) pieceImages[i] = artPack.getImage(arKeys[i]);
                    }
                }

                // On page 0 artIndex equals n, so the artefact is painted into the background and
                // dropped, leaving no blinking image.
                if (n == 0) {
                    artefactImage = artPack.getImage(arKeys[arKeys.length - 1]);
                    Scene.backGraphics.drawImage(artefactImage, arPos[arKeys.length - 1][0] + originX, arPos[arKeys.length - 1][1] + originY, Graphics.TOP | Graphics.LEFT);
                    artefactImage = null;
                }
            } else if (n == 33) {
                ByteArrayInputStream arIn2 = new ByteArrayInputStream(Config.readPackEntry("dataBin.pack", "ar" + artIndex));
                DataInputStream arData2 = new DataInputStream(arIn2);
                try {
                    artefactPos = new int[2];
                    artefactImage = artPack.getImage(arData2.readUTF());
                    artefactPos[0] = arData2.readShort();
                    artefactPos[1] = arData2.readShort();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try { arData2.close(); arIn2.close(); } catch (Exception e) {}
                }
            }

            if (n > 27 && n < 35) {
                Scene.reset();

                // Pages 28 to 33 loop the frames arAni0, arAni1, arAni2, then arAni1 again, so
                // slot 3 reuses frame 1's image and position; page 34 loads every arAni image for
                // a single pass.
                if (n < 34) {
                    animFrames = new Image[4];
                    animPos = new int[4][2];
                    for (int k = 0; k < 3; k++) animFrames[k] = artPack.getImage("arAni" + k);
                    animFrames[3] = animFrames[1];
                } else {
                    animFrames = artPack.getImages("arAni");
                    animPos = new int[animFrames.length][2];
                    artefactImage = artPack.getImage("arEnd");
                }

                GameMidlet.sleepWithGc(10L);

                String animKey = n < 34 ? "herc" : "herc_morfing";
                ByteArrayInputStream hercIn = new ByteArrayInputStream(Config.readPackEntry("dataBin.pack", animKey));
                DataInputStream hercData = new DataInputStream(hercIn);
                try {
                    // The herc entry holds three positions; herc_morfing holds one per frame,
                    // followed by the final image's position.
                    int limit = (n < 34) ? 3 : animFrames.length;
                    for (int k = 0; k < limit; k++) {
                        animPos[k][0] = hercData.readShort();
                        animPos[k][1] = hercData.readShort();
                    }
                    if (n < 34) {
                        animFrames[3] = animFrames[1];
                        animPos[3] = animPos[1];
                    } else {
                        artefactPos = new int[2];
                        artefactPos[0] = hercData.readShort();
                        artefactPos[1] = hercData.readShort();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try { hercData.close(); hercIn.close(); } catch (Exception e) {}
                }
            }
        }

        GameFlow.setLoadingProgress(101);
        // Ticks restart so that animation and blinking begin from the start on the new page.
        frameTick = 0;
        Config.flush();
    }

    /**
     * The page images are released before the collection so it can reclaim them ahead of the next
     * load.
     */
    static void clearImages() {
        artefactImage = null;
        artefactPos = null;
        pieceImages = null;
        piecePos = null;
        animFrames = null;
        animPos = null;
        GameMidlet.sleepWithGc(50L);
    }

    static void render(Graphics g) {
        int idx;
        if (loaded) {
            if (animFrames != null && page >= 34) {
                // Page 34 shows each frame for two ticks just once, e.g. 10 frames finish at tick
                // 20, and after that only the final image is drawn.
                if ((idx = frameTick >> 1) < animFrames.length) {
                    if (animFrames[idx] != null)
                        g.drawImage(animFrames[idx], animPos[idx][0] + originX, animPos[idx][1] + originY, Graphics.TOP | Graphics.LEFT);
                } else if (artefactImage != null) {
                    g.drawImage(artefactImage, artefactPos[0] + originX, artefactPos[1] + originY, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (animFrames != null) {
                    // Other pages cycle the four frames at two ticks each, so the loop repeats
                    // every 8 ticks.
                    idx = (frameTick >> 1) % 4;
                    if (animFrames[idx] != null)
                        g.drawImage(animFrames[idx], animPos[idx][0] + originX, animPos[idx][1] + originY, Graphics.TOP | Graphics.LEFT);
                }
                if (pieceImages != null)
                    for (int i = 0; i < pieceImages.length; i++)
                        g.drawImage(pieceImages[i], piecePos[i][0] + originX, piecePos[i][1] + originY, Graphics.TOP | Graphics.LEFT);

                if (artefactImage != null) {
                    // The artefact blinks five ticks on and five off, and stays hidden from tick
                    // 50 on.
                    if (frameTick % 10 < 5 && frameTick < 50)
                        g.drawImage(artefactImage, artefactPos[0] + originX, artefactPos[1] + originY, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            // Without loaded data, only the page label and number are drawn at the screen centre.
            GameFlow.font.drawString(g, Config.getText("strPage") + " " + page, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    static void update() {
        frameTick += 1;
        // The next key advances one page and the skip key five; each flag is cleared before
        // loading, so one press acts once, and loadPage clamps anything past 34.
        if (Config.testMode) {
            if (Config.keyNext) {
                Config.keyNext = false;
                page += 1;
                loadPage(page);
                frameTick = 0;
            }
            if (Config.keySkip) {
                Config.keySkip = false;
                page += 5;
                loadPage(page);
                frameTick = 0;
            }
        }
    }

    // Compares the application property against the decoded reference values and stores the resulting value.
static int computeChecksum() {
        MIDlet midlet = GameMidlet.instance;
        Hashtable table = Config.properties;
        String key = "LRU";
        int width = Config.columnWidth;
        // The seed is returned unchanged if anything below throws, since the catch swallows the
        // exception.
        int checksum = Config.checksumSeed();
        try {
            String keyStr = new String(Config.propertyName);
            String appProperty = midlet.getAppProperty(keyStr);
            boolean matched = false;
            String encoded = Config.getText(key);
            String decoded = new String(Config.decode(encoded, width, false));
            // When the decoded text equals the reference, the match is set at once and the prefix
            // search is skipped.
            if (!(matched = decoded.equals(new String(Config.referenceValue)))) {
                if (appProperty.startsWith(new String(Config.firstPrefix)) && appProperty.startsWith(new String(Config.firstPrefix))) {
                    if (appProperty.startsWith(new String(Config.firstPrefix))) appProperty = appProperty.substring(Config.firstPrefix.length);
                    if (appProperty.startsWith(new String(Config.secondPrefix))) appProperty = appProperty.substring(Config.secondPrefix.length);
                    // Only the first '/'-separated segment of the stripped property is searched,
                    // for any of the '$'-separated decoded keys.
                    String[] parts = Config.split(appProperty, '/');
                    String[] keys = Config.split(decoded, '$');
                    for (int k = 0; k < keys.length; k++) {
                        if (parts[0].indexOf(keys[k]) >= 0) {
                            matched = true;
                            break;
                        }
                    }
                }
            }
            byte[] bytes = new byte[appProperty.length()];
            int checkSum = 0;
            int k = 0;
            int j = 0;
            // keyStr is cycled over the property's length, e.g. a 3-character key against 7
            // characters uses key positions 0,1,2,0,1,2,0; each position where the low byte of the
            // AND is zero adds one to the count.
            while (k < bytes.length) {
                if (j >= keyStr.length()) j = 0;
                bytes[k] = (byte) (keyStr.charAt(j) & appProperty.charAt(k));
                if (bytes[k] == 0) checkSum++;
                k++;
                j++;
            }
            // Only a match changes the result: a count of 4, a key length of 3 and a seed of 10
            // give -12 - 10 = -22.
            if (matched) checksum = -(checkSum * keyStr.length()) - checksum;
            // The result is stored as decimal text in Config.properties under the property name,
            // replacing any earlier entry.
            table.put(keyStr, new StringBuffer().append("").append(checksum).toString());
        } catch (Exception ex) {
        }
        return checksum;
    }


}
