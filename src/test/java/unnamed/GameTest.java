/*
 * Drives the MIDlet headless in MicroEmulator with simulated key presses, judging progress only
 * from static game fields: GameCanvas.gameState, Levels.stateTag and the menu page read from
 * BaseScreen. The tests run in name order against one running game, so each starts on the page and
 * with the records the one before it left. launch starts the emulator on its own thread and waits
 * for the canvas; press then feeds keys into that canvas and waits for the game to consume them.
 * Records are files under a fresh temporary user.home, so they survive the relaunches in the later
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

// Plays the game in MicroEmulator with no display, through its keys, as a player would.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    private static final int LEFT_SOFT = -6;
    /**
     * Key code sent straight to keyPressed; these tests use it to go back, to pause a level and to
     * answer no.
     */
    private static final int RIGHT_SOFT = -7;
    /**
     * Set by launch and replaced on each relaunch; press, key and the assertions all go through
     * it.
     */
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

    /**
     * Checks the condition before the deadline, so one that already holds returns at once; on
     * timeout the AssertionError names the game state, level state and page, showing where the
     * game stopped.
     */
    private static void waitUntil(String what, Condition condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " in game state " + GameCanvas.gameState

                        + ", level state " + Levels.stateTag + ", page " + page());
            }
            sleep(20);
        }
    }

    // starts the MIDlet as the phone does, with a new virtual machine's state
    private static void launch() {
        // Cleared first so that, on a relaunch, the wait below cannot pass on the previous game's
        // nonzero state.
        GameCanvas.gameState = 0;
        new Thread(new Runnable() {
            public void run() {
                // Runs on a separate thread so this one can poll meanwhile; "--rms file" stores
                // records as files under user.home, which is what lets options and scores outlive
                // a restart.
                Headless.main(new String[]{"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320",
                    "monkey.Monkey"});
            }
        }).start();
        waitUntil("the game's canvas", new Condition() {
            public boolean holds() {
                // Both the MIDlet class and the current screen are checked, so the canvas read
                // below belongs to the new game.
                return GameCanvas.gameState != 0 && MIDletBridge.getCurrentMIDlet() instanceof monkey.Monkey
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof BoosterCanvas;
            }
        }, 30000);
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
                // A level state only counts while the game is in state 9, so a stale stateTag from
                // an earlier level cannot satisfy the wait.
                return GameCanvas.gameState == 9 && Levels.stateTag == state;
            }
        }, ms);
    }

    // presses and lets go of a key, then waits until the game has taken it
    private static void press(int keyCode) {
        // The key is held 120 ms so the game loop sees it pressed before it is released.
        canvas.keyPressed(keyCode);
        sleep(120);
        canvas.keyReleased(keyCode);
        // Both loops share this 3 s deadline, so press never blocks for more than about 3.3 s and
        // never fails by itself; the caller's assertions catch a key that was not taken.
        long end = System.currentTimeMillis() + 3000;
        while (GameCanvas.keyState != 0 && System.currentTimeMillis() < end) {
            sleep(5);
        }
        // Two further renders plus 150 ms let the screen reflect the key before anything is
        // asserted.
        int frame = canvas.renderCount;
        while (canvas.renderCount < frame + 2 && System.currentTimeMillis() < end) {
            sleep(5);
        }
        sleep(150);
    }

    private static int key(int gameAction) {
        // Asks the canvas for this device's code of the game action, so no key numbers are
        // hard-coded.
        return canvas.getKeyCode(gameAction);
    }

    private static boolean loaded(long id) {
        long[] ids = GameCanvas.resources.loadedIds;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    private static int page() {
        // The first entry of the current frame serves as the page id; every page checked here is
        // negative, the main menu being -16.
        return BaseScreen.frames[BaseScreen.frameIndex][0];
    }

    // moves along the arc of options to the one given
    private static void moveTo(int option) {
        // Steps RIGHT while the selection is below the target and LEFT otherwise, at most 40
        // presses; e.g. from selection 1 to option 3 takes two RIGHT presses. An option that
        // cannot be reached makes the assertion fail.
        for (int i = 0; i < 40 && BaseScreen.selection != option; i++) {
            press(key(BaseScreen.selection < option ? Canvas.RIGHT : Canvas.LEFT));
        }
        assertEquals("option on page " + page(), option, BaseScreen.selection);
    }

    private static void choose(int option) {
        moveTo(option);
        press(key(Canvas.FIRE));
    }

    // from the main menu to the list of the world's levels for one player with the first monkey
    private static void toLevelListOf(int world) {
        choose(0);
        assertEquals(-28, page());
        choose(0);
        assertEquals(-25, page());
        choose(0);
        assertEquals(-29, page());
        // The page after choosing the world is left to the caller, since a shut world keeps page
        // -29.
        choose(world);
    }

    private static void toLevelList() {
        toLevelListOf(0);
        assertEquals(-33, page());
    }

    // plays the level from its intro to the tally, holding up to run
    private static void race() {
        levelState(1, 15000);
        press(key(Canvas.FIRE));
        levelState(3, 5000);
        // UP is held rather than pressed, so the runner keeps going until the tally (level state
        // 6), which may take up to 30 s.
        canvas.keyPressed(key(Canvas.UP));
        levelState(6, 30000);
        canvas.keyReleased(key(Canvas.UP));
    }

    private static void back(int toPage) {
        // Up to eight RIGHT_SOFT presses, stopping as soon as the page is reached.
        for (int i = 0; i < 8 && page() != toPage; i++) {
            press(RIGHT_SOFT);
        }
        assertEquals(toPage, page());
    }

    private static void gone() {
        waitUntil("the end of the MIDlet", new Condition() {
            public boolean holds() {
                // The MIDlet counts as ended once the emulator's current MIDlet is no longer the
                // game's.
                return !(MIDletBridge.getCurrentMIDlet() instanceof monkey.Monkey);
            }
        }, 10000);
    }

    // the first prompt, music on, the splash, the title, the main menu
    private static void toMainMenu() {
        state(4);
        press(key(Canvas.FIRE));
        state(3);
        press(key(Canvas.FIRE));
        state(7);
        press(key(Canvas.FIRE));
        state(8);
    }

    // quits from the pause menu, confirming it
    private static void quitLevel() {
        // RIGHT_SOFT pauses (level state 9); UP and FIRE, then DOWN and FIRE, quit and confirm,
        // ending at game state 8.
        press(RIGHT_SOFT);
        assertEquals(9, Levels.stateTag);
        press(key(Canvas.UP));
        press(key(Canvas.FIRE));
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        state(8);
    }

    @BeforeClass
    public static void start() throws Exception {
        // The temporary file is deleted and remade as a directory, giving a new, empty home and
        // record store on each run.
        File home = File.createTempFile("booster", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        // the emulator's list of open media players is changed by its sound thread and the game's at once
        Field players = MIDletBridge.class.getDeclaredField("players");
        // Set through reflection before launch so that players created afterwards go into a list
        // whose add and remove are synchronized.
        players.setAccessible(true);
        players.set(null, new ArrayList<Object>() {
            public synchronized boolean add(Object player) {
                return super.add(player);
            }

            public synchronized boolean remove(Object player) {
                return super.remove(player);
            }
        });
        launch();
    }

    @Test
    public void a_startUpToMainMenu() {
        state(4);
        press(key(Canvas.FIRE));
        state(3);
        // RIGHT_SOFT answers the state-3 prompt, leaving musicTrack at 0, the silent step of
        // SoundPlayer.volumes.
        press(RIGHT_SOFT);
        assertEquals(0, BoosterCanvas.musicTrack);
        state(6);
        state(7);
        press(key(Canvas.FIRE));
        state(8);
        assertEquals(-16, page());
    }

    @Test
    public void b_playOneLevel() throws Exception {
        toLevelList();
        press(key(Canvas.FIRE));
        levelState(0, 15000);
        race();
        press(key(Canvas.FIRE));
        levelState(12, 2000);
        // The distance is read from the canvas's private callback field; divided by 10000 it must
        // equal counters[8].
        Field game = BoosterCanvas.class.getDeclaredField("callback");
        game.setAccessible(true);
        int distance = ((Callback) game.get(canvas)).distance / 10000;
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        state(8);
        assertEquals(-33, page());
        assertTrue(canvas.scores[0] > 0);
        assertTrue(canvas.bestTimes[0] > 0);
        // counters[1] counts races started and counters[3] races finished, as test d also relies
        // on.
        assertEquals(1, canvas.counters[1]);
        assertEquals(1, canvas.counters[3]);
        assertTrue(distance > 0);
        assertEquals(distance, canvas.counters[8]);
    }

    @Test
    public void c_replayNextLevelAndPause() {
        press(key(Canvas.FIRE));
        assertEquals(-13, page());
        choose(0);
        race();
        press(key(Canvas.FIRE));
        levelState(12, 2000);
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        levelState(1, 15000);
        // After DOWN and FIRE on the tally the next level is loaded and the previous one's
        // resource is no longer loaded.
        assertTrue(loaded(Resources.levels[1]));
        assertFalse(loaded(Resources.levels[0]));
        press(key(Canvas.FIRE));
        levelState(3, 5000);
        // Hiding pauses the level (state 9) and showing it again does not resume it; only FIRE
        // does, back to state 3.
        canvas.onHide();
        assertEquals(9, Levels.stateTag);
        canvas.onShow();
        sleep(300);
        assertEquals(9, Levels.stateTag);
        press(key(Canvas.FIRE));
        assertEquals(3, Levels.stateTag);
        quitLevel();
        assertEquals(-13, page());
        press(RIGHT_SOFT);
        assertEquals(-33, page());
        assertEquals(0, canvas.scores[1]);
    }

    @Test
    public void d_timeRunsOutThreeTimes() {
        int seconds = Levels.levelInfo[2][1];
        // Allowing one second makes the time run out (level state 11) on each attempt; the old
        // limit is put back afterwards.
        Levels.levelInfo[2][1] = 1;
        int races = canvas.counters[1];
        int finished = canvas.counters[3];
        choose(2);
        for (int attempt = 0; attempt < 3; attempt++) {
            levelState(1, 15000);
            assertEquals(attempt, Levels.attempt);
            press(key(Canvas.FIRE));
            levelState(11, 10000);
            press(key(Canvas.FIRE));
        }
        state(8);
        Levels.levelInfo[2][1] = seconds;
        assertEquals(0, canvas.scores[2]);
        assertEquals(races + 3, canvas.counters[1]);
        assertEquals(finished, canvas.counters[3]);
    }

    @Test
    public void e_highScoreTakesAName() {
        // This score lifts the total high enough that the tally goes to level state 14, the name
        // entry, instead of 12.
        canvas.scores[3] = 60000;
        choose(1);
        race();
        press(key(Canvas.FIRE));
        levelState(14, 2000);
        int total = canvas.sumScores(0);
        press(key(Canvas.FIRE));
        state(8);
        assertEquals(-26, page());
        // Six FIRE presses finish the name; its first letter is expected to be 'A' in tierData.
        for (int i = 0; i < 6; i++) {
            press(key(Canvas.FIRE));
        }
        assertEquals(-23, page());
        assertEquals(total, canvas.highScores[0][3]);
        assertEquals('A', canvas.tierData[0][3][0]);
        press(RIGHT_SOFT);
        assertEquals(-16, page());
    }

    @Test
    public void f_cupOfAWorldThenTheBonusSequence() {
        choose(0);
        choose(1);
        assertEquals(-37, page());
        choose(0);
        choose(0);
        assertEquals(-5, page());
        // The cup stays shut on page -5 until scores 30 to 38 are set, after which the same choice
        // starts the first special level.
        choose(3);
        assertEquals(-5, page());
        for (int i = 30; i < 39; i++) {
            canvas.scores[i] = 100;
        }
        choose(3);
        levelState(1, 15000);
        assertTrue(loaded(Resources.levels[BoosterScreen.specialLevels[0]]));
        race();
        press(key(Canvas.FIRE));
        levelState(12, 2000);
        press(key(Canvas.FIRE));
        levelState(1, 5000);
        assertTrue(loaded(Resources.levels[BoosterScreen.specialLevels[1]]));
        // After the first special level the next one is loaded at once, and players[0][2] has
        // become 1.
        assertEquals(1, Callback.players[0][2]);
        press(key(Canvas.FIRE));
        levelState(3, 5000);
        quitLevel();
        assertEquals(-5, page());
    }

    @Test
    public void g_timeTrialKeepsTheBestTime() {
        back(-28);
        choose(2);
        assertEquals(-20, page());
        choose(0);
        choose(1);
        choose(0);
        assertEquals(-1, page());
        // The best time may only shrink, and it shrinks exactly when this run's time in
        // players[0][5] beat it.
        int best = canvas.bestTimes[0];
        press(key(Canvas.FIRE));
        race();
        press(key(Canvas.FIRE));
        levelState(12, 2000);
        assertTrue(canvas.bestTimes[0] > 0 && canvas.bestTimes[0] <= best);
        assertEquals(Callback.players[0][5] < best, canvas.bestTimes[0] < best);
        press(key(Canvas.FIRE));
        race();
        assertEquals(1, Callback.players[0][0]);
        press(key(Canvas.FIRE));
        levelState(12, 2000);
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        state(8);
        assertEquals(-1, page());
    }

    @Test
    public void h_marathonOpensOnceEveryLevelIsDone() {
        back(-28);
        choose(3);
        assertEquals(-28, page());
        // Every score is raised to at least 1; only then does the marathon page -22 open instead
        // of staying on -28.
        for (int i = 0; i < canvas.scores.length; i++) {
            canvas.scores[i] = Math.max(canvas.scores[i], 1);
        }
        choose(3);
        assertEquals(-22, page());
        choose(1);
        choose(0);
        choose(1);
        levelState(1, 15000);
        // The choices made here lead to two players, the second with players[1][0] set to 1.
        assertEquals(2, Callback.players.length);
        assertEquals(1, Callback.players[1][0]);
        race();
        press(key(Canvas.FIRE));
        levelState(1, 5000);
        press(key(Canvas.FIRE));
        levelState(3, 5000);
        press(RIGHT_SOFT);
        int volume = BoosterCanvas.musicTrack;
        press(key(Canvas.DOWN));
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        // The third entry of the pause menu steps the volume by one, wrapping at the length of
        // SoundPlayer.volumes; e.g. 3 becomes 0.
        assertEquals((volume + 1) % SoundPlayer.volumes.length, BoosterCanvas.musicTrack);
        press(key(Canvas.DOWN));
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        state(8);
    }

    @Test
    public void i_menuPausesWhileHidden() {
        back(-16);
        canvas.onHide();
        // The menu stays paused after onShow; only a FIRE press clears the flag.
        assertTrue(canvas.paused);
        canvas.onShow();
        sleep(300);
        assertTrue(canvas.paused);
        press(key(Canvas.FIRE));
        assertFalse(canvas.paused);
        assertEquals(-16, page());
    }

    @Test
    public void j_helpAndAboutPages() {
        choose(2);
        assertEquals(-21, page());
        press(key(Canvas.RIGHT));
        press(key(Canvas.LEFT));
        assertEquals(-21, page());
        press(RIGHT_SOFT);
        choose(3);
        assertEquals(-4, page());
        // The about page, -4, shows no cursor.
        assertFalse(canvas.screen.showCursor);
        press(RIGHT_SOFT);
        assertEquals(-16, page());
    }

    @Test
    public void k_highScoresAndScrollingStats() {
        choose(1);
        assertEquals(-23, page());
        moveTo(4);
        press(key(Canvas.DOWN));
        // The first DOWN scrolls the statistics by one; five more stop at statOrder.length - 4,
        // and UP takes one back.
        assertEquals(1, canvas.screen.scrollOffset);
        for (int i = 0; i < 5; i++) {
            press(key(Canvas.DOWN));
        }
        assertEquals(BoosterScreen.statOrder.length - 4, canvas.screen.scrollOffset);
        press(key(Canvas.UP));
        assertEquals(BoosterScreen.statOrder.length - 5, canvas.screen.scrollOffset);
        press(RIGHT_SOFT);
        assertEquals(-16, page());
    }

    @Test
    public void l_worldOpensAfterEightLevelsAndTheDemoLimit() {
        // With only the first eight scores set, world 1 stays shut; setting a ninth opens its
        // level list.
        for (int i = 0; i < 15; i++) {
            canvas.scores[i] = i < 8 ? 1 : 0;
        }
        toLevelListOf(1);
        assertEquals(-29, page());
        canvas.scores[8] = 1;
        choose(1);
        assertEquals(-33, page());
        // With lockedMode on, the fourth level cannot be opened and world 1 cannot be chosen from
        // page -25.
        GameCanvas.lockedMode = true;
        choose(3);
        assertEquals(-33, page());
        back(-25);
        choose(1);
        assertEquals(-25, page());
        GameCanvas.lockedMode = false;
        back(-16);
    }

    @Test
    public void m_secretKeysAndTheFullGameEntry() {
        int[] combo = {Canvas.UP, Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.LEFT, Canvas.RIGHT};
        for (int i = 0; i < combo.length; i++) {
            press(key(combo[i]));
        }
        assertFalse(canvas.overflowed);
        // The eight-key sequence alone does not set overflowed; the FIRE after it does.
        press(key(Canvas.FIRE));
        assertTrue(canvas.overflowed);
        back(-16);
        // With hintShown set, option 6 leads to page -11, where choosing makes one request that
        // leaves the buffer unpaid.
        GameCanvas.hintShown = true;
        choose(6);
        assertEquals(-11, page());
        choose(1);
        assertEquals(1, canvas.buffer.requests);
        assertFalse(canvas.buffer.isPaid());
        GameCanvas.hintShown = false;
        back(-16);
    }

    @Test
    public void n_optionsAreKeptAfterQuitAndRestart() {
        final int[] vibrations = {0};
        final Device device = DeviceFactory.getDevice();
        // Wraps the emulator's device in a proxy that counts vibrate calls and passes every call
        // through to the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            vibrations[0]++;
                        }
                        return method.invoke(device, args);
                    }
                }));
        choose(4);
        assertEquals(-3, page());
        choose(0);
        press(key(Canvas.RIGHT));
        press(key(Canvas.FIRE));
        assertFalse(BoosterCanvas.musicOn);
        int volume = BoosterCanvas.musicTrack + 1;
        choose(1);
        press(key(Canvas.RIGHT));
        press(key(Canvas.FIRE));
        assertEquals(volume, BoosterCanvas.musicTrack);
        choose(3);
        press(key(Canvas.RIGHT));
        // Moving onto a setting does not vibrate; confirming the effects option with FIRE does.
        assertEquals(0, vibrations[0]);
        press(key(Canvas.LEFT));
        press(key(Canvas.FIRE));
        assertTrue(BoosterCanvas.effectsOn);
        assertTrue(vibrations[0] >= 1);
        choose(0);
        press(key(Canvas.LEFT));
        assertTrue(BoosterCanvas.musicOn);
        // A change left with RIGHT_SOFT instead of FIRE is not kept.
        press(RIGHT_SOFT);
        assertFalse(BoosterCanvas.musicOn);
        back(-16);
        int score = canvas.scores[0];
        choose(5);
        assertEquals(-8, page());
        choose(1);
        gone();
        // These fields are set to the opposite of the saved options, so the checks after relaunch
        // pass only if the options were read back from the records.
        BoosterCanvas.musicOn = true;
        BoosterCanvas.musicTrack = 3;
        BoosterCanvas.effectsOn = false;
        launch();
        toMainMenu();
        assertFalse(BoosterCanvas.musicOn);
        assertEquals(volume, BoosterCanvas.musicTrack);
        assertTrue(BoosterCanvas.effectsOn);
        assertEquals(score, canvas.scores[0]);
        assertEquals('A', canvas.tierData[0][3][0]);
    }

    @Test
    public void o_musicFollowsTheOptions() {
        // Skipped when the machine offers no audio Clip line.
        Assume.assumeTrue("a sound device", AudioSystem.isLineSupported(new Line.Info(Clip.class)));
        assertEquals(-16, page());
        assertFalse(canvas.soundPlayer.isPlaying(0));
        choose(4);
        choose(0);
        // the second time, the player that switching off released is made again
        for (int i = 0; i < 2; i++) {
            press(key(Canvas.LEFT));
            // the host closes a player that stops, and the game makes it again
            waitUntil("the music", new Condition() {
                public boolean holds() {
                    return canvas.soundPlayer.isPlaying(0);
                }
            }, 2000);
            press(key(Canvas.RIGHT));
            assertFalse(canvas.soundPlayer.isPlaying(0));
        }
        back(-16);
    }

    @Test
    public void p_resetOfTheRecordsAsksFirst() {
        choose(4);
        choose(2);
        // Resetting the records asks first on page -38; choosing 0 there leaves the scores, while
        // the second attempt, choosing 1, clears them and restores the default top score of
        // 300000.
        assertEquals(-38, page());
        choose(0);
        assertEquals(-3, page());
        assertTrue(canvas.scores[0] > 0);
        choose(2);
        choose(1);
        assertEquals(-3, page());
        assertEquals(0, canvas.scores[0]);
        assertEquals(300000, canvas.highScores[0][0]);
        back(-16);
    }

    @Test
    public void q_damagedRecordStartsTheDefaults() throws Exception {
        canvas.scores[4] = 5;
        canvas.saveRecords();
        RecordStore store = RecordStore.openRecordStore("a", false);
        // Record 1 is overwritten with three bytes it cannot be read from; after a relaunch the
        // defaults return: scores[4] is 0 and musicTrack is 2 although it was set to 3.
        store.setRecord(1, new byte[]{1, 2, 3}, 0, 3);
        store.closeRecordStore();
        canvas.midlet.exit();
        gone();
        BoosterCanvas.musicTrack = 3;
        launch();
        toMainMenu();
        assertEquals(0, canvas.scores[4]);
        assertEquals(2, BoosterCanvas.musicTrack);
    }

    @Test
    public void r_noAtTheFirstPromptEndsTheGame() {
        canvas.midlet.exit();
        gone();
        launch();
        state(4);
        // RIGHT_SOFT at the first prompt ends the MIDlet.
        press(RIGHT_SOFT);
        gone();
    }
}
