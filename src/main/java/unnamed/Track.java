package unnamed;

// The points of the loaded level's lines: an object's line runs from its first point through the ones after it.
public final class Track {
    public static Point[] points = new Point[0];
    // the first point of each object, -1 for none
    public static int[] first = new int[0];
    // the count of points of each object
    public static int[] count = new int[0];
    // when each crumbling rail was first touched, 0 while it was not
    public static int[] fadeStart = new int[0];
    // 1 while the player holds a key that steers, 0 while he lets the runner go
    public static int inputMode;

    public static int firstPoint(int object) {
        return first[object];
    }
}
