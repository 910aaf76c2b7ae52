/*
 * Keeps the game's resources by numeric id: open reads an index file into entries, load queues
 * ids, and process turns one queued id into an object per call through get and create. Objects are
 * cached in loaded and their ids kept in loadedIds until released. The text table is built as one
 * resource under the TEXTS id, and building it also fills the static animations array that the
 * drawing code reads. Where an entry gives no data, create makes a placeholder image or a silent
 * sound.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's resources, read from the data file: the text table, images, sounds and level layouts, each by its id.
// Requested ids are loaded one a frame by process(); status is 1 while loading and 2 when all is in.
public final class FrameTable {
    /**
     * The key under which open stores all text lines; create treats this id apart from the string
     * entries.
     */
    public static final long TEXTS = -4294967296L;
    public static Animation[] animations;
    public static int background = 0xFFFFFF;
    private static String path = "/";
    private static String language = "";

    /**
     * 1 while queued ids remain, 2 otherwise; GameCanvas.run calls process only while this is 1.
     */
    public int status = 2;
    public long[] loadedIds = new long[0];
    /**
     * Maps a Long id to its kind letter followed by the rest of its line, except TEXTS, which maps
     * to a Vector of {Integer id, String} pairs.
     */
    private final Hashtable entries = new Hashtable();
    private final Hashtable loaded = new Hashtable();
    private final Vector queue = new Vector();
    /**
     * The queue size after the last load call, the base that getProgress divides by.
     */
    private int requested;

    /**
     * Sets the prefix and language that open puts in front of the file name, so it must come
     * before open.
     */
    public static void load(String dataPath, String lang) {
        path = dataPath;
        language = lang;
    }

    // the colour behind the prompts and the splash
    public static void configure(int red, int green, int blue, int shade) {
        // Packs the three channels as 0xRRGGBB, which is then handed with white and shade to
        // HudRenderer2.blendColor.
        background = (red << 16) | (green << 8) | blue;
        background = HudRenderer2.blendColor(background, 0xFFFFFF, shade);
    }

    // reads the index of the data file: one entry a line, its kind, its id, then its fields
    public void open(int version, int count, int size, String name) throws Exception {
        InputStream in = getClass().getResourceAsStream(path + language + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte into a growing buffer, since the length of the resource is not known
        // beforehand.
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        in.close();
        String text = new String(out.toByteArray(), "UTF-8");
        Vector texts = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            // A usable line needs at least a kind letter, one separator and one id character;
            // lines starting with '#' are skipped.
            if (line.length() < 3 || line.charAt(0) == '#') {
                continue;
            }
            char kind = line.charAt(0);
            // The id runs from the third character to the next space. For example, "i 5 64 32 4"
            // gives kind 'i', id "5" and rest "64 32 4".
            int space = line.indexOf(' ', 2);
            if (space < 0) {
                space = line.length();
            }
            String id = line.substring(2, space);
            String rest = space < line.length() ? line.substring(space + 1) : "";
            if (kind == 't') {
                texts.addElement(new Object[]{Integer.valueOf(id), rest});
            } else {
                // Stored as the kind letter plus the rest, here "i64 32 4"; a later line with the
                // same id replaces the earlier one.
                entries.put(Long.valueOf(id), kind + rest);
            }
        }
        entries.put(Long.valueOf(TEXTS), texts);
    }

    // the whole numbers in a text, apart at anything else
    public static int[] numbers(String text) {
        // Sized to the text length, which bounds the count because each number takes at least one
        // character.
        int[] values = new int[text.length()];
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '-' or a digit starts a number. For example, "64 32 4" gives {64, 32, 4}.
            if (c == '-' || c >= '0' && c <= '9') {
                int end = i + 1;
                while (end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '9') {
                    end++;
                }
                values[count++] = Integer.parseInt(text.substring(i, end));
                // The loop's own increment then steps past the character that ended the number.
                i = end;
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    public void load(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            queue.addElement(Long.valueOf(ids[i]));
        }
        // Counts everything still queued, including ids left over from an earlier load.
        requested = queue.size();
        status = queue.isEmpty() ? 2 : 1;
    }

    // loads the next requested resource
    public void process() {
        if (queue.isEmpty()) {
            status = 2;
            return;
        }
        // Takes ids first in, first out, one per call, so a long load is spread over many frames.
        Long id = (Long) queue.elementAt(0);
        queue.removeElementAt(0);
        get(id.longValue());
        if (queue.isEmpty()) {
            status = 2;
        }
    }

    private Object create(long id) {
        Object entry = entries.get(Long.valueOf(id));
        // The table is as long as the highest text id plus one; ids with no line keep a lone 0, an
        // empty text. For example, ids 0 and 3 give four entries, with 1 and 2 empty.
        if (id == TEXTS) {
            Vector texts = (Vector) entry;
            int count = 0;
            for (int i = 0; i < texts.size(); i++) {
                count = Math.max(count, ((Integer) ((Object[]) texts.elementAt(i))[0]).intValue() + 1);
            }
            Animation[] table = new Animation[count];
            for (int i = 0; i < count; i++) {
                table[i] = new Animation(new byte[]{0});
            }
            for (int i = 0; i < texts.size(); i++) {
                Object[] text = (Object[]) texts.elementAt(i);
                // A '|' becomes a line break; the new array is zero-filled, so its extra last byte
                // is the closing 0 that Animation expects.
                byte[] bytes = ((String) text[1]).replace('|', '\n').getBytes();
                byte[] codes = new byte[bytes.length + 1];
                System.arraycopy(bytes, 0, codes, 0, bytes.length);
                table[((Integer) text[0]).intValue()] = new Animation(codes);
            }
            animations = table;
            return table;
        }
        if (entry == null) {
            return null;
        }
        String value = (String) entry;
        // The kind letter chooses the object: 'i' a placeholder image sized by the entry's
        // numbers, 's' a silent sound, and anything else the text after the letter, such as the
        // level table that Levels.init reads.
        switch (value.charAt(0)) {
            case 'i':
                return placeholder(numbers(value.substring(1)));
            case 's':
                return silence();
            default:
                return value.substring(1);
        }
    }

    // the art cannot be had: a blank image of the size it is cut into, each frame outlined
    private static Image placeholder(int[] size) {
        Image image = Image.createImage(size[0], size[1]);
        Graphics g = image.getGraphics();
        // The third number, if present, is the frame count. For example, 64 by 32 with 4 frames
        // gives four 16-pixel cells, each outlined.
        int frames = size.length > 2 ? size[2] : 1;
        int w = size[0] / frames;
        g.setColor(0xD8D8D8);
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(0x808080);
        for (int i = 0; i < frames; i++) {
            g.drawRect(i * w, 0, w - 1, size[1] - 1);
        }
        return image;
    }

    // the sounds cannot be had: a second of silence as a WAV file
    private static byte[] silence() {
        int samples = 8000;
        byte[] wav = new byte[44 + samples];
        int[] header = {0x46464952, 36 + samples, 0x45564157, 0x20746d66, 16, 0x10001, 8000, 8000, 0x80001,
            0x61746164, samples};
        // Each of the eleven header ints goes out low byte first, four bytes apiece, filling the
        // 44 bytes before the samples; two of them are sized from samples.
        for (int i = 0; i < header.length; i++) {
            for (int j = 0; j < 4; j++) {
                wav[i * 4 + j] = (byte) (header[i] >> (j * 8));
            }
        }
        for (int i = 44; i < wav.length; i++) {
            wav[i] = (byte) 128;
        }
        return wav;
    }

    public void release(long id) {
        // loadedIds shrinks only when the id was actually cached, so an id that was never loaded
        // leaves it unchanged.
        if (loaded.remove(Long.valueOf(id)) != null) {
            long[] ids = new long[loadedIds.length - 1];
            int n = 0;
            for (int i = 0; i < loadedIds.length; i++) {
                if (loadedIds[i] != id) {
                    ids[n++] = loadedIds[i];
                }
            }
            loadedIds = ids;
        }
    }

    public Object get(long id) {
        Object value = loaded.get(Long.valueOf(id));
        if (value == null) {
            value = create(id);
            // A null result is not cached, so create runs again on the next request for that id.
            if (value != null) {
                loaded.put(Long.valueOf(id), value);
                long[] ids = new long[loadedIds.length + 1];
                System.arraycopy(loadedIds, 0, ids, 0, loadedIds.length);
                ids[loadedIds.length] = id;
                loadedIds = ids;
            }
        }
        return value;
    }

    public Image loadImage(long id) {
        return (Image) get(id);
    }

    public IconSet getIconSet(long id) {
        Image image = loadImage(id);
        // Takes the frame count from the entry's third number, as placeholder does, so the id must
        // name a string entry.
        int[] size = numbers(((String) entries.get(Long.valueOf(id))).substring(1));
        IconSet set = new IconSet();
        set.initFrames(image, size.length > 2 ? size[2] : 1);
        return set;
    }

    // how much of the requested resources is loaded, from 0 to 75
    public int getProgress() {
        // For example, 4 requested with 1 still queued gives 3 * 75 / 4 = 56.
        return requested == 0 ? 75 : (requested - queue.size()) * 75 / requested;
    }
}
