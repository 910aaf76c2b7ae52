package unnamed;

// 12-bit fixed point: 4096 is 1.0, angles in radians (25736 is 2*pi)
public final class FixedMath {
    public static int toInt(int value) {
        return value >> 12;
    }

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static int sin(int angle) {
        return (int) (Math.sin(angle / 4096.0) * 4096);
    }

    public static int fixedCos(int angle) {
        return (int) (Math.cos(angle / 4096.0) * 4096);
    }
}
