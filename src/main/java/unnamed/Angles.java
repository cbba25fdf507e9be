package unnamed;

import java.util.Random;

/**
 * Static helpers for vector lengths, random numbers and blinking colours.
 */
public final class Angles {
    private static final Random random = new Random();
    /**
     * Frames counted by nextColor, so the colour blinks when it is called once a frame.
     */
    private static int colorTicks;

    /**
     * Integer length of the vector; the square is taken in long, so fixed-point offsets do not
     * overflow.
     */
    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((long) dx * dx + (long) dy * dy);
    }

    /**
     * Halves a fixed-point offset, as the lunge does by hand, so that moveSpeed * unit / distance
     * stays in int range.
     */
    public static int unitStep(int v) {
        return v >> 1;
    }

    /**
     * 0 to n - 1.
     */
    public static int random(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    public static int nextInt() {
        return random.nextInt();
    }

    /**
     * The shop cursor: white and red, four frames each.
     */
    public static int nextColor() {
        return (++colorTicks >> 2 & 1) == 0 ? 0xffffff : 0xff0000;
    }

    /**
     * The light colour under the selected save slot.
     */
    public static int getHighlight() {
        return 0x9999ff;
    }
}
