package flipboard.toolbox.rx;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.operators.OperatorPublish;

/**
 * <tt>TimedPublish</tt> shares one subscription to the source through {@link OperatorPublish},
 * passing the shared sequence through a time-based operator in the given unit.
 */
public final class TimedPublish<T> implements Observable.Transformer<T, List<T>> {
    private final int bufferSize;
    private final TimeUnit unit;

    /**
     * The buffer size is fixed at 1; only the time unit comes from the caller.
     */
    public TimedPublish(TimeUnit timeUnit) {
        this.bufferSize = 1;
        this.unit = timeUnit;
    }

    @Override
    public final Observable<List<T>> call(Observable<T> source) {
        // Copied into locals so the anonymous Func1 below can capture them.
        int bufferSize = this.bufferSize;
        TimeUnit unit = this.unit;
        // The selector sees a single shared subscription to the source, so a source with side
        // effects runs once per subscriber of the result.
        return OperatorPublish.create(source, new Func1<Observable<T>, Observable<List<T>>>() {
            @Override
            public final Observable<List<T>> call(Observable<T> published) {
                return published.buffer(published.debounce(bufferSize, unit));
            }
        });
    }
}
