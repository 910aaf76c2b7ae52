/*
 * Runs one level, frame by frame. update clamps the frame gap, advances the game clock unless
 * paused, then acts on stateTag. In the race state, race eases the speed toward a target set by
 * the keys, moves the player along the current angle and calls collide, which checks every active
 * object by its type; rail handles the track edges. A finish or a time out leads to tally, which
 * fills the score fields, the player's record and the canvas counters. choose, endTurn and
 * pauseMenu then pick the next player, level or page. setState must run on every change of page so
 * that elapsedTicks counts from that change.
 */
package unnamed;

// The running level, as HudRenderer draws it. Its states: 0 fade in, 1 the level's name and tip, 2 the count to
// the start, 3 the race, 4 finished, 5 fade out, 6 the tally of the score, 9 the pause menu, 11 another try after
// the time ran out, 12 the results, 13 time out, 14 the question for the name of a new high score, 15 the standings
// of all players. The player runs downwards from the start object to the finish bar; he steers with left and
// right, runs faster with up, brakes with down and boosts with fire.
public final class Callback extends Levels {
    // per player: [character, score, levels finished, 0, 0, time of the last run]
    public static int[][] players = new int[1][6];
    /**
     * Static copy of lapTotal, set by loadLevel, so the static getStateTag can read it without an
     * instance.
     */
    private static int laps;
    public HudRenderer view;
    public int mode;
    public int backgroundIndex;
    public int[] levelSequence;
    public boolean pausePending;
    public boolean ready;
    public int levelId;
    public int groupIndex;
    /**
     * -1 until a run in mode 3 has stored a path in pathX and pathY; after that, the index in
     * players of the run that owns that path.
     */
    public int ghostGroup = -1;
    public int lastMarker;
    public short[] pathX;
    public short[] pathY;
    /**
     * Game time in milliseconds; it does not advance while the pause menu (state 9) is shown, so
     * every timer below stops during a pause.
     */
    public int time;
    public int clock;
    public int raceTime;
    public int timeLeft;
    public int totalTime;
    public int bestTime;
    public int distance;
    public int playerX;
    public int playerY;
    public int targetX;
    public int targetY;
    /**
     * Heading in degrees, kept in 0..359 by race. With the cos and sin steps in race, 90 moves the
     * player toward larger y, the direction of the finish.
     */
    public int angle = 90;
    public int boosts;
    public int position;
    public int progress;
    /**
     * loadLevel keeps this at 1 or more, even when the finish lies at or above the start.
     */
    public int progressMax = 1;
    public int lapCount = 1;
    public int lapTotal = 1;
    public int firstCount;
    public int firstPoints;
    public int secondCount;
    public int secondPoints;
    public int thirdCount;
    public int totalPoints;
    public boolean recordBroken;
    public boolean stunned;
    public int confirmState;
    public int pauseState;
    public int menuSelection;
    public int menuSize;
    public int[] menuItems = new int[0];
    public int countdownState;
    public int crashIndex = -1;
    /**
     * These start 1000 before zero so the 1000 ms windows that compare against them begin almost
     * closed.
     */
    public int impactTime = -1000;
    public int impactForce;
    public int activeObject = -1;
    public int lockedObject = -1;
    public int selectedObject = -1;
    public int[] triggered = new int[0];
    /**
     * Internal speed; race eases it toward targets between 0 and 600, and speed() reports a
     * quarter of it.
     */
    private int speed;
    private int contactTime = -1000;
    private int stateStart;
    private int pausedState;
    private int sequenceIndex;
    private long lastFrame;
    private int startX;
    private int startY;
    private int finishY;
    private int boostEnd;
    private int jumpEnd;
    private int stunEnd;
    private int teleportTime = -1000;
    private int lastSample;
    /**
     * Samples of the run's path, taken every 250 ms of race time. 400 samples cover 100 seconds;
     * later samples are dropped.
     */
    private short[] recordX = new short[400];
    private short[] recordY = new short[400];
    private int recorded;
    private int boostsUsed;
    private int crashes;
    /**
     * Whether canvas.raiseScore accepted this run's total; endTurn checks it before it offers a
     * table of high scores.
     */
    private boolean raised;

    public Callback(BoosterCanvas canvas) {
        Levels.canvas = canvas;
        resetLevel();
        // Comes after resetLevel, so the game always starts with one player record of zeros.
        players = new int[1][6];
    }

    public static int currentState() {
        return stateTag;
    }

    // 3 while the level is run in laps
    public static int getStateTag() {
        return laps > 1 ? 3 : 0;
    }

    // the players and the character each chose
    public void setPositions(int[] characters) {
        // One record per character given; every field but the character starts at 0.
        players = new int[characters.length][6];
        for (int i = 0; i < characters.length; i++) {
            players[i][0] = characters[i];
        }
    }

    public void loadLevel(int level) {
        levelId = level;
        levelIndex = backgroundIndex;
        parse((String) GameCanvas.resources.get(Resources.levels[level]));
        // Positions carry 12 fraction bits, so >>12 gives whole units. When a type occurs more
        // than once, the last one wins. Without a start or a finish object, the values from the
        // previous level stay.
        int[] types = objectTypes();
        triggered = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            Point p = objectPositions()[i];
            if (types[i] == 1) {
                startX = p.x >> 12;
                startY = p.y >> 12;
            } else if (types[i] == 15) {
                finishY = p.y >> 12;
            }
        }
        playerX = startX;
        playerY = startY;
        targetX = startX;
        targetY = startY;
        angle = 90;
        speed = 0;
        score = 0;
        boosts = 0;
        position = 0;
        raceTime = 0;
        distance = 0;
        lapCount = 1;
        // Column 3 of levelInfo is the lap count and column 1 the time limit in seconds, made
        // milliseconds here.
        lapTotal = Math.max(1, Levels.levelInfo[level][3]);
        laps = lapTotal;
        timeLeft = Levels.levelInfo[level][1] * 1000;
        progressMax = Math.max(1, finishY - startY);
        progress = 0;
        recorded = 0;
        lastSample = 0;
        crashIndex = -1;
        stunned = false;
        isJumping = false;
        isFlying = false;
        showStart = true;
        confirmState = 0;
        pauseState = 0;
        menuSelection = 0;
        activeObject = -1;
        lockedObject = -1;
        selectedObject = -1;
        // view is null before the first frame; update then calls the same two methods once ready
        // is false.
        if (view != null) {
            view.reload();
            view.initTrail();
        }
        setState(0);
    }

    /**
     * Resets stateStart, the selected option and the transition, so that every page change
     * restarts its timers and menu.
     */
    private void setState(int state) {
        stateTag = state;
        stateStart = time;
        menuSelection = 0;
        HudRenderer2.resetTransition();
    }

    public int elapsedTicks() {
        return time - stateStart;
    }

    public int elapsedSpan() {
        return time - contactTime;
    }

    public int speed() {
        return speed / 4;
    }

    public int direction() {
        // Converts degrees to the angle unit fixedCos takes; for example, 90 gives 90*25736/360 =
        // 6434. The result is -1 for headings whose cosine is negative and 1 otherwise.
        return FixedMath.fixedCos(angle * 25736 / 360) < 0 ? -1 : 1;
    }

    public int groupIndexRow() {
        return levelId;
    }

    // the other object with the same link (the data's third number over 256), or -1
    public int findPair(int i) {
        // A link of 0 ends the search at once. Otherwise the search starts just after i and wraps;
        // with 5 objects and i = 3 it checks 4, 0, 1 and 2.
        int link = objectData(i)[2] >> 8;
        int count = objectTypes().length;
        for (int j = 1; link != 0 && j < count; j++) {
            int other = (i + j) % count;
            if (objectData(other)[2] >> 8 == link) {
                return other;
            }
        }
        return -1;
    }

    public void onPause() {
        // Remembers the page it interrupts so that resume can return to it; a second call while
        // paused does nothing.
        if (stateTag != 9) {
            pausedState = stateTag;
            pauseState = 0;
            stateTag = 9;
            menuSelection = 0;
            canvas.stopSound();
        }
    }

    // runs a frame; false once the game goes back to the menu
    public boolean update() {
        // The first frame does the view setup and starts the music. A pause requested before that
        // point waits in pausePending until here.
        if (!ready) {
            ready = true;
            view.reload();
            view.initTrail();
            canvas.startMusic();
            lastFrame = GameCanvas.frameTime;
            if (pausePending) {
                pausePending = false;
                onPause();
            }
        }
        // The frame gap is clamped to 0..100 ms: a 250 ms stall moves the game by 100 ms, and a
        // clock that goes back moves it by 0.
        int delta = (int) Math.min(100, Math.max(0, GameCanvas.frameTime - lastFrame));
        lastFrame = GameCanvas.frameTime;
        if (stateTag != 9) {
            time += delta;
            clock = time;
            canvas.addCounter(0, delta);
        }
        view.update(delta);
        int keys = GameCanvas.keyState;
        // inputState 1 marks a fresh press. Clearing it makes each press act once, while race
        // still reads the keys that are held.
        boolean pressed = GameCanvas.inputState == 1;
        if (pressed) {
            GameCanvas.inputState = 0;
        }
        boolean select = pressed && (Flags.isSet(keys, 256) || Flags.isSet(keys, 16));
        switch (stateTag) {
            case 0:
                if (elapsedTicks() > 500) {
                    setState(1);
                }
                break;
            case 1:
                if (select) {
                    setState(2);
                    view.showMessage(51);
                }
                break;
            case 2:
                // 0 for the first 666 ms and 1 until 1333 ms, then 3; the race starts at 2000 ms.
                countdownState = elapsedTicks() < 666 ? 0 : elapsedTicks() < 1333 ? 1 : 3;
                if (elapsedTicks() >= 2000) {
                    setState(3);
                    canvas.playLoop();
                }
                break;
            case 3:
                // During the race, the 512 key pauses the game instead of steering.
                if (pressed && Flags.isSet(keys, 512)) {
                    onPause();
                    break;
                }
                race(delta, keys);
                break;
            case 4:
            // Both pages wait 2 seconds before the tally; tally tells them apart by whether
            // stateTag is 4.
            case 13:
                if (elapsedTicks() > 2000) {
                    tally();
                }
                break;
            case 5:
                // After the 500 ms fade-out, returning false sends the game back to the menu.
                return elapsedTicks() < 500;
            case 6:
                if (select) {
                    endTurn();
                }
                break;
            case 9:
                if (pressed) {
                    pauseMenu(keys, select);
                }
                break;
            // Pages 11, 12, 14 and 15 are menus; choose handles them, and its false result also
            // leaves the level.
            default:
                if (pressed) {
                    return choose(keys, select);
                }
                break;
        }
        return true;
    }

    private void race(int delta, int keys) {
        raceTime += delta;
        totalTime += delta;
        // Mode 3 has no time limit.
        if (mode != 3) {
            timeLeft -= delta;
            if (timeLeft <= 0) {
                timeLeft = 0;
                canvas.playJingle(2);
                setState(13);
                view.showMessage(59);
                return;
            }
        }
        Track.inputMode = (keys & 15) != 0 ? 1 : 0;
        // After a crash the player stays frozen for 1 second from impactTime, then starts again
        // from speed 0.
        if (crashIndex != -1) {
            if (time - impactTime > 1000) {
                crashIndex = -1;
                speed = 0;
            }
            return;
        }
        stunned = time < stunEnd;
        int target = 250;
        if (!stunned) {
            // Turns at 200 degrees per second: a 50 ms frame turns 10 degrees. Key 4 raises the
            // angle and key 8 lowers it.
            int turn = 200 * delta / 1000;
            if (Flags.isSet(keys, 4)) {
                angle += turn;
            } else if (Flags.isSet(keys, 8)) {
                angle -= turn;
            }
            // The target speed is 250, or 400 with key 1 and 60 with key 2. A stun sets it to 0,
            // and an active boost overrides both with 600.
            if (Flags.isSet(keys, 1)) {
                target = 400;
            } else if (Flags.isSet(keys, 2)) {
                target = 60;
            }
            // A new boost is taken only once the previous one has ended, so holding fire spends
            // one boost per 1.5 seconds.
            if ((Flags.isSet(keys, 256) || Flags.isSet(keys, 16)) && boosts > 0 && time > boostEnd) {
                boosts--;
                boostsUsed++;
                boostEnd = time + 1500;
                view.addPlayerEffect();
            }
        } else {
            target = 0;
        }
        if (time < boostEnd) {
            target = 600;
            view.updateFocusEffect();
        }
        // Wraps negative headings too: -10 gives (-10 % 360 + 360) % 360 = 350.
        angle = (angle % 360 + 360) % 360;
        // Closes delta/500 of the gap each frame. From 0 toward 250, a 50 ms frame gives 25;
        // frames of 500 ms or more reach the target at once.
        speed += (target - speed) * Math.min(delta, 500) / 500;
        int a = angle * 25736 / 360;
        int step = speed * delta;
        playerX += FixedMath.mul(FixedMath.fixedCos(a), step) / 1000;
        playerY += FixedMath.mul(FixedMath.sin(a), step) / 1000;
        distance += step;
        if (isJumping && time > jumpEnd) {
            isJumping = false;
            view.addMarkerEffect();
        }
        // Flying shares jumpEnd with jumping; landing frees the object held in lockedObject.
        if (isFlying && time > jumpEnd) {
            isFlying = false;
            lockedObject = -1;
        }
        // Runs after the move, so pushes, teleports and crashes take effect before the target
        // position and progress are read.
        collide();
        targetX = playerX;
        targetY = playerY;
        progress = Math.max(0, Math.min(progressMax, playerY - startY));
        if (raceTime - lastSample >= 250 && recorded < recordX.length) {
            lastSample = raceTime;
            recordX[recorded] = (short) playerX;
            recordY[recorded++] = (short) playerY;
        }
    }

    private void collide() {
        int[] types = objectTypes();
        boolean[] active = objectActive();
        // In the air, the player passes over rails, bumpers, crash boxes, jump pads and conveyors.
        boolean airborne = isJumping || isFlying;
        for (int i = 0; i < types.length; i++) {
            if (!active[i]) {
                continue;
            }
            int[] data = objectData(i);
            int ox = objectPositions()[i].x >> 12;
            int oy = objectPositions()[i].y >> 12;
            int dx = playerX - ox;
            int dy = playerY - oy;
            // Within 24 units of the object; comparing squares avoids a square root.
            boolean near = dx * dx + dy * dy < 24 * 24;
            switch (types[i]) {
                case 2:
                    if (!airborne) {
                        rail(i, data);
                    }
                    break;
                case 3:
                    if (near) {
                        active[i] = false;
                        score += 100;
                        position++;
                        view.drawCursorAt(ox - 16, oy - 16);
                        canvas.playSound(3);
                    }
                    break;
                case 4:
                    if (near) {
                        active[i] = false;
                        boosts++;
                        view.addPlayerEffect();
                    }
                    break;
                // The 1 second wait keeps the player, who arrives on the partner, from being sent
                // straight back.
                case 5:
                    int pair = findPair(i);
                    if (near && pair != -1 && time - teleportTime > 1000) {
                        teleportTime = time;
                        playerX = objectPositions()[pair].x >> 12;
                        playerY = objectPositions()[pair].y >> 12;
                        view.addSparks();
                    }
                    break;
                case 6:
                case 11:
                    if (near && !airborne) {
                        activeObject = i;
                        contactTime = time;
                        // Turns the player away from the object's centre and sets the speed to at
                        // least 300. A negative result from atan2 is wrapped by race on the next
                        // frame.
                        angle = (int) (Math.atan2(dy, dx) * 180 / Math.PI);
                        speed = Math.max(speed, 300);
                        view.addCenteredEffect(ox, oy);
                        canvas.playSound(4);
                        canvas.vibrate(100);
                    }
                    break;
                case 8:
                    // A box that spans data[0] by data[1] units right and down from the object's
                    // position.
                    if (!airborne && dx >= 0 && dy >= 0 && dx <= data[0] && dy <= data[1]) {
                        crash(i);
                    }
                    break;
                case 12:
                    if (near && !airborne) {
                        isJumping = true;
                        jumpEnd = time + 700;
                    }
                    break;
                case 15:
                    // Only y is checked: passing the finish line's height anywhere ends the lap.
                    if (playerY >= oy) {
                        finishLap();
                    }
                    break;
                case 18:
                    // Covers the span from the object's x to the x of its next track point, 16
                    // units above or below. The push is 2 units per frame, whatever delta is.
                    int end = Track.points[Track.firstPoint(i) + 1].x >> 12;
                    if (!airborne && dy > -16 && dy < 16 && playerX >= ox && playerX <= end) {
                        playerX += data[0] > 0 ? 2 : -2;
                    }
                    break;
                case 19:
                    if (near && !isFlying) {
                        activeObject = i;
                        lockedObject = i;
                        contactTime = time;
                        isFlying = true;
                        jumpEnd = time + 1000;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // the rails bound the track: flag 16 boosts, flag 2 slows, 64 crumbles once touched, the others throw back
    private void rail(int i, int[] data) {
        // A rail that crumbles disappears 2 seconds after its first touch; a fadeStart of 0 means
        // not yet touched.
        if (Track.fadeStart[i] != 0 && time - Track.fadeStart[i] > 2000) {
            objectActive()[i] = false;
            return;
        }
        for (int j = 0; j < segmentCount(i); j++) {
            Point a = Track.points[Track.firstPoint(i) + j];
            Point b = Track.points[Track.firstPoint(i) + j + 1];
            int ax = a.x >> 12;
            int ay = a.y >> 12;
            int bx = (b.x >> 12) - ax;
            int by = (b.y >> 12) - ay;
            int px = playerX - ax;
            int py = playerY - ay;
            int length = bx * bx + by * by;
            // The projection of the player on the segment, as a fraction with 12 bits (0 at a,
            // 4096 at b), clamped to the segment. The long math keeps the dot product from
            // overflowing. For a segment of (100, 0) and a player at (25, 5): 2500*4096/10000 =
            // 1024, a quarter of the way.
            int t = length == 0 ? 0 : Math.max(0, Math.min(4096, (int) (((long) px * bx + (long) py * by) * 4096 / length)));
            int nx = px - FixedMath.mul(bx, t);
            int ny = py - FixedMath.mul(by, t);
            int d = (int) Math.sqrt(nx * nx + ny * ny);
            // Contact means within 12 units; only the first segment touched is handled, then the
            // method returns.
            if (d >= 12) {
                continue;
            }
            triggered[i] = 1;
            selectedObject = i;
            if (Flags.isSet(data[2], 64) && Track.fadeStart[i] == 0) {
                Track.fadeStart[i] = time;
            }
            // Flag 16 wins over flag 2, and both win over the bounce.
            if (Flags.isSet(data[2], 16)) {
                boostEnd = Math.max(boostEnd, time + 500);
            } else if (Flags.isSet(data[2], 2)) {
                speed = Math.min(speed, 120);
            } else {
                // A player exactly on the line is pushed along x, which also avoids dividing by
                // zero.
                if (d == 0) {
                    nx = 1;
                    d = 1;
                }
                // Moves the player out to 12 units from the line: at d = 4 with an offset of (0,
                // 4), the push is 8, which leaves the offset at 12.
                playerX += nx * (12 - d) / d;
                playerY += ny * (12 - d) / d;
                // Speed against the top speed of 600, with 12 fraction bits: a speed of 300 gives
                // 2048.
                impactForce = speed * 4096 / 600;
                impactTime = time;
                if (speed > 300) {
                    stunEnd = time + 800;
                    canvas.vibrate(200);
                }
                // The new heading lies halfway between the old one and the direction away from the
                // rail, and the speed halves.
                angle = (int) (Math.atan2(ny, nx) * 180 / Math.PI) + (angle - (int) (Math.atan2(ny, nx) * 180 / Math.PI)) / 2;
                speed /= 2;
            }
            return;
        }
    }

    private void crash(int i) {
        // Above 300 the player crashes and race freezes him for a second; slower, he turns round
        // at speed 60. In both cases he moves 20 units back up.
        if (speed > 300) {
            crashIndex = i;
            crashes++;
            view.addSparks();
            canvas.vibrate(400);
        } else {
            angle += 180;
            speed = 60;
        }
        impactTime = time;
        playerY -= 20;
    }

    private void finishLap() {
        // Each lap but the last sends the player back to the start object.
        if (lapCount < lapTotal) {
            lapCount++;
            playerX = startX;
            playerY = startY;
            return;
        }
        canvas.playJingle(1);
        setState(4);
        view.showMessage(132);
    }

    // counts the score of the run and keeps what the records keep
    private void tally() {
        boolean finished = stateTag == 4;
        raised = false;
        // Whole seconds left times laps times 100: 12.5 s left after 2 laps gives 12*2*100 = 2400.
        // A time out scores no time points.
        firstCount = finished ? timeLeft / 1000 : 0;
        firstPoints = firstCount * lapCount * 100;
        secondCount = lapCount;
        secondPoints = score;
        // The bonus of 1000 per count drops with each retry taken (attempt 0, 1 or 2).
        thirdCount = finished ? 2 - attempt : 0;
        totalPoints = firstPoints + secondPoints + thirdCount * 1000;
        int[] record = players[groupIndex];
        record[1] += totalPoints;
        // Slot 5 keeps the time of the run, or 0 when it did not finish; the ghost check below
        // reads it.
        record[5] = finished ? raceTime : 0;
        canvas.addCounter(1, 1);
        canvas.addCounter(2, raceTime);
        canvas.addCounter(5, totalTime);
        canvas.addCounter(6, boostsUsed);
        canvas.addCounter(7, crashes);
        canvas.addCounter(8, distance / 10000);
        boostsUsed = 0;
        crashes = 0;
        if (finished) {
            record[2]++;
            canvas.addCounter(3, 1);
            // A best time of 0 means the level has none yet.
            recordBroken = canvas.bestTimes[levelId] == 0 || raceTime < canvas.bestTimes[levelId];
            if (recordBroken) {
                canvas.bestTimes[levelId] = raceTime;
            }
            // Mode 3 keeps the path of the first finish and of any faster one. The copies have one
            // spare slot, and lastMarker is the index of the last sample.
            if (mode == 3 && (ghostGroup == -1 || raceTime < players[ghostGroup][5] || players[ghostGroup][5] == 0)) {
                ghostGroup = groupIndex;
                lastMarker = recorded - 1;
                pathX = new short[recorded + 1];
                pathY = new short[recorded + 1];
                System.arraycopy(recordX, 0, pathX, 0, recorded);
                System.arraycopy(recordY, 0, pathY, 0, recorded);
            }
            raised = mode < 2 && canvas.raiseScore(totalPoints, levelId);
        }
        bestTime = canvas.bestTimes[levelId];
        canvas.saveRecords();
        // A single-player run that did not finish goes to page 11 to try again; every other run
        // goes to the tally page.
        setState(finished || mode >= 2 ? 6 : 11);
    }

    // after the tally: the next player's turn, the next level of the sequence, or the results
    private void endTurn() {
        // In modes 2 and above, each player takes the level in turn before the results.
        if (mode >= 2 && groupIndex + 1 < players.length) {
            groupIndex++;
            restart();
            return;
        }
        int world = Levels.levelInfo[levelId][0];
        // The results page follows unless a new high score opens the name question (page 14).
        if (!raised || !highScore(world, canvas.sumScores(world))) {
            setState(12);
        }
    }

    private void restart() {
        totalTime = 0;
        loadLevel(levelId);
    }

    private int nextLevel() {
        // A set sequence takes priority. Otherwise mode 2 goes on to the next level while it is in
        // the same world (column 0 of levelInfo).
        if (levelSequence != null) {
            return sequenceIndex + 1 < levelSequence.length ? levelSequence[sequenceIndex + 1] : -1;
        }
        if (mode == 2 && levelId + 1 < Levels.levelInfo.length
                && Levels.levelInfo[levelId + 1][0] == Levels.levelInfo[levelId][0]) {
            return levelId + 1;
        }
        return -1;
    }

    // up and down move along the options of the menu that is shown
    private boolean moveSelection(int keys) {
        if (Flags.isSet(keys, 1) || Flags.isSet(keys, 2)) {
            // Wraps both ways: with 4 options, up from 0 gives (0 + 3) % 4 = 3. A menuSize of 0 is
            // treated as 1.
            menuSelection = (menuSelection + (Flags.isSet(keys, 1) ? menuSize - 1 : 1)) % Math.max(1, menuSize);
            return true;
        }
        return false;
    }

    // the menus of the pages after a run: up and down move, select acts on the text of the option
    private boolean choose(int keys, boolean select) {
        if (moveSelection(keys) || !select || menuItems.length == 0) {
            return true;
        }
        int item = menuItems[Math.min(menuSelection, menuItems.length - 1)];
        // After option 16 asks for a confirmation, the next select answers it: option 2 leaves the
        // level, and any other option stays.
        if (confirmState != 0) {
            confirmState = 0;
            return item != 2;
        }
        switch (item) {
            case 16:
                confirmState = 1;
                return true;
            case 2:
                if (stateTag != 14) {
                    canvas.buffer.write(GameCanvas.soundKey);
                    return false;
                }
                return enterName();
            case 3:
            case 62:
                return stateTag == 14 ? showResults() : false;
            case 4:
                // Page 11 allows two retries, three attempts in all.
                if (stateTag == 11 && attempt + 1 < 3) {
                    attempt++;
                    restart();
                    return true;
                }
                return stateTag == 15 ? highScore(3, bestPlayerScore()) : false;
            // Resets every player's scores but keeps the characters, then starts the level again
            // from the first player.
            case 165:
                attempt = 0;
                for (int i = 0; i < players.length; i++) {
                    players[i] = new int[]{players[i][0], 0, 0, 0, 0, 0};
                }
                groupIndex = 0;
                restart();
                return true;
            case 163:
                int next = levelId + 1;
                if (next < Levels.levelInfo.length && Levels.levelInfo[next][0] == Levels.levelInfo[levelId][0]) {
                    canvas.openLevel(next, backgroundIndex, mode);
                    return true;
                }
                return false;
            case 114:
                // Mode 3 repeats the same level. When no level follows, the standings are shown;
                // sequenceIndex moves only when the level changes.
                int following = mode == 3 ? levelId : nextLevel();
                groupIndex = 0;
                if (following == -1) {
                    setState(15);
                    return true;
                }
                if (following != levelId) {
                    sequenceIndex++;
                    levelId = following;
                }
                restart();
                return true;
            default:
                return true;
        }
    }

    private boolean showResults() {
        if (mode < 2) {
            setState(12);
            return true;
        }
        return false;
    }

    private int bestPlayerScore() {
        int best = 0;
        for (int i = 0; i < players.length; i++) {
            // Ties keep the lower index; the index of the winner goes to BoosterScreen.lastCode.
            if (players[i][1] > players[best][1]) {
                best = i;
            }
        }
        BoosterScreen.lastCode = best;
        return players[best][1];
    }

    // a score that enters a table of high scores asks for a name first
    private boolean highScore(int table, int total) {
        if (total > 0 && canvas.isQualified(table, total)) {
            // The table and the total are stored in levelStart and levelIndex for the name page.
            levelStart = table;
            levelIndex = total;
            setState(14);
            return true;
        }
        return false;
    }

    private boolean enterName() {
        canvas.screen.textBytes = null;
        // Clears the entered text and opens page -26; returning false leaves the level.
        canvas.screen.enterState(-26);
        return false;
    }

    private void pauseMenu(int keys, boolean select) {
        if (moveSelection(keys)) {
            return;
        }
        // The 512 key resumes only from the top page; on the confirmation page it does nothing.
        if (Flags.isSet(keys, 512) && pauseState == 0) {
            resume();
            return;
        }
        if (!select) {
            return;
        }
        int item = menuItems[Math.min(menuSelection, menuItems.length - 1)];
        switch (item) {
            case 11:
                resume();
                break;
            case 40:
                stateTag = pausedState;
                restart();
                break;
            case 151:
            case 152:
                // Flips the music setting and starts the music again when it is now on.
                canvas.toggleMusic(!BoosterCanvas.musicOn);
                if (BoosterCanvas.musicOn) {
                    canvas.startMusic();
                }
                break;
            case 155:
            case 156:
            case 157:
            case 158:
                // Steps to the next track, wrapping at the count of SoundPlayer.volumes.
                BoosterCanvas.setMusicTrack((BoosterCanvas.musicTrack + 1) % SoundPlayer.volumes.length);
                break;
            case 153:
            case 154:
                BoosterCanvas.effectsOn = !BoosterCanvas.effectsOn;
                canvas.vibrate(200);
                break;
            case 16:
                pauseState = 1;
                menuSelection = 0;
                break;
            case 3:
                pauseState = 0;
                break;
            // Confirming the exit runs the fade-out, after which update returns false.
            case 2:
                pauseState = 0;
                setState(5);
                break;
            default:
                break;
        }
    }

    private void resume() {
        stateTag = pausedState;
        // Only the race page restarts the looping sound.
        if (stateTag == 3) {
            canvas.playLoop();
        }
    }
}
