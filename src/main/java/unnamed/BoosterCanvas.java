/*
 * Runs a mobile game screen as a state machine on the numbered gameState: update() advances the
 * state each frame and paint() draws it, and both skip to the pause screen while paused with a
 * pending sound. enterState() swaps resource sets and enters a loading state (5 for a level, 14
 * for the menu), which jumps to the stored nextTarget once resources.status reaches 2. In play
 * (state 9) each frame goes to the Callback and HudRenderer that openLevel() creates. Progress and
 * sound settings are written to record store "a" by saveRecords() and read back by loadRecords()
 * in the same field order. All sound goes through one SoundPlayer, loaded with pairs of sound id
 * and loop flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import monkey.Monkey;

public final class BoosterCanvas extends GameCanvas {
    public static final int MBOOSTER_MAX_INSTANCES = 1;
    public Monkey midlet;
    /**
     * State entered when a loading state (5 or 14) sees resources.status == 2; set by
     * enterState().
     */
    private int nextTarget;
    /**
     * The state enterState() switched into; state 15 returns here and requests resourceIds again.
     */
    public int returnState;
    /**
     * Flattened ids from the last enterState() call, kept so state 15 can request the same set
     * again.
     */
    public long[] resourceIds;

    /**
     * Every state change also restarts the HudRenderer2 transition, so paint() draws it over the
     * new state until isTransitionDone() reports done.
     */
    private void setState(int state) {
        gameState = state;
        HudRenderer2.resetTransition();
    }

    /**
     * The paused guard makes repeated hides do nothing. In play (9) the callback pauses itself;
     * while a level loads (5) the pause is only flagged on the callback for later. Sound is
     * stopped in every state except 9.
     */
    public final void onHide() {
        if (!this.paused) {
            this.paused = true;
            this.updateCount++;
            if (gameState == 9) {
                this.callback.onPause();
            } else if (gameState == 5) {
                this.callback.pausePending = true;
            }
            if (this.soundPlayer != null && gameState != 9) {
                stopSound();
            }
        }
    }

    /**
     * Only the menu states 7 and 8 mark a pending sound; with paused still true, updatePause() and
     * paint() then show the pause screen until a resume key. The 500 ms sleep runs on every call.
     */
    public final void onShow() {
        if (this.paused) {
            this.paintCount++;
            if (this.soundPlayer != null && (gameState == 8 || gameState == 7)) {
                this.pendingSound = true;
            }
        }
        Timer.sleep(500);
    }

    /**
     * The player is closed before records are saved and the MIDlet exits.
     */
    public final void quit() {
        if (this.soundPlayer != null) {
            this.soundPlayer.close();
        }
        saveRecords();
        this.midlet.exit();
    }

    /**
     * Returns true to make update() skip the state machine for this frame. In state 9 both flags
     * are cleared and the callback handles pausing. Otherwise, while paused with a pending sound,
     * it waits for key flag 256 or 16.
     */
    private boolean updatePause() {
        if (gameState == 9) {
            this.paused = false;
            this.pendingSound = false;
            if (this.soundPlayer != null) {
                this.soundPlayer.poll();
            }
            return false;
        } else if (this.paused && this.pendingSound) {
            // waiting on the pause screen until a resume key is pressed
            if (hasFlag(256) || hasFlag(16)) {
                this.paused = false;
                clearKeys();
                // Unpausing restarts the menu sound set; pendingSound stays true so the branch
                // below starts the loop on a later frame.
                playMenuMusic();
            }
            return true;
        } else {
            if (this.soundPlayer != null) {
                this.soundPlayer.poll();
            }
            // Retries playLoop() each frame until channel 0 reports playing, which clears
            // pendingSound.
            if (this.pendingSound && !this.paused) {
                playLoop();
                this.soundPlayer.poll();
                this.pendingSound = !this.soundPlayer.isPlaying(0);
            }
            return false;
        }
    }

    /**
     * One frame: copy the clock, handle pause, then dispatch on gameState. A Throwable is printed
     * and dropped, so frameDone and the 5 ms sleep still run.
     */
    public final void update() {
        try {
            currentTime = frameTime;
            tickCount = (int) frameTime;
            // Narrowing frameTime can go negative; such a value is raised by Integer.MAX_VALUE,
            // e.g. -5 becomes 2147483642, for paintTitle()'s blink arithmetic.
            if (tickCount < 0) {
                tickCount += Integer.MAX_VALUE;
            }
            if (!updatePause()) {
                switch (gameState) {
                    // State 0 builds everything once, then 2 asks for a repaint and moves to 4,
                    // whose prompt runs in paint().
                    case 0:
                        initGame();
                        setState(2);
                        break;
                    case 2:
                        requestRepaint(true);
                        setState(4);
                        break;
                    case 5:
                        // Waits for the level resources queued by openLevel(); nextTarget is 9
                        // there, so play starts once loading reports status 2.
                        if (resources.status == 2) {
                            setState(this.nextTarget);
                            HudRenderer2.resetTransition();
                        }
                        break;
                    case 7:
                        // Any key leaves the title: the title image resource is released and the
                        // field cleared, and keys are cleared so the same press is not handled by
                        // the menu in state 8.
                        if (keyState != 0) {
                            setState(8);
                            resources.release(760470594094758L);
                            this.title = null;
                            clearKeys();
                        }
                        break;
                    case 8:
                        this.screen.handleInput(keyState);
                        break;
                    case 9:
                        // HUD size and the links between hud and callback are set again each frame
                        // before the game step.
                        this.hud.screenWidth = GameCanvas.viewX;
                        this.hud.screenHeight = GameCanvas.viewY;
                        this.hud.game = this.callback;
                        this.callback.view = this.hud;
                        advanceLevel();
                        break;
                    case 14:
                        dirty = true;
                        // Menu loading from loadMenu(): when done it enters 7 or 8 as chosen
                        // there, sets up the menu and marks sound pending so updatePause() starts
                        // the loop.
                        if (resources.status == 2) {
                            setState(this.nextTarget);
                            startMenu();
                            this.pendingSound = true;
                        }
                        break;
                    case 15:
                        // Holds state 15 until the transition finishes, then goes back and
                        // requests the stored ids again.
                        if (HudRenderer2.isTransitionDone()) {
                            setState(this.returnState);
                            resources.load(this.resourceIds);
                        }
                        dirty = true;
                        break;
                    default:
                        requestRepaint(true);
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        frameDone = true;
        Timer.sleep(5);
    }

    /**
     * Without an applied palette it picks the highest world of 2, 1, 0 that is not blocked;
     * isBlocked(0) returns false, so the loop stops at 0 at the latest.
     */
    private void startMenu() {
        this.screen.initScreen();
        playMenuMusic();
        if (HudRenderer2.palette == null) {
            int i = 2;
            while (isBlocked(i)) {
                i--;
            }
            HudRenderer2.applyPalette(screenWidth(), screenHeight(), i, true);
        }
    }

    /**
     * Builds menuResources plus one world set and enters loading state 14. With the title the next
     * state is 7 and the world is the highest unblocked one; without it the next state is 8 and
     * the applied palette's world is reused if there is one. For example, with worlds 2 and 1
     * blocked, level ends at 0 and worldResources[0] is added.
     */
    private void loadMenu(boolean withTitle) {
        // One slot more than menuResources for the world set.
        long[][] data = new long[menuResources.length + 1][];
        int i = 8;
        if (withTitle) {
            i = 7;
        }
        for (int length = 0; length < menuResources.length; length++) {
            data[length] = menuResources[length];
        }
        if (!withTitle && HudRenderer2.palette != null) {
            data[menuResources.length] = worldResources[HudRenderer2.palette.type];
        } else {
            int level = 2;
            while (isBlocked(level)) {
                level--;
            }
            data[menuResources.length] = worldResources[level];
        }
        enterState(data, i, 14);
    }

    /**
     * Stops sound, drops the game callback and HUD, records the target and enters the loading
     * state. Releases every loaded id not listed in persistentResources, then queues the given
     * groups flattened in order with null groups skipped; groups of lengths 2, null and 3 give a
     * 5-entry resourceIds.
     */
    private void enterState(long[][] resources, int nextTarget, int state) {
        stopSound();
        if (this.callback != null) {
            this.callback = null;
        }
        if (this.hud != null) {
            this.hud = null;
        }
        this.nextTarget = nextTarget;
        this.returnState = state;
        setState(this.returnState);
        // unload everything that is not part of the persistent set
        long[] loadedIds = GameCanvas.resources.loadedIds;
        for (int i2 = 0; i2 < loadedIds.length; i2++) {
            boolean toRemove = true;
            for (int i4 = 0; i4 < persistentResources.length; i4++) {
                for (int i5 = 0; i5 < persistentResources[i4].length; i5++) {
                    if (persistentResources[i4][i5] == loadedIds[i2]) {
                        // The break only ends the inner loop; toRemove stays false for the
                        // remaining groups.
                        toRemove = false;
                        break;
                    }
                }
            }
            if (toRemove) {
                GameCanvas.resources.release(loadedIds[i2]);
            }
        }
        // First pass counts ids so the array is sized exactly for the copy pass.
        int length = 0;
        for (int i3 = 0; i3 < resources.length; i3++) {
            if (resources[i3] != null) {
                length += resources[i3].length;
            }
        }
        this.resourceIds = new long[length];
        int i2 = 0;
        for (int i3 = 0; i3 < resources.length; i3++) {
            if (resources[i3] != null) {
                for (int i4 = 0; i4 < resources[i3].length; i4++) {
                    this.resourceIds[i2] = resources[i3][i4];
                    i2++;
                }
            }
        }
        HudRenderer2.resetTransition();
        GameCanvas.resources.load(this.resourceIds);
    }

    /**
     * callback.update() returning false ends play: progress is saved, then loadMenu(false) drops
     * the callback and returns to the menu with the palette's world.
     */
    private void advanceLevel() {
        if (!this.callback.update()) {
            saveRecords();
            loadMenu(false);
        }
    }

    private void paintHud(Graphics g) {
        this.hud.draw(g);
    }

    public final void handleKey(int keyCode) {
        this.screen.handleKey(keyCode);
    }

    /**
     * The pause screen replaces all drawing while paused with a pending sound and g is non-null.
     * States 3, 4 and 6 run their prompt input here from keyState, so they advance only as paint
     * is called. Any Throwable is dropped.
     */
    public final void paint(Graphics g) {
        try {
            this.renderCount++;
            if (this.paused && this.pendingSound && g != null) {
                paintPaused(g);
                return;
            }
            switch (gameState) {
                case 3: {
                    this.screen.graphics = g;
                    dirty = true;
                    // runSoundPrompt() gives -1 until answered. Answer 0 sets musicTrack to 0;
                    // another answer raises a zero track to 2 and keeps a nonzero one. Either way
                    // the splash state 6 follows.
                    int answer = this.screen.runSoundPrompt(keyState);
                    if (answer != -1) {
                        if (answer == 0) {
                            musicTrack = 0;
                        } else if (musicTrack == 0) {
                            musicTrack = 2;
                        }
                        setState(6);
                    }
                    break;
                }
                case 4:
                    this.screen.graphics = g;
                    dirty = true;
                    // Result 0 quits, 1 configures FrameTable and moves to the sound prompt 3; any
                    // other value keeps waiting.
                    switch (this.screen.runPrompt(31, keyState)) {
                        case 0:
                            quit();
                            break;
                        case 1:
                            FrameTable.configure(250, 223, 222, 223);
                            setState(3);
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    paintProgress(g, resources.getProgress());
                    break;
                case 6:
                    this.screen.graphics = g;
                    // runSplash() returning true ends the splash and loads the menu with the
                    // title.
                    if (this.screen.runSplash(Resources.splash, new int[]{16777215, 16777215}, 3)) {
                        loadMenu(true);
                    }
                    break;
                case 7:
                    paintTitle(g);
                    break;
                case 8:
                case 10:
                case 11:
                    this.screen.paint(g);
                    break;
                case 9:
                    paintHud(g);
                    break;
                case 14:
                    paintProgress(g, resources.getProgress());
                    break;
                case 15:
                    // dirty keeps repainting while the transition in state 15 runs.
                    dirty = true;
                    g.setColor(16777215);
                    g.fillRect(0, 0, screenWidth(), screenHeight());
                    break;
                default:
                    break;
            }
            // The transition overlay is drawn while unfinished, always during splash 6, and never
            // over the loading screens 5 and 14.
            if ((!HudRenderer2.isTransitionDone() || gameState == 6) && gameState != 5 && gameState != 14) {
                HudRenderer2.drawTransition(g, true);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Draws only once both sheets and the animation table exist. Box height is one text line plus
     * 16 of padding plus the wrapped height of animation 79 plus 2; with a width of 240 the wrap
     * width w is 240 - 13 = 227. Icons 8 and 9 sit at both sides and text 11 is centered below the
     * wrapped text.
     */
    private void paintPaused(Graphics g) {
        if (g != null && HudRenderer2.textSheet != null && HudRenderer2.spriteSheet != null && FrameTable.animations != null) {
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth(), screenHeight());
            if (this.logo != null) {
                g.drawImage(this.logo, screenWidth() >> 1, screenHeight() >> 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            HudRenderer2.textSheet.align = 0;
            HudRenderer2.textSheet.draw(g, 0, screenHeight() - 10, 7);
            // One entry; its count also sets the box height.
            int[] activeStack = new int[1];
            activeStack[0] = 11;
            int boxHeight = HudRenderer2.textSheet.lineHeight * activeStack.length + 12 + 4;
            int w = screenWidth() - 6 - 6 - 1;
            int indicatorHeight = HudRenderer.textHeight(HudRenderer2.spriteSheet, 79, w);
            int totalHeight = boxHeight + (indicatorHeight + 2);
            g.setColor(6834208);
            g.fillRoundRect(3, screenHeight() >> 1, screenWidth() - 6, totalHeight, 3, 3);
            g.setColor(11042880);
            g.drawRoundRect(6, (screenHeight() >> 1) + 3, screenWidth() - 6 - 6 - 1, totalHeight - 6 - 1, 0, 0);
            int top = (screenHeight() >> 1) + 12;
            HudRenderer2.spriteSheet.align = 1;
            HudRenderer2.spriteSheet.drawWrapped(g, 6, top, w, indicatorHeight, FrameTable.animations[79].codes, 0);
            top = top + (2 + indicatorHeight);
            HudRenderer2.textSheet.align = 1;
            HudRenderer2.drawIcon(g, 15, top, 0, 8);
            HudRenderer2.drawIcon(g, screenWidth() - 3 - 12, top, 0, 9);
            HudRenderer2.textSheet.draw(g, screenWidth() >> 1, top, activeStack[0]);
        }
    }

    /**
     * Records used heap as total minus free after a collection and keeps the largest value seen in
     * peakMemory.
     */
    private static void collectGarbage() {
        System.gc();
        usedMemory = (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        if (usedMemory > peakMemory) {
            peakMemory = usedMemory;
        }
    }

    /**
     * percent is offset by 25 before scaling, so 0 already draws a quarter-width bar. With width
     * 240 and progress 50, x = 240 * 75 / 100 = 180 one-pixel columns, 16 high at mid-height, each
     * colored by blending by its column index.
     */
    private void paintProgress(Graphics g, int percent) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth(), screenHeight());
        percent += 25;
        int x = screenWidth() * percent / 100;
        for (int i = 0; i < x; i++) {
            g.setColor(HudRenderer2.blendColor(13755638, 5217472, i));
            g.fillRect(i, screenHeight() / 2, 1, 16);
        }
        if (this.logo == null) {
            // Loaded on first use and kept for later frames and the pause screen.
            this.logo = resources.loadImage(737124409593453L);
        }
        g.drawImage(this.logo, screenWidth() >> 1, screenHeight() >> 2, Graphics.HCENTER | Graphics.VCENTER);
        if (FrameTable.animations != null) {
            // Until the text sheet exists, text 9 is drawn with the system font from the
            // animation's toString().
            if (HudRenderer2.textSheet == null) {
                g.drawString(FrameTable.animations[9].toString(), screenWidth() >> 1, (screenHeight() >> 1) + 25, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            HudRenderer2.textSheet.align = 1;
            HudRenderer2.textSheet.draw(g, screenWidth() >> 1, (screenHeight() >> 1) + 25, 9);
        }
    }

    /**
     * Both images load on first use and are drawn only when both are present.
     */
    private void paintTitle(Graphics g) {
        if (this.title == null) {
            this.title = resources.loadImage(760470594094758L);
        }
        if (this.logo == null) {
            this.logo = resources.loadImage(737124409593453L);
        }
        if (this.title != null && this.logo != null) {
            g.drawImage(this.title, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.logo, 125, 268, Graphics.BOTTOM | Graphics.HCENTER);
        }
        HudRenderer2.textSheet.align = 1;
        // tickCount / 300 changes parity every 300 ticks, so text 96 shows for 0 to 299, hides for
        // 300 to 599, and so on.
        if ((tickCount / 300) % 2 == 0) {
            HudRenderer2.textSheet.draw(g, screenWidth() >> 1, screenHeight() - 7, 96);
        }
    }

    /**
     * Order matters: the screen exists before records and resources load, and init() runs after
     * the labels are built. The key -16 is fed to the screen as its first input. Failures are
     * dropped so update() still moves on to state 2.
     */
    private void initGame() {
        try {
            collectGarbage();
            this.screen = new BoosterScreen(this);
            loadRecords();
            loadResources();
            if (this.soundPlayer == null) {
                createSound();
            }
            HudRenderer2.initLabels();
            this.screen.init(this, 3, BoosterScreen.rowData);
            this.screen.setLastKey(-16);
            this.screen.handleKey(-16);
        } catch (Throwable e) {
        }
    }

    /**
     * Opens the data file, then queues TEXTS, the splash ids and the preload ids in that order.
     * With 2 splash and 3 preload ids the array has 6 entries and preload fills 3 to 5. process()
     * runs once per id before Levels.init().
     */
    private static void loadResources() throws Exception {
        FrameTable.load("/", "");
        resources.open(196737, 108, 18518, "data.spg");
        long[] ids = new long[Resources.splash.length + 1 + Resources.preload.length];
        ids[0] = FrameTable.TEXTS;
        for (int i = 0; i < Resources.splash.length; i++) {
            ids[i + 1] = Resources.splash[i];
        }
        for (int i = 0; i < Resources.preload.length; i++) {
            ids[i + 1 + Resources.splash.length] = Resources.preload[i];
        }
        resources.load(ids);
        for (int i3 = 0; i3 < ids.length; i3++) {
            resources.process();
        }
        Levels.init();
    }

    /**
     * Fills 15 slots, five for each of groups 0 to 2, with level indices from Timer.random(start,
     * end) that are distinct across all slots. Group 1's third pick lands in slot 1 * 5 + 2 = 7.
     * The -1 fill keeps empty slots from matching a level index. Each group's range must offer
     * five distinct values, or the retry loop does not end.
     */
    private int[] pickIndices() {
        int[] ret = new int[15];
        int perGroup = ret.length / 3;
        for (int i = 0; i < ret.length; i++) {
            ret[i] = -1;
        }
        for (int group = 0; group < 3; group++) {
            int start = groupStart(group);
            int end = groupEndFrom(group, start);
            int i2 = 0;
            while (i2 < perGroup) {
                int pos = group * perGroup + i2;
                // draw random levels of this group until one is not taken yet
                while (true) {
                    boolean unique = true;
                    int n = Timer.random(start, end);
                    for (int i3 = 0; i3 < ret.length; i3++) {
                        if (ret[i3] == n) {
                            unique = false;
                            break;
                        }
                    }
                    if (unique) {
                        ret[pos] = n;
                        i2++;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds a level's resource list and enters loading state 5 with target 9, then creates the
     * HUD and callback; they come after enterState() because it clears both fields. Mode 4
     * replaces prevTarget with the first level of a random 15-level sequence.
     */
    public final void openLevel(int prevTarget, int type, int mode) {
        this.screen.selection = 0;
        long[] background = new long[]{Resources.backgrounds[type]};
        int[] loadedLevel = null;
        if (mode == 4) {
            loadedLevel = pickIndices();
            prevTarget = loadedLevel[0];
        }
        long[] music = new long[0];
        // The level's world (levelInfo column 0) of 0, 1 or 2 sets levelType 1 to 3 and the world
        // set; any other value keeps the previous levelType and loads no world set.
        switch (Levels.levelInfo[prevTarget][0]) {
            case 0:
                levelType = 1;
                music = Resources.world1;
                break;
            case 1:
                levelType = 2;
                music = Resources.world2;
                break;
            case 2:
                levelType = 3;
                music = Resources.world3;
                break;
            default:
                break;
        }
        long[] localizedText = new long[]{Resources.levels[prevTarget]};
        long[][] resources = new long[7][];
        resources[0] = background;
        resources[1] = Resources.sprites;
        resources[2] = new long[]{Resources.items[0]};
        resources[3] = music;
        resources[4] = localizedText;
        resources[5] = Resources.gameSounds;
        resources[6] = new long[]{Resources.music[levelType]};
        // Modes 2 to 4 load all items instead of only the first.
        if (mode == 2 || mode == 3 || mode == 4) {
            long[][] data = new long[7][];
            data[0] = background;
            data[1] = Resources.sprites;
            data[2] = Resources.items;
            data[3] = music;
            data[4] = localizedText;
            data[5] = Resources.gameSounds;
            data[6] = new long[]{Resources.music[levelType]};
            resources = data;
        }
        enterState(resources, 9, 5);
        this.hud = new HudRenderer();
        this.hud.init();
        this.callback = new Callback(this);
        this.callback.init();
        this.callback.mode = mode;
        this.callback.backgroundIndex = type;
        if (mode == 4) {
            this.callback.levelSequence = loadedLevel;
        } else if (mode == 2 && prevTarget == BoosterScreen.specialLevels[0]) {
            this.callback.levelSequence = BoosterScreen.specialLevels;
        }
        this.callback.loadLevel(prevTarget);
        if (mode == 2 || mode == 3 || mode == 4) {
            this.callback.setPositions(BoosterScreen.positionStack);
        }
    }

    /**
     * Menu set: common ids, world 2, menu sounds and all music.
     */
    public static final long[][] menuResources = new long[][]{Resources.common, Resources.world2, Resources.menuSounds, Resources.music};
    /**
     * Ids that enterState() never releases.
     */
    public static final long[][] persistentResources = new long[][]{Resources.preload, Resources.music, Resources.gameSounds, Resources.menuSounds};
    public static final long[][] worldResources = new long[][]{Resources.world1, Resources.world2, Resources.world3};
    /**
     * Default 7-byte name stored with each seeded high-score entry.
     */
    public static final byte[] tag = new byte[]{65, 73, 65, 73, 0, 0, 0};
    /**
     * Scores seeded into each table; only the top four fit, so 25000 and 10000 are rejected.
     */
    public static final int[] thresholds = new int[]{300000, 200000, 100000, 50000, 25000, 10000};
    /**
     * Loop flags for startMusic(): entry 0 is for the music track, the rest for gameSounds in
     * order.
     */
    public static final int[] levelGroups = new int[]{1, 1, 1, 3, 3};
    /**
     * Loop flags for the menu sound set, arranged as for levelGroups.
     */
    public static final int[] levelSpecs = new int[]{1, 3, 3, 3, 3, 3};
    public int[] counters;
    public int[] bestTimes;
    public int[] scores;
    public int[][] highScores;
    public byte[][][] tierData;
    public static int tickCount;
    public static long currentTime;
    /**
     * When true, isBlocked() opens every group and isMarathonBlocked() returns false.
     */
    public boolean locked = false;
    private Callback callback;
    private HudRenderer hud;
    public SoundPlayer soundPlayer;
    public static boolean effectsOn = true;
    /**
     * Index into SoundPlayer.volumes; 0 mutes jingles and the loop.
     */
    public static int musicTrack;
    public static boolean musicOn = true;
    /**
     * Set to 1 to 3 by openLevel(); picks the level's music track.
     */
    public static int levelType;
    public BoosterScreen screen;
    public Image logo;
    public Image title;
    public int renderCount;
    public static int usedMemory;
    public static int peakMemory;
    public boolean paused;
    public boolean pendingSound;
    public int updateCount = 0;
    public int paintCount = 0;

    public BoosterCanvas(Monkey midlet) {
        this.midlet = midlet;
    }

    public static final boolean hasFlag(int flag) {
        return Flags.isSet(keyState, flag);
    }

    /**
     * Seeds all four tables from thresholds in descending order. Starting from zeros, 300000 takes
     * place 0, 200000 place 1, 100000 place 2 and 50000 place 3; 25000 is below all four and
     * addTier() rejects it.
     */
    public final void initRecords() {
        this.counters = new int[9];
        this.scores = new int[Resources.levels.length];
        this.bestTimes = new int[Resources.levels.length];
        this.highScores = new int[4][4];
        this.tierData = new byte[4][4][7];
        for (int i = 0; i < thresholds.length; i++) {
            addTier(1, thresholds[i], tag);
            addTier(0, thresholds[i], tag);
            addTier(2, thresholds[i], tag);
            addTier(3, thresholds[i], tag);
        }
    }

    /**
     * Without a stored record it uses defaults with musicTrack 2. Reading follows saveRecords()
     * order: 9 counters, then for 4 x 4 entries a score and 7 tag bytes, then per level best time
     * and score, then track, music and effects flags. A failure, such as a record ending early,
     * resets defaults and overwrites the stored record.
     */
    private void loadRecords() {
        byte[] record = readRecord("a");
        if (record == null) {
            initRecords();
            musicTrack = 2;
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int i2;
            this.counters = new int[9];
            this.highScores = new int[4][4];
            this.tierData = new byte[4][4][7];
            // Sized by the current level count, so the read must match that count.
            this.bestTimes = new int[Resources.levels.length];
            this.scores = new int[Resources.levels.length];
            for (i2 = 0; i2 < this.counters.length; i2++) {
                this.counters[i2] = dis.readInt();
            }
            for (i2 = 0; i2 < this.highScores.length; i2++) {
                for (int i = 0; i < 4; i++) {
                    this.highScores[i2][i] = dis.readInt();
                    dis.read(this.tierData[i2][i], 0, 7);
                }
            }
            for (i2 = 0; i2 < this.bestTimes.length; i2++) {
                this.bestTimes[i2] = dis.readInt();
                this.scores[i2] = dis.readInt();
            }
            musicTrack = dis.readInt();
            musicOn = dis.readBoolean();
            effectsOn = dis.readBoolean();
            dis.close();
            bais.close();
        } catch (Throwable th) {
            initRecords();
            musicTrack = 2;
            saveRecords();
        }
    }

    /**
     * Writes fields in the order loadRecords() reads them; the record is stored only after every
     * field is written, and a failure is dropped without saving.
     */
    public final void saveRecords() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            int i;
            for (i = 0; i < this.counters.length; i++) {
                dos.writeInt(this.counters[i]);
            }
            for (i = 0; i < this.highScores.length; i++) {
                for (int j = 0; j < 4; j++) {
                    dos.writeInt(this.highScores[i][j]);
                    dos.write(this.tierData[i][j]);
                }
            }
            for (i = 0; i < this.bestTimes.length; i++) {
                dos.writeInt(this.bestTimes[i]);
                dos.writeInt(this.scores[i]);
            }
            dos.writeInt(musicTrack);
            dos.writeBoolean(musicOn);
            dos.writeBoolean(effectsOn);
            dos.close();
            baos.close();
            writeRecord("a", baos.toByteArray());
        } catch (Throwable th) {
        }
    }

    /**
     * Opens without creating, so a missing store throws and gives null; the data lives in record
     * id 1.
     */
    private static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Creates the store if needed. setRecord() throws when record 1 does not exist, and
     * addRecord() then stores it; in a new store RMS gives the first record id 1.
     */
    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                rs.setRecord(1, data, 0, data.length);
            } catch (Throwable th) {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Throwable th2) {
        }
    }

    /**
     * n selects one of the 9 counters.
     */
    public final void addCounter(int n, int n2) {
        this.counters[n] += n2;
    }

    /**
     * Inserts score into the group's four-place descending table. The scan stops at the first
     * entry not above score, so a tie goes above the old equal score. Lower entries shift down and
     * the last drops; false when below all four. From 300000, 200000, 100000, 50000, score 150000
     * takes place 2, giving 300000, 200000, 150000, 100000.
     */
    public final boolean addTier(int group, int score, byte[] name) {
        int newPlace = 0;
        while (newPlace < 4 && score < this.highScores[group][newPlace]) {
            newPlace++;
        }
        if (newPlace >= 4) {
            return false;
        }
        int[] temp = new int[4];
        // The new entry gets a fresh row; shifted entries reuse their old row arrays.
        byte[][] tempCoins = new byte[4][7];
        for (int j = 0; j < newPlace; j++) {
            temp[j] = this.highScores[group][j];
            tempCoins[j] = this.tierData[group][j];
        }
        for (int j2 = newPlace; j2 < 3; j2++) {
            temp[j2 + 1] = this.highScores[group][j2];
            tempCoins[j2 + 1] = this.tierData[group][j2];
        }
        temp[newPlace] = score;
        // name may have at most 7 bytes.
        System.arraycopy(name, 0, tempCoins[newPlace], 0, name.length);
        this.highScores[group] = temp;
        this.tierData[group] = tempCoins;
        return true;
    }

    /**
     * Same scan as addTier() without inserting; the first argument selects the table.
     */
    public final boolean isQualified(int score, int currentScore) {
        int bestScore = 0;
        while (bestScore < 4 && currentScore < this.highScores[score][bestScore]) {
            bestScore++;
        }
        return bestScore < 4;
    }

    /**
     * Sums from groupStart() up to, but not including, the index groupEnd() returns; with start 0
     * and end 9 that is levels 0 to 8.
     */
    public final int sumScores(int memberIndex) {
        int sum = 0;
        int j = groupStart(memberIndex);
        memberIndex = groupEnd(memberIndex);
        for (int j2 = j; j2 < memberIndex; j2++) {
            sum += this.scores[j2];
        }
        return sum;
    }

    public static boolean isSpecialLevel(int thisLevel) {
        for (int i = 0; i < BoosterScreen.specialLevels.length; i++) {
            if (BoosterScreen.specialLevels[i] == thisLevel) {
                return true;
            }
        }
        return false;
    }

    /**
     * Out-of-range indices count as unscored instead of throwing.
     */
    public final boolean isScored(int levelIndex) {
        if (levelIndex < 0 || levelIndex >= this.scores.length || this.scores[levelIndex] == 0) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the higher of the stored and new score; the second argument indexes scores.
     */
    public final boolean raiseScore(int newScore, int groupIndex) {
        if (this.scores[groupIndex] < newScore) {
            this.scores[groupIndex] = newScore;
            return true;
        }
        return false;
    }

    /**
     * When locked and cheats are off it returns false. Otherwise it is blocked while group 3 is
     * blocked or any level has no score.
     */
    public final boolean isMarathonBlocked() {
        if (cheatsEnabled || !this.locked) {
            if (isBonusBlocked()) {
                return true;
            }
            for (int i = 0; i < this.scores.length; i++) {
                if (!isScored(i)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Group 0 and the locked flag always open. With cheatsEnabled every other group is blocked.
     * Otherwise a group opens once the previous group has at least 8 levels counted by
     * countOpen().
     */
    public final boolean isBlocked(int index) {
        if (index == 0 || this.locked) {
            return false;
        }
        if (cheatsEnabled && index > 0) {
            return true;
        }
        if (countOpen(index - 1) < 8) {
            return true;
        }
        return false;
    }

    public final boolean isBonusBlocked() {
        return isBlocked(3);
    }

    /**
     * Counts nonzero scores from the group's start to the index groupEnd() returns, kept under
     * scores.length; offset 5 in the group is never counted, so with start 10 index 15 is skipped.
     */
    public final int countOpen(int index) {
        int i = groupStart(index);
        index = groupEnd(index);
        int c = 0;
        for (int j = i; j < Math.min(index, this.scores.length); j++) {
            if (this.scores[j] != 0 && j - i != 5) {
                c++;
            }
        }
        return c;
    }

    private int groupEnd(int index) {
        return groupEndFrom(index, groupStart(index));
    }

    /**
     * Scans forward while rows belong to the group or to group 3 and returns the last row before
     * the first other row, or the last row overall. With column 0 values 0, 0, 3, 1 and start 0 it
     * returns 2. start must be a valid row.
     */
    private static int groupEndFrom(int index, int start) {
        for (int j = start; j < Levels.levelInfo.length; j++) {
            if (Levels.levelInfo[j][0] != index && Levels.levelInfo[j][0] != 3) {
                return j - 1;
            }
        }
        return Levels.levelInfo.length - 1;
    }

    /**
     * First row whose world is index, or -1 when none has it.
     */
    public static int groupStart(int index) {
        for (int j = 0; j < Levels.levelInfo.length; j++) {
            if (Levels.levelInfo[j][0] == index) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Empties the player, then builds id and loop-flag pairs: the music track for modeIndex with
     * loopFlags[0], then ids[i-1] with loopFlags[i]. loopFlags needs ids.length + 1 entries; two
     * ids give 6 longs. With no music the player stays empty.
     */
    private void startSound(long[] ids, int[] loopFlags, int modeIndex) {
        this.soundPlayer.stopAll();
        this.soundPlayer.unloadAll();
        long[] toSend = new long[ids.length * 2 + 2];
        if (Resources.music.length == 0) {
            return;
        }
        // pairs of sound id and loop flag, the music track first
        toSend[0] = Resources.music[modeIndex];
        toSend[1] = loopFlags[0];
        for (int i = 1; i < ids.length + 1; i++) {
            toSend[i * 2] = ids[i - 1];
            toSend[i * 2 + 1] = loopFlags[i];
        }
        this.soundPlayer.load(toSend);
        this.soundPlayer.loading = false;
    }

    public final void startMusic() {
        startSound(Resources.gameSounds, levelGroups, levelType);
    }

    private void playMenuMusic() {
        startSound(Resources.menuSounds, levelSpecs, 0);
    }

    /**
     * Created once in initGame(); the player reads from the shared resources and uses the MIDlet's
     * Display.
     */
    private void createSound() {
        this.soundPlayer = new SoundPlayer();
        this.soundPlayer.init(resources, 6, 6, 1, Display.getDisplay(this.midlet));
    }

    public static void setMusicTrack(int track) {
        musicTrack = track;
    }

    public final void playSound(int sound) {
        if (!musicOn && musicTrack != 0) {
            this.soundPlayer.play(sound, SoundPlayer.volumes[musicTrack], 1);
        }
    }

    /**
     * Stops everything first so the jingle plays alone.
     */
    public final void playJingle(int jingle) {
        if (musicTrack != 0) {
            this.soundPlayer.stopAll();
            this.soundPlayer.play(jingle, SoundPlayer.volumes[musicTrack], 1);
        }
    }

    /**
     * Loops channel 0, the music slot startSound() loads first; updatePause() checks isPlaying(0)
     * to retry after a failure.
     */
    public final void playLoop() {
        if (musicOn && !this.paused && musicTrack != 0) {
            try {
                this.soundPlayer.play(0, SoundPlayer.volumes[musicTrack], -1);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Does nothing without a player, and errors are dropped so callers can stop sound in any
     * state.
     */
    public final void stopSound() {
        try {
            if (this.soundPlayer != null) {
                this.soundPlayer.stop();
                this.soundPlayer.poll();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Turning music off also releases channel 0; turning it on restarts nothing until playLoop()
     * runs.
     */
    public final void toggleMusic(boolean yes) {
        musicOn = yes;
        if (!yes) {
            this.soundPlayer.stopAll();
            this.soundPlayer.release(0);
        }
    }

    public final void vibrate(int ms) {
        if (effectsOn) {
            this.soundPlayer.vibrate(ms);
        }
    }
}
