package unnamed;

/**
 * Time of the current tick in ms, set by the game loop.
 */
public final class Clock {

    public static long now;
}
