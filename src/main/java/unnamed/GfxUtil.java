/*
 * Drawing helpers built on shared static state: a background colour, alpha and size used by
 * drawBackground(), and a font with its line height used by the text routines. Images are drawn
 * through plain Graphics or Nokia DirectGraphics, with flag bits turned into rotations and
 * mirrors. wrapText() splits marked-up text to a pixel width, and drawLines() then draws the
 * resulting lines one lineHeight apart in a colour style. Text can also be drawn with a GlyphFont,
 * and string tables are read from resources.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 2D描画ユーティリティ
 */
public final class GfxUtil {

    public static int alpha = 0xFF;
    public static int bgColor = 0xFFFFFF;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int offsetX = 0;
    public static int offsetY = 0;

    /**
     * Characters that wrapText() appends without a width check, so each one stays at the end of
     * its line even when that line is already over the width.
     */
    private static final char[] breakChars = new char[] { 0x3002, 0xFF0C, 0xFF01, ':' };

    /**
     * Must be set through setFont() before wrapText() or drawStyledText() runs.
     */
    private static Font font;
    public static int lineHeight;

    /**
     * 矩形を塗りつぶす
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * イメージを描画
     */
    public static void drawImage(Graphics g, Image img, int x, int y, int anchor, int manipulation) {
        // anchor is used on both paths; manipulation is a DirectGraphics manipulation, and 0 means plain
        // Graphics drawing.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // 0x1000 フラグは90度回転として扱う
        if ((manipulation & 0x1000) != 0) {
            manipulation &= ~0x1000;
            // 0x5A is 90, DirectGraphics.ROTATE_90. Other bits of manipulation, such as flips, are kept.
            manipulation |= 0x5A;
        }

        // An exception from either draw call is printed, and the image is then not drawn.
        try {
            if (manipulation == 0) {
                g.drawImage(img, x, y, anchor);
            } else {
                dg.drawImage(img, x, y, anchor, manipulation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * イメージの一部を描画
     */
    public static void drawImageRegion(Graphics g, int x, int y, Image img,
                                        int srcX, int srcY, int srcW, int srcH, int flags) {
        // Nothing is drawn when the source origin lies at or past the image's right or bottom
        // edge.
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        if (srcX >= imgW || srcY >= imgH) {
            return;
        }

        // By the MIDP Sprite constant values, 0x1000 with both mirror bits gives 7 ^ 2 = 5,
        // TRANS_ROT90, and 0x1000 with 0x4000 alone gives 6 ^ 2 = 4, TRANS_MIRROR_ROT270. Without
        // 0x1000, setting both mirror bits gives 2 | 1 = 3, TRANS_ROT180.
        int transform = 0;
        if ((flags & 0x1000) != 0) {
            transform = Sprite.TRANS_ROT270;
            if ((flags & 0x2000) != 0) transform = Sprite.TRANS_MIRROR_ROT90;
            if ((flags & 0x4000) != 0) transform ^= Sprite.TRANS_MIRROR;
        } else {
            if ((flags & 0x2000) != 0) transform = Sprite.TRANS_MIRROR;
            if ((flags & 0x4000) != 0) transform |= Sprite.TRANS_MIRROR_ROT180;
        }

        // The region is cut back to the image edge; an image 100 wide with srcX 80 and srcW 40
        // gives clipW 20.
        int clipW = srcW;
        int clipH = srcH;
        if (srcX + srcW > imgW) clipW = imgW - srcX;
        if (srcY + srcH > imgH) clipH = imgH - srcY;

        // Graphics treats anchor 0 as TOP | LEFT, so x and y mark the top-left corner of the drawn
        // region.
        g.drawRegion(img, srcX, srcY, clipW, clipH, transform, x, y, 0);
    }

    /**
     * 背景設定
     */
    public static void setBackground(int alphaP, int bgColorP) {
        alpha = alphaP;
        bgColor = bgColorP;
        offsetX = 0;
        offsetY = 0;
        screenWidth = 240;
        screenHeight = 320;
    }

    /**
     * ビューポート設定
     */
    public static void setViewport(int alphaP, int bgColorP, int offX, int offY, int scrW, int scrH) {
        alpha = alphaP;
        bgColor = bgColorP;
        offsetX = offX;
        offsetY = offY;
        screenWidth = scrW;
        screenHeight = scrH;
    }

    /**
     * 背景描画
     */
    public static void drawBackground(Graphics g) {
        fillBackground(g, bgColor, alpha, screenWidth, screenHeight);
    }

    /**
     * 背景を半透明色で塗りつぶす（drawRGBで1行ずつ描画）
     */
    private static void fillBackground(Graphics g, int color, int alpha, int w, int h) {
        // For example, colour 0x000000 with alpha 0x80 gives 0x80000000, which drawRGB with
        // processAlpha set blends as roughly half-transparent black.
        int argb = color + ((alpha & 0xFF) << 24);
        // A single row is filled once and drawn at every y from 0, so the call needs w ints rather
        // than w * h.
        int[] row = new int[w];
        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }
        for (int y = 0; y < h; y++) {
            g.drawRGB(row, 0, w, 0, y, w, 1, true);
        }
    }

    /**
     * フォント設定
     */
    public static void setFont(Font f) {
        font = f;
        lineHeight = f.getHeight() + 2;
    }

    /**
     * 描画領域用に文字列を改行コードとwidthを使って改行処理を行う
     * | と \n は強制改行、^ は幅を超えたときの改行位置を指定する
     */
    public static String[] wrapText(String text, int width) {
        // Empty text gives an empty array. Each pass takes the text from charStart to charEnd, which
        // is normally one character.
        Vector lines = new Vector();
        String line = "";
        String c;
        int charStart = 0;

        int charEnd = 0;
        boolean tagMode = false;
        int splitPos = 0;
        int lineStart = 0;

        loop:
        while (charEnd >= 0 && charEnd < text.length()) {
            charEnd++;
            c = text.substring(charStart, charEnd);

            // The '^' itself is not kept; it records how many characters of the line come before
            // it, which becomes the break point if the line later overflows.
            if (c.equals("^")) {
                splitPos = charStart - lineStart;
            } else if (!c.equals("|") && !c.equals("\n")) {
                line = line + c;

                // A '<' turns tagMode on for the rest of the line and skips the width check for
                // itself.
                if (c.equals("<")) {
                    tagMode = true;
                    // charStart を進めるので、次の切り出しは '<' の次から始まる
                    charStart = charEnd;
                    continue;
                }
                for (int i = 0; i < breakChars.length; i++) {
                    if (c.charAt(0) == breakChars[i]) {
                        charStart = charEnd;
                        if (charEnd == text.length()) {
                            lines.addElement(line);
                        }
                        continue loop;
                    }
                }
            } else {
                // A '|' or newline ends the line at once and clears the break point and tagMode;
                // at the end of the text, a positive width makes the check below also push an
                // empty last line.
                splitPos = 0;
                lineStart = charEnd;
                lines.addElement(line);
                line = "";
                tagMode = false;
            }

            // In tagMode the width of the text <H> is subtracted, so that much of the line does
            // not count toward the limit.
            int currentWidth = font.stringWidth(line);
            if (tagMode) {
                currentWidth -= font.stringWidth("<H>");
            }

            // The last character never causes a break, because charEnd has to be below the text
            // length; the final line is pushed as it stands.
            if ((currentWidth >= width) && (charEnd < text.length())) {
                // Without a break point, the overflowing character starts the next line: abcd
                // overflowing at c pushes ab and carries on with c. A substring exception leaves
                // the line unchanged.
                if (splitPos == 0) {
                    try {
                        lines.addElement(line.substring(0, line.length() - 1));
                        line = line.substring(line.length() - 1);
                        lineStart = charEnd - 1;
                    } catch (Exception e) {}
                } else {
                    // With a break point the line is cut there: for ab^cde overflowing at d,
                    // splitPos is 2, so ab is pushed and cd carries on, giving ab and then cde.
                    try {
                        lines.addElement(line.substring(0, splitPos));
                        line = line.substring(splitPos);
                        // The new line starts after the '^', which the line does not hold.
                        lineStart += splitPos + 1;
                    } catch (Exception e) {}
                    splitPos = 0;
                }
                tagMode = false;
            } else if (charEnd == text.length()) {
                lines.addElement(line);
            }
            charStart = charEnd;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * スタイル付きのテキストを描画（スタイル3では先頭文字で種類を指定）
     */
    public static void drawStyledText(Graphics g, String text, int x, int y, int style, int anchor) {
        g.setFont(font);

        // Each style draws the text twice, a shadow one pixel right and down and then the text
        // over it; a style outside 0 to 7 draws nothing.
        if (style == 0) {
            g.setColor(0xFFFFFF);
            g.drawString(text, x + 1, y + 1, anchor);
            g.setColor(0x5EFEE8);
            g.drawString(text, x, y, anchor);
        } else if (style == 2) {
            g.setColor(0xFFFFFF);
            g.drawString(text, x + 1, y + 1, anchor);
            g.setColor(0x451103);
            g.drawString(text, x, y, anchor);
        } else if (style == 1) {
            g.setColor(0xD7D7D7);
            g.drawString(text, x + 1, y + 1, anchor);
            g.setColor(0x451103);
            g.drawString(text, x, y, anchor);
        } else if (style == 4) {
            g.setColor(0xFFFFFF);
            g.drawString(text, x + 1, y + 1, anchor);
            g.setColor(0xE20806);
            g.drawString(text, x, y, anchor);
        } else if (style == 5) {
            g.setColor(0xFD5857);
            g.drawString(text, x + 1, y + 1, anchor);
            g.setColor(0xCFB754);
            g.drawString(text, x, y, anchor);
        } else if (style == 6) {
            g.setColor(0xFFFFFF);
            g.drawString(text, x + 1, y + 1, anchor);
            g.setColor(0x3D211B);
            g.drawString(text, x, y, anchor);
        } else if (style == 7) {
            g.setColor(0x351811);
            g.drawString(text, x + 1, y + 1, anchor);
            g.setColor(0xFFFFFF);
            g.drawString(text, x, y, anchor);
        } else if (style == 3) {
            // Style 3 reads the first character: R draws the rest in red, C and P draw a centred
            // image and ignore anchor, and any other text is drawn whole as in style 1.
            if (text.startsWith("R")) {
                g.setColor(0xD7D7D7);
                g.drawString(text.substring(1), x + 1, y + 1, anchor);
                g.setColor(0xFF0000);
                g.drawString(text.substring(1), x, y, anchor);
            } else if (text.startsWith("C")) {
                drawImage(g, GameCanvas.copyImage, x, y, Graphics.VCENTER | Graphics.HCENTER, 0);
            } else if (text.startsWith("P")) {
                if (y < 160) {
                    y = 160;
                }
                drawImage(g, GameCanvas.publisherLogoImage, x, y, Graphics.VCENTER | Graphics.HCENTER, 0);
            } else {
                g.setColor(0xD7D7D7);
                g.drawString(text, x + 1, y + 1, anchor);
                g.setColor(0x451103);
                g.drawString(text, x, y, anchor);
            }
        }
    }

    /**
     * 複数行を描画
     */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int style, int anchor) {
        int count = lines.length;
        for (int i = 0; i < count; i++) {
            drawStyledText(g, lines[i], x, y + lineHeight * i, style, anchor);
        }
    }

    /**
     * ビットマップフォントで文字列を描画
     */
    public static void drawBitmapText(Graphics g, String text, int x, int y, GlyphFont textFont, int anchor) {
        // The first pass sums glyph advances to get the width used for anchoring; characters whose
        // glyphIndex is -1 add nothing.
        int width = 0;
        int charCount = text.length();
        int glyphIndex = -1;

        char[] chars = text.toCharArray();
        for (int i = 0; i < charCount; i++) {
            glyphIndex = textFont.glyphIndex(chars[i]);
            if (glyphIndex != -1) {
                width += textFont.advances[glyphIndex];
            }
        }

        // TOP adds the full font height and VCENTER adds half of it. HCENTER moves x left by half
        // the width and RIGHT by the whole width. For example, width 30 with HCENTER moves x left
        // by 15.
        if ((anchor & Graphics.TOP) != 0) {
            y += textFont.height;
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y += textFont.height >> 1;
        }

        // A -1 index is still passed to drawGlyph, but it does not move x.
        for (int i = 0; i < charCount; i++) {
            glyphIndex = textFont.glyphIndex(chars[i]);
            textFont.drawGlyph(g, glyphIndex, x, y);
            if (glyphIndex != -1) {
                x += textFont.advances[glyphIndex];
            }
        }
    }

    /**
     * 文字列を読み込む
     */
    public static String[] loadStrings(int count, String path) {
        // Reads count strings with DataInputStream.readUTF, each stored as a two-byte length
        // followed by modified UTF-8; the path is resolved through the String class.
        String[] result = null;
        DataInputStream dis = null;
        try {
            InputStream is = "".getClass().getResourceAsStream(path);
            dis = new DataInputStream(is);
            result = new String[count];
            for (int i = 0; i < result.length; i++) {
                result[i] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
            // A read failure returns the array with the strings read so far and null after them. A
            // negative count returns null. The stream is closed either way.
            e.printStackTrace();
            try {
                dis.close();
            } catch (Exception e2) {}
        }
        return result;
    }
}
