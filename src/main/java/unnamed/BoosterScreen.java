package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoosterScreen extends BaseScreen {

    public final static int MBOOSTER_MAX_INSTANCES = 1;
    private IconSet labelIcons;
    private IconSet valueIcons;
    private IconSet markerIcons;
    private Image topBarImage;
    private Image headerImage;
    private BoosterCanvas canvas;
    public boolean showCursor = true;
    private int selectedIndex = -1;
    private int targetIndex = -1;
    private int pendingIndex = -1;
    private int frameStartTime;
    private int moveDirection;
    private int lastMoveTime;
    public byte[] textBytes;
    private int textLength = 0;
    private int comboCount = 0;

    private static final int[][] groupCodes = {
        {64}, {65}, {66}, {67}, {82, 160}, {81, 161},
        {155}, {156}, {157}, {158, 162}, {113}, {28},
        {103}, {2, 23}, {3, 22}, {29}, {31}, {123},
        {18}, {6}, {19, 74}, {12}, {122, 83}, {27},
        {32}, {33}, {34}, {47}, {36, 37}
    };
    public final static int[] keyCodes =
            {0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 5, 11, 12, 13, 14};
    public final static int[] specialLevels =
            {11, 12, 13, 14, 26, 27, 28, 29, 41, 42, 43, 44};
    // input flags that must be pressed in this order to switch on overflow mode
    public final static int[] flagMasks = {1, 1, 2, 2, 4, 8, 4, 8, 256};
    // text ids of the labels on the stats page
    public final static int[] statLabels = {105, 107, 166, 106, 108, 167, 168, 169};
    // order in which the counters are listed on the stats page
    public final static int[] statOrder = {0, 2, 5, 1, 3, 8, 6, 7};
    public final static int[][] rowData;

    private int rowCursor;
    private int subOffset;
    private int cursorIndex;
    private int maxCursorIndex;
    private int startCursorIndex;
    public static int[] positionStack;
    private int stackSize;
    public int stackTop;
    private int[] groupIndices;
    private int frameLimit = 0;

    private int[][] savedPositions = new int[64][2];
    // saved [rowCursor, cursorIndex] pairs for paging back
    private int savedCount;
    public boolean pendingFlag;
    public boolean savedFlag;
    public int savedValue;
    public int scrollOffset;
    public static int lastCode;

    public BoosterScreen(BoosterCanvas canvas) {
        this.canvas = canvas;
    }

    private int elapsedTicks() {
        return BoosterCanvas.tickCount - frameStartTime;
    }

    private int idleTicks() {
        int elapsed = BoosterCanvas.tickCount - lastMoveTime;
        int idle = Math.abs(elapsed);
        if (idle > 1500) {
            lastMoveTime = BoosterCanvas.tickCount;
            idle = 0;
        }
        return idle;
    }

    public final void initScreen() {
        items = new MenuItem[2];
        items[0] = HudRenderer2.textSheet;
        items[1] = HudRenderer2.spriteSheet;
        frameStartTime = BoosterCanvas.tickCount;
        labelIcons = new IconSet();
        labelIcons.initFrames(GameCanvas.resources.loadImage(757242398231606L), 2);
        valueIcons = new IconSet();
        valueIcons.initFrames(GameCanvas.resources.loadImage(832596030423186L), 4);
        markerIcons = GameCanvas.resources.getIconSet(805290616066036L);
        topBarImage = GameCanvas.resources.loadImage(798686285222867L);
        headerImage = GameCanvas.resources.loadImage(801355890393019L);
        Levels.resetLevel();
    }

    private static int[] currentRow() {
        return frames[frameIndex];
    }

    private static int lookupRowValue(int column) {
        return currentRow()[11 + selection * 3 + column];
    }

    private boolean canAdvance(int key, int state) {
        boolean highKey = key >= 11 && !canvas.isBonusBlocked() && key != 14;
        boolean lowKey = key < 11 && key != 5;
        boolean specialKey = (key == 5 && canvas.isScored(state))
                    || (key == 14 && !canvas.isBonusBlocked());
        specialKey = specialKey && canvas.isScored(state);
        return highKey || lowKey || specialKey || canvas.overflowed;
    }

    public final void handleKey(int keyEvent) {
        int previousType = currentRow()[0];
        int rowKind = currentRow()[9];
        if (!(rowKind == -5 && keyEvent != -28 && keyEvent != -37 && keyEvent != -20
                && keyEvent != -22)) {
            if (keyEvent != -23 || previousType != -23) {
                canvas.playSound(5);
            }
        } else {
            canvas.playSound(selection + 1);
        }
        switch (keyEvent) {
            case -40:
            case -31:
            case -9:
                if (previousType == -36 || previousType == -5) {
                    enterState(keyEvent);
                    selection = positionStack[stackTop];
                    return;
                } else {
                    stackSize = selection + 1;
                    positionStack = new int[stackSize];
                    enterState(keyEvent);
                    selectedIndex = 0;
                    targetIndex   = 0;
                    return;
                }
            case -38:
                if (previousType == -38) {
                    canvas.initRecords();
                    canvas.saveRecords();
                    resetState();
                } else {
                    enterState(keyEvent);
                }
                return;
            case -37:
            case -22:
            case -20:
                if (!GameCanvas.lockedMode) {
                    if (previousType == -40 || previousType == -9 || previousType == -31) {
                        stackTop--;
                        if (stackTop < 0) {
                            enterState(keyEvent);
                            stackTop = 0;
                            selection = 0;
                            return;
                        }
                        frameStartTime = BoosterCanvas.tickCount;
                        selection = positionStack[stackTop];
                        return;
                    }
                    if (keyEvent == -22 && !canvas.isMarathonBlocked()) {
                    } else if (keyEvent == -22) {
                        return;
                    }
                    break;
                }
                return;
            case -36:
            case -15:
            case -5:
                if (previousType != -1) {
                    positionStack[stackTop] = selection;
                }
                stackTop++;
                if (stackTop == stackSize) {
                    if (keyEvent != -15) {
                        enterState(keyEvent);
                        stackTop--;
                        if (previousType == keyEvent) {
                            selection = positionStack[stackTop];
                            return;
                        }
                        selection = 0;
                        return;
                    } else {
                        stackTop = 0;
                        canvas.openLevel(0, positionStack[0], 4);
                    }
                }
                frameStartTime = BoosterCanvas.tickCount;
                selection = 0;
                return;
            case -34:
                canvas.quit();
                return;
            case -33:
            case -1:
                if (previousType == -13) {
                    enterState(keyEvent);
                    selection = indexOfKey(targetIndex, selectedIndex);
                } else {
                    selectedIndex = selection;
                    if (!canvas.isBlocked(selectedIndex)) {
                        HudRenderer2.applyPalette(screenWidth, screenHeight, selectedIndex, false);
                        enterState(keyEvent);
                        return;
                    }
                    return;
                }
                return;
            case -30:
                textBytes[textLength] = '\u0000';
                --textLength;
                if (textLength < 0) {
                    textLength = 0;
                }
                return;
            case -29:
                if (GameCanvas.lockedMode) {
                    if (previousType == -25) {
                        if (selection <= 0) {
                            pendingIndex = selection;
                            enterState(keyEvent);
                        }
                    } else {
                        enterState(keyEvent);
                    }
                    return;
                }
                if (previousType == -25) {
                    pendingIndex = selection;
                }
                enterState(keyEvent);
                return;
            case -27:
                handleKey(lookupRowValue(1));
                return;
            case -26:
                ++textLength;
                if (textLength >= 6 || selection == 37) {
                    textLength = 5;
                    enterState(-23);
                    canvas.addTier(Levels.levelStart, Levels.levelIndex, textBytes);
                    selection = Levels.levelStart;
                    canvas.saveRecords();
                } else {
                    return;
                }
                return;
            case -21:
                startCursorIndex = 224;
                maxCursorIndex = 238;
                cursorIndex = startCursorIndex;
                resetCursor();
                break;
            case -19:
                selectedIndex = selection;
                if (!canvas.isBlocked(selection)) {
                    int offset = BoosterCanvas.groupStart(selectedIndex);
                    if (selection == 3) {
                        offset = specialLevels[0];
                    }
                    selection = 0;
                    canvas.openLevel(offset, positionStack[0], 2);
                }
                return;
            case -17:
                if (previousType == -7) {
                    BoosterCanvas.musicOn = pendingFlag;
                    if (!BoosterCanvas.musicOn) {
                        canvas.stopSound();
                    } else {
                        canvas.playLoop();
                    }
                } else if (previousType == -14) {
                    BoosterCanvas.effectsOn = savedFlag;
                } else if (previousType == -2) {
                    BoosterCanvas.setMusicTrack(savedValue);
                    canvas.stopSound();
                    canvas.playLoop();
                }
                resetState();
                return;
            case -14:
                if (previousType == -14) {
                    BoosterCanvas.effectsOn = selection == 0;
                    canvas.vibrate(500);
                    resetState();
                } else {
                    enterState(keyEvent);
                    savedFlag = BoosterCanvas.effectsOn;
                    selection = BoosterCanvas.effectsOn ? 0 : 1;
                }
                return;
            case -13:
                selection = 0;
                canvas.openLevel(targetIndex, pendingIndex, 1);
                return;
            case -11:
                if (previousType == -11 && selection == 1) {
                    canvas.buffer.write(GameCanvas.soundKey);
                } else {
                    enterState(keyEvent);
                }
                return;
            case -10:
                try {
                    Levels.levelIndex = 0;
                    int key = lookupKey(selection, false);
                    targetIndex = BoosterCanvas.groupStart(selectedIndex) + key;
                    boolean lockedSlot = GameCanvas.lockedMode && key >= 3;
                    if (lockedSlot) {
                        return;
                    }
                    if (canvas.isScored(targetIndex) && previousType != -1) {
                        enterState(-13);
                    } else {
                        if (!canAdvance(key, targetIndex)) {
                            return;
                        }
                        selection = 0;
                        if (previousType == -1) {
                            canvas.openLevel(targetIndex, positionStack[0], 3);
                        } else {
                            canvas.openLevel(targetIndex, pendingIndex, 0);
                        }
                    }
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            case -7:
                if (previousType == -7) {
                    canvas.toggleMusic(selection == 0);
                    if (!BoosterCanvas.musicOn) {
                        canvas.stopSound();
                    } else {
                        canvas.playLoop();
                    }
                    resetState();
                } else {
                    enterState(keyEvent);
                    pendingFlag = BoosterCanvas.musicOn;
                    selection = BoosterCanvas.musicOn ? 0 : 1;
                }
                return;
            case -4:
                startCursorIndex = 222;
                maxCursorIndex = 223;
                cursorIndex = startCursorIndex;
                resetCursor();
                break;
            case -2:
                if (previousType == -2) {
                    BoosterCanvas.setMusicTrack(selection);
                    canvas.stopSound();
                    canvas.playLoop();
                    resetState();
                } else {
                    enterState(keyEvent);
                    savedValue = BoosterCanvas.musicTrack;
                    selection = BoosterCanvas.musicTrack;
                }
                return;
        }
        enterState(keyEvent);
    }

    private void resetState() {
        enterState(-3);
    }

    private void resetCursor() {
        rowCursor = 0;
        subOffset = 0;
        savedCount = 0;
        cursorIndex = startCursorIndex;
    }

    @Override
    public final void enterState(int eventType) {
        int currentEvent = currentRow()[0];
        if (currentEvent != eventType) {
            frameStartTime = BoosterCanvas.tickCount;
            selection = 0;
        }
        super.enterState(eventType);
        int[] row = currentRow();
        if (eventType == -26
                && textBytes != null) {
            selection = 37;
        }
        int optionCount = row[8];
        groupIndices = new int[optionCount];
        for (int i = 0; i < optionCount; i++) {
            int code = row[11 + i * 3];
            groupIndices[i] = groupOf(code);
        }
    }

    public final boolean advance(int dir, int[] row) {
        updateCombo(dir);
        frameLimit = row[8];
        int kind = row[9];
        int type = row[0];
        if (kind != -8) {
            showCursor = true;
        }
        switch (kind) {
            case -3:
                if (type != -33 && type != -1) {
                    if (GameCanvas.inputState == 1) {
                        if (BoosterCanvas.hasFlag(1)) {
                            --targetIndex;
                        } else if (BoosterCanvas.hasFlag(2)) {
                            ++targetIndex;
                        }
                    }
                    break;
                }
                frameLimit = keyCodes.length;
                break;
            case -7:
                frameLimit = 38;
                break;
            case -6:
                if (selection == 4) {
                    if (GameCanvas.inputState == 1) {
                        if (BoosterCanvas.hasFlag(1) && !BoosterCanvas.hasFlag(5) && !BoosterCanvas.hasFlag(9)) {
                            --scrollOffset;
                        } else if (BoosterCanvas.hasFlag(2) && !BoosterCanvas.hasFlag(6) && !BoosterCanvas.hasFlag(10)) {
                            ++scrollOffset;
                        }
                    }
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                        break;
                    } else {
                        if (scrollOffset > statOrder.length - 4) {
                            scrollOffset = statOrder.length - 4;
                        }
                        break;
                    }
                }
                scrollOffset = 0;
                break;
            case -5:
                frameLimit = 4;
                break;
            case -8:
                confirmSelection();
                return false;
            default:
                break;
        }
        if (type == -16 && !GameCanvas.hintShown) {
            --frameLimit;
        }
        if (frameLimit == 0) {
            return true;
        }
        if ((GameCanvas.inputState != 1 && (idleTicks() <= 250 || GameCanvas.inputState != 0)) || idleTicks() <= 150) {
            return true;
        }
        if (BoosterCanvas.hasFlag(256)) {
            return true;
        }
        if (BoosterCanvas.hasFlag(512)) {
            return true;
        }
        int prev = selection;
        if (BoosterCanvas.hasFlag(8) && !BoosterCanvas.hasFlag(10) && !BoosterCanvas.hasFlag(9)) {
            ++selection;
            if (type == -26) {
                if (selection > frameLimit - 1) {
                    selection = 0;
                }
                moveDirection = -1;
                lastMoveTime = BoosterCanvas.tickCount;
            } else if (selection > frameLimit - 1) {
                selection = frameLimit - 1;
            } else {
                moveDirection = -1;
                lastMoveTime = BoosterCanvas.tickCount;
            }
            GameCanvas.inputState = 0;
        } else {
            if (!BoosterCanvas.hasFlag(4) || BoosterCanvas.hasFlag(6) || BoosterCanvas.hasFlag(5)) {
                moveDirection = 0;
                lastMoveTime = BoosterCanvas.tickCount;
                return true;
            }
            --selection;
            if (type == -26) {
                if (selection < 0) {
                    selection = frameLimit - 1;
                }
                lastMoveTime = BoosterCanvas.tickCount;
                moveDirection = 1;
            } else if (selection < 0) {
                selection = 0;
            } else {
                moveDirection = 1;
                lastMoveTime = BoosterCanvas.tickCount;
            }
            GameCanvas.inputState = 0;
        }
        applyAction(type);
        if (selection != prev) {
            if (type == -7) {
                if (!BoosterCanvas.musicOn) {
                    canvas.stopSound();
                } else {
                    canvas.playLoop();
                }
            }
            canvas.playSound(5);
        }
        return false;
    }

    private void applyAction(int type) {
        switch (type) {
            case -14:
                BoosterCanvas.effectsOn = selection == 0;
                canvas.vibrate(500);
                break;
            case -7:
                canvas.toggleMusic(selection == 0);
                return;
            case -2:
                BoosterCanvas.setMusicTrack(selection);
                canvas.stopSound();
                canvas.playLoop();
                return;
            default:
                return;
        }
    }

    // Pages through a multi-page text, remembering earlier pages so they can be revisited.
    private void confirmSelection() {
        if (BoosterCanvas.hasFlag(512)) {
            enterState(-16);
            GameCanvas.inputState = 0;
            return;
        }
        Animation anim = FrameTable.animations[cursorIndex + 1];
        if (GameCanvas.inputState == 1 && idleTicks() > 150) {
            if (BoosterCanvas.hasFlag(8) && !BoosterCanvas.hasFlag(10) && !BoosterCanvas.hasFlag(9)) {
                lastMoveTime = BoosterCanvas.tickCount;
                if (cursorIndex < maxCursorIndex - 2) {
                    savedPositions[savedCount][0] = rowCursor;
                    savedPositions[savedCount][1] = cursorIndex;
                    savedCount++;
                }
                if (subOffset != anim.length() - 1) {
                    rowCursor = subOffset;
                }
                if (anim.length() - 1 == subOffset && cursorIndex + 2 < maxCursorIndex) {
                    cursorIndex += 2;
                    rowCursor = 0;
                }
                anim = FrameTable.animations[cursorIndex + 1];
                subOffset = items[0].drawWrapped(null, 15, 23, canvas.getWidth() - 30,
                        130, anim.codes, rowCursor);
            } else if (BoosterCanvas.hasFlag(4) && !BoosterCanvas.hasFlag(5) && !BoosterCanvas.hasFlag(6)) {
                lastMoveTime = BoosterCanvas.tickCount;
                if (savedCount > 0) {
                    savedCount--;
                    rowCursor = savedPositions[savedCount][0];
                    cursorIndex = savedPositions[savedCount][1];
                }
            }
        }
        if (anim.length() - 1 == subOffset && cursorIndex == maxCursorIndex - 1) {
            showCursor = false;
        } else {
            showCursor = true;
        }
        GameCanvas.inputState = 0;
    }

    private void updateCombo(int i) {
        if (GameCanvas.lockedMode) {
            return;
        }
        if (!canvas.overflowed && GameCanvas.inputState == 1) {
            if ((i & flagMasks[comboCount]) > 0) {
                ++comboCount;
                if (comboCount > flagMasks.length - 1) {
                    canvas.overflowed = true;
                }
            } else {
                comboCount = 0;
            }
        }
    }

    private static int groupOf(int code) {
        for (int groupIndex = 0; groupIndex < groupCodes.length; groupIndex++) {
            for (int codeIndex = 0; codeIndex < groupCodes[groupIndex].length; codeIndex++) {
                if (groupCodes[groupIndex][codeIndex] == code) {
                    return groupIndex;
                }
            }
        }
        return 0;
    }

    public final void drawOverlay() {
        if (graphics == null) {
            return;
        }
        try {
            int holdDuration = HudRenderer2.wave(0, 250, 1) + 500;
            HudRenderer2.effects.play((int) GameCanvas.lastKey);
            HudRenderer2.effects.play(graphics, canvas.scrollY, holdDuration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void paintIcons() {
        int[] row = currentRow();
        int kind = row[9];
        int titleRow = row[2];
        if (titleRow != 0) {
            graphics.drawImage(headerImage, screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
            if (kind == -8) {
                titleRow = cursorIndex;
                showCursor = false;
            }
            items[1].style = 1;
            items[1].draw(graphics, screenWidth >> 1, 9, titleRow);
        }
        int cursorRow = row[3];
        if (cursorRow != 0 && showCursor) {
            items[0].style = 0;
            items[0].draw(graphics, currentX(), headerY(), cursorRow);
        }
        int valueRow = row[5];
        if (valueRow != 0) {
            items[0].style = 0;
            items[0].draw(graphics, valueX(valueRow), headerY(), valueRow);
        }
    }

    public final void paintItems() {
        int[] row = currentRow();
        int kind = row[9];
        int opcode = row[0];
        switch (kind) {
            case -8:
                drawSelection();
                break;
            case -7:
                appendCharacter();
                break;
            case -6:
                drawText(row[8], FrameTable.animations[frameOf(0)].codes, selection, 60, 24);
                drawPage();
                break;
            case -5:
                drawText(4, FrameTable.animations[frameOf(0)].codes, selection);
                if (opcode == -9 || opcode == -40 || opcode == -31) {
                    MenuItem item = items[0];
                    int y = item.draw(graphics, canvas.getWidth() >> 1, 80,
                            124 + stackTop);
                    item.draw(graphics, canvas.getWidth() >> 1, y, 128);
                }
                break;
            case -4:
                drawStatus(row);
                if (canvas.isBlocked(selection)) {
                    items[0].draw(graphics, screenWidth >> 1, 80, 172);
                } else if (opcode == -29) {
                    int y = items[0].draw(graphics, screenWidth >> 1, 80, 102);
                    items[0].drawNumber(graphics, screenWidth >> 1, y, canvas.sumScores(selection), 7);
                }
                break;
            case -3:
                drawCurrentItem();
                break;
            default:
                drawStatus(row);
                if (opcode == -28) {
                    int[] icons = {170, 171, 171, canvas.isMarathonBlocked() ? 172 : 171};
                    items[0].draw(graphics, screenWidth >> 1, 80, icons[selection]);
                }
                break;
        }
        if (canvas.overflowed) {
            items[0].style = 1;
            items[0].draw(graphics, canvas.getWidth() >> 1,
                    canvas.getBaseY() - 20, 129);
        }
    }

    private void drawSelection() {
        Animation anim = FrameTable.animations[cursorIndex + 1];
        try {
            subOffset = items[0].drawWrapped(graphics, 15, 23, canvas.getWidth() - 30,
                    130, anim.codes, rowCursor);
        } catch (Throwable e) {
        }

        if (cursorIndex > startCursorIndex
                || cursorIndex == startCursorIndex && rowCursor != 0) {
            HudRenderer2.drawIcon(graphics, 8, canvas.getHeight() / 2, 0, 9);
        }
        int sublen = anim.length();
        if (cursorIndex + 2 < maxCursorIndex
                || cursorIndex + 2 == startCursorIndex
                && subOffset <= sublen - 1
                || cursorIndex + 2 == maxCursorIndex && subOffset < sublen - 1) {
            HudRenderer2.drawIcon(graphics, canvas.getWidth() - 8,
                    canvas.getHeight() / 2, 0, 8);
        }
    }

    private static int lookupKey(int frame, boolean flag) {
        if (flag) {
            return specialLevels[frame];
        }
        return keyCodes[frame];
    }

    private int indexOfKey(int key, int currentIndex) {
        int adjusted = key - BoosterCanvas.groupStart(currentIndex);
        int i = 0;
        do {
            if (i >= keyCodes.length) {
                return -1;
            }
            if (keyCodes[i] == adjusted) {
                return i;
            }
            ++i;
        } while (true);
    }

    private void drawCurrentItem() {
        int[] row = currentRow();
        int type = row[0];
        MenuItem item = items[0];
        if (type != -33 && type != -1) {
            return;
        }
        int keyIndex = lookupKey(selection, false);
        if (type == -33 || type == -1) {
            keyIndex += BoosterCanvas.groupStart(selectedIndex);
        }
        Animation anim = FrameTable.animations[177 + keyIndex];
        drawText(frameLimit, anim.codes, selection, 60, 24);
        item.style = 1;
        if (!(selection <= 10 || !canvas.isBonusBlocked())
                || (keyIndex == 5 || keyIndex == 14) && !canvas.isScored(keyIndex)
                && !canvas.overflowed || GameCanvas.lockedMode && keyIndex >= 3) {
            int y = item.draw(graphics, screenWidth >> 1, 80, 172);
            if (keyIndex == 5 || GameCanvas.lockedMode) {
                return;
            }
            item.draw(graphics, screenWidth >> 1, y, 36);
        } else if (type == -33) {
            int y = item.draw(graphics, screenWidth >> 1, 80, 176);
            item.drawNumber(graphics, screenWidth >> 1, y, canvas.scores[keyIndex], 6);
        } else if (canvas.bestTimes[keyIndex] == 0) {
            item.draw(graphics, screenWidth >> 1, 80, new byte[]{45, 45, 58, 45, 45, 46, 45, 45, 0});
        } else {
            HudRenderer2.drawClock(item, graphics, screenWidth >> 1, 80, canvas.bestTimes[keyIndex]);
        }
    }

    private void appendCharacter() {
        if (textBytes == null) {
            textBytes = new byte[7];
            textLength = 0;
        }
        textBytes[textLength] = selection != 37 ? charFor(selection) : 0;
        drawText(38, textBytes, selection);
        int y = items[0].draw(graphics, pageX, 80, 124 + lastCode);
        items[0].draw(graphics, pageX, y, 61);
    }

    private static byte charFor(int frame) {
        byte ch = ' ';
        if (frame < 26) {
            ch = (byte) (65 + frame);
        } else if (frame < 36) {
            ch = (byte) (48 + (frame - 26));
        }
        return ch;
    }

    private void drawPage() {
        MenuItem item = items[0];
        item.style = 0;
        int y;
        if (selection != 4) {
            y = 80;
            int i = selection;
            int row = 0;
            while (row < canvas.highScores[i].length) {
                item.style = 0;
                item.draw(graphics, 10, y, canvas.tierData[i][row]);
                item.style = 2;
                y = item.drawNumber(graphics, canvas.getWidth() - 10, y,
                        canvas.highScores[i][row], 6);
                ++row;
            }
        } else {
            y = 80;
            int row = scrollOffset;
            while (row < scrollOffset + 4) {
                item.style = 0;
                item.draw(graphics, 5, y, statLabels[row]);
                item.style = 2;
                if (row < 3) {
                    y = HudRenderer2.drawTime(item, graphics, canvas.getWidth() - 5, y,
                            canvas.counters[statOrder[row]]);
                } else {
                    y = item.drawNumber(graphics, canvas.getWidth() - 5, y,
                            canvas.counters[statOrder[row]], 5);
                }
                ++row;
            }
            if (scrollOffset != 0) {
                HudRenderer2.drawIcon(graphics, screenWidth >> 1, 72, 0, 10);
            }
            if (scrollOffset + 4 != statOrder.length) {
                HudRenderer2.drawIcon(graphics, screenWidth >> 1, y + 1, 0, 11);
            }
        }
    }

    private void drawItem(int baseX, int centerY, boolean selected, int frame) {
        int[] row = currentRow();
        int kind = row[9];
        int opcode = row[0];
        labelIcons.draw(graphics, baseX, centerY, selected ? 1 : 0);
        if (frame == -1 || opcode == -16 && !GameCanvas.hintShown && frame == 6) {
            return;
        }
        if (kind == -5) {
            int dy = selected ? HudRenderer2.wave(0, 4, 20) : -2;
            valueIcons.draw(graphics, baseX, centerY + dy, frame);
            if (GameCanvas.lockedMode && frame >= 1) {
                drawMarkerAt(baseX, centerY, false, -1);
            }
        } else if (opcode == -33 || opcode == -1) {
            int key = lookupKey(frame, false);
            if (key != 5 && key != 14) {
                if (key >= 11) {
                    markerIcons.draw(graphics, baseX, centerY, 28);
                } else {
                    markerIcons.draw(graphics, baseX, centerY, 24 + selectedIndex);
                    drawMarkerAt(baseX, centerY, true, frame + 1);
                }
            } else {
                markerIcons.draw(graphics, baseX, centerY, 27);
            }
            int target = BoosterCanvas.groupStart(selectedIndex) + lookupKey(frame, false);
            if (canvas.isScored(target)
                    && !(GameCanvas.lockedMode && frame >= 3)) {
                if (opcode == -33) {
                    drawMarkerAt(baseX, centerY, false, -2);
                }
            } else if (canvas.isBonusBlocked() && frame > 10 && key != 14
                    || (key == 5 || key == 14) && !canvas.isScored(target) && !canvas.overflowed
                    || GameCanvas.lockedMode && frame >= 3) {
                drawMarkerAt(baseX, centerY, false, -1);
            }
        } else {
            int codeCount = 0;
            if (groupIndices.length > 0 && frame < groupIndices.length) {
                int group = groupIndices[frame];
                markerIcons.draw(graphics, baseX, centerY, group);
                boolean locked = GameCanvas.lockedMode
                        && (group == 17 || group == 16);
                if (group < 24 || group > 26) {
                    if (opcode != -16) {
                        if (group == 20 && canvas.isMarathonBlocked() || locked) {
                            drawMarkerAt(baseX, centerY, false, -1);
                        }
                        if (group == 28 && canvas.isBonusBlocked() || locked) {
                            drawMarkerAt(baseX, centerY, false, -1);
                        }
                    }
                } else {
                    drawMarkerAt(baseX, centerY, true, group - 24 + 1);
                    if (canvas.isBlocked(group
                            - 24)) {
                        drawMarkerAt(baseX, centerY, false, -1);
                    }
                }
            } else {
                items[0].style = 1;
                if (frame != 37) {
                    items[0].draw(graphics, baseX, centerY - 5,
                            new byte[]{charFor(frame), 0});
                } else {
                    items[0].draw(graphics, baseX, centerY - 5, 4);
                }
            }
        }
    }

    private void drawMarkerAt(int baseX, int centerY, boolean below, int iconIndex) {
        int offset = below ? -11 : 11;
        if (iconIndex >= 0) {
            items[0].drawNumber(graphics, baseX + offset, centerY - 5, iconIndex, 0);
        } else if (iconIndex == -1) {
            HudRenderer2.drawIcon(graphics, baseX + offset, centerY - 5 + 10, 0, 12);
        } else if (iconIndex == -2) {
            HudRenderer2.drawIcon(graphics, baseX + offset, centerY - 5, 0, 13);
        }
    }

    private void drawStatus(int[] row) {
        if (row[8] > 0) {
            int optionCount = row[8];
            int type = row[0];
            if (!GameCanvas.hintShown && type == -16) {
                --optionCount;
            }
            drawText(optionCount, FrameTable.animations[frameOf(0)].codes, selection);
        }
    }

    private void drawText(int total, byte[] codes, int index) {
        drawText(total, codes, index, 60, 24);
    }

    private void drawText(int total, byte[] codes, int index, int headerY,
            int titleY) {
        if (total <= 0) {
            return;
        }
        drawHeader(headerY);
        int[] row = currentRow();
        int type = row[0];
        int baseAngle = (index + 1) * 1838;
        // Items sit 1838 angle units apart on an arc; right after a move the arc
        // eases from the previous position towards the new selection.
        int animOffset;
        if (idleTicks() < 150 && moveDirection != 0) {
            int eased = FixedMath.mul(1838, (150 - idleTicks() << 12) / 150) * -moveDirection;
            animOffset = eased - baseAngle;
        } else {
            animOffset = -baseAngle;
        }
        int centerY = canvas.getBaseY() - 15;
        int showRadius = Math.min(elapsedTicks() / 2, 100);
        int startAngle = animOffset - 6434;
        int first = index - 2;
        int angle = startAngle + 1838 * first;
        for (int c = first; c < first + 5; ++c) {
            int cx = (FixedMath.fixedCos(angle += 1838) * showRadius >> 12) + (canvas.getWidth() >> 1);
            int cy = (FixedMath.sin(angle) * showRadius >> 12) + centerY;
            int draw = c % total;
            if (type != -26) {
                draw = c % total;
                if (c >= total || c < 0) {
                    draw = -1;
                }
            } else if (c == -1) {
                draw = 37;
            } else if (c > frameLimit) {
                draw = 0;
            } else if (c == -2) {
                draw = 36;
            }
            drawItem(cx, cy, c % total == index, draw);
        }
        if (moveDirection == 0) {
            if (index < total - 1 || type == -26) {
                HudRenderer2.drawIcon(graphics, (canvas.getWidth() >> 1) + 20, 45, 0, 8);
            }
            if (index > 0 || type == -26) {
                HudRenderer2.drawIcon(graphics, (canvas.getWidth() >> 1) - 20, 45, 0, 9);
            }
        }
        items[0].style = 1;
        items[0].draw(graphics, canvas.getWidth() >> 1, titleY, codes);
    }

    private void drawHeader(int centerY) {
        graphics.drawImage(topBarImage, 0, centerY - 30, Graphics.TOP | Graphics.LEFT);
    }

    static {
        rowData = new int[][]{{-16, 1, 16, 7, -27, 6, -8, 0, 7, -9, 2, 27, -28, 0, 28,
            -23, 0, 19, -21, 0, 12, -4, 0, 18, -17, 0, 6, -8, 0, 174, -11, 0},
        {-28, 1, 46, 7, -27, 5, -16, 0, 4, -9, 2, 29, -25, 0, 31, -37, 0, 123, -20, 0, 74, -22, 0},
        {-23, 1, 104, 0, -12, 5, -16, 0, 5, -6, 2, 32, -23, 0, 33, -23, 0, 34, -23, 0, 37, -23, 0, 103, -23, 0},
        {-21, 1, 19, 0, -12, 5, -32, 0, 0, -8, 2},
        {-4, 1, 12, 114, -12, 5, -32, 0, 0, -8, 2},
        {-17, 1, 18, 7, -16, 5, -16, 0, 0, -1, 2},
        {-8, 1, 55, 7, -27, 5, -16, 0, 2, -9, 2, 3, -16, 0, 2, -34, 0},
        {-26, 1, 61, 7, -26, 122, -30, 0, 0, -7, 2},
        {-38, 1, 109, 4, -38, 5, -17, 0, 2, -9, 2, 3, -17, 0, 2, -38, 0},
        {-24, 1, 111, 4, -17, 5, -17, 0, 4, -2, 2, 155, -24, 0, 156, -24, 0, 157, -24, 0, 158, -24, 0},
        {-35, 1, 112, 4, -17, 5, -17, 0, 4, -2, 2, 155, -35, 0, 156, -35, 0, 157, -35, 0, 158, -35, 0},
        {-25, 1, 115, 7, -29, 5, -28, 0, 4, -5, 2, 116, -29, 0, 117, -29, 0, 118, -29, 0, 119, -29, 0},
        {-29, 1, 39, 7, -33, 5, -25, 0, 3, -4, 2, 32, -33, 0, 33, -33, 0, 34, -33, 0},
        {-33, 1, 40, 7, -10, 5, -29, 0, 0, -3, 2},
        {-13, 1, 164, 7, -27, 5, -33, 0, 2, -9, 2, 2, -13, 0, 3, -33, 0},
        {-22, 1, 63, 7, -27, 5, -28, 0, 4, -9, 2, 64, -31, 0, 65, -31, 0, 66, -31, 0, 67, -31, 0},
        {-31, 1, 115, 7, -27, 5, -22, 0, 4, -5, 2, 116, -15, 0, 117, -15, 0, 118, -15, 0, 119, -15, 0},
        {-37, 1, 63, 7, -9, 5, -28, 0, 4, -9, 2, 64, -9, 0, 65, -9, 0, 66, -9, 0, 67, -9, 0},
        {-5, 1, 39, 7, -19, 5, -9, 0, 4, -4, 2, 32, -19, 0, 33, -19, 0, 34, -19, 0, 37, -19, 0},
        {-6, 1, 75, 76, -19, 6, -16, 0, 2, -9, 2, 76, -19, 0, 77, -5, 0},
        {-9, 1, 115, 7, -5, 5, -37, 0, 4, -5, 2, 116, -5, 0, 117, -5, 0, 118, -5, 0, 119, -5, 0},
        {-40, 1, 115, 7, -36, 5, -20, 0, 4, -5, 2, 116, -36, 0, 117, -36, 0, 118, -36, 0, 119, -36, 0},
        {-20, 1, 63, 7, -40, 5, -28, 0, 4, -9, 2, 64, -40, 0, 65, -40, 0, 66, -40, 0, 67, -40, 0},
        {-14, 1, 113, 4, -14, 5, -17, 0, 2, -2, 2, 23, -14, 0, 22, -14, 0},
        {-2, 1, 159, 4, -2, 5, -17, 0, 4, -2, 2, 155, -2, 0, 156, -2, 0, 157, -2, 0, 158, -2, 0},
        {-7, 1, 160, 4, -7, 5, -17, 0, 2, -2, 2, 82, -7, 0, 161, -7, 0},
        {-3, 1, 18, 7, -27, 5, -16, 0, 4, -1, 2, 160, -7, 0, 162, -2, 0, 83, -38, 0, 113, -14, 0},
        {-39, 1, 18, 7, -27, 5, -16, 0, 3, -1, 2, 162, -2, 0, 83, -38, 0, 113, -14, 0},
        {-18, 1, 18, 7, -27, 5, -16, 0, 4, -1, 2, 82, -24, 0, 81, -35, 0, 83, -38, 0, 113, -14, 0},
        {-36, 1, 39, 7, -1, 5, -40, 0, 3, -4, 2, 32, -1, 0, 33, -1, 0, 34, -1, 0},
        {-1, 1, 40, 7, -10, 5, -36, 0, 0, -3, 2},
        {-11, 1, 14, 7, -27, 5, -16, 0, 2, -9, 2, 3, -16, 0, 2, -11, 0}};
    }

}
