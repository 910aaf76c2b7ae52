package unnamed;

import javax.microedition.lcdui.Graphics;

// The short effects on the level: each has a kind, a world position and an age; it is drawn with the frame of its kind.
public final class Buffer {
    public static final int LIFETIME = 600;
    public IconSet background;
    public boolean[] visible;
    private int[] x;
    private int[] y;
    private int[] type;
    private int[] age;

    public Buffer(int capacity) {
        visible = new boolean[capacity];
        x = new int[capacity];
        y = new int[capacity];
        type = new int[capacity];
        age = new int[capacity];
    }

    // returns the index of the new effect, or -1 when all are in use
    public int add(int px, int py, int kind) {
        for (int i = 0; i < visible.length; i++) {
            if (!visible[i]) {
                visible[i] = true;
                type[i] = kind;
                age[i] = 0;
                move(i, px, py);
                return i;
            }
        }
        return -1;
    }

    public void move(int i, int px, int py) {
        x[i] = px;
        y[i] = py;
    }

    public void update(int delta) {
        for (int i = 0; i < visible.length; i++) {
            age[i] += delta;
            if (age[i] > LIFETIME) {
                visible[i] = false;
            }
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < visible.length; i++) {
            if (visible[i] && background != null) {
                int[] size = Effects.sizes[type[i]];
                background.draw(g, HudRenderer2.toPixels(x[i] + (size[0] >> 1)), HudRenderer2.toPixels(y[i] + (size[1] >> 1)), type[i]);
            }
        }
    }
}
