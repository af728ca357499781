/*
 * Has no fields; its public no-argument constructor makes a stateless instance.
 */
package flipboard.toolbox.rx;

public final class EmptyHolder {
    public EmptyHolder() {
    }
}
