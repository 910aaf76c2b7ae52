package unnamed;

// a position in 12-bit fixed point world units
public final class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
