package flipboard.toolbox.rx;

import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;

/**
 * <tt>ActivityLifecycleProvider</tt> is for some classes providing activity's lifecycle observable.
 */
public interface ActivityLifecycleProvider {
    /**
     * Emits the activity's lifecycle events.
     */
    Observable<ActivityEvent> lifecycle();
}
