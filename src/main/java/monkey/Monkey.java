/*
 * Ties the MIDlet lifecycle to one BoosterCanvas: the first startApp builds it, shows it and
 * starts its loop, later calls resume it, pauseApp hides it, and exit stops the loop before
 * telling the platform.
 */
package monkey;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BoosterCanvas;

// The MIDlet: shows the game's canvas and starts its frame loop.
public class Monkey extends MIDlet {
    private BoosterCanvas canvas;

    protected void startApp() {
        // Only the first call finds no canvas; a later startApp is a resume and only reports the
        // canvas shown.
        if (canvas == null) {
            canvas = new BoosterCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            canvas.onShow();
        }
    }

    protected void pauseApp() {
        canvas.onHide();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
