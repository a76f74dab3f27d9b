/*
 * Checks that an IntSparseArray with nothing stored, built with capacity 0 or 20, reports size 0,
 * prints as {} and clones to a separate array in the same empty state.
 */
package common.util.collection.sparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class IntSparseArrayTest {

    @Test
    public void emptyArraysOfAnyCapacityPrintAndCloneEmpty() {
        for (int capacity : new int[]{0, 20}) {
            IntSparseArray<String> array = new IntSparseArray<>(capacity);
            assertEquals(0, array.size());
            assertEquals("{}", array.toString());
            // clone must return a new object rather than the receiver, and the copy must be just
            // as empty.
            IntSparseArray<String> copy = array.clone();
            assertNotSame(array, copy);
            assertEquals(0, copy.size());
            assertEquals("{}", copy.toString());
        }
    }
}
