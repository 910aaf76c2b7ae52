package unnamed;

import javax.microedition.lcdui.Graphics;

// The effects: the size of each kind of on-screen effect, and the flash that marks a new page of the menu.
public final class Effects {
    public static final int[][] sizes = {{32, 32}, {34, 34}, {32, 32}, {32, 32}, {40, 40}, {48, 48}};
    private int page;
    private int start;

    // starts the flash when the page has changed
    public void play(int newPage) {
        if (newPage != page) {
            page = newPage;
            start = BoosterCanvas.tickCount;
        }
    }

    // draws the flash from the top y for the duration in ms
    public void play(Graphics g, int y, int duration) {
        int age = BoosterCanvas.tickCount - start;
        if (age >= 0 && age < duration) {
            int height = (g.getClipHeight() - y) * (duration - age) / duration;
            g.setColor(0xFFFFFF);
            for (int row = y; row < y + height; row += 4) {
                g.drawLine(0, row, g.getClipWidth(), row);
            }
        }
    }
}
