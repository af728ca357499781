/*
 * Turns a value of type T into a text description.
 */
package flipboard.toolbox;

public interface Describer<T> {
    String describe(T therThing);
}
