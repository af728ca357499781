package flipboard.toolbox;

/**
 * Generic class that provides an observable object.
 *
 * Instances of this object support mechanisms for adding/removing/notifying observers.
 *
 * @param <E> Type of the source object handed to observers.  The source object getter of this
 *            class returns an object of this type.
 *
 * @param <M> Events/messages that this Observable can send.
 *
 * @param <A> Type of the extra argument passed along with each message.
 */
public class Observable<E,M,A> {
    static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Returns the number of observers on this object.
     */
    public final int observerCount() {
        // This reads the current array without locking; the array is replaced, never changed in
        // place, so a reader always sees a whole array.
        return observers.length;
    }

    /**
     * Returns the object passed to observers as the source of notifications.  The
     * {@link ValueObservable} subclass returns a separate source object.
     * @return This instance, cast to E, unless overridden.
     */
    @SuppressWarnings("unchecked")
    public E getSource() {
        return (E) this;
    }
    
    protected Object[] observers = EMPTY_ARRAY;

    /**
     * Registers an {@link Observer} on this object.
     *
     * @param observer An object to observe this object.  Must not be null.
     */
    public synchronized final void addObserver(Observer<E,M,A> observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }

        // Copy-on-write: readers iterating the old array are unaffected. Duplicate registrations
        // are allowed.
        Object[] oldObservers = observers;
        observers = new Object[oldObservers.length + 1];
        System.arraycopy(oldObservers, 0, observers, 0, oldObservers.length);
        observers[observers.length - 1] = observer;
    }

    /**
     * Deregisters an {@link Observer Observer} on this observable.
     *
     * @param observer Observer to remove from the observable.
     */
    public synchronized final void removeObserver(Observer<E,M,A> observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }
        // The scan is by identity, from the end. After a removal it keeps going over the new
        // array, so duplicate registrations are removed too.
        for (int i = observers.length; --i >= 0; ) {
            if (observers[i] == observer) {
                if (observers.length == 1) {
                    observers = EMPTY_ARRAY;
                } else {
                    Object[] oldObservers = observers;
                    observers = new Object[oldObservers.length - 1];
                    System.arraycopy(oldObservers, 0, observers, 0, i);
                    if (i + 1 < oldObservers.length) {
                        System.arraycopy(oldObservers, i + 1, observers, i,
                                oldObservers.length - (i + 1));
                    }
                }
            }
        }
    }

    /**
     * Deregisters all listeners on this object.
     */
    public synchronized final void clearObservers() {
        observers = EMPTY_ARRAY;
    }

    /**
     * Notifies all observers of a new message.
     *
     * @param message The message that this class notifies to observers.
     * @param hint Extra argument passed along with the message.
     */
    public final void notifyObservers(M message, A hint) {
        // The loop iterates a snapshot array, so observers added or removed during a notification
        // do not affect this pass.
        for (Object observerRaw : observers) {
            @SuppressWarnings("unchecked")
            Observer<E,M,A> observer = (Observer<E,M,A>) observerRaw;
            if (observer != null) {
                observer.onNotify(getSource(), message, hint);
            }
        }
    }
}
