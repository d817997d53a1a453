package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite whose per-pixel alpha is taken from alphaValues for each frame. A frame only becomes
 * visible on the next draw after update.
 */
public final class FadingSprite extends PixelImage {
    public int gameState;
    public int differenceCount;
    public int[] alphaValues;
    public boolean dirty;

    public FadingSprite(String resourcePath, int gameState, int differenceCount, int[] alphaValues) {
        super(resourcePath, true);
        this.gameState = gameState;
        this.differenceCount = differenceCount;
        this.alphaValues = alphaValues;
    }

    /**
     * Frames outside gameState..differenceCount (inclusive) are ignored. Frame gameState uses
     * alphaValues[0], so the array needs differenceCount - gameState + 1 entries.
     */
    public final void update(int frame, int x, int y) {
        if (frame < this.gameState || frame > this.differenceCount) {
            return;
        }

        this.applyAlpha(this.alphaValues[frame - this.gameState]);
        this.dirty = true;
        this.drawX = x;
        this.drawY = y;
    }

    // Pixels marked as transparent (255) keep their value; all others get the new alpha.
    private void applyAlpha(int alpha) {
        for(int index = 0; index < this.pixels.length; ++index) {
            if (this.pixels[index] != 255) {
                this.pixels[index] = this.pixels[index] & 16777215 | (alpha & 255) << 24;
            }
        }

    }

    public final void draw(Graphics g) {
        if (this.dirty) {
            g.drawRGB(this.pixels, 0, this.width, this.drawX, this.drawY, this.width, this.height, true);
            this.dirty = false;
        }
    }

    /**
     * The translate pair lands source (sx, sy) on the target. For example, target (10,20) and
     * source (3,4) shift by (7,16), and the second call undoes it.
     */
    public final void drawRegion(Graphics g, int target_x, int target_y, int source_x, int source_y, int copy_width, int copy_height) {
        g.translate(target_x - source_x, target_y - source_y);
        g.drawRGB(this.pixels, source_x + source_y * this.width, this.width, source_x, source_y, copy_width, copy_height, true);
        g.translate(-target_x + source_x, -target_y + source_y);
    }
}
