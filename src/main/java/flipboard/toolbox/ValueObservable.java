package flipboard.toolbox;

/**
 * An Observable that reports a fixed source object to its observers.
 *
 * @param <E>             Type of the source object.
 * @param <M>             Events/messages that this Observable can send.
 * @param <A>             Type of the extra argument passed along with each message.
 */
public final class ValueObservable<E,M,A> extends Observable<E,M,A> {
    /**
     * The source given here is what every notification reports, in place of this instance.
     */
    final E source;

    public ValueObservable (E source) {
        this.source = source;
    }

    /**
     * @return The source object given to the constructor.
     */
    @Override
    public final E getSource() {
        return this.source;
    }
}
