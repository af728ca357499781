/*
 * Generic one-method contract that pairs an item of type T with its position.
 */
package flipboard.gui;

/**
 * Receives an item together with its position.
 */
public interface ItemViewAdapter<T> {
    public void update(int position, T item);
}
