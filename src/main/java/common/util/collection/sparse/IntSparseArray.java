/*
 * Maps int keys to objects, kept in parallel key and value arrays with a separate count. Slots
 * holding the DELETED marker are dropped by gc. size, keyAt and valueAt each compact first when
 * needsGc is set, so the indices they take skip such slots.
 */
package common.util.collection.sparse;

public class IntSparseArray<E> implements Cloneable {

    private static final Object DELETED = new Object();
    private boolean needsGc = false;
    private int[] keys;
    private Object[] values;
    private int size;

    public IntSparseArray() {
        this(10);
    }

    /**
     * Capacity 0 shares the empty arrays from ArrayHelpers; any other value is passed through
     * idealIntArraySize before the arrays are allocated.
     */
    public IntSparseArray(int initialCapacity) {
        if (initialCapacity == 0) {
            this.keys = ArrayHelpers.EMPTY_INTS;
            this.values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelpers.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }

        this.size = 0;
    }

    /**
     * Shifts live entries left in place, keeping their order. Example: values [a, DELETED, c] with
     * size 3; a stays at index 0, c moves to index 1, and slot 2 is nulled, leaving size 2.
     */
    private void gc() {
        int n = this.size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; ++i) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                ++o;
            }
        }

        this.needsGc = false;
        this.size = o;
    }

    public int size() {
        if (this.needsGc) {
            this.gc();
        }

        return this.size;
    }

    public int keyAt(int index) {
        if (this.needsGc) {
            this.gc();
        }

        return this.keys[index];
    }

    public E valueAt(int index) {
        if (this.needsGc) {
            this.gc();
        }
        return (E)this.values[index];
    }

    @Override
    public IntSparseArray<E> clone() {
        try {
            @SuppressWarnings("unchecked")
            IntSparseArray<E> clone = (IntSparseArray<E>)super.clone();
            // Arrays are copied so the clone's slots change independently; the value objects
            // themselves are shared, as array clone is shallow.
            clone.keys = keys.clone();
            clone.values = values.clone();
            return clone;

        } catch (CloneNotSupportedException e) {
            // this should never happen
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // size() runs first, so compaction is done before the loop reads this.size directly.
        if (this.size() <= 0) {
            return "{}";
        } else {
            StringBuilder buffer = new StringBuilder(this.size * 28);
            buffer.append('{');

            for(int i = 0; i < this.size; ++i) {
                if (i > 0) {
                    buffer.append(", ");
                }

                int key = this.keyAt(i);
                buffer.append(key);
                buffer.append('=');

                Object value = this.valueAt(i);
                // A value that is this array itself prints as a placeholder instead of recursing
                // without end.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
    }
}
