/*
 * Paints a world's backdrop. It clears to FrameTable.background, and when both tile sets are
 * present, it fills the view with ground tiles scrolled at half the camera speed in a checkerboard
 * of frames 0 and 1. Scenery is drawn two widths apart, scrolled at a quarter of the camera speed
 * plus the drift.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The backdrop of a world: its ground tiles over the whole view, and a layer of scenery that drifts slowly.
public final class Palette {
    public int type;
    private int width;
    private int height;
    private IconSet ground;
    private IconSet scenery;
    private int drift;

    public Palette(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public void setTiles(IconSet ground, IconSet scenery) {
        this.ground = ground;
        this.scenery = scenery;
    }

    // starts the scenery again from its place
    public void apply() {
        drift = 0;
    }

    public void update(int delta) {
        drift += delta;
    }

    public void draw(Graphics g, int camX, int camY) {
        g.setColor(FrameTable.background);
        g.fillRect(0, 0, width, height);
        if (ground == null || scenery == null) {
            return;
        }
        int tw = ground.frameWidth(0);
        int th = ground.frameHeight(0);
        // The double modulo keeps the offset in (-tw, 0] even for a negative camera. For example,
        // camX -10 with tw 16 gives -5, then 11, then -11.
        int ox = -(((camX >> 1) % tw) + tw) % tw;
        int oy = -(((camY >> 1) % th) + th) % th;
        for (int y = oy; y < height; y += th) {
            for (int x = ox; x < width; x += tw) {
                ground.draw(g, x + (tw >> 1), y + (th >> 1), ((x - ox) / tw + (y - oy) / th) % 2);
            }
        }
        int sw = scenery.frameWidth(0);
        // Drift moves the scenery one pixel per 40 units. For example, drift 400 with camX 0
        // shifts it 10 pixels left.
        int sx = -((drift / 40 + (camX >> 2)) % (sw * 2));
        for (int x = sx; x < width + sw; x += sw * 2) {
            scenery.draw(g, x, scenery.frameHeight(0), 0);
        }
    }
}
