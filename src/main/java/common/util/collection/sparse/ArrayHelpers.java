package common.util.collection.sparse;

/**
 * Shared empty arrays and the array sizes the sparse collections grow to.
 */
public class ArrayHelpers {

    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * The smallest count of ints that fills a power-of-two byte allocation, less its 12-byte
     * header, and holds at least need ints.
     */
    public static int idealIntArraySize(int need) {
        return idealByteArraySize(need * 4) / 4;
    }

    private static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }
}
