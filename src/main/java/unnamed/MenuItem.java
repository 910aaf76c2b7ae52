package unnamed;

import javax.microedition.lcdui.Graphics;

// A bitmap font: the glyphs of the characters 32 to 127 are the frames of an IconSet, one row of them for each style.
public final class MenuItem {
    public int style;
    public int align;
    public int lineHeight;
    private IconSet glyphs;
    private int gap;
    private final byte[] number = new byte[12];

    public void init(IconSet glyphs, int lineHeight, int gap) {
        this.glyphs = glyphs;
        this.lineHeight = Math.max(lineHeight, glyphs.frameHeight(0) + 1);
        this.gap = gap;
    }

    private int frameOf(int ch) {
        int frame = (ch & 0xFF) - 32;
        if (frame < 0 || frame >= 96) {
            frame = '?' - 32;
        }
        if (style > 0 && glyphs.frameCount() >= (style + 1) * 96) {
            frame += style * 96;
        }
        return frame;
    }

    public int width(byte[] text, int from, int to) {
        int w = 0;
        for (int i = from; i < to && text[i] != 0; i++) {
            w += glyphs.frameWidth(frameOf(text[i])) + gap;
        }
        return w;
    }

    private int end(byte[] text, int from) {
        int i = from;
        while (i < text.length && text[i] != 0) {
            i++;
        }
        return i;
    }

    private void drawLine(Graphics g, int x, int y, byte[] text, int from, int to) {
        if (g == null) {
            return;
        }
        if (align == 1) {
            x -= width(text, from, to) >> 1;
        } else if (align == 2) {
            x -= width(text, from, to);
        }
        for (int i = from; i < to; i++) {
            x = drawChar(g, x, y, text[i]);
        }
    }

    // draws one character with its left top at x, y; returns the x of the next one
    public int drawChar(Graphics g, int x, int y, byte ch) {
        int frame = frameOf(ch);
        int w = glyphs.frameWidth(frame);
        if (g != null && ch != ' ') {
            glyphs.draw(g, x + (w >> 1), y + (glyphs.frameHeight(frame) >> 1), frame);
        }
        return x + w + gap;
    }

    // draws a text on one line; returns the y of the next line
    public int draw(Graphics g, int x, int y, byte[] text) {
        drawLine(g, x, y, text, 0, end(text, 0));
        return y + lineHeight;
    }

    public int draw(Graphics g, int x, int y, int textId) {
        return draw(g, x, y, FrameTable.animations[textId].codes);
    }

    public int drawNumber(Graphics g, int x, int y, int value, int digits) {
        int i = number.length - 1;
        number[i] = 0;
        long v = Math.abs((long) value);
        do {
            number[--i] = (byte) ('0' + v % 10);
            v /= 10;
            digits--;
        } while (v > 0 || digits > 0);
        if (value < 0) {
            number[--i] = '-';
        }
        byte[] text = new byte[number.length - i];
        System.arraycopy(number, i, text, 0, text.length);
        return draw(g, x, y, text);
    }

    // draws the text from start, wrapped at spaces into lines of width w, as far as the height h holds;
    // returns the index of the first character not drawn (that of the closing 0 when all is drawn)
    public int drawWrapped(Graphics g, int x, int y, int w, int h, byte[] text, int start) {
        int lineX = align == 1 ? x + (w >> 1) : align == 2 ? x + w : x;
        int last = end(text, 0);
        int i = start;
        int bottom = y + h;
        while (i < last && y + lineHeight <= bottom) {
            int lineEnd = i;
            int breakAt = -1;
            while (lineEnd < last && text[lineEnd] != '\n'
                    && (lineEnd == i || width(text, i, lineEnd + 1) <= w)) {
                if (text[lineEnd] == ' ') {
                    breakAt = lineEnd;
                }
                lineEnd++;
            }
            if (lineEnd < last && text[lineEnd] != '\n' && breakAt > i) {
                lineEnd = breakAt;
            }
            drawLine(g, lineX, y, text, i, lineEnd);
            i = lineEnd;
            if (i < last && (text[i] == ' ' || text[i] == '\n')) {
                i++;
            }
            y += lineHeight;
        }
        return i;
    }
}
