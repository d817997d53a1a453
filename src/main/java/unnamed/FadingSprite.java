package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite whose per-pixel alpha is taken from alphaValues for each frame. A frame only becomes
 * visible on the next draw after update.
 */
public final class FadingSprite extends PixelImage {
    public int firstFrame;
    public int lastFrame;
    public int[] alphaValues;
    public boolean dirty;

    public FadingSprite(String resourcePath, int firstFrame, int lastFrame, int[] alphaValues) {
        super(resourcePath, true);
        this.firstFrame = firstFrame;
        this.lastFrame = lastFrame;
        this.alphaValues = alphaValues;
    }

    /**
     * Frames outside firstFrame..lastFrame (inclusive) are ignored. Frame firstFrame uses
     * alphaValues[0], so the array needs lastFrame - firstFrame + 1 entries.
     */
    public final void update(int frame, int x, int y) {
        if (frame < this.firstFrame || frame > this.lastFrame) {
            return;
        }

        this.applyAlpha(this.alphaValues[frame - this.firstFrame]);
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
    public final void drawRegion(Graphics g, int targetX, int targetY, int sourceX, int sourceY, int copyWidth, int copyHeight) {
        g.translate(targetX - sourceX, targetY - sourceY);
        g.drawRGB(this.pixels, sourceX + sourceY * this.width, this.width, sourceX, sourceY, copyWidth, copyHeight, true);
        g.translate(-targetX + sourceX, -targetY + sourceY);
    }
}
