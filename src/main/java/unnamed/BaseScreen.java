package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The menu engine over the table of rows: each row is a page, read as
// [id, ?, title text, left soft text, left action, right soft text, right action, ?, option count, kind, ?,
// then per option its text, its action and one more].
public abstract class BaseScreen {
    public static final int HEADER = 11;
    public static int[][] frames;
    public static int frameIndex;
    public static int selection;
    public MenuItem[] items;
    public Graphics graphics;
    public int screenWidth;
    public int screenHeight;
    public int pageX;
    private GameCanvas canvas;
    private int stride;
    private long splashStart;

    public abstract void handleKey(int action);

    public abstract boolean advance(int keys, int[] row);

    public abstract void initScreen();

    public abstract void paintIcons();

    public abstract void paintItems();

    public abstract void drawOverlay();

    public final void init(GameCanvas canvas, int stride, int[][] table) {
        this.canvas = canvas;
        this.stride = stride;
        frames = table;
        frameIndex = 0;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        pageX = screenWidth >> 1;
    }

    // shows the page whose id is given
    public void enterState(int id) {
        for (int i = 0; i < frames.length; i++) {
            if (frames[i][0] == id) {
                frameIndex = i;
                setLastKey(id);
                return;
            }
        }
    }

    public final void setLastKey(int key) {
        GameCanvas.lastKey = key;
    }

    // the column of the selected option
    public final int frameOf(int column) {
        return frames[frameIndex][HEADER + selection * stride + column];
    }

    // moves along the options, then fire acts on the selected option (on a page without options, as the left
    // soft key), and the soft keys act where the page shows their label
    public final void handleInput(int keys) {
        int[] row = frames[frameIndex];
        if (advance(keys, row) && GameCanvas.inputState == 1) {
            int action = 0;
            if (Flags.isSet(keys, 256) && row[8] > 0) {
                action = frameOf(1);
            } else if ((Flags.isSet(keys, 256) || Flags.isSet(keys, 16)) && row[3] != 0) {
                action = row[4];
            } else if (Flags.isSet(keys, 512) && row[5] != 0) {
                action = row[6];
            }
            if (action != 0) {
                GameCanvas.clearKeys();
                canvas.handleKey(action);
            } else if ((keys & 12) == 0) {
                GameCanvas.inputState = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        graphics = g;
        if (HudRenderer2.palette != null) {
            HudRenderer2.palette.draw(g, 0, 0);
        } else {
            g.setColor(FrameTable.background);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        paintItems();
        paintIcons();
        drawOverlay();
    }

    public final int currentX() {
        return 2;
    }

    public final int headerY() {
        return screenHeight - items[0].lineHeight - 2;
    }

    public final int valueX(int textId) {
        return screenWidth - 2 - items[0].width(FrameTable.animations[textId].codes, 0, Integer.MAX_VALUE);
    }

    // asks the question of the text given: returns 1 for yes (left soft key or fire), 0 for no, -1 while waiting
    public final int runPrompt(int textId, int keys) {
        MenuItem font = HudRenderer2.textSheet;
        graphics.setColor(FrameTable.background);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        font.align = 1;
        font.drawWrapped(graphics, 10, screenHeight / 3, screenWidth - 20, screenHeight / 2, FrameTable.animations[textId].codes, 0);
        font.align = 0;
        font.draw(graphics, 2, screenHeight - font.lineHeight - 2, 2);
        font.align = 2;
        font.draw(graphics, screenWidth - 2, screenHeight - font.lineHeight - 2, 3);
        int answer = -1;
        if (Flags.isSet(keys, 16) || Flags.isSet(keys, 256)) {
            answer = 1;
        } else if (Flags.isSet(keys, 512)) {
            answer = 0;
        }
        if (answer != -1) {
            GameCanvas.clearKeys();
        }
        return answer;
    }

    public final int runSoundPrompt(int keys) {
        return runPrompt(10, keys);
    }

    // shows each image on its colour for a half second times the count given; true once all are shown
    public final boolean runSplash(long[] ids, int[] colors, int halfSeconds) {
        if (splashStart == 0) {
            splashStart = GameCanvas.frameTime;
        }
        int shown = (int) ((GameCanvas.frameTime - splashStart) / (halfSeconds * 500));
        if (shown >= ids.length) {
            return true;
        }
        graphics.setColor(colors[shown]);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        Image image = GameCanvas.resources.loadImage(ids[shown]);
        if (image != null) {
            graphics.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        return false;
    }
}
