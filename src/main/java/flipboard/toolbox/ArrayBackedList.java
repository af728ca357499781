/*
 * Wraps a caller's array as a read-only, fixed-size List; the array is stored, not copied, so
 * later writes to it show through.
 */
package flipboard.toolbox;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class ArrayBackedList<T> extends AbstractList<T> implements RandomAccess {
    private final T[] items;

    public ArrayBackedList(T[] items) {
        this.items = items;
    }

    @Override
    public final T get(int location) {
        // An out-of-range index throws ArrayIndexOutOfBoundsException from the array access
        // itself.
        return this.items[location];
    }

    @Override
    public final int size() {
        return this.items.length;
    }

    @Override
    public final boolean contains(Object o) {
        boolean found = false;
        for (T item : this.items) {
            if (item.equals(o)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
