package unnamed;

// The level table and the loaded level's objects. A row of the table is [world, seconds allowed, tip text or -1, laps];
// the special levels (the last four of each world) count as world 3's when their scores are tallied.
// A level's layout holds one object a line, apart at ';': type, x, y in world units (two a pixel), five numbers of
// data, then the points of its line.
public class Levels {
    public static final long TABLE = 1L;
    public static int[][] levelInfo = new int[0][];
    public static BoosterCanvas canvas;
    public static int stateTag;
    public static int attempt;
    public static int score;
    // the high-score table and the score that the name entry writes
    public static int levelStart;
    public static int levelIndex;
    private static int[] types = new int[0];
    private static Point[] positions = new Point[0];
    private static int[][] data = new int[0][];
    private static boolean[] active = new boolean[0];
    public boolean showStart;
    public boolean isJumping;
    public boolean isFlying;

    // reads the level table, once
    public static void init() {
        if (levelInfo.length != 0) {
            return;
        }
        String table = (String) GameCanvas.resources.get(TABLE);
        int[] values = FrameTable.numbers(table);
        levelInfo = new int[values.length / 4][4];
        for (int i = 0; i < levelInfo.length; i++) {
            System.arraycopy(values, i * 4, levelInfo[i], 0, 4);
        }
    }

    public static void resetLevel() {
        stateTag = 0;
        attempt = 0;
        score = 0;
    }

    // reads the layout of a level into the object tables and the track
    public static void parse(String layout) {
        int objects = 1;
        for (int i = 0; i < layout.length(); i++) {
            if (layout.charAt(i) == ';') {
                objects++;
            }
        }
        types = new int[objects];
        positions = new Point[objects];
        data = new int[objects][5];
        active = new boolean[objects];
        Track.first = new int[objects];
        Track.count = new int[objects];
        Track.fadeStart = new int[objects];
        Point[] points = new Point[layout.length()];
        int pointCount = 0;
        int start = 0;
        for (int i = 0; i < objects; i++) {
            int end = layout.indexOf(';', start);
            int[] v = FrameTable.numbers(layout.substring(start, end < 0 ? layout.length() : end));
            start = end + 1;
            types[i] = v[0];
            positions[i] = new Point(v[1] << 12, v[2] << 12);
            System.arraycopy(v, 3, data[i], 0, 5);
            active[i] = true;
            Track.first[i] = v.length > 8 ? pointCount : -1;
            Track.count[i] = (v.length - 8) / 2;
            for (int p = 8; p + 1 < v.length; p += 2) {
                points[pointCount++] = new Point(v[p] << 12, v[p + 1] << 12);
            }
        }
        Track.points = new Point[pointCount + 1];
        System.arraycopy(points, 0, Track.points, 0, pointCount);
    }

    public static int[] objectTypes() {
        return types;
    }

    public static Point[] objectPositions() {
        return positions;
    }

    public static int[] objectData(int i) {
        return data[i];
    }

    public static boolean[] objectActive() {
        return active;
    }

    // the count of segments of an object's line
    public static int segmentCount(int i) {
        return Math.max(0, Track.count[i] - 1);
    }

    // the length of a segment in world units
    public static int segmentValue(int i, int j) {
        Point a = Track.points[Track.first[i] + j];
        Point b = Track.points[Track.first[i] + j + 1];
        int dx = (b.x - a.x) >> 12;
        int dy = (b.y - a.y) >> 12;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
