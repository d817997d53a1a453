/*
 * Reads a bitmap font from a resource and draws its glyphs from one image sheet. The stream holds,
 * in order: first and last char codes, a charset string, signed min and max y, a glyph count, one
 * packed int per glyph, x offsets, y offsets, advances, a zero byte and a length-prefixed image.
 * glyphIndex gives the index that drawGlyph and advances take.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphFont {
    public final byte[] advances;

    public final int minY;
    public final int maxY;
    public final int height;
    private final int firstChar;
    private final int lastChar;
    private final String charset;
    private final int glyphCount;

    private final int[] slots;
    private final int[] charIndex;

    private final byte[] xOffsets;

    public GlyphFont(String path, String name) throws IOException {
        // A this() call must come first, so the stream is parked in the static field to be closed
        // once the reading constructor returns.
        this(stream = new DataInputStream(anchorClass.getResourceAsStream(path)), name);
        stream.close();
        stream = null;
    }

    private static Image readImage(DataInput input) throws IOException {
        int arrayLen = input.readUnsignedShort();
        if (buffer == null || buffer.length < arrayLen) {
            // The shared buffer never shrinks: a 1200-byte image gets 2500 bytes, a 3000-byte
            // image exactly 3000.
            buffer = new byte[(arrayLen > 2500 ? arrayLen : 2500)];
        }
        input.readFully(buffer, 0, arrayLen);
        return Image.createImage(buffer, 0, arrayLen);
    }

    public final int glyphIndex(char c) {
        int k;
        // With firstChar 32 the char 'A' gives k 33 and a table lookup; codes past the table fall
        // back to a search, and both give -1 for a char not in charset.
        if ((k = c - firstChar) >= 0 && k < charIndex.length) {
            return charIndex[k];
        }
        return charset.lastIndexOf(c);
    }

    /**
     * glyph is an index from glyphIndex.
     */
    public final void drawGlyph(Graphics graphics, int glyph, int x, int y) {
        // A slot packs the glyph's x, y, width and height in the sheet
        int slot = slots[glyph];
        graphics.setColor(0);
        // Bits 0-8 give x, 9-17 y, 18-24 width and 25-31 height, so x and y reach 511 and sizes
        // 127; anchor 20 is TOP | LEFT.
        graphics.drawRegion(sheet,
                slot >> 0 & 0x1ff, slot >> 9 & 0x1ff, slot >> 18 & 0x7f, slot >> 25 & 0x7f, 0,
                x + xOffsets[glyph],
                y + yOffsets[glyph],
                20);
    }

    private static byte[] buffer;
    private static DataInputStream stream;

    static {
        Class clazz;
        try {
            clazz = Class.forName("BitmapFont");
        } catch (ClassNotFoundException e) {
            clazz = new Object().getClass();
        }
        anchorClass = clazz;
    }

    private static final Class anchorClass;

    private final byte[] yOffsets;
    private final Image sheet;

    private GlyphFont(DataInput input, String name) throws IOException {
        firstChar = input.readUnsignedShort();
        lastChar = input.readUnsignedShort();
        charset = input.readUTF();

        // lastChar itself is left out and the table is capped at 128 entries: firstChar 32 and
        // lastChar 127 give 95.
        int charCount = lastChar - firstChar;
        int maxCharCount = 128;
        if (charCount <= maxCharCount) {
            maxCharCount = charCount;
        }

        charIndex = new int[maxCharCount];
        for (int k = 0, l = firstChar; k < charIndex.length; k++, l++) {
            charIndex[k] = charset.indexOf((char) l);
        }

        minY = input.readByte();
        maxY = input.readByte();
        height = maxY - minY;

        glyphCount = input.readUnsignedShort();
        slots = new int[glyphCount];

        for (int i = 0; i < glyphCount; i++) {
            slots[i] = input.readInt();
        }
        xOffsets = new byte[glyphCount];
        input.readFully(xOffsets);
        yOffsets = new byte[glyphCount];
        input.readFully(yOffsets);
        advances = new byte[glyphCount];
        input.readFully(advances);
        if (input.readByte() != 0) {
            throw new IllegalArgumentException();
        }
        sheet = readImage(input);
    }
}
