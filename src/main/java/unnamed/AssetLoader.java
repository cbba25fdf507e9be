package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads and caches the animations of /data/<index>.anu and the images under /img.
 */
public final class AssetLoader {
    public static final SoundPlayer soundPlayer = SoundPlayer.getInstance();
    /**
     * Per animation index: 3 state rows of 8 directions, one-based sequence numbers, 127 none,
     * negative mirrored.
     */
    public static final byte[][] frameTables = new byte[11][];
    /**
     * Per animation index: the draw offsets, half width and height, then the hit box x, y, w, h.
     */
    public static final short[][] spriteBoxes = new short[11][];
    private static final FrameData[] animations = new FrameData[11];
    private static final Hashtable images = new Hashtable();

    /**
     * The file holds, as words: the 24 move table bytes, the 8 shorts, then each FrameData array
     * as its length and its values, then the number of images and their sprite image ids.
     */
    public static FrameData getAnimation(int index) {
        if (animations[index] != null) {
            return animations[index];
        }
        ScriptReader reader = new ScriptReader("/data/" + index + ".anu");
        FrameData data = new FrameData(false);
        try {
            byte[] table = new byte[24];
            for (int i = 0; i < table.length; ++i) {
                table[i] = (byte) reader.readInt();
            }
            short[] values = new short[8];
            for (int i = 0; i < values.length; ++i) {
                values[i] = (short) reader.readInt();
            }
            data.sequenceRanges = readShorts(reader);
            data.frameInfo = readShorts(reader);
            data.partRanges = readShorts(reader);
            data.pieces = readShorts(reader);
            data.imageRegions = readShorts(reader);
            data.arcs = readInts(reader);
            data.lines = readInts(reader);
            data.rects = readInts(reader);
            data.roundRects = readInts(reader);
            data.firstPieces = readShorts(reader);
            for (int i = reader.readInt(); i > 0; --i) {
                data.images.addElement(new Image[]{getSpriteImage((byte) reader.readInt())});
            }
            frameTables[index] = table;
            spriteBoxes[index] = values;
        } catch (IOException e) {
            e.printStackTrace();
        }
        reader.close();
        animations[index] = data;
        return data;
    }

    private static short[] readShorts(ScriptReader reader) throws IOException {
        short[] values = new short[reader.readInt()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = (short) reader.readInt();
        }
        return values;
    }

    private static int[] readInts(ScriptReader reader) throws IOException {
        int[] values = new int[reader.readInt()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = reader.readInt();
        }
        return values;
    }

    private static Image getCached(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            image = UiHelper.loadImage("/img/" + id + ".png");
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    /**
     * Map object images.
     */
    public static Image getImage(short id) {
        return getCached(id);
    }

    public static Image getSpriteImage(byte id) {
        return getCached(200 + id);
    }

    public static Image getAltImage(byte id) {
        return getCached(300 + id);
    }

    public static void releaseAltImage(byte id) {
        images.remove(new Integer(300 + id));
    }

    public static Image getBackgroundImage(byte id) {
        return getCached(500 + id);
    }

    /**
     * The tiles of a map area: /img/<area>.png is a strip of square tiles as tall as the image.
     */
    public static Image[] getTiles(int area) {
        Image strip = getCached(area);
        int size = strip.getHeight();
        Image[] tiles = new Image[strip.getWidth() / size];
        for (int i = 0; i < tiles.length; ++i) {
            tiles[i] = Image.createImage(strip, i * size, 0, size, size, 0);
        }
        return tiles;
    }
}
