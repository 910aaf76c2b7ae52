/*
 * Runs the game on its own thread. Each pass stamps frameTime, loads one queued resource while
 * loading, clears frameDone, calls update(), applies any key releases, and repaints synchronously
 * only if update set frameDone. Presses set bits in keyState at once and set inputState to 1;
 * releases are only gathered, and are cleared after update once the press has been handled, so a
 * tap shorter than a frame is still seen. Most of the state is static and shared with the screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import billing.Billing;

// The canvas with the frame loop: keys go into the flag word keyState, each frame runs update() and paint(g).
public abstract class GameCanvas extends Canvas implements Runnable {
    public static int gameState;
    public static int keyState;
    public static int inputState = 2;
    public static long frameTime;
    public static long lastKey;
    public static boolean frameDone;
    public static boolean dirty;
    public static FrameTable resources = new FrameTable();
    public static int viewX;
    public static int viewY;
    public static boolean cheatsEnabled;
    public static boolean lockedMode;
    public static boolean hintShown;
    public static boolean showExtraText;
    public static int soundKey;
    public Billing buffer = new Billing();
    public boolean overflowed;
    public int scrollY;
    private int releasedKeys;
    private Thread thread;

    public GameCanvas() {
        setFullScreenMode(true);
        viewX = getWidth();
        viewY = getHeight();
    }

    public abstract void update();

    public abstract void handleKey(int keyCode);

    public abstract void onHide();

    public abstract void onShow();

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        // Clearing the thread makes the check in run fail, so the loop ends after its current
        // pass.
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            frameTime = System.currentTimeMillis();
            if (resources.status == 1) {
                resources.process();
            }
            frameDone = false;
            update();
            // Releases wait while inputState is 1, that is until the screens have handled the
            // press and set it to 0 (clearKeys also does).
            if (releasedKeys != 0 && inputState != 1) {
                keyState &= ~releasedKeys;
                releasedKeys = 0;
                inputState = 2;
            }
            if (frameDone) {
                repaint();
                serviceRepaints();
                // Cleared only after the synchronous repaint, so a full-repaint request made
                // during update lasts through one paint.
                dirty = false;
            }
        }
    }

    public static int screenWidth() {
        return viewX;
    }

    public static int screenHeight() {
        return viewY;
    }

    public final int getBaseY() {
        return getHeight() - 20;
    }

    public static void requestRepaint(boolean full) {
        dirty = full;
    }

    public static void clearKeys() {
        keyState = 0;
        inputState = 0;
    }

    private int flagOf(int keyCode) {
        // Codes -6 and 42 (Canvas.KEY_STAR) give 16, which BaseScreen reads as the left soft key;
        // -7 and 35 (KEY_POUND) give 512, the right one.
        if (keyCode == -6 || keyCode == 42) {
            return 16;
        }
        if (keyCode == -7 || keyCode == 35) {
            return 512;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 256;
            default:
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int flag = flagOf(keyCode);
        if (flag != 0) {
            // A new press cancels a pending release of the same key, so a quick release and press
            // inside one frame keeps the key down.
            releasedKeys &= ~flag;
            keyState |= flag;
            inputState = 1;
        }
    }

    protected void keyReleased(int keyCode) {
        // Only recorded here; run clears the bits from keyState later.
        releasedKeys |= flagOf(keyCode);
    }

    protected void sizeChanged(int w, int h) {
        viewX = w;
        viewY = h;
    }

    protected void hideNotify() {
        onHide();
    }

    protected void showNotify() {
        onShow();
    }
}
