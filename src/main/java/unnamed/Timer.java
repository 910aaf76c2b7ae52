package unnamed;

import java.util.Random;

public final class Timer {
    private static final Random random = new Random();

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // a whole number from from to to, both included
    public static int random(int from, int to) {
        return from + (random.nextInt() & Integer.MAX_VALUE) % (to - from + 1);
    }
}
