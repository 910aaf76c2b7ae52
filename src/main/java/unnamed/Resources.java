/*
 * Holds fixed sets of long resource ids for the data file as public static arrays, and a static
 * initializer fills the level ids when the class initializes, so every set is complete before any
 * code reads it.
 */
package unnamed;

// the ids of the resources in the data file, in the sets that are loaded together
public final class Resources {
    public static final long[] splash = {1001L, 1002L};
    public static final long[] preload = {737124409593453L, 734330565659937L, 727978902102607L, 717711171292707L};
    public static final long[] common = {760470594094758L, 757242398231606L, 832596030423186L, 805290616066036L,
        798686285222867L, 801355890393019L};
    public static final long[] world1 = {91425627711647L, 83809344717709L};
    public static final long[] world2 = {67122766539445L, 57463405594607L};
    public static final long[] world3 = {115844155469159L, 102655355777067L};
    public static final long[] menuSounds = {2001L, 2002L, 2003L, 2004L, 2005L};
    // the menu's music, then each world's
    public static final long[] music = {2101L, 2102L, 2103L, 2104L};
    public static final long[] gameSounds = {2201L, 2202L, 2203L, 2204L};
    // the four characters
    public static final long[] backgrounds = {3001L, 3002L, 3003L, 3004L};
    // the players' colours
    public static final long[] items = {3101L, 3102L, 3103L, 3104L};
    /**
     * Nineteen ids, indexed 0 to 18, so any sprite index outside that range fails.
     */
    public static final long[] sprites = {26941920174149L, 20142026396490L, 34561605869681L, 18521506601391L,
        37974010301401L, 26194183479812L, 39088991543168L, 50906944258507L, 55091142330857L, 22010014137548L,
        42755313011842L, 54051617747370L, 12260089960858L, 15023363978206L, 16423813646627L, 35643182776024L,
        24594205454466L, 41992198058792L, 53398532428395L};
    /**
     * Allocated empty at 45 slots; the static block below gives every slot its id.
     */
    public static final long[] levels = new long[45];

    static {
        for (int i = 0; i < levels.length; i++) {
            // Level ids run consecutively from 4000: levels[0] is 4000 and levels[44] is 4044.
            levels[i] = 4000L + i;
        }
    }
}
