/*
 * Holds one tile's cell in a tile sheet and paints it by combining a frame piece from sideImage or
 * backImage with the face cut from tileImage, all through GfxUtil.drawImageRegion. The painting
 * methods reset width and height to 13 by 18 and most call setCellAndSource with the stored row
 * and col, so srcX and srcY follow the cell set earlier through setCell or setCellWithKind. The
 * direction argument picks the frame piece and the face offset and is passed on as the drawing
 * transform; the direction field set by setDirection is not read by these methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile implements GameConstants, ActionHandler {
    public int row = 0;
    public int col = 0;
    public int direction = 0;
    public int srcX = 0;
    public int srcY = 0;
    public int width = 0;
    public int height = 0;
    public byte groupKind = 0;

    public Tile() {
        this.width = 13;
        this.height = 18;
    }

    /**
     * No range check here; an out-of-range cell is caught later by setCellAndSource, which then
     * leaves srcX and srcY as they were.
     */
    public final void setCell(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public final void setCellWithKind(int row, int col, byte kind) {
        this.row = row;
        this.col = col;
        this.groupKind = kind;
    }

    public final void setCellAndSource(int row, int col) {
        // Valid cells are rows 0 to 4, with columns 0 to 8 in rows 0 to 2, 0 to 6 in row 3 and 0
        // to 7 in row 4; on anything else the method returns and changes nothing.
        if (row < 0 || row >= 5) {
            return;
        }

        if (row == 3) {
            if (col < 0 || col > 6) {
                return;
            }
        } else if (row == 4) {
            if (col < 0 || col > 7) {
                return;
            }
        } else if (col < 0 || col > 8) {
            return;
        }

        this.row = row;
        this.col = col;
        switch(this.row) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The sheet is a grid of 13 by 18 cells: row 2, col 5 gives srcX 65 and srcY 36.
                this.srcX = this.width * col;
                this.srcY = this.height * this.row;
                break;
            case 4:
                // Every column of row 4 maps to the same source, column 9 of row 0: srcX 117, srcY
                // 0.
                this.srcX = this.width * 9;
                this.srcY = 0;
        }

    }

    public final void setDirection(int dir) {
        if (dir < 0 || dir >= 4) {
            return;
        }

        this.direction = dir;
    }

    public final void paintWithMarker(Graphics g, Image tileImage, Image sideImage, Image backImage, Image markerImage, int x, int y, int direction) {
        this.setCellAndSource(this.row, this.col);
        // The tile is drawn 5 pixels above y and the 5 by 3 marker sits 3 pixels above that, 6
        // pixels in from x, the same spot paintMarkerLeft uses when given y - 5.
        this.paintItem(g, tileImage, sideImage, backImage, x, y - 5, direction);
        GfxUtil.drawImageRegion(g, x + 6, y - 5 - 3, markerImage, 0, 0, 5, 3, direction);
    }

    public final void paintItem(Graphics g, Image tileImage, Image sideImage, Image backImage, int x, int y, int direction) {
        this.width = 13;
        this.height = 18;
        this.setCellAndSource(this.row, this.col);
        // The first chain draws the frame piece and the second the face, so directions 1, 2 and 3
        // draw only a frame and any value not listed draws nothing.
        if (direction == 0 || direction == 24576) {
            GfxUtil.drawImageRegion(g, x, y, sideImage, 0, 0, 17, 26, direction);
        } else if (direction == 4096) {
            GfxUtil.drawImageRegion(g, x, y, backImage, 0, 0, 22, 16, 0);
        } else if (direction == 28672) {
            GfxUtil.drawImageRegion(g, x, y, backImage, 0, 0, 22, 21, 0);
        } else if (direction == 1) {
            GfxUtil.drawImageRegion(g, x, y, backImage, 44, 0, 10, 17, 8192);
        } else if (direction == 2) {
            GfxUtil.drawImageRegion(g, x, y, sideImage, 34, 0, 17, 26, 24576);
        } else if (direction == 3) {
            GfxUtil.drawImageRegion(g, x, y, backImage, 44, 0, 10, 17, 0);
        }

        if (direction == 0) {
            // Direction 0 puts the face at x + 2, y + 6; the other face cases put it 2 pixels
            // below y.
            GfxUtil.drawImageRegion(g, x + 2, y + 6, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        } else if (direction == 4096) {
            GfxUtil.drawImageRegion(g, x + 1, y + 2, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        } else if (direction == 28672) {
            GfxUtil.drawImageRegion(g, x + 2, y + 2, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        } else if (direction == 24576) {
            GfxUtil.drawImageRegion(g, x + 2, y + 2, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        }

    }

    /**
     * Always untransformed, with the same frame piece and face offset as paintItem with direction
     * 0.
     */
    public final void paintSimple(Graphics g, Image tileImage, Image sideImage, int x, int y) {
        this.width = 13;
        this.height = 18;
        this.setCellAndSource(this.row, this.col);
        GfxUtil.drawImageRegion(g, x, y, sideImage, 0, 0, 17, 26, 0);
        GfxUtil.drawImageRegion(g, x + 2, y + 6, tileImage, this.srcX, this.srcY, this.width, this.height, 0);
    }

    public final void paintPart(Graphics g, Image tileImage, Image sideImage, int x, int y, int direction) {
        this.width = 13;
        this.height = 18;
        this.setCellAndSource(this.row, this.col);
        // Uses the frame piece at x 17 of sideImage and puts the face only 1 pixel below y, for
        // any direction.
        GfxUtil.drawImageRegion(g, x, y, sideImage, 17, 0, 17, 26, direction);
        GfxUtil.drawImageRegion(g, x + 2, y + 1, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
    }

    public final void paintIcon(Graphics g, Image backImage, int x, int y) {
        this.width = 13;
        this.height = 18;
        this.setCellAndSource(this.row, this.col);
        // Draws only rows 16 to 31 of backImage, 16 pixels below y, with no face.
        GfxUtil.drawImageRegion(g, x, y + 16, backImage, 0, 16, 22, 16, 0);
    }

    public final void paintSmall(Graphics g, Image backImage, int x, int y, int direction) {
        this.width = 13;
        this.height = 18;
        this.setCellAndSource(this.row, this.col);
        if (direction == 1) {
            GfxUtil.drawImageRegion(g, x, y, backImage, 44, 0, 10, 26, 8192);
        } else if (direction == 3) {
            GfxUtil.drawImageRegion(g, x, y, backImage, 44, 0, 10, 26, 0);
        } else if (direction == 4096 || direction == 28672) {
            GfxUtil.drawImageRegion(g, x, y + 16, backImage, 0, 16, 22, 16, 0);
        }

    }

    public final void paintHalf(Graphics g, Image tileImage, Image sideImage, Image backImage, int x, int y, int direction) {
        this.width = 13;
        this.height = 18;
        this.setCellAndSource(this.row, this.col);
        // Directions 1 and 2 are rewritten to 4096 and 24576 so the face chain below handles them;
        // 3 stays 3 and gets its face drawn with transform 28672. For example, direction 2 at (10,
        // 20) draws the frame untransformed and the face at (12, 22).
        switch(direction) {
            case 1:
                direction = 4096;
                // Only the cell at x 201, y 242 gets the 21-pixel-high piece; every other position
                // with direction 1 gets 16 pixels.
                if (x == 201 && y == 242) {
                    GfxUtil.drawImageRegion(g, x, y, backImage, 0, 0, 22, 21, 0);
                } else {
                    GfxUtil.drawImageRegion(g, x, y, backImage, 0, 0, 22, 16, 0);
                }
                break;
            case 2:
                direction = 24576;
                GfxUtil.drawImageRegion(g, x, y, sideImage, 17, 0, 17, 26, 0);
                break;
            case 3:
                GfxUtil.drawImageRegion(g, x, y, backImage, 0, 0, 22, 21, 0);
                break;
            default:
                // Other directions pass through unchanged: a face is drawn for 0, 4096, 24576 and
                // 28672, and nothing is drawn over the frame for any other value.
                GfxUtil.drawImageRegion(g, x, y, sideImage, 17, 0, 17, 26, direction);
        }

        if (direction == 0) {
            GfxUtil.drawImageRegion(g, x + 2, y + 1, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        } else if (direction == 4096) {
            GfxUtil.drawImageRegion(g, x + 1, y + 2, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        } else if (direction == 24576) {
            GfxUtil.drawImageRegion(g, x + 2, y + 2, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        } else if (direction == 28672) {
            GfxUtil.drawImageRegion(g, x + 6, y + 2, tileImage, this.srcX, this.srcY, this.width, this.height, direction);
        } else if (direction == 3) {
            GfxUtil.drawImageRegion(g, x + 1 + 1, y + 2, tileImage, this.srcX, this.srcY, this.width, this.height, 28672);
        }

    }

    /**
     * Ignores row and col. Any direction other than 1, 3, 4096 and 28672 uses the sideImage
     * region.
     */
    public final void paintBadge(Graphics g, Image sideImage, Image backImage, int x, int y, int direction) {
        this.width = 13;
        this.height = 18;
        switch(direction) {
            case 1:
            case 4096:
                GfxUtil.drawImageRegion(g, x, y, backImage, 22, 0, 22, 21, 0);
                break;
            case 3:
            case 28672:
                GfxUtil.drawImageRegion(g, x, y, backImage, 22, 0, 22, 21, 0);
                break;
            default:
                GfxUtil.drawImageRegion(g, x, y, sideImage, 34, 0, 17, 26, 0);
        }

    }

    public final void paintBase(Graphics g, Image backImage, int x, int y, int direction) {
        this.width = 13;
        this.height = 18;
        // Only directions 1 and 4096 draw anything; y 242 alone selects the 21-pixel-high piece.
        switch(direction) {
            case 1:
            case 4096:
                if (y == 242) {
                    GfxUtil.drawImageRegion(g, x, y, backImage, 22, 0, 22, 21, 0);
                } else {
                    GfxUtil.drawImageRegion(g, x, y, backImage, 22, 0, 22, 16, 0);
                }
                break;
        }

    }

    public final void paintFallback(Graphics g, Image sideImage, int x, int y) {
        this.width = 13;
        this.height = 18;
        // Draws the same sideImage piece as the default case of paintBadge, with no face.
        GfxUtil.drawImageRegion(g, x, y, sideImage, 34, 0, 17, 26, 0);
    }

    /**
     * Uses marker columns 0 to 4; paintMarkerRight uses columns 5 to 9 at the same spot.
     */
    public static void paintMarkerLeft(Graphics g, Image markerImage, int x, int y, int direction) {
        GfxUtil.drawImageRegion(g, x + 6, y - 3, markerImage, 0, 0, 5, 3, direction);
    }

    public static void paintMarkerRight(Graphics g, Image markerImage, int x, int y, int direction) {
        GfxUtil.drawImageRegion(g, x + 6, y - 3, markerImage, 5, 0, 5, 3, direction);
    }
}
