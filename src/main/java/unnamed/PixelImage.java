package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class PixelImage {
    public int[] pixels;
    public int width;
    public int height;
    public int drawX;
    public int drawY;

    public PixelImage(String resourcePath, boolean transparent) {
        Image image = null;

        try {
            image = Image.createImage(resourcePath);
        } catch (IOException e) {
            e.printStackTrace();
            // The load failure is reported here, not as a null image below.
            throw new RuntimeException(e.toString());
        }

        this.width = image.getWidth();
        this.height = image.getHeight();
        // getRGB fills one ARGB int per pixel, row by row, with width as the scan length.
        this.pixels = new int[this.width * this.height];
        image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        if (transparent) {
            // The top-left pixel's colour is treated as the transparent colour and marked with 255.
            int transparentColor = this.pixels[0];

            for(int i = 0; i < this.pixels.length; ++i) {
                if (this.pixels[i] == transparentColor) {
                    // 255 has zero alpha, so drawRGB with alpha processing leaves these pixels
                    // invisible.
                    this.pixels[i] = 255;
                }
            }

        }
    }
}
