/*
 * Renders each game frame: a smoothed camera, the world (map, links between level objects, object
 * sprites, ghost, player and queued effects), then an overlay picked by Callback.currentState(),
 * such as the race HUD, intro, tally, results or pause menu, and finally the corner icons. reload
 * must run before draw, because draw relies on the icon sets and the panel that reload creates,
 * and initTrail fills the trail that drawConnections checks. State carries between steps:
 * smoothCamera sets camX/camY before anything is drawn, isVisible records hintX/hintY while
 * sprites are drawn and drawHintArrow reads them later in the same frame. The results and pause
 * screens write game.menuItems, which drawPanelRow then draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Final renderer built on HudRenderer2, from which it inherits the game, screenWidth, screenHeight
 * and buffer fields and the shared spriteSheet and textSheet it draws with.
 */
public final class HudRenderer extends HudRenderer2 {
    public static final int MBOOSTER_MAX_INSTANCES = 1;

    /**
     * Number and text sheet for the HUD bars; it is shared, so drawBar sets its align before every
     * draw.
     */
    private MenuItem panel;
    /**
     * Icon sets created or fetched once, inside reload's panel == null block, then reused on every
     * later reload.
     */
    private IconSet tickIcon, blinkIcon, ringIcon, barIcon, tokenIcon, gemIcon,
            dotIcon, frameIcon, trailIcon, footerIcon, topIcon, arrowIcon, alertIcon;
    /**
     * statusIcon is refetched by levelIndex on each reload; currentIcons is the cached item sheet
     * for the current game.groupIndex.
     */
    public IconSet statusIcon, currentIcons;

    /**
     * Four lazily filled sheets indexed by group, shared by the player (reload) and the ghost
     * (drawGhost), so any group index used must lie in 0..3.
     */
    private IconSet[] iconCache;


    private Image markerImage, warningImage, clockImage, pillImage;

    /**
     * camX/camY are the view's top-left corner in world pixels, prevCamX/prevCamY the previous
     * frame's values for averaging, and hintX/hintY the world position of the last type-16 object
     * that isVisible examined.
     */
    private int camX, camY, prevCamX, prevCamY, halfWidth, halfHeight, hintX, hintY;
    /**
     * Up to 16 object indices from initTrail, padded with -1 once the pair chain ends;
     * drawConnections skips type-5 links for objects listed here.
     */
    private int[] trail = new int[16];
    private Graphics g;
    /**
     * frameDelta stays 0 while the state is 9, which freezes the effect buffer, the palette and
     * the player's animAccum; lastTime is a per-frame copy of game.time used to pick animation
     * frames.
     */
    private int frameDelta, lastTime;
    public int backdropMode;
    /**
     * timedOut, startTime and pendingCode hold the current banner message: its id, the tick it
     * started at and whether its display window has run out.
     */
    public boolean timedOut;
    public int startTime, pendingCode;

    /**
     * Player animation state, advanced by drawPlayer; frameIndex goes back to 0 whenever animState
     * changes between frames.
     */
    public int frameIndex, animAccum, animState;

    /**
     * Camera position from two frames ago, the third term of the three-frame average in
     * smoothCamera.
     */
    public int prevSmoothX, prevSmoothY;

    /**
     * Slots in the effect buffer for the single marker and focus effects; -1 means none has been
     * added yet.
     */
    private int markerIndex = -1, focusIndex = -1;

    /**
     * Results-menu item ids indexed by game.mode, so drawResults needs a mode in 0..4.
     */
    public static final int[][] ROW_IDS = {{163, 62}, {165, 163, 62}, {114, 16}, {114, 62}, {114, 16}};

    public static final int[][] ROW_OFFSETS = {
            {-33, -16}, {-33, -16}, {-16, -16}, {-1, -16}, {-16, -16}
    };
    /**
     * Four left-column labels in the default results screen, drawn next to the best time, total
     * time, distance and average values.
     */
    public static final int[] RESULT_LABELS = {107, 166, 167, 168};

    /**
     * Clears frameDelta first, so a paused frame (state 9) advances nothing, while lastTime is
     * refreshed on every call.
     */
    public final void update(int delta) {
        frameDelta = 0;
        lastTime = game.time;

        if (Callback.currentState() != 9) {
            frameDelta = delta;
            super.buffer.update(frameDelta);
        }

    }

    /**
     * The background and palette are applied on every call; the icons inside the panel == null
     * block load only the first time, and the item sheet for each group loads once and is then
     * served from iconCache.
     */
    public final void reload() {
        super.buffer.background = GameCanvas.resources.getIconSet(26941920174149L);
        HudRenderer2.applyPalette(super.screenWidth, super.screenHeight, backdropMode, false);

        if (panel == null) {
            panel = new MenuItem();
            panel.init(GameCanvas.resources.getIconSet(20142026396490L), 1, 0);
            ringIcon = new IconSet();
            ringIcon.init(GameCanvas.resources.loadImage(34561605869681L), 23, 6, 11, 5);
            tickIcon = new IconSet();
            tickIcon.init(GameCanvas.resources.loadImage(18521506601391L), 8, 11, 5, 3);
            topIcon = new IconSet();
            topIcon.init(GameCanvas.resources.loadImage(37974010301401L), 26, 6, 13, 3);
            markerImage = GameCanvas.resources.loadImage(26194183479812L);
            tokenIcon = new IconSet();
            tokenIcon.initFrames(GameCanvas.resources.loadImage(39088991543168L), 2);
            dotIcon = new IconSet();
            dotIcon.initFrames(GameCanvas.resources.loadImage(50906944258507L), 2);
            gemIcon = new IconSet();
            gemIcon.initFrames(GameCanvas.resources.loadImage(55091142330857L), 4);
            frameIcon = new IconSet();
            frameIcon.initFrames(GameCanvas.resources.loadImage(22010014137548L), 4);
            barIcon = new IconSet();
            barIcon.initFrames(GameCanvas.resources.loadImage(42755313011842L), 4);
            footerIcon = new IconSet();
            footerIcon.initFrames(GameCanvas.resources.loadImage(54051617747370L), 2);
            trailIcon = new IconSet();
            trailIcon.init(GameCanvas.resources.loadImage(12260089960858L), 5, 10, 2, 4);
            blinkIcon = GameCanvas.resources.getIconSet(15023363978206L);
            arrowIcon = GameCanvas.resources.getIconSet(16423813646627L);
            alertIcon = GameCanvas.resources.getIconSet(35643182776024L);
            clockImage = GameCanvas.resources.loadImage(24594205454466L);
            warningImage = GameCanvas.resources.loadImage(41992198058792L);
            pillImage = GameCanvas.resources.loadImage(53398532428395L);
        }
        if (iconCache == null) {
            iconCache = new IconSet[4];
        }
        // A sheet missing from the cache is loaded with 16 frames and stored, so switching back to
        // a group later reuses it.
        if (iconCache[game.groupIndex] == null) {
            currentIcons = new IconSet();
            currentIcons.initFrames(GameCanvas.resources.loadImage(Resources.items[game.groupIndex]), 16);
            iconCache[game.groupIndex] = currentIcons;
        }
        currentIcons = iconCache[game.groupIndex];
        // statusIcon depends on levelIndex and not on the group, so it is fetched on every call
        // rather than cached.
        statusIcon = GameCanvas.resources.getIconSet(Resources.backgrounds[game.levelIndex]);
    }

    /**
     * Does nothing until the game is ready. Otherwise it computes the half sizes, updates the
     * camera, draws the world, then draws the overlay for the current state and the corner icons
     * last, so they sit on top.
     */
    public final void draw(Graphics graphics) {
        if (graphics == null || game == null || !game.ready) {
            return;
        }
        g = graphics;
        // Must come before smoothCamera, which centres the camera by subtracting halfWidth.
        halfWidth = super.screenWidth / 2;
        halfHeight = super.screenHeight / 2;
        smoothCamera();
        drawWorld();
        // Resets the clip to the whole canvas so the overlays are not cut by any clip left over
        // from drawing the world.
        g.setClip(0, 0, Levels.canvas.getWidth(), Levels.canvas.getHeight());
        // States 0 and 5 draw a transition (the flag is true only for 0), 1 the intro, 6 the
        // message plus tally, 8 a transition, 9 the HUD under the pause menu, 11/12/14/15 the
        // results and 13 only the message; any other state gets the race HUD and the player label.
        switch (Callback.currentState()) {
            case 0:
            case 5:
                HudRenderer2.drawTransition(g, Callback.currentState() == 0);
                break;
            case 1:
                drawIntro();
                drawPlayerName();
                break;
            case 6:
                drawMessage();
                drawTally();
                break;
            case 8:
                HudRenderer2.drawTransition(g, true);
                break;
            case 9:
                drawRaceHud();
                drawPauseMenu();
                // The fade alpha is forced to 0 every paused frame.
                HudRenderer2.fadeAlpha = 0;
                break;
            case 11:
            case 12:
            case 14:
            case 15:
                drawResults();
                break;
            case 13:
                drawMessage();
                break;
            default:
                drawRaceHud();
                drawPlayerName();
                break;
        }


        drawCornerIcons();


    }

    /**
     * Frozen while Levels.stateTag is 9. Otherwise it shifts the two-frame history, aims the view
     * so the target is centred horizontally and a third of the way down, and averages the last
     * three positions; for example, a new camX of 120 with 90 and 60 before it gives 90.
     */
    private void smoothCamera() {
        if (Levels.stateTag != 9) {
            prevSmoothX = prevCamX;
            prevSmoothY = prevCamY;
            prevCamX = camX;
            prevCamY = camY;
            int targetX = game.targetX;
            int targetY;

            // A negative target Y is clamped to 0, so the camera never aims above that row.
            if ((targetY = game.targetY) < 0) {
                targetY = 0;
            }
            // targetX is shifted left by 12 bits before fixedToPixels, the same form the object
            // points are in when passed to fixedToPixels elsewhere.
            camX = HudRenderer2.fixedToPixels(targetX << 12) - halfWidth;
            camY = HudRenderer2.fixedToPixels(targetY << 12) - super.screenHeight / 3;
            // average over the last three frames
            camX = (camX + prevCamX + prevSmoothX) / 3;
            camY = (camY + prevCamY + prevSmoothY) / 3;
        }
    }

    /**
     * The map is drawn before the translate and is given camX/camY directly. Everything between
     * the two translate calls uses world pixel coordinates, and the final translate restores
     * screen coordinates for the overlays.
     */
    private void drawWorld() {
        drawMap();
        g.translate(-camX, -camY);
        drawConnections();
        drawSprites();

        // In states 0, 1 and 5 no player or ghost is drawn; a warning image bobs 30 pixels above
        // the player position instead.
        if (Callback.currentState() != 5 && Callback.currentState() != 0 && Callback.currentState() != 1) {
            if (game.mode == 3) {
                drawGhost();
            }
            // Catching any Throwable from drawPlayer lets drawEffects and the closing translate
            // still run, so a failure there cannot leave the graphics offset.
            try {
                if (Levels.stateTag != 12) {
                    drawPlayer();
                }
            } catch (Throwable ignored) {
            }
        } else {
            int warningX = HudRenderer2.toPixels(game.playerX);
            int warningY = HudRenderer2.toPixels(game.playerY);
            g.drawImage(warningImage, warningX, warningY - 30 + HudRenderer2.wave(0, 10, 15), Graphics.HCENTER | Graphics.VCENTER);
        }
        drawEffects();
        g.translate(camX, camY);
    }


    /**
     * The ghost path holds one point per 250 raceTime units, starting at 250. The index is the
     * smaller of lastMarker and (raceTime - 250) / 250, capped at 399; before 250 nothing is
     * drawn. For example, raceTime 900 gives index 2 (if lastMarker allows it) and progress 150,
     * so the ghost sits 150/250 of the way from point 2 to point 3.
     */
    private void drawGhost() {
        if (game.pathX != null && game.ghostGroup != -1) {
            int index;
            if ((index = Math.min(game.lastMarker, (game.raceTime - 250) / 250)) > 399) {
                index = 399;
            } else if (index < 0) {
                return;
            }

            // The ghost may use a different group than the player, so its sheet is loaded into the
            // shared cache on demand.
            if (game.ghostGroup != -1) {
                if (iconCache == null) {
                    iconCache = new IconSet[4];
                }
                if (iconCache[game.ghostGroup] == null) {
                    iconCache[game.ghostGroup] = new IconSet();
                    iconCache[game.ghostGroup].initFrames(GameCanvas.resources.loadImage(Resources.items[game.ghostGroup]), 16);
                }
            }
            int markerX = game.pathX[index];
            int markerY = game.pathY[index];
            // At lastMarker no next point is read and the ghost rests on the last recorded point.
            if (index != game.lastMarker) {
                // interpolate towards the next recorded point
                short nextX = game.pathX[index + 1];
                short nextY = game.pathY[index + 1];
                int progress = (game.raceTime - 250) % 250;
                int deltaX = nextX - markerX;
                int deltaY = nextY - markerY;
                int scaledX = deltaX * progress;
                int scaledY = deltaY * progress;
                int stepX = scaledX / 250;
                int stepY = scaledY / 250;
                markerX += stepX;
                markerY += stepY;
            }
            int pixelX = HudRenderer2.toPixels(markerX);
            int pixelY = HudRenderer2.toPixels(markerY);
            // The frame advances once every 100 raceTime units.
            iconCache[game.ghostGroup].draw(g, pixelX, pixelY, game.raceTime / 100);
        }
    }


    /**
     * Draws a label and its gauge only once elapsedTicks passes unlockTime, returning the y below
     * the row plus one text line; before that y comes back unchanged, so rows appear one after
     * another at the thresholds drawTally passes.
     */
    private int drawGaugeRow(int y, int labelId, int currentScore, int currentLevel, int requiredLevel, int unlockTime) {
        if (game.elapsedTicks() > unlockTime) {
            y = drawGauge(HudRenderer2.spriteSheet.draw(g, halfWidth, y, labelId), currentScore, currentLevel, requiredLevel)
                    + HudRenderer2.textSheet.lineHeight;
        }

        return y;
    }

    /**
     * Lays out four fields at fixed x positions 15, 52 and 75 for the numbers, with the text items
     * 97 and 98 at 45 and 65 between them, and returns the y after the last number.
     */
    private int drawGauge(int y, int currentScore, int currentLevel, int requiredLevel) {
        HudRenderer2.textSheet.align = 0;
        HudRenderer2.textSheet.drawNumber(g, 15, y, currentScore, 1);
        HudRenderer2.textSheet.align = 0;
        HudRenderer2.textSheet.draw(g, 45, y, 97);
        HudRenderer2.textSheet.drawNumber(g, 52, y, currentLevel, 1);
        HudRenderer2.textSheet.draw(g, 65, y, 98);
        return HudRenderer2.textSheet.drawNumber(g, 75, y, requiredLevel, 6);
    }

    /**
     * Outside mode 3 the rows appear at 750, 1500 and 2250 elapsed ticks (the third only when
     * Levels.attempt is not 3). From 3000 the total counts up over 1500 ticks: with totalPoints
     * 4000, a timer of 750 shows 2000 and Math.min holds it at 4000 from 1500 on. Mode 3 shows the
     * time-trial table instead.
     */
    private void drawTally() {
        HudRenderer2.spriteSheet.align = 1;
        int rowY;
        if (game.mode != 3) {
            rowY = drawGaugeRow(5, 87, game.lapCount * 100, game.firstCount, game.firstPoints, 750);
            rowY = drawGaugeRow(rowY, 90, game.secondPoints / game.secondCount, game.secondCount, game.secondPoints, 1500);
            if (Levels.attempt != 3) {
                rowY = drawGaugeRow(rowY, 99, 1000, game.thirdCount, game.thirdCount * 1000, 2250);
            }
            if (game.elapsedTicks() > 3000) {
                int totalY = HudRenderer2.spriteSheet.draw(g, halfWidth, rowY, 100);
                int timer = game.elapsedTicks() - 3000;
                int shown = Math.min(game.totalPoints, game.totalPoints * timer / 1500);
                HudRenderer2.spriteSheet.drawNumber(g, halfWidth, totalY, shown, 0);
                return;
            }
        } else {
            drawTimeTrialResults();
        }
    }

    /**
     * The first switch picks the heading id from Levels.stateTag (11 gives 59 or 38 depending on
     * the attempt, 14 gives 8, 15 gives 85 and ends early in mode 3, anything else 103). The
     * second switch draws the body, and the end builds game.menuItems and draws the menu below it.
     */
    private void drawResults() {
        int y = 103;
        switch (Levels.stateTag) {
            case 11:
                y = Levels.attempt + 1 < 3 ? 59 : 38;
                break;
            case 14:
                y = 8;
                break;
            case 15:
                y = 85;
                if (game.mode == 3) {
                    return;
                }
                break;
            default:
                break;
        }
        HudRenderer2.spriteSheet.align = 1;
        // cursorY is kept because the default body draws its right-hand values from this height,
        // level with the labels on the left.
        int cursorY = HudRenderer2.spriteSheet.draw(g, halfWidth, 7, y);
        int rowY = cursorY;
        switch (Levels.stateTag) {
            case 11:
                HudRenderer2.textSheet.align = 1;
                // While attempts remain, text 38 is followed by 32 + attempt + 1; attempt 0 shows
                // 33, and attempt 1 shows 34.
                if (Levels.attempt + 1 < 3) {
                    int lineY = HudRenderer2.textSheet.draw(g, halfWidth, rowY, 38);
                    rowY = HudRenderer2.textSheet.draw(g, halfWidth, lineY, 32 + Levels.attempt + 1);
                } else if (game.recordBroken) {
                    rowY = HudRenderer2.textSheet.draw(g, halfWidth, rowY, 35);
                } else {
                    rowY = HudRenderer2.textSheet.draw(g, halfWidth, rowY, 37);
                }
                break;
            case 14:
                break;
            case 15:
                if (game.mode == 2 || game.mode == 4) {
                    // Finds the player with the highest column-1 score. The comparison is strict,
                    // so a tie keeps the lower index, and when no score is above 0 the winner line
                    // and table are skipped.
                    int maxScore = 0;
                    int maxIndex = 0;
                    for (int index = 0; index < Callback.players.length; ++index) {
                        int score = Callback.players[index][1];
                        if (maxScore < score) {
                            maxScore = score;
                            maxIndex = index;
                        }
                    }
                    if (maxScore != 0) {
                        int lineY = HudRenderer2.spriteSheet.draw(g, halfWidth, rowY, 124 + maxIndex);
                        rowY = HudRenderer2.spriteSheet.draw(g, halfWidth, lineY, 17);
                        for (int index = 0; index < Callback.players.length; ++index) {
                            HudRenderer2.textSheet.align = 0;
                            HudRenderer2.textSheet.draw(g, 20, rowY, 124 + index);
                            HudRenderer2.textSheet.align = 2;
                            rowY = HudRenderer2.textSheet.drawNumber(g, super.screenWidth - 20, rowY, Callback.players[index][1], 6);
                        }
                    }
                }
                if (GameCanvas.showExtraText) {
                    HudRenderer2.textSheet.align = 1;
                    // The height of text 173 is measured at the same width used to draw it, so
                    // rowY moves past exactly the wrapped block.
                    int textHeight = textHeight(HudRenderer2.textSheet, 173, super.screenWidth - 20);
                    Animation text = FrameTable.animations[173];
                    HudRenderer2.textSheet.drawWrapped(g, 10, rowY, super.screenWidth - 20, textHeight, text.codes, 0);
                    rowY += textHeight;
                }
                break;
            // Labels go down the left edge; values go down the right edge starting again from
            // cursorY. The last value is game.distance divided by game.raceTime.
            default: {
                HudRenderer2.textSheet.align = 0;
                for (int index = 0; index < RESULT_LABELS.length; ++index) {
                    rowY = HudRenderer2.textSheet.draw(g, 2, rowY, RESULT_LABELS[index]);
                }
                int valueX = super.screenWidth - 2;
                HudRenderer2.textSheet.align = 2;
                int valueY = HudRenderer2.drawSignedTime(HudRenderer2.textSheet, g, valueX, cursorY, game.bestTime);
                valueY = HudRenderer2.drawSignedTime(HudRenderer2.textSheet, g, valueX, valueY, game.totalTime);
                valueY = HudRenderer2.textSheet.drawNumber(g, valueX, valueY, game.distance / 10000, 4);
                rowY = HudRenderer2.textSheet.drawNumber(g, valueX, valueY, game.distance / game.raceTime, 4);
                break;
            }
        }

        // Sized from ROW_IDS for the mode; the branches below may replace the array, and
        // drawPanelRow resets a selection that is past its end.
        game.menuItems = new int[ROW_IDS[game.mode].length];
        int messageId = -1;
        int menuY = rowY;

        // While confirmState is nonzero the menu is the two-item confirmation 3 and 2 with message
        // 14, the same pair the pause screen uses.
        if (game.confirmState == 0) {
            for (int index = 0; index < game.menuItems.length; index++) {
                int id = ROW_IDS[game.mode][index];
                game.menuItems[index] = id;
            }
            // A single player in mode 3 gets item 165 in place of the mode's first entry.
            if (game.mode == 3 && Callback.players.length == 1) {
                game.menuItems[0] = 165;
            }

            // State 14 uses items 2 and 3. States 11 and 15 use the single item 4, or items 3 and
            // 2 with message 175 when extra text is on.
            if (Levels.stateTag == 14) {
                game.menuItems = new int[2];
                game.menuItems[0] = 2;
                game.menuItems[1] = 3;
            } else if (Levels.stateTag == 15 || Levels.stateTag == 11
                    || (game.mode == 2 || game.mode == 4) && Levels.stateTag == 15) {
                game.menuItems = new int[1];
                game.menuItems[0] = 4;
                if (GameCanvas.showExtraText) {
                    messageId = 175;
                    game.menuItems = new int[2];
                    game.menuItems[0] = 3;
                    game.menuItems[1] = 2;
                }
            }
        } else {
            game.menuItems = new int[2];
            game.menuItems[0] = 3;
            game.menuItems[1] = 2;
            messageId = 14;
        }
        drawPanelRow(messageId, menuY);
    }

    /**
     * If the stored best is nonzero and raceTime did not beat it, the screen shows title 135, the
     * best time centred, the overrun on the right and this run's time on the left. Otherwise it
     * shows title 134 with this run's time centred. One row per player follows, with the menu
     * fixed to item 4.
     */
    private void drawTimeTrialResults() {
        HudRenderer2.spriteSheet.align = 1;
        int rowY;
        if (game.raceTime >= Levels.canvas.bestTimes[game.levelId] && Levels.canvas.bestTimes[game.levelId] != 0) {
            int titleY = HudRenderer2.spriteSheet.draw(g, halfWidth, 5, 135);
            int lineY = HudRenderer2.drawClock(HudRenderer2.spriteSheet, g, halfWidth, titleY, Levels.canvas.bestTimes[game.levelId]);
            int overTime = game.raceTime - Levels.canvas.bestTimes[game.levelId];
            HudRenderer2.spriteSheet.align = 2;
            HudRenderer2.drawSignedTime(HudRenderer2.spriteSheet, g, super.screenWidth - 10, lineY, overTime);
            HudRenderer2.spriteSheet.align = 0;
            rowY = HudRenderer2.drawClock(HudRenderer2.spriteSheet, g, 10, lineY, game.raceTime);
        } else {
            int titleY = HudRenderer2.spriteSheet.draw(g, halfWidth, 5, 134);
            rowY = HudRenderer2.drawClock(HudRenderer2.spriteSheet, g, halfWidth, titleY, game.raceTime);
        }

        // order is filled with 0..n-1 and never rearranged, so rows follow player order.
        int[] order = new int[Callback.players.length];

        for (int index = 0; index < order.length; ++index) {
            order[index] = index;
        }

        for (int index = 0; index < Callback.players.length; ++index) {
            int level = order[index];
            HudRenderer2.textSheet.align = 0;
            HudRenderer2.textSheet.draw(g, 10, rowY, 137 + index);
            HudRenderer2.textSheet.align = 1;
            if (Callback.players[level][5] != 0) {
                HudRenderer2.drawClock(HudRenderer2.textSheet, g, halfWidth, rowY, Callback.players[level][5]);
                HudRenderer2.textSheet.align = 2;
                int difference;
                // If the stored best is 0, the subtraction returns the time itself, and that case
                // is shown as a difference of 0.
                if ((difference = Callback.players[level][5] - Levels.canvas.bestTimes[game.levelId]) == Callback.players[level][5]) {
                    difference = 0;
                }
                rowY = HudRenderer2.drawSignedTime(HudRenderer2.textSheet, g, super.screenWidth - 10, rowY, difference);
            } else {
                // A player with time 0 gets the same two-byte string in the middle and right
                // columns; only the second draw advances rowY.
                HudRenderer2.textSheet.draw(g, super.screenWidth - 10, rowY, new byte[]{45, 0});
                rowY = HudRenderer2.textSheet.draw(g, halfWidth, rowY, new byte[]{45, 0});
            }
        }

        game.menuItems = new int[1];
        game.menuItems[0] = 4;
        drawPanelRow(-1, rowY);
    }

    /**
     * Draws a variable-width pill from one image in two clipped passes. The first shows the
     * image's left side up to width - 5; the second places the image so its columns 95 to 100 fall
     * on the last 6 pixels as a cap. With x 1 and width 45 the image goes at -54 and the cap clip
     * starts at 41. y is raised by 6 to centre the 13-pixel strip, and the clip is reset
     * afterwards.
     */
    private void drawBarRow(int x, int y, int width) {
        y -= 6;
        // left part of the pill, then its right cap
        g.setClip(x, y, width - 5, 13);
        g.drawImage(pillImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + width - 5, y, 6, 13);
        g.drawImage(pillImage, x + width - 5 - 95, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, super.screenWidth, super.screenHeight);
    }


    /**
     * Bars first, then the off-screen hint arrow, then the banner message on top.
     */
    private void drawRaceHud() {
        drawStatusBars();
        drawHintArrow();
        drawMessage();
    }

    /**
     * Outside mode 3 it shows the whole seconds of timeLeft (values under 100 count as 0) and
     * two-digit hundredths, pills on both sides with the counter, position, score, speed and
     * boosts. At 10000 or below the seconds blink on timeLeft / 200 parity: 9300 gives 46 and is
     * shown, 9100 gives 45 and is hidden. Mode 3 shows raceTime the same way, without the blink.
     */
    private void drawStatusBars() {
        int barEnd = super.screenWidth - 6;
        g.drawImage(clockImage, halfWidth, 2, Graphics.TOP | Graphics.HCENTER);


        HudRenderer2.spriteSheet.align = 1;
        if (game.mode != 3) {
            int timeLeft;
            if ((timeLeft = game.timeLeft) < 100) {
                timeLeft = 0;
            }
            // blinks during the last ten seconds
            if (timeLeft > 10000 || timeLeft / 200 % 2 == 0) {
                HudRenderer2.spriteSheet.drawNumber(g, halfWidth, 12, timeLeft / 1000, 2);
            }
            drawBar(halfWidth, 20, timeLeft / 10 % 100, 2, 1);

            drawBarRow(super.screenWidth - 46, 8, 45);
            drawBarRow(super.screenWidth - 46, 23, 45);
            HudRenderer2.drawCounter(g, super.screenWidth - 30, 8, game.levelIndex);
            drawBar(barEnd, 8, game.position, 2, 2);
            drawBar(barEnd, 23, Levels.score, 6, 2);

            drawBarRow(1, 8, 45);
            drawBarRow(1, 23, 45);
            drawBar(6, 23, game.speed(), 3, 0);
            panel.align = 0;
            panel.draw(g, 24, 23, 101);
            drawBar(6, 8, game.boosts, 3, 0);
            arrowIcon.draw(g, 31, 8, 0);
        } else {
            HudRenderer2.spriteSheet.drawNumber(g, halfWidth, 12, game.raceTime / 1000, 3);
            drawBar(halfWidth, 20, game.raceTime / 10 % 100, 2, 1);
        }


        // When the state tag is 3, a lapCount / lapTotal readout is drawn near the bottom.
        if (Callback.getStateTag() == 3) {
            HudRenderer2.spriteSheet.drawNumber(g, halfWidth - 20, 133, game.lapCount, 3);
            HudRenderer2.spriteSheet.drawChar(g, halfWidth - 6, 133, (byte) 47);
            HudRenderer2.spriteSheet.drawNumber(g, halfWidth + 12, 133, game.lapTotal, 3);
        }

        // The progress bar is left out while paused.
        if (Callback.currentState() != 9) {
            drawProgressBar();
        }
    }

    /**
     * Only modes 2, 3 and 4 label the current player, using text 137 + groupIndex.
     */
    private void drawPlayerName() {
        if (game.mode == 2 || game.mode == 3 || game.mode == 4) {
            HudRenderer2.textSheet.align = 0;
            HudRenderer2.textSheet.draw(g, 10, 40, 137 + game.groupIndex);
        }
    }

    private void drawBar(int x, int y, int value, int digits, int align) {
        panel.align = align;
        panel.drawNumber(g, x, y, value, digits);
    }

    /**
     * The bottom-left footer frame shows only in states 2 and 10, and the bottom-right one in
     * every state except 9. Text 58 shows in state 1, and text 7 in states 9, 11, 12, 14 and 15,
     * or in 6 only when the mode is 3, since && binds before ||.
     */
    private void drawCornerIcons() {
        if (Callback.currentState() == 2 || Callback.currentState() == 10) {
            footerIcon.draw(g, 10, super.screenHeight - 10, 1);
        }

        if (Callback.currentState() != 9) {
            footerIcon.draw(g, super.screenWidth - 6, super.screenHeight - 8, 0);
        }


        if (Callback.currentState() == 1) {
            HudRenderer2.textSheet.align = 0;
            HudRenderer2.textSheet.draw(g, 5, super.screenHeight - 5, 58);
        } else if (Callback.currentState() == 12 || Callback.currentState() == 15 || Callback.currentState() == 11 || Callback.currentState() == 14 || Callback.currentState() == 6 && game.mode == 3 || Callback.currentState() == 9) {
            HudRenderer2.textSheet.align = 0;
            HudRenderer2.textSheet.draw(g, 5, super.screenHeight - 5, 7);
        }
    }

    /**
     * The fill is progress scaled to 0..60 pixels and drawn in whole 4-pixel segments, so 59
     * pixels draws 14 segments. Each segment's blend factor is (segment << 8) / 60 * 4: segment 0
     * gives 0, 7 gives 116 and 15 gives 256, shifting from the first colour to the second. The
     * colour is set back afterwards for later drawing.
     */
    private void drawProgressBar() {
        int fillWidth = game.progress * 60 / game.progressMax;
        int barX = (super.screenWidth >> 1) - 30;
        drawBarRow(barX - 10, super.screenHeight - 10, 80);

        for (int segment = 0; segment < fillWidth / 4; ++segment) {
            int color = HudRenderer2.blendColor(12255232, 65280, (segment << 8) / 60 * 4);
            g.setColor(color);
            g.fillRect(segment * 4 + barX, super.screenHeight - 14, 4, 9);
        }
        g.setColor(16777215);
    }

    /**
     * Restarts the timer only when the id changes, so repeating the current message neither
     * extends nor revives it.
     */
    public final void showMessage(int messageId) {
        if (messageId != pendingCode) {
            startTime = BoosterCanvas.tickCount;
            pendingCode = messageId;
            timedOut = false;
        }
    }

    private int messageAge() {
        return BoosterCanvas.tickCount - startTime;
    }

    /**
     * Shows pendingCode for 4500 ticks and then sets timedOut, which skips drawing until
     * showMessage gets a new id. The y comes from a sine of age * 21000 >> 12 scaled by half the
     * screen height, so age 0 draws at y 0. In states 2, 4 and 13 a start text (130, 131 or 132 by
     * countdownState) also shows during the first 2000 ticks. State 9 returns without drawing or
     * timing out.
     */
    private void drawMessage() {
        if (timedOut) {
            return;
        }
        int age;
        if ((age = messageAge()) < 4500) {
            int centerX = halfWidth;
            int messageY = FixedMath.toInt(FixedMath.sin(age * 7 * 3000 >> 12) * (super.screenHeight >> 1));
            HudRenderer2.spriteSheet.align = 1;
            switch (Callback.currentState()) {
                case 2:
                case 4:
                case 13:
                    if (game.mode != 3 && age < 2000 && game.showStart && Callback.getStateTag() != 3) {
                        int textId = 130;
                        if (game.countdownState == 1) {
                            textId = 131;
                        } else if (game.countdownState == 3) {
                            textId = 132;
                        }
                        HudRenderer2.spriteSheet.draw(g, halfWidth, halfHeight + 25, textId);
                    }
                    break;
                case 9:
                    return;
                default:
                    break;
            }
            int lineY = messageY;
            // In modes 2 to 4, message 51 is preceded by the current player's label, 124 +
            // groupIndex.
            if ((game.mode == 2 || game.mode == 3 || game.mode == 4) && pendingCode == 51) {
                lineY = HudRenderer2.spriteSheet.draw(g, centerX, lineY, 124 + game.groupIndex);
            }
            HudRenderer2.spriteSheet.draw(g, centerX, lineY, pendingCode);
            return;
        }
        timedOut = true;
    }


    /**
     * Measures wrapped text by calling drawWrapped with null graphics and comparing its return
     * with the last character index, growing the height by spriteSheet.lineHeight from 1 until the
     * text fits. The spriteSheet step is used whichever sheet is measuring.
     */
    public static int textHeight(MenuItem menuItem, int index, int width) {
        int height = 1;
        Animation text = FrameTable.animations[index];


        while (menuItem.drawWrapped(null, 0, 0, width, height, text.codes, 0) < text.length() - 1) {
            height += HudRenderer2.spriteSheet.lineHeight;
        }

        return height;
    }


    /**
     * The tip text is animation 238 + levelInfo[levelId][2]. Lines are added until drawWrapped
     * reaches the last character; then a box is placed so its bottom edge sits 17 pixels above the
     * screen bottom, and the text starts one line below the box top.
     */
    private void drawTip() {
        int textWidth = super.screenWidth - 6 - 6 - 4;
        int tipId = Levels.levelInfo[game.levelId][2];
        Animation text = FrameTable.animations[tipId + 238];
        int lines = 1;
        int lineHeight = HudRenderer2.textSheet.lineHeight;
        int lastChar = text.length() - 1;
        byte[] data = text.codes;

        // grow the box until the whole text fits
        for (; HudRenderer2.textSheet.drawWrapped(null, 0, 0, textWidth, lines * lineHeight, data, 0) < lastChar; ++lines) {
        }

        int textHeight = lineHeight * lines;
        int top = super.screenHeight - textHeight - 17;
        drawPill(top, textHeight);
        HudRenderer2.textSheet.drawWrapped(g, 6, top + lineHeight, textWidth, textHeight, text.codes, 0);
    }


    /**
     * The group's intro text is wrapped in three sprite lines at the top; the tip appears only
     * when the level's tip entry is not -1.
     */
    private void drawIntro() {
        Animation animation = FrameTable.animations[177 + game.groupIndexRow()];
        HudRenderer2.spriteSheet.align = 1;
        HudRenderer2.spriteSheet.drawWrapped(g, 5, 10, super.screenWidth - 10, HudRenderer2.spriteSheet.lineHeight * 3, animation.codes, 0);

        if (Levels.levelInfo[game.levelId][2] != -1) {
            drawTip();
        }
        drawMessage();

    }

    /**
     * Projects the last hint position onto the screen and clamps it into the box from 22 to maxX
     * and 45 to maxY. Edge clamps give indices 0 (right), 2 (bottom), 4 (left) and 6 (top), and
     * the later corner checks override them with 1, 3, 5 or 7. An unclamped hint leaves -1, and no
     * arrow is drawn.
     */
    private void drawHintArrow() {
        int arrowIndex = -1;
        int arrowX = hintX - camX;
        int arrowY = hintY - camY;
        int maxX = super.screenWidth - 2 - 20;
        int maxY = super.screenHeight - 5 - 20;
        if (arrowX > maxX) {
            arrowX = maxX;
            arrowIndex = 0;
        }

        if (arrowY > maxY) {
            arrowY = maxY;
            arrowIndex = 2;
        }

        if (arrowX < 22) {
            arrowX = 22;
            arrowIndex = 4;
        }

        if (arrowY < 45) {
            arrowY = 45;
            arrowIndex = 6;
        }

        if (arrowY >= maxY && arrowX >= maxX) {
            arrowIndex = 1;
        }

        if (arrowY >= maxY && arrowX <= 22) {
            arrowIndex = 3;
        }

        if (arrowY <= 45 && arrowX <= 22) {
            arrowIndex = 5;
        }

        if (arrowY <= 45 && arrowX >= maxX) {
            arrowIndex = 7;
        }

        if (arrowIndex != -1) {
            int alpha;
            // Alpha falls by one per 4 pixels of the larger axis distance: 400 pixels away gives
            // 155, and 1020 or more gives 0. The wave term then adds to the blend factor.
            if ((alpha = 255 - (Math.max(Math.abs(hintX - camX), Math.abs(hintY - camY)) >> 2)) < 0) {
                alpha = 0;
            }
            int color = HudRenderer2.blendColor(16711680, 65280, alpha + HudRenderer2.wave(0, 60, 20));
            if (Callback.getStateTag() != 3) {
                HudRenderer2.drawIcon(g, arrowX, arrowY, color, arrowIndex);
            }
        }

        // State 10 draws four fixed green indicators at the left, right, top and bottom edges of
        // the clamp box.
        if (Callback.currentState() == 10) {
            HudRenderer2.drawIcon(g, 22, super.screenHeight >> 1, 65280, 9);
            HudRenderer2.drawIcon(g, maxX, super.screenHeight >> 1, 65280, 8);
            HudRenderer2.drawIcon(g, super.screenWidth >> 1, 45, 65280, 10);
            HudRenderer2.drawIcon(g, super.screenWidth >> 1, maxY, 65280, 11);
        }
    }

    private void drawEffects() {
        super.buffer.draw(g);
    }

    /**
     * A selection past the end of the current list goes back to the first item before the box is
     * drawn.
     */
    private void drawPanelRow(int messageId, int y) {
        if (game.menuSelection > game.menuItems.length - 1) {
            game.menuSelection = 0;
        }
        drawMenuBox(messageId, game.menuItems, game.menuSelection, y);
    }

    /**
     * The main pause list holds 11, then 40 only in modes 0, 1 and 3, the music toggle (151 when
     * on, 152 when off), track 155 + musicTrack, the effects toggle (154 when on, 153 when off)
     * and 16, so six slots always suffice. A nonzero pauseState shows the confirmation pair 3 and
     * 2 with message 14 instead.
     */
    private void drawPauseMenu() {
        if (game.pauseState == 0) {
            int[] items = new int[6];
            int count = 0;
            count++;
            items[0] = 11;
            if (game.mode == 0 || game.mode == 3 || game.mode == 1) {
                count++;
                items[1] = 40;
            }
            items[count++] = 151 + (BoosterCanvas.musicOn ? 0 : 1);
            items[count++] = 155 + BoosterCanvas.musicTrack;
            items[count++] = 153 + (BoosterCanvas.effectsOn ? 1 : 0);
            items[count++] = 16;
            game.menuItems = new int[count];
            System.arraycopy(items, 0, game.menuItems, 0, count);
            drawPanelRow(79, 40);
            return;
        }
        game.menuItems = new int[2];
        game.menuItems[0] = 3;
        game.menuItems[1] = 2;
        drawPanelRow(14, 40);
    }

    /**
     * Records the item count in game.menuSize. The box height is one text line per item plus 16,
     * plus the wrapped message height and 2 when there is a message; for example, 3 items at line
     * height 10 give 46. The selected row is flanked by icons 8 and 9.
     */
    private void drawMenuBox(int messageId, int[] items, int selected, int y) {
        game.menuSize = items.length;
        int boxHeight = HudRenderer2.textSheet.lineHeight * items.length + 12 + 4;
        int textWidth = super.screenWidth - 6 - 6 - 1;
        int messageHeight = 0;
        if (messageId != -1) {
            messageHeight = textHeight(HudRenderer2.spriteSheet, messageId, textWidth);
            boxHeight += messageHeight + 2;
        }
        drawPill(y, boxHeight);
        int rowY = y + 12;
        if (messageId != -1) {
            Animation text = FrameTable.animations[messageId];
            HudRenderer2.spriteSheet.align = 1;
            HudRenderer2.spriteSheet.drawWrapped(g, 6, rowY, textWidth, messageHeight, text.codes, 0);
            rowY += 2 + messageHeight;
        }
        HudRenderer2.textSheet.align = 1;
        for (int index = 0; index < items.length; index++) {
            if (index == selected) {
                HudRenderer2.drawIcon(g, 15, rowY, 0, 8);
                HudRenderer2.drawIcon(g, super.screenWidth - 3 - 12, rowY, 0, 9);
            }
            rowY = HudRenderer2.textSheet.draw(g, halfWidth, rowY, items[index]);
        }
    }

    /**
     * A filled rounded rectangle with a 3-pixel side margin and a plain outline set 3 pixels
     * further in.
     */
    private void drawPill(int y, int height) {
        g.setColor(6834208);
        g.fillRoundRect(3, y, super.screenWidth - 6, height, 3, 3);
        g.setColor(11042880);
        g.drawRoundRect(6, y + 3, super.screenWidth - 6 - 6 - 1, height - 6 - 1, 0, 0);
    }

    /**
     * The palette animation stops when Levels.stateTag is 9 but is still drawn at the camera
     * offset, since this runs before the world translate.
     */
    private void drawMap() {
        if (Levels.stateTag != 9) {
            HudRenderer2.palette.update(frameDelta);
        }
        HudRenderer2.palette.draw(g, camX, camY);
    }

    /**
     * Skipped while crashIndex is set. The angle is normalised into 0..359 (-30 becomes 330), and
     * transform is set to 2 when the direction is -1.
     */
    private void drawPlayer() {
        if (game.crashIndex != -1) {
            return;
        }
        int playerX = game.playerX;
        int playerY = game.playerY;
        int x = HudRenderer2.fixedToPixels(playerX << 12);
        int y = HudRenderer2.fixedToPixels(playerY << 12);
        int angle;
        if ((angle = game.angle % 360) < 0) {
            angle += 360;
        }
        int direction = game.direction();
        int transform = 0;
        if (direction == -1) {
            transform = 2;
        }
        // animAccum adds frameDelta and moves frameIndex on once per 100: 80 plus a delta of 150
        // gives two steps with 30 left over.
        int previousState = animState;
        animAccum += frameDelta;
        while (animAccum > 100) {
            animAccum -= 100;
            frameIndex++;
        }
        // A hit counts as recent between 100 and 300 clock units after impactTime. A recent hit
        // uses state 2; being stunned alone uses 9 below impactForce 1365 and 2 otherwise, and
        // frameIndex alternates 0 and 1.
        boolean recentHit = game.clock - game.impactTime < 300 && game.clock - game.impactTime > 100;
        boolean dizzy = recentHit || game.stunned;
        if (dizzy) {
            animState = 6;
            frameIndex = lastTime / 100 % 2;
            if (!recentHit) {
                if (game.impactForce < 1365) {
                    animState = 9;
                } else {
                    animState = 2;
                }
            } else {
                animState = 2;
            }
        } else if (!game.isJumping && !game.isFlying) {
            // On the ground, states 6 and 13, or state 2 with inputMode 0 before 2000 elapsed
            // ticks, use state 5. Otherwise inputMode 0 past a 300 span gives 2 and state 4 gives
            // 4; the rest pick between 1 and 0 by speed, and only when frameIndex is a multiple of
            // 8.
            if (Callback.currentState() != 6 && Callback.currentState() != 13
                    && (Track.inputMode != 0 || game.elapsedTicks() >= 2000 || Callback.currentState() != 2)) {
                if (Track.inputMode == 0 && game.elapsedSpan() > 300) {
                    animState = 2;
                } else if (Callback.currentState() == 4) {
                    animState = 4;
                    frameIndex = lastTime / 200;
                } else {
                    // In state 1 the frame cycles 0..7 with lastTime; facing left reverses it as 8
                    // - frame, and level index 2 clears the transform.
                    if (animState == 1) {
                        frameIndex = lastTime / 100 % 8;
                        if (direction == -1) {
                            if (game.levelIndex == 2) {
                                transform = 0;
                            }
                            frameIndex = 8 - frameIndex;
                        }
                    } else {
                        frameIndex = angle / 60;
                    }
                    if (game.speed() > 60 && frameIndex % 8 == 0) {
                        animState = 1;
                    } else if (game.speed() < 30 && frameIndex % 8 == 0) {
                        animState = 0;
                    } else if (animState != 1 && animState != 0) {
                        animState = 0;
                    }
                }
            } else {
                animState = 5;
            }
        } else {
            // Jumping or flying uses state 3, advancing a frame every 200 lastTime units, with no
            // transform.
            animState = 3;
            frameIndex = lastTime / 200;
            transform = 0;
        }
        if (previousState != animState) {
            frameIndex = 0;
        }
        // States 0 and 1 are collapsed to the parity of angle / 60: 150 gives 0 and 200 gives 1.
        // The field itself is rewritten, so the next frame's previousState and animState == 1 test
        // see this value.
        if (animState == 1 || animState == 0) {
            animState = angle / 60 % 2;
        }
        statusIcon.drawTransformed(g, x, y, animState, transform);
        // While dizzy, a 17x8 region of the item sheet is drawn on both sides above the player in
        // place of the item icon.
        if (dizzy) {
            Image image = currentIcons.image;
            g.drawRegion(image, 68, 0, 17, 8, 0, x - 8, y - 8, Graphics.HCENTER | Graphics.VCENTER);
            g.drawRegion(image, 68, 0, 17, 8, 0, x + 8, y - 8, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // Picks the item frame from the angle: 0 gives 16 and 359 gives 1.
        int frame = 16 - angle / 23;
        currentIcons.draw(g, x, y, frame);
    }

    /**
     * Draws ceil(length / 5) + 1 icons evenly from the first point to the second, stepping in
     * 12-bit fixed point so both ends get an icon. From (0,0) to (20,0) with length 12 that is 4
     * icons at x 0, 6, 13 and 20. Unselected rails use frame + 7, and a zero or negative length
     * draws nothing.
     */
    private void drawTicks(int x1, int y1, int x2, int y2, int length, int frame, boolean isSelected, int offset) {
        int steps;
        if ((steps = length / 5) * 5 < length) {
            steps++;
        }
        if (steps <= 0) {
            return;
        }
        int stepX = (x2 - x1 << 12) / steps;
        int stepY = (y2 - y1 << 12) / steps;
        steps++;
        int x = x1 << 12;
        int y = y1 << 12;
        int tickFrame = isSelected ? frame : frame + 7;
        for (int i = 0; i < steps; i++) {
            trailIcon.draw(g, x >> 12, y >> 12, tickFrame);
            x += stepX;
            y += stepY;
            // With a positive offset, y goes through FixedMath.mul with offset + 4096 after every
            // step, so the change compounds along the rail.
            if (offset > 0) {
                y = FixedMath.mul(y, offset + 4096);
            }
        }
    }

    private static boolean isFlagSet(int flags, int mask) {
        if ((flags & mask) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts at the first object of type 1 (index 0 if there is none) and follows findPair for up
     * to 16 entries; once the chain returns -1 the remaining slots stay -1. For example, 3 paired
     * to 7, then 7 to nothing, gives 3, 7, -1, ....
     */
    public final void initTrail() {
        int start = 0;
        int[] types = Levels.objectTypes();
        for (int index = 0; index < types.length; index++) {
            if (types[index] == 1) {
                start = index;
                break;
            }
        }
        int current = start;
        for (int index = 0; index < trail.length; index++) {
            trail[index] = current;
            if (current != -1) {
                current = game.findPair(current);
            }
        }
    }

    /**
     * Runs in world coordinates. A type-2 object with flag 8 links by two parallel lines, 10
     * pixels either side, to the first later type-2 object whose data[2] >> 8 matches, and then
     * ignores flag 128. Otherwise flag 128 draws one line to its findPair partner. Type-5 objects
     * link to their partner unless the object is on the trail.
     */
    private void drawConnections() {
        int[] types = Levels.objectTypes();
        Point[] points = Levels.objectPositions();
        for (int i = 0; i < types.length; i++) {
            int x = HudRenderer2.fixedToPixels(points[i].x);
            int y = HudRenderer2.fixedToPixels(points[i].y);
            int[] data = Levels.objectData(i);
            switch (types[i]) {
                case 2: {
                    int flags;
                    if (isFlagSet(flags = data[2], 8)) {
                        // link to the next object of the same group
                        int group = data[2] >> 8;
                        for (int other = i + 1; other < types.length; other++) {
                            if (other != i && types[other] == 2 && Levels.objectData(other)[2] >> 8 == group) {
                                int otherX = HudRenderer2.fixedToPixels(points[other].x);
                                int otherY = HudRenderer2.fixedToPixels(points[other].y);
                                HudRenderer2.drawLine(g, x - 10, y, otherX - 10, otherY, 12632256, 8421504);
                                HudRenderer2.drawLine(g, x + 10, y, otherX + 10, otherY, 12632256, 8421504);
                                break;
                            }
                        }
                        break;
                    }
                    int pair;
                    if (isFlagSet(flags, 128) && (pair = game.findPair(i)) != -1) {
                        int pairX = HudRenderer2.fixedToPixels(points[pair].x);
                        int pairY = HudRenderer2.fixedToPixels(points[pair].y);
                        HudRenderer2.drawLine(g, x, y, pairX, pairY, 12632256, 8421504);
                    }
                    break;
                }
                case 5: {
                    boolean outsideTrail = true;
                    for (int index = 0; index < trail.length; index++) {
                        if (trail[index] == i) {
                            outsideTrail = false;
                            break;
                        }
                    }
                    int pair;
                    if (outsideTrail && (pair = game.findPair(i)) != -1) {
                        int pairX = HudRenderer2.fixedToPixels(points[pair].x);
                        int pairY = HudRenderer2.fixedToPixels(points[pair].y);
                        HudRenderer2.drawLine(g, x, y, pairX, pairY, 12632256, 8421504);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Works on world pixels minus the camera with a 10-pixel margin. Type-2 objects are culled
     * only vertically, and only when data[4] is 0 and the object has not been triggered. Types 3,
     * 4, 6, 11, 12 and 15 need both axes inside; 16 and 18 need only the vertical range. Any other
     * type always counts as visible.
     */
    private boolean isVisible(int x, int y, int type, int index) {
        int screenX = x - camX;
        int screenY = y - camY;
        switch (type) {
            case 2: {
                int[] data = Levels.objectData(index);
                if (data[4] == 0 && game.triggered[index] == 0 && (screenY < -10 || screenY > super.screenHeight + 10)) {
                    return false;
                }
                break;
            }
            case 3:
            case 4:
            case 6:
            case 11:
            case 12:
            case 15:
                if (screenX >= -10 && screenY >= -10 && screenX <= super.screenWidth + 10 && screenY <= super.screenHeight + 10) {
                    return true;
                }
                return false;
            // Type 16 records its position as the hint target before the vertical test, so the
            // hint follows the last active type-16 object checked in the frame.
            case 16:
                // remembers the hint position, then checks like type 18
                hintX = x;
                hintY = y;
            case 18:
                if (screenY >= -10 && screenY <= super.screenHeight + 10) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return true;

    }

    /**
     * Inactive objects are skipped before their position is computed. bobOffset is one shared
     * vertical wave for types 3, 4 and 21, and most animated types pick frames from lastTime /
     * 200.
     */
    private void drawSprites() {
        int[] types = Levels.objectTypes();
        Point[] points = Levels.objectPositions();
        int bobOffset = HudRenderer2.toPixels(HudRenderer2.wave(0, 5, 20, game.time));
        int px = 0;
        int py = 0;

        for (int i = 0; i < types.length; i++) {
            boolean visible;
            if (visible = Levels.objectActive()[i]) {
                px = HudRenderer2.fixedToPixels(points[i].x);
                py = HudRenderer2.fixedToPixels(points[i].y);
                visible = isVisible(px, py, types[i], i);
            }
            if (visible) {
                int[] data = Levels.objectData(i);
                switch (types[i]) {
                    case 2:
                        drawRail(i, px, py, data);
                        break;
                    case 3:
                        blinkIcon.draw(g, px, py + bobOffset, lastTime / 200);
                        break;
                    case 4:
                        arrowIcon.draw(g, px, py + bobOffset, lastTime / 200);
                        break;
                    case 6:
                        // Types 6 and 11 show frame 1 only while they are the active object,
                        // either no object is locked or the lock is on this object, and the span
                        // is under 300.
                        if (i == game.activeObject && (game.lockedObject == -1 || game.lockedObject == game.activeObject) && game.elapsedSpan() < 300) {
                            tokenIcon.draw(g, px, py, 1);
                            break;
                        }
                        tokenIcon.draw(g, px, py, 0);
                        break;
                    case 8:
                        drawWall(px, py, data);
                        break;
                    case 11:
                        if (i == game.activeObject && (game.lockedObject == -1 || game.lockedObject == game.activeObject) && game.elapsedSpan() < 300) {
                            dotIcon.draw(g, px, py, 1);
                            break;
                        }
                        dotIcon.draw(g, px, py, 0);
                        break;
                    case 12:
                        drawFlagRow(px, py, data);
                        break;
                    case 15:
                        barIcon.draw(g, px, py, lastTime / 200);
                        break;
                    case 16:
                        drawTokenRow(i, data);
                        break;
                    case 18:
                        drawDotRow(i, data);
                        break;
                    case 19:
                        drawAlertRow(i, px, py);
                        break;
                    case 20:
                        drawTag(i);
                        break;
                    // Type 21 wraps text 249 + data[2] in a box screenWidth - 100 wide and 100
                    // high, centred on the object.
                    case 21: {
                        int drawWidth = super.screenWidth - 100;
                        Animation text = FrameTable.animations[249 + data[2]];
                        HudRenderer2.textSheet.drawWrapped(g, px - drawWidth / 2, py + bobOffset, drawWidth, 100, text.codes, 0);
                        break;
                    }
                    default:
                        break;
                }


            }
        }

    }

    /**
     * data[3] chooses the tiling. From 45 up to 135 it steps down (dy), with count = data[1] /
     * frameHeight. Below 225 it steps across from x + data[0], and up to 315 it steps down from x
     * + data[0]. Outside 45..315 it steps across from y + data[1]. The loop draws count + 1 tiles:
     * for example, data[1] 40 with frame height 10 gives 5.
     */
    private void drawWall(int x, int y, int[] data) {
        int dx = 0;
        int dy = 0;
        int angle = data[3];
        int startX = x;
        int startY = y;
        int direction;
        int count;
        if (angle >= 45 && angle <= 315) {
            if (angle < 135) {
                direction = 1;
                count = data[1] / gemIcon.frameHeight(1);
                dy = gemIcon.frameWidth(1);
            } else if (angle < 225) {
                direction = 3;
                count = data[0] / gemIcon.frameWidth(3);
                dx = gemIcon.frameHeight(3);
                startX += data[0];
            } else {
                direction = 0;
                count = data[1] / gemIcon.frameHeight(0);
                dy = gemIcon.frameWidth(0);
                startX += data[0];
            }
        } else {
            direction = 2;
            count = data[0] / gemIcon.frameWidth(2);
            dx = gemIcon.frameHeight(2);
            startY += data[1];
        }

        for (int i = 0; i < count + 1; ++i) {
            gemIcon.draw(g, startX, startY, direction);
            startX += dx;
            startY += dy;
        }
    }

    /**
     * Draws a line between the object's first two track points, but only when it has a pair and
     * both points exist.
     */
    private void drawTag(int allyIndex) {
        if (game.findPair(allyIndex) != -1) {
            int start = Track.firstPoint(allyIndex);
            Point first = Track.points[start];
            Point second = Track.points[start + 1];

            if (first != null && second != null) {
                int startX = HudRenderer2.fixedToPixels(first.x);
                int startY = HudRenderer2.fixedToPixels(first.y);
                int endX = HudRenderer2.fixedToPixels(second.x);
                int endY = HudRenderer2.fixedToPixels(second.y);
                HudRenderer2.drawLine(g, startX, startY, endX, endY, 11184810, 5263440);
            }
        }
    }

    /**
     * The lower part stays put while the upper part is lifted only for the active, unlocked
     * object, by 4 - span / 50 floored at 0: span 120 lifts 2, and 200 or more lifts nothing.
     */
    private void drawAlertRow(int i, int px, int py) {

        int lift = 0;
        if (i == game.activeObject && (game.lockedObject == -1 || game.lockedObject == game.activeObject)) {
            lift = 4 - game.elapsedSpan() / 50;
            if (lift < 0) {
                lift = 0;
            }
        }

        topIcon.draw(g, px, py + 2, 1);
        topIcon.draw(g, px, py - lift, 0);
    }


    /**
     * data[1] values 1, 2 and 3 map to transforms 3, 5 and 6, with 0 for any other value; data[0]
     * is the frame.
     */
    private void drawFlagRow(int px, int py, int[] data) {
        int transform = 0;
        switch (data[1]) {
            case 1:
                transform = 3;
                break;
            case 2:
                transform = 5;
                break;
            case 3:
                transform = 6;
                break;
            default:
                break;
        }
        ringIcon.drawTransformed(g, px, py, data[0], transform);
    }

    /**
     * Builds a strip from the object's first track point to the x of its second, scrolling with
     * lastTime in the direction given by the sign of data[0]. shift is -phase mod 3 in 0..2, which
     * selects the start frame 0..2, middle frame 3..5 and end frame 6..8. For example, phase 12
     * gives 2, 5 and 8, and phase 13 gives 0, 3 and 6.
     */
    private void drawDotRow(int i, int[] data) {
        int index = Track.firstPoint(i);
        int startX = HudRenderer2.fixedToPixels(Track.points[index].x);
        int startY = HudRenderer2.fixedToPixels(Track.points[index].y);
        int endX = HudRenderer2.fixedToPixels(Track.points[index + 1].x);
        int phase = lastTime * (data[0] > 0 ? 1 : -1) / 100;
        int shift = -phase % 3;

        if (shift < 0) {
            shift += 3;
        }

        int firstFrame = 2 - shift;
        int lastFrame = 6 + firstFrame;
        int endW = alertIcon.frameWidth(lastFrame);

        alertIcon.draw(g, startX, startY, firstFrame);
        startX += alertIcon.frameWidth(firstFrame);
        int midFrame = firstFrame % 3 + 3;

        int midW;
        // Middle tiles repeat while they start before endX minus the end cap's width, so the end
        // cap lands at or just past that point.
        for (midW = alertIcon.frameWidth(midFrame); startX < endX - endW; startX += midW) {
            alertIcon.draw(g, startX, startY, midFrame);
        }
        alertIcon.draw(g, startX, startY, lastFrame);

    }

    /**
     * Splits the row into six consecutive spans: data[0], data[1], data[2] / 2 twice, data[3] and
     * data[4]. They start at the first point's x >> 12, are drawn 4 pixels below its y, and the
     * middle half-width is reused for both central spans.
     */
    private void drawTokenRow(int i, int[] data) {
        int iIndex = Track.firstPoint(i);
        int y = HudRenderer2.fixedToPixels(Track.points[iIndex].y) + 4;
        int w1 = data[0];
        int w2 = data[1];
        int middle = data[2] >> 1;
        int w4 = data[3];
        int w5 = data[4];

        int baseX = Track.points[iIndex].x >> 12;
        int rect1Start = baseX;
        int rect2Start = baseX + w1;
        int rect3Start = baseX + w1 + w2;
        int rect4Start = baseX + w1 + w2 + middle;
        int rect5Start = baseX + w1 + w2 + middle + middle;
        int rect6Start = baseX + w1 + w2 + middle + middle + w4;

        this.drawSegment(rect3Start, y, middle, 2);
        this.drawSegment(rect2Start, y, w2, 1);
        this.drawSegment(rect1Start, y, w1, 0);
        this.drawSegment(rect4Start, y, middle, 3);
        this.drawSegment(rect5Start, y, w4, 4);
        this.drawSegment(rect6Start, y, w5, 5);
    }

    /**
     * When flag 64 is set and fadeStart is more than 1000 in the past, offset = (elapsed - 1000) /
     * 4, so 1400 elapsed gives 100. The style is chosen on the first segment by flag priority 8,
     * 64, 1, 16, 2, 128, defaulting to 2.
     */
    private void drawRail(int i, int px, int py, int[] data) {
        int flags = data[2];
        int val = -1;
        boolean isSelected = false;
        int index = Track.firstPoint(i);
        int len = Levels.segmentCount(i);
        int offset = 0;
        if (Flags.isSet(flags, 64) && Track.fadeStart[i] != 0 && game.time - Track.fadeStart[i] > 1000) {
            offset = (game.time - Track.fadeStart[i] - 1000) / 4;
        }
        for (int j = 0; j < len; ++j) {
            if (val == -1) {
                val = 2;
                if (isFlagSet(flags, 8)) {
                    val = 6;
                } else if (isFlagSet(flags, 64)) {
                    val = 5;
                } else if (isFlagSet(flags, 1)) {
                    val = 0;
                } else if (isFlagSet(flags, 16)) {
                    val = 3;
                } else if (isFlagSet(flags, 2)) {
                    val = 4;
                } else if (isFlagSet(flags, 128)) {
                    val = 1;
                }
                isSelected = i == game.selectedObject;
            }
            int px1 = HudRenderer2.fixedToPixels(Track.points[index].x);
            int py1 = HudRenderer2.fixedToPixels(Track.points[index].y);
            int px2 = HudRenderer2.fixedToPixels(Track.points[index + 1].x);
            int py2 = HudRenderer2.fixedToPixels(Track.points[index + 1].y);
            int length = Levels.segmentValue(i, j);
            int scaledLength = length << 12;
            // The first segment's length is doubled unless the rail has exactly two segments.
            if (j == 0 && len != 2) scaledLength *= 2;
            int px3 = HudRenderer2.fixedToPixels(scaledLength);
            drawTicks(px1, py1, px2, py2, px3, val, isSelected, offset);
            ++index;
        }
        // The marker is drawn only when at least one segment was drawn and the rail is not yet
        // falling.
        if (val != -1 && offset == 0) {
            g.drawImage(markerImage, px, py, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Uses at least 2 steps of 8 pixels. Types 3 to 5 draw left to right with count + 1 tiles (one
     * more for type 5), using row 5 - type and transform 2, and stop past the view's right edge.
     * Types 0 to 2 draw right to left down to index 0 (-1 for type 0) and stop past the left edge.
     * Each row puts +2 on the first tile drawn, +1 on middle tiles and +0 on the last: type 1 with
     * count 3 gives frames 5, 4, 4, 3.
     */
    private void drawSegment(int startX, int midY, int length, int type) {
        int pX = HudRenderer2.toPixels(startX);
        int lengthPx = HudRenderer2.toPixels(length);
        int count;

        if ((count = lengthPx / 8) < 2) {
            count = 2;
        }

        if (type > 2) {
            int iTotal = count + 1;
            if (type == 5) {
                ++iTotal;
            }
            int frameRow = 3 - type + 2;
            int index = 0;

            while (index < iTotal) {
                int drawX;
                if ((drawX = pX + 8 * index) > super.screenWidth + camX + 4) {
                    return;
                }
                int frame = frameRow * 3;
                if (index == 0) {
                    frame += 2;
                } else if (index != iTotal - 1) {
                    ++frame;
                }

                tickIcon.drawTransformed(g, drawX, midY, frame, 2);
                ++index;
            }
            return;
        }
        int iTotal = 0;
        if (type == 0) {
            --iTotal;
        }

        for (int index = count; index >= iTotal; --index) {
            int x;
            if ((x = pX + 8 * index) < camX - 4) {
                return;
            }

            int frame = type * 3;
            if (index == count) {
                frame += 2;
            } else if (index != iTotal) {
                ++frame;
            }

            tickIcon.drawTransformed(g, x, midY, frame, 0);
        }
    }

    /**
     * Adds two effects of kind 0, 20 units either side of the player and 30 above.
     */
    public final void addSparks() {
        super.buffer.add(game.playerX - 20, game.playerY - 30, 0);
        super.buffer.add(game.playerX + 20, game.playerY - 30, 0);
    }

    public final void addPlayerEffect() {
        super.buffer.add(game.playerX - 20, game.playerY - 20, 4);
    }

    /**
     * Keeps one kind-1 effect on the player, offset by 17. A new one is added only when none
     * exists or the buffer reports the old slot as no longer visible; otherwise the existing one
     * is moved.
     */
    public final void updateFocusEffect() {
        int x = game.playerX - 17;
        int y = game.playerY - 17;
        if (focusIndex == -1 || !super.buffer.visible[focusIndex]) {
            focusIndex = super.buffer.add(x, y, 1);
        } else if (focusIndex != -1) {
            super.buffer.move(focusIndex, x, y);
        }
    }

    /**
     * Queues a kind-2 effect rather than drawing at once; it appears when drawEffects draws the
     * buffer.
     */
    public final void drawCursorAt(int x, int y) {
        super.buffer.add(x, y, 2);
    }

    /**
     * Centres a kind-5 effect on the point using half of Effects.sizes[5]: a 30x20 size adds it at
     * x - 15, y - 10.
     */
    public final void addCenteredEffect(int x, int y) {
        int halfW = Effects.sizes[5][0] >> 1;
        int halfH = Effects.sizes[5][1] >> 1;
        x -= halfW;
        y -= halfH;
        super.buffer.add(x, y, 5);
    }

    /**
     * Adds a kind-3 effect 17 below the player, and only when no earlier one is still visible.
     */
    public final void addMarkerEffect() {
        if (markerIndex == -1 || !super.buffer.visible[markerIndex]) {
            markerIndex = super.buffer.add(game.playerX, game.playerY + 17, 3);
        }

    }
}
