// Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: only the member
// that the game calls (GfxUtil.drawImage). It wraps a MIDP Graphics in a DirectGraphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    private static final int[] PLAIN = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
    private static final int[] MIRRORED = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    // The counter-clockwise rotation is applied first, then the flips; the result is named as a
    // number of clockwise quarter turns, after a mirror or not.
    static int transform(int manipulation) {
        boolean flipH = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
        int turns = (4 - (manipulation & ~(DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL)) / 90 % 4) % 4;
        if (flipH == flipV) {
            return PLAIN[(flipV ? turns + 2 : turns) % 4];
        }
        return MIRRORED[((flipH ? -turns : 2 - turns) + 4) % 4];
    }
}
