import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A pack is a resource of named entries: an int count, then per entry a UTF name, an int length
 * and that many bytes. Image entries hold PNG data; dataBin.pack holds the data Stage reads.
 */
final class ImagePack {
    // Channel shifts applied to every image made after setColorFilter.
    private static int shiftR = 0, shiftG = 0, shiftB = 0;

    final Hashtable entries = new Hashtable();

    /** A missing pack gives no entries. */
    ImagePack(String name) {
        InputStream stream = GameMidlet.getResourceStream("/" + name);
        if (stream == null) return;
        DataInputStream in = new DataInputStream(stream);
        try {
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                entries.put(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { in.close(); } catch (Exception e) {}
        }
    }

    /** That entry's image, or null when there is none. */
    Image getImage(String key) {
        byte[] data = (byte[]) entries.get(key);
        return data == null ? null : filter(Image.createImage(data, 0, data.length));
    }

    /** prefix + "0", prefix + "1", ... up to the first one missing. */
    Image[] getImages(String prefix) {
        Vector images = new Vector();
        for (Image im; (im = getImage(prefix + images.size())) != null;) images.addElement(im);
        Image[] result = new Image[images.size()];
        images.copyInto(result);
        return result;
    }

    /** A single image of its own, the resource /name.png, or null when there is none. */
    static Image loadImage(String name) {
        try {
            return filter(Image.createImage("/" + name + ".png"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets the shifts added to the red, green and blue of the images made from now on. */
    static void setColorFilter(int r, int g, int b, boolean flag) {
        shiftR = r;
        shiftG = g;
        shiftB = b;
    }

    private static Image filter(Image im) {
        if (shiftR == 0 && shiftG == 0 && shiftB == 0) return im;
        int[] argb = new int[im.getWidth() * im.getHeight()];
        im.getRGB(argb, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (argb[i] & 0xFF000000) | (shift(argb[i] >> 16, shiftR) << 16)
                    | (shift(argb[i] >> 8, shiftG) << 8) | shift(argb[i], shiftB);
        }
        return Image.createRGBImage(argb, im.getWidth(), im.getHeight(), true);
    }

    private static int shift(int channel, int by) {
        channel = (channel & 0xFF) + by;
        return channel < 0 ? 0 : channel > 255 ? 255 : channel;
    }
}
