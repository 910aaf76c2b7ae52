/*
 * Draws frames cut from one image laid out as a grid read row by row; the anchor is subtracted
 * from the draw point, so x, y mark where the anchor lands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// frames cut from one image, each drawn around its anchor
public final class IconSet {
    public Image image;
    private int width;
    private int height;
    private int anchorX;
    private int anchorY;
    private int columns;

    // cuts the image into frames of the given size, in rows
    public void init(Image image, int width, int height, int anchorX, int anchorY) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        // At least one column, even when the image is narrower than a frame.
        columns = Math.max(1, image.getWidth() / width);
    }

    // cuts the image into count frames side by side, anchored at their centres
    public void initFrames(Image image, int count) {
        int w = Math.max(1, image.getWidth() / count);
        init(image, w, image.getHeight(), w >> 1, image.getHeight() >> 1);
    }

    public int frameWidth(int frame) {
        return width;
    }

    public int frameHeight(int frame) {
        return height;
    }

    public int frameCount() {
        return columns * Math.max(1, image.getHeight() / height);
    }

    public void draw(Graphics g, int x, int y, int frame) {
        drawTransformed(g, x, y, frame, 0);
    }

    public void drawTransformed(Graphics g, int x, int y, int frame, int transform) {
        if (g == null || image == null) {
            return;
        }
        // Wraps any frame number into range, negatives too. For example, with 4 frames, -1 becomes
        // 3.
        frame %= frameCount();
        if (frame < 0) {
            frame += frameCount();
        }
        int sx = frame % columns * width;
        int sy = frame / columns * height;
        // Transforms 4 and above include a quarter turn, which swaps the region's width and
        // height, so the anchor offsets are swapped to match.
        if (transform >= 4) {
            g.drawRegion(image, sx, sy, width, height, transform, x - anchorY, y - anchorX, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(image, sx, sy, width, height, transform, x - anchorX, y - anchorY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
