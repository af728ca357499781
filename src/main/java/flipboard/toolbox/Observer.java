/*
 * Callback that Observable.notifyObservers invokes with its source, message and hint.
 */
package flipboard.toolbox;

public interface Observer<E, M, A> {
    void onNotify(E observable, M message, A hint);
}
