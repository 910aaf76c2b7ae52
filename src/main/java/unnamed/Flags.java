/*
 * True only when every bit of mask is set in state, so a zero mask is always true.
 */
package unnamed;

public final class Flags {
    public static boolean isSet(int state, int mask) {
        return (state & mask) == mask;
    }
}
