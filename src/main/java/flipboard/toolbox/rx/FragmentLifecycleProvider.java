package flipboard.toolbox.rx;

import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;

/**
 * <tt>FragmentLifecycleProvider</tt> is for some classes providing fragment's lifecycle observable.
 */
public interface FragmentLifecycleProvider {
    /**
     * Emits the fragment's lifecycle events.
     */
    Observable<FragmentEvent> lifecycle();
}
