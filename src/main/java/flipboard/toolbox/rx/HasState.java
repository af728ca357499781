/*
 * Lets a value report its current enum state, which StateSubject filters on.
 */
package flipboard.toolbox.rx;

public interface HasState<M extends Enum> {
    M getState();
}
