/*
 * Wraps RxLifecycle so a stream can be bound to an activity or fragment lifecycle taken straight
 * from a provider.
 */
package flipboard.toolbox.rx;

import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;

public final class LifecycleBinder {
    public static <T> Observable.Transformer<T, T> bindActivity(ActivityLifecycleProvider provider) {
        return RxLifecycle.bindActivity(provider.lifecycle());
    }

    public static <T> Observable.Transformer<T, T> bindFragment(FragmentLifecycleProvider provider) {
        return RxLifecycle.bindFragment(provider.lifecycle());
    }
}
