/*
 * Broadcasts view models to subscribers and lets them listen for chosen enum states. emit pushes
 * into a serialized PublishSubject, so it may be called from several threads. Subscribers see only
 * the items emitted after they subscribe, and both read methods buffer when a subscriber falls
 * behind.
 */
package flipboard.toolbox.rx;

import rx.Observable;
import rx.functions.Func1;

public final class StateSubject<T extends HasState<M>, M extends Enum> {
    public final rx.subjects.Subject<T, T> subject;

    public StateSubject() {
        this.subject = rx.subjects.PublishSubject.<T>create().toSerialized();
    }

    public final void emit(T viewModel) {
        subject.onNext(viewModel);
    }

    public final Observable<T> asObservable() {
        return subject.onBackpressureBuffer();
    }

    @SafeVarargs
    public final Observable<T> observeOnly(final M... expectStates) {
        return subject.onBackpressureBuffer().filter(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T viewModel) {
                M state = viewModel.getState();
                for (M expectState : expectStates) {
                    // Enum constants are compared with ==, which is exact for them. If no states
                    // are passed, every item is dropped.
                    if (state == expectState) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
