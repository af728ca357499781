package flipboard.toolbox.rx;

import rx.Subscriber;

/**
 * A subscriber that does nothing by default: subclasses override just the callbacks they need.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
