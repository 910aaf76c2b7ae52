package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Plays the game in MicroEmulator with no display, through its keys, as a player would.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static BoosterCanvas canvas;

    private interface Condition {
        boolean holds();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    private static void waitUntil(String what, Condition condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    // starts the MIDlet as the phone does, with a new virtual machine's state
    private static void launch() {
        GameCanvas.gameState = 0;
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[]{"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320",
                    "monkey.Monkey"});
            }
        }).start();
        waitUntil("the game's canvas", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof monkey.Monkey
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof BoosterCanvas;
            }
        }, 10000);
        canvas = (BoosterCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    private static void state(final int state) {
        waitUntil("game state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == state;
            }
        }, 15000);
    }

    private static void levelState(final int state, long ms) {
        waitUntil("level state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 9 && Levels.stateTag == state;
            }
        }, ms);
    }

    private static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        sleep(120);
        canvas.keyReleased(keyCode);
        sleep(200);
    }

    private static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    private static int page() {
        return BaseScreen.frames[BaseScreen.frameIndex][0];
    }

    // moves along the arc of options to the one given, then selects it
    private static void choose(int option) {
        while (BaseScreen.selection < option) {
            press(key(Canvas.RIGHT));
        }
        while (BaseScreen.selection > option) {
            press(key(Canvas.LEFT));
        }
        press(key(Canvas.FIRE));
    }

    // from the main menu to the list of world 1's levels for one player with the first monkey
    private static void toLevelList() {
        choose(0);
        assertEquals(-28, page());
        choose(0);
        assertEquals(-25, page());
        choose(0);
        assertEquals(-29, page());
        choose(0);
        assertEquals(-33, page());
    }

    // plays the level from its intro to the tally, holding up to run
    private static void race() {
        levelState(1, 15000);
        press(key(Canvas.FIRE));
        levelState(3, 5000);
        canvas.keyPressed(key(Canvas.UP));
        levelState(6, 30000);
        canvas.keyReleased(key(Canvas.UP));
    }

    @BeforeClass
    public static void start() throws Exception {
        File home = File.createTempFile("booster", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        launch();
    }

    @Test
    public void a_startUpToMainMenu() {
        state(4);
        press(key(Canvas.FIRE));
        state(3);
        press(RIGHT_SOFT);
        assertEquals(0, BoosterCanvas.musicTrack);
        state(6);
        state(7);
        press(key(Canvas.FIRE));
        state(8);
        assertEquals(-16, page());
    }

    @Test
    public void b_playOneLevel() {
        toLevelList();
        press(key(Canvas.FIRE));
        levelState(0, 15000);
        race();
        press(key(Canvas.FIRE));
        levelState(12, 2000);
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        state(8);
        assertTrue(canvas.scores[0] > 0);
        assertTrue(canvas.hits[0] > 0);
        assertEquals(1, canvas.counters[1]);
    }
}
