/*
 * Returns a pseudo-random index from 0 to 51 using one shared Random.
 */
import java.util.Random;

public final class RandomIndex {
    private static Random random = new Random();

    public static final int nextIndex() {
        return Math.abs(random.nextInt() % 52);
    }
}
