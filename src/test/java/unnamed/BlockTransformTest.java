/*
 * Checks four BlockTransform implementations built over a CipherState whose public int fields hold
 * the state words, reached by reflection. round builds a state from an int array, runs one permute
 * and reads the words back. The first test checks that a round changes the words, that transforms
 * built on one CipherState share it, and that a transform built before another has run works on
 * that run's result. The second checks that bit n of each output word depends only on bit n of the
 * inputs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Function;

import org.junit.Test;

/** Each transform advances the shared state, one independent lane per bit position. */
public class BlockTransformTest {
    /**
     * getFields gives only public fields in no promised order, which is enough because read and
     * state both walk this same array.
     */
    private static final Field[] FIELDS = CipherState.class.getFields();
    private static final Function<CipherState, BlockTransform>[] TRANSFORMS = transforms();

    @SuppressWarnings("unchecked")
    private static Function<CipherState, BlockTransform>[] transforms() {
        return new Function[] {
            (Function<CipherState, BlockTransform>) BitslicedTransform::new,
            (Function<CipherState, BlockTransform>) Permutation::new,
            (Function<CipherState, BlockTransform>) RoundTransform::new,
            (Function<CipherState, BlockTransform>) RoundTransform2::new,
        };
    }

    private static int[] read(CipherState state) throws IllegalAccessException {
        int[] words = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            words[i] = FIELDS[i].getInt(state);
        }
        return words;
    }

    private static CipherState state(int[] words) throws IllegalAccessException {
        CipherState state = new CipherState();
        for (int i = 0; i < FIELDS.length; i++) {
            FIELDS[i].setInt(state, words[i]);
        }
        return state;
    }

    private static int[] round(Function<CipherState, BlockTransform> transform, int[] words) throws IllegalAccessException {
        CipherState state = state(words);
        // Both byte arguments are null here; the first test passes empty arrays instead and
        // expects the same words, so permute's result must not depend on them.
        transform.apply(state).permute(null, null);
        return read(state);
    }

    @Test
    public void eachRoundChangesTheSharedStateInPlace() throws Exception {
        // A fixed seed, so a failure repeats with the same words.
        int[] words = new Random(7).ints(FIELDS.length).toArray();
        for (Function<CipherState, BlockTransform> transform : TRANSFORMS) {
            int[] once = round(transform, words);
            assertNotEquals(Arrays.toString(words), Arrays.toString(once));
            CipherState shared = state(words);
            BlockTransform first = transform.apply(shared);
            // A second transform on the shared state runs first; the state must then match one
            // solo round, so building first left the words untouched.
            transform.apply(shared).permute(new byte[0], new byte[0]);
            assertEquals(Arrays.toString(once), Arrays.toString(read(shared)));
            // first was built before that round; running it now must give two rounds' result, so
            // it reads the words when permute runs, not when it was built.
            first.permute(null, null);
            assertEquals(Arrays.toString(round(transform, once)), Arrays.toString(read(shared)));
        }
    }

    @Test
    public void everyBitPositionIsAnIndependentLane() throws Exception {
        Random random = new Random(11);
        for (Function<CipherState, BlockTransform> transform : TRANSFORMS) {
            for (int lane : new int[] {0, 13, 31}) {
                int mask = 1 << lane;
                int[] a = random.ints(FIELDS.length).toArray();
                int[] b = random.ints(FIELDS.length).toArray();
                for (int i = 0; i < b.length; i++) {
                    // Copies bit lane of each word of a into b, so the two inputs agree only in
                    // that bit; e.g. lane 0, a[i] = 5 and b[i] = 2 give b[i] = 3.
                    b[i] = (b[i] & ~mask) | (a[i] & mask);
                }
                int[] outA = round(transform, a);
                int[] outB = round(transform, b);
                for (int i = 0; i < outA.length; i++) {
                    // The field name is the failure message, naming the word whose bit differs.
                    assertEquals(FIELDS[i].getName(), outA[i] & mask, outB[i] & mask);
                }
            }
        }
    }
}
