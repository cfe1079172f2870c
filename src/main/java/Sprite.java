/*
 * Holds packed animation frames and their images in static tables, and per instance plays and
 * draws one animation from them. loadAnimation must run first: it reads a .dat stream of
 * animations, frames, per-frame durations and packed element longs, then takes images from the
 * matching .pack. An animIndex is the set index times 1000 plus the animation number, so 2 means
 * set 0, animation 2; only set 0 is ever filled. nextFrame advances the frame on its own tick
 * count, draw paints the current frame and getBounds measures one frame.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private static long[][][][] frames; // [setIndex][animIndex][frameIndex][element] = packed long

    /**
     * Per set, animation and frame: how many nextFrame calls the frame stays shown.
     */
    private static byte[][][] frameDurations;

    private static Image[][] images;

    private static int frameSetCount;

    /**
     * Index into the current animation's frames; nextFrame wraps it to 0 past the last one.
     */
    public int frame;

    private int frameTimer;

    public int animIndex;

    private int duration;

    /**
     * Frames to advance when the timer expires; reset sets it back to 1.
     */
    private int step = 1;

    private boolean visible = true;

    private boolean active = true;

    private boolean paused = false;

    private boolean finished = false;

    private static int[] tmpBounds = new int[4];

    public Sprite (int animIndex) {
        frame = 0;
        this.animIndex = animIndex;
    }

    public static void loadAnimation(String path, int quality) {
        try {
            // The file name is the path followed by 0 and .dat, matching the single set slot 0.
            DataInputStream stream = new DataInputStream(GameMidlet.getResourceStream(path + 0 + ".dat"));
            frameSetCount = 1;
            // The first byte is read and discarded; the set count stays at 1 whatever it holds.
            stream.readByte();
            frames = new long[frameSetCount][][][];
            frameDurations = new byte[frameSetCount][][];
            images = new Image[frameSetCount][];
            short animCount = stream.readShort();
            long[][][] frameData = new long[animCount][][];
            byte[][] durations = new byte[animCount][];
            for(int a = 0; a < animCount; ++a) {
               // Counts are read as unsigned bytes, so an animation holds at most 255 frames and a
               // frame at most 255 elements.
               int frameCount = stream.readByte() & 255;
               frameData[a] = new long[frameCount][];
               durations[a] = new byte[frameCount];
               for(int f = 0; f < frameCount; ++f) {
                   // The duration byte is kept signed; nextFrame compares its timer against it.
                   durations[a][f] = stream.readByte();
                   int elemCount = stream.readByte() & 255;
                   frameData[a][f] = new long[elemCount];
                   for(int e = 0; e < elemCount; ++e) {
                       // A failed element read is printed and leaves that long at 0, and the loop
                       // goes on.
                       try {
                           frameData[a][f][e] = stream.readLong();
                       } catch (Exception ex) {
                           ex.printStackTrace();
                       }
                   }
               }
            }
            stream.close();
            ImagePack imagePack = new ImagePack(path + 0 + ".pack");
            // Any exception in this method is swallowed by the outer catch; since the tables were
            // already reallocated above, slot 0 then stays null and checkLoaded returns 1.
            frames[0] = frameData;
            frameDurations[0] = durations;
            images[0] = imagePack.getImages("");
            GameMidlet.sleepWithGc(5L);
        } catch (Exception ex) {
        }
    }

    /**
     * Draws nothing when inactive; otherwise paints the current frame's elements in stored order,
     * so later elements cover earlier ones.
     */
    public final void draw (Graphics gfx, int x, int y) {
        int i;
        if(!this.active)
            return;
        int animIdx = this.animIndex;
        int frameIdx = this.frame;
        int yOffset = 0;
        int xOffset = 0;
        int imageIndex = -1;
        // E.g. animIndex 1003 selects set 1 and animation 3; only set 0 exists after
        // loadAnimation.
        int setIndex = animIdx / 1000;
        int anim = animIdx % 1000;
        long[][][] frameData = frames[setIndex];
        Image[] imageArray = images[setIndex];
        int elemCount = frameData[anim][frameIdx].length;

        for(i = 0; i < elemCount; ++i) {
            // image index from bit 23 up, x and y offsets in 10 bits each biased by 512, transform in the low 3 bits
            long packedValue = frameData[anim][frameIdx][i];
            imageIndex = (int)(packedValue >> 23);
            xOffset = (int)(packedValue >> 13 & 1023L);
            yOffset = (int)(packedValue >> 3 & 1023L);
            // A stored field of 500 gives -12, so offsets run from -512 to 511.
            xOffset -= 512;
            yOffset -= 512;
            // The low 3 bits go to drawRegion unchanged as the transform.
            int transform = (int)(packedValue & 7L);
            // The offsets place the element's top-left corner.
            gfx.drawRegion(imageArray[imageIndex], 0, 0, imageArray[imageIndex].getWidth(), imageArray[imageIndex].getHeight(), transform, x + xOffset, y + yOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int getFrameCount () {
        return frames[animIndex / 1000][animIndex % 1000].length;
    }

    /**
     * The duration is re-read from the current frame on each call; a duration of 3 advances on
     * every third call, and 1 or less advances on every call.
     */
    public final void nextFrame () {
        this.duration = frameDurations[animIndex / 1000][animIndex % 1000][frame];
        this.frameTimer ++;
        if (this.frameTimer >= duration) {
            this.frameTimer = 0;
            frame += step;
            int frameCount = frames[animIndex / 1000][animIndex % 1000].length;
            // Running past the last frame wraps to 0, so the animation loops.
            if (frame >= frameCount) {
                frame = 0;
            }
        }
    }

    /**
     * Returns x, y, width, height in one shared array that the next call overwrites, so copy it to
     * keep it. Indices out of range, or a frame with no elements, give all zeros.
     */
    public static int[] getBounds (int animIndex, int frameIndex) {
        // The sentinels lie outside the range an offset can take, so the first element sets both
        // the minimum and the maximum.
        int minX = 9999;
        int minY = 9999;
        int maxX = -9999;
        int maxY = -9999;

        int setIndex = animIndex / 1000;
        int anim = animIndex % 1000;

        tmpBounds[0] = 0;
        tmpBounds[1] = 0;
        tmpBounds[2] = 0;
        tmpBounds[3] = 0;

        if ((setIndex >= 0) && (setIndex < frames.length)) {
            long[][][] frameData = frames[setIndex];
            Image[] imageArray = images[setIndex];

            if ((anim >= 0) && (anim < frameData.length)) {
                if ((frameIndex >= 0) && (frameIndex < frameData[anim].length)) {
                    for (int i = 0; i < frameData[anim][frameIndex].length; ++i) {
                        long packedValue = frameData[anim][frameIndex][i];
                        int imageIndex = (int)(packedValue >> 23);
                        int xOffset = (int)(packedValue >> 13 & 1023L);
                        int yOffset = (int)(packedValue >> 3 & 1023L);
                        xOffset -= 512;
                        yOffset -= 512;
                        int transform = (int)(packedValue & 7L);

                        int imgWidth = imageArray[imageIndex].getWidth();
                        int imgHeight = imageArray[imageIndex].getHeight();

                        // Transforms 4 to 7 are the MIDP sprite transforms that rotate by 90 or
                        // 270 degrees, so the drawn width and height swap.
                        if ((transform == 5) || (transform == 7) || (transform == 6) || (transform == 4)) {
                            int temp = imgWidth;
                            imgWidth = imgHeight;
                            imgHeight = temp;
                        }

                        if (xOffset < minX) {
                            minX = xOffset;
                        }

                        if (yOffset < minY) {
                            minY = yOffset;
                        }

                        if (xOffset + imgWidth > maxX) {
                            maxX = xOffset + imgWidth;
                        }

                        if (yOffset + imgHeight > maxY) {
                            maxY = yOffset + imgHeight;
                        }
                    }

                    // E.g. a single 20x10 element at offset (-5, 3) gives -5, 3, 20, 10; an empty
                    // frame leaves the zeros set above.
                    if (frameData[anim][frameIndex].length > 0) {
                        tmpBounds[0] = minX;
                        tmpBounds[1] = minY;
                        tmpBounds[2] = maxX - minX;
                        tmpBounds[3] = maxY - minY;
                    }
                }
            }
        }

        return tmpBounds;
    }

    /**
     * Returns 2 before any load, 0 when set 0 has both frames and images, and 1 when a load left
     * slot 0 empty.
     */
    public static int checkLoaded(int animIndex) {

        if (frames == null) {
            return 2;
        }

        if (frames[0] != null && images[0] != null) {
            return 0;
        }

        return 1;
    }

    /**
     * Restarts playback from the first frame with a step of 1; animIndex is kept, so the same
     * animation replays.
     */
    public final void reset () {
        this.frame = 0;
        this.duration = 1;
        this.frameTimer = 0;
        this.step = 1;
        this.active = true;
        this.visible = true;
        this.finished = false;
        this.paused = false;
    }
}
