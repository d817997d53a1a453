package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of the opening animation, read from a .kti resource (big-endian):
 * u8 row count, then per row: u16 last frame number, u8 image count, one UTF image path per image,
 * and for each frame 0..last a u8 layer count with one {u8 image, s16 x, s16 y} per layer.
 * A frame with no layers draws nothing.
 */
public final class AnimationSheet {
    private int[] lastFrames;
    private Image[][] images;
    /** Per row and frame: image, x, y of each layer, one after another. */
    private int[][][] layers;

    public AnimationSheet(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            int rowCount = in.readUnsignedByte();
            lastFrames = new int[rowCount];
            images = new Image[rowCount][];
            layers = new int[rowCount][][];
            for (int row = 0; row < rowCount; row++) {
                lastFrames[row] = in.readUnsignedShort();
                images[row] = new Image[in.readUnsignedByte()];
                for (int i = 0; i < images[row].length; i++) {
                    images[row][i] = Image.createImage(in.readUTF());
                }
                layers[row] = new int[lastFrames[row] + 1][];
                for (int f = 0; f < layers[row].length; f++) {
                    int[] layer = new int[in.readUnsignedByte() * 3];
                    for (int i = 0; i < layer.length; i += 3) {
                        layer[i] = in.readUnsignedByte();
                        layer[i + 1] = in.readShort();
                        layer[i + 2] = in.readShort();
                    }
                    layers[row][f] = layer;
                }
            }
            in.close();
        } catch (Exception e) {
            // A missing or broken file leaves one row with a single empty frame 0, so the
            // animation ends at once.
            e.printStackTrace();
            lastFrames = new int[1];
            images = new Image[1][0];
            layers = new int[1][1][0];
        }
    }

    public final int getRowCount() {
        return lastFrames.length;
    }

    public final int getRow(int index) {
        return index;
    }

    /**
     * Slot 0 holds the row; the caller writes the frame to draw into slot 7.
     */
    public final int[] newFrameData(int row) {
        int[] frame = new int[8];
        frame[0] = row;
        return frame;
    }

    /**
     * Returns the last frame number of the row, not the number of frames.
     */
    public final int getLastFrame(int[] frameData) {
        return lastFrames[frameData[0]];
    }

    public final void drawFrame(Graphics g, int[] frameData) {
        int[] layer = layers[frameData[0]][frameData[7]];
        for (int i = 0; i < layer.length; i += 3) {
            // Anchor 20 is TOP|LEFT.
            g.drawImage(images[frameData[0]][layer[i]], layer[i + 1], layer[i + 2], 20);
        }
    }
}
