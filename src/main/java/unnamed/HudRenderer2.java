/*
 * Mostly static drawing helpers for a heads-up display on a MIDP Graphics context: colour
 * blending, banded vertical gradients, wobbling icons, a striped white screen transition, outlined
 * lines, and time readouts written as ASCII bytes into a shared buffer. initLabels must run before
 * drawIcon or drawCounter, since it fills iconSet, textSheet and spriteSheet. Gradients pass from
 * drawGradientSegments into fillGradientRows, which calls blendColor for each band of rows. The
 * transition is driven by the static fadeAlpha, which drawTransition lowers on each call and
 * resetTransition restores. applyPalette caches one Palette and swaps its resources only when the
 * requested type changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HudRenderer2 {
    public static Palette palette;
    public static IconSet iconSet;
    /**
     * Transition progress: 255 at the start, lowered by 16 per drawTransition call down to 0,
     * which isTransitionDone reports as finished.
     */
    public static int fadeAlpha = 255;
    public static MenuItem textSheet, spriteSheet;
    /**
     * Shared text buffer reused by drawTime, drawClock and drawSignedTime, so each call overwrites
     * the previous readout; drawTime fills all ten bytes.
     */
    public static byte[] digits = new byte[10];

    /**
     * Takes the integer part of a 12-bit fixed-point value and halves it, flooring: 7<<12 gives 7,
     * then 14, then 3.
     */
    public static final int fixedToPixels(int value) {
        return ((value >> 12) << 1) >> 2;
    }

    /**
     * Converts a plain integer by shifting it into fixed point first, so 9 becomes 4; the shift
     * overflows for magnitudes of 2^19 and above.
     */
    public static final int toPixels(int value) {
        return fixedToPixels(value << 12);
    }
    public Buffer buffer;
    public int screenWidth, screenHeight;
    public static Effects effects = new Effects();
    public static final int MBOOSTER_MAX_INSTANCES = 1;
    public int cursor, state;
    public Callback game;
    public static final byte[] offsets = {0, 1, 0, -1, -1, 0, 1, 0, 0, 0};

    public final void init() {
        buffer = new Buffer(100);
    }

    public static void initLabels() {
        iconSet = new IconSet();
        iconSet.initFrames(GameCanvas.resources.loadImage(734330565659937L), 14);
        textSheet = new MenuItem();
        textSheet.init(GameCanvas.resources.getIconSet(727978902102607L), 10, 0);
        textSheet.style = -1;
        spriteSheet = new MenuItem();
        spriteSheet.init(GameCanvas.resources.getIconSet(717711171292707L), 10, 0);
    }

    public static int wave(int base, int multiplier, int factor) {
        return wave(base, multiplier, factor, BoosterCanvas.currentTime);
    }

    // Sine wave over time; 25736 is 2*pi in 12-bit fixed point
    public static int wave(int base, int multiplier, int factor, long seed) {
        // The phase is built from the time value and base, scaled by factor, shifted back by 12
        // bits and reduced to one period. The cast to int happens before the modulo, so a negative
        // product gives a negative index.
        long scaled = (seed % 1844674407370955L) * 5000L;
        long sum = scaled + base * 10000000L;
        int index = (int) ((sum * factor) >> 12) % 25736;
        return FixedMath.toInt(FixedMath.sin(index) * multiplier);
    }

    /**
     * Linear per-channel interpolation with alpha on a 0..255 scale divided by 256, so alpha 255
     * stops just short of to: black to white gives 0x7F7F7F at 128 and 0xFEFEFE at 255. Any top
     * alpha byte of the inputs is dropped.
     */
    public static int blendColor(int from, int to, int alpha) {
        int fromR = (from >> 16) & 0xFF;
        int fromG = (from >> 8) & 0xFF;
        int fromB = from & 0xFF;
        int toR = (to >> 16) & 0xFF;
        int toG = (to >> 8) & 0xFF;
        int toB = to & 0xFF;
        int dR = toR - fromR;
        int dG = toG - fromG;
        int dB = toB - fromB;
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        return ((((fromR + ((dR * alpha) >> 8)) & 0xFF) << 16) +
                          ((((fromG + ((dG * alpha) >> 8)) & 0xFF) << 8) +
                           (((fromB + ((dB * alpha) >> 8)) & 0xFF))));
    }

    /**
     * Draws consecutive bands, where segments[i] is the height of the band fading from colors[i]
     * to colors[i+1], so segments needs at least colors.length-1 entries. Bands are laid out from
     * pos downward and drawing stops once pos passes clipHeight.
     */
    public static void drawGradientSegments(Graphics g, int[] segments, int[] colors, int step, int x, int width, int clipY, int clipHeight, int offset) {
        // A positive offset is ignored, so the bands can only be scrolled upward.
        if (offset > 0) {
            offset = 0;
        }
        int pos = offset;
        for (int i = 0; i < colors.length - 1; i++) {
            if (pos > clipHeight) {
                return;
            }
            int seg = segments[i];
            // Bands ending at or above clipY are skipped; a band crossing clipY is still drawn
            // from its own top.
            if (pos + seg > clipY) {
                int colorFrom = colors[i];
                int colorTo = colors[i + 1];
                // A band cut by clipHeight ends on the colour reached at the cut: segments[i]=100,
                // pos=60, clipHeight=100 gives seg=40, alpha 1638>>4=102, about 40% of the way to
                // colorTo.
                if (pos + seg > clipHeight) {
                    seg = clipHeight - pos;
                    int alpha = (seg << 12) / segments[i];
                    colorTo = blendColor(colorFrom, colorTo, alpha >> 4);
                }
                fillGradientRows(g, colorFrom, colorTo, step, x, pos, width, seg);
            }
            pos += segments[i];
        }
    }

    /**
     * segHeight of 0 returns early, which also avoids the division below.
     */
    public static void fillGradientRows(Graphics g, int colorFrom, int colorTo, int step, int x, int y, int width, int segHeight) {
        if (segHeight == 0) {
            return;
        }
        int totalHeight = segHeight;
        // 1044480 is 255*4096, so colorStep is 255/height in 8-bit fixed point: height 51 gives
        // 1280 per row, the first row blends at 5 and the last at 255.
        int colorStep = ((1044480 / totalHeight) >> 4);
        int acc = 0;
        if (step <= 0) {
            step = 1;
        }
        // Each strip is step rows tall, so the last strip can extend up to step-1 rows past
        // segHeight.
        for (int i = 0; i < totalHeight; i += step) {
            acc += colorStep * step;
            int color = blendColor(colorFrom, colorTo, acc >> 8);
            g.setColor(color);
            g.fillRect(x, y + i, width, step);
        }
    }

    /**
     * Types below 8 get an 8x8 square of color centred behind the frame; types 8 to 11 are shifted
     * left, right, down or up by a time-based wobble of up to 3 pixels; higher types are drawn
     * plain.
     */
    public static void drawIcon(Graphics g, int x, int y, int color, int type) {
        if (type < 8) {
            g.setColor(color);
            g.fillRect(x - 4, y - 4, 8, 8);
        }
        if (type >= 8) {
            int delta = wave(0, 3, 30);
            switch (type) {
                case 8: {
                    x -= delta;
                    break;
                }
                case 9: {
                    x += delta;
                    break;
                }
                case 10: {
                    y += delta;
                    break;
                }
                case 11: {
                    y -= delta;
                    break;
                }
            }
        }
        iconSet.draw(g, x, y, type);
    }

    public static boolean isTransitionDone() {
        if (fadeAlpha == 0) {
            return true;
        }
        return false;
    }

    public static void resetTransition() {
        fadeAlpha = 255;
    }

    /**
     * Covers the clip with 32 white stripes whose fill height is alpha*rowHeight/128: full cover
     * at 128 and above, gaps opening below. With fadeOut the cover shrinks as fadeAlpha falls;
     * otherwise it grows.
     */
    public static void drawTransition(Graphics g, boolean fadeOut) {
        int alpha = fadeAlpha;
        if (!fadeOut) {
            alpha = 255 - fadeAlpha;
        }
        if (alpha <= 0) {
            return;
        }
        g.setColor(0xFFFFFF);
        int rowHeight = g.getClipHeight() / 32;
        for (int i = 0; rowHeight * i < g.getClipHeight(); i++) {
            int rowFill = (alpha * rowHeight) / 128;
            g.fillRect(0, rowHeight * i, g.getClipWidth(), rowFill);
        }
        // From 255 it takes 16 calls to reach 0, the last one clamped from -1.
        if (fadeAlpha > 0) {
            fadeAlpha -= 16;
        }
        if (fadeAlpha < 0) {
            fadeAlpha = 0;
        }
    }

    /**
     * Keeps one cached Palette; resources are released and reloaded only when paletteType differs
     * from the cached type, but apply runs on every call.
     */
    static public void applyPalette(int width, int height, int paletteType, boolean replace) {
        if (palette == null || palette.type != paletteType) {
            FrameTable frameA = GameCanvas.resources;
            // The previous type's two resources are released even when replace is set, and errors
            // from processing the release are swallowed.
            if (palette != null) {
                switch (palette.type) {
                    case 0: {
                        frameA.release(91425627711647L);
                        frameA.release(83809344717709L);
                        break;
                    }
                    case 1: {
                        frameA.release(67122766539445L);
                        frameA.release(57463405594607L);
                        break;
                    }
                    case 2: {
                        frameA.release(115844155469159L);
                        frameA.release(102655355777067L);
                        break;
                    }
                    default:
                        break;
                }
                try {
                    frameA.process();
                    frameA.process();
                } catch (Throwable throwable) {
                }
            }
            long[] handles = new long[2];
            switch (paletteType) {
                case 0: {
                    handles[0] = 91425627711647L;
                    handles[1] = 83809344717709L;
                    break;
                }
                case 1: {
                    handles[0] = 67122766539445L;
                    handles[1] = 57463405594607L;
                    break;
                }
                case 2: {
                    handles[0] = 115844155469159L;
                    handles[1] = 102655355777067L;
                    break;
                }
                default:
                    break;
            }
            // With replace set nothing is loaded here, so the new type's resources must already be
            // loaded before getIconSet is called below.
            if (!replace) {
                frameA.load(handles);
                frameA.process();
                frameA.process();
                frameA.process();
            }
            palette = new Palette(width, height, paletteType);
            IconSet tileA = new IconSet();
            IconSet tileB = new IconSet();
            // For a type outside 0 to 2 the tiles stay the freshly constructed IconSet objects.
            switch (paletteType) {
                case 0: {
                    tileA = frameA.getIconSet(91425627711647L);
                    tileB = frameA.getIconSet(83809344717709L);
                    break;
                }
                case 1: {
                    tileA = frameA.getIconSet(67122766539445L);
                    tileB = frameA.getIconSet(57463405594607L);
                    break;
                }
                case 2: {
                    tileA = frameA.getIconSet(115844155469159L);
                    tileB = frameA.getIconSet(102655355777067L);
                    break;
                }
                default:
                    break;
            }
            palette.setTiles(tileA, tileB);
        }
        palette.apply();
        palette.type = paletteType;
    }

    /**
     * The offset pairs give four copies shifted one pixel up, down, left and right in color2, then
     * the unshifted line last in color1 so it sits on top as the outlined centre.
     */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color1, int color2) {
        for (int i = 0; i < offsets.length; i += 2) {
            if (i == offsets.length - 2) {
                g.setColor(color1);
            } else {
                g.setColor(color2);
            }
            g.drawLine(x1 + offsets[i], y1 + offsets[i + 1], x2 + offsets[i], y2 + offsets[i + 1]);
        }
    }

    /**
     * Writes HHH:MM:SS with a zero terminator; hours above 999 keep only their last three digits.
     * Example: 3723000 ms gives 001:02:03.
     */
    public static int drawTime(MenuItem menuItemB, Graphics g, int x, int y, long timestamp) {
        int seconds = (int) ((timestamp / 1000L) % 60L);
        int minutes = (int) ((timestamp / 60000L) % 60L);
        int hours = (int) (timestamp / 3600000L);
        digits[0] = (byte) (((hours / 100) % 10) + 48);
        digits[1] = (byte) (((hours / 10) % 10) + 48);
        digits[2] = (byte) ((hours % 10) + 48);
        digits[3] = 58;
        digits[4] = (byte) (((minutes / 10) % 10) + 48);
        digits[5] = (byte) ((minutes % 10) + 48);
        digits[6] = 58;
        digits[7] = (byte) (((seconds / 10) % 10) + 48);
        digits[8] = (byte) ((seconds % 10) + 48);
        digits[9] = 0;
        return menuItemB.draw(g, x, y, digits);

    }

    /**
     * Writes MM:SS.hh with hours dropped; the two fractional digits are tenths and hundredths.
     * Example: 83456 ms gives 01:23.45.
     */
    public static int drawClock(MenuItem menuItemB, Graphics g, int x, int y, long timestamp) {
        int seconds = (int) ((timestamp / 1000L) % 60L);
        int minutes = (int) ((timestamp / 60000L) % 60L);
        digits[0] = (byte) (((minutes / 10) % 10) + 48);
        digits[1] = (byte) ((minutes % 10) + 48);
        digits[2] = 58;
        digits[3] = (byte) (((seconds / 10) % 10) + 48);
        digits[4] = (byte) ((seconds % 10) + 48);
        digits[5] = 46;
        digits[6] = (byte) (((timestamp / 100L) % 10L) + 48);
        digits[7] = (byte) (((timestamp / 10L) % 10L) + 48);
        digits[8] = 0;
        return menuItemB.draw(g, x, y, digits);
    }

    /**
     * Writes a sign, then SS.hh with minutes dropped. Example: -1250 ms gives -01.25.
     */
    public static int drawSignedTime(MenuItem menuItemB, Graphics g, int x, int y, long timestamp) {
        if (timestamp < 0L) {
            digits[0] = 45;
            timestamp = -timestamp;
        } else {
            digits[0] = 43;
        }
        int value = (int) ((timestamp / 1000L) % 60L);
        digits[1] = (byte) (((value / 10) % 10) + 48);
        digits[2] = (byte) ((value % 10) + 48);
        digits[3] = 46;
        digits[4] = (byte) (((timestamp / 100L) % 10L) + 48);
        digits[5] = (byte) (((timestamp / 10L) % 10L) + 48);
        digits[6] = 0;
        return menuItemB.draw(g, x, y, digits);
    }

    /**
     * Resets the shared textSheet alignment to 0 on each call, and the setting persists for later
     * users of textSheet.
     */
    public static void drawCounter(Graphics g, int x, int y, int value) {
        textSheet.align = 0;
        textSheet.drawNumber(g, x, y, value, 1);
    }
}
