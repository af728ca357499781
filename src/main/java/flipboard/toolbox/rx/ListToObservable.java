/*
 * Turns a list into an Observable that emits its elements in list order.
 */
package flipboard.toolbox.rx;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Func1 to convert list to observable
 */
public final class ListToObservable<T> implements Func1<List<T>, Observable<T>> {
    @Override
    public Observable<T> call(List<T> list) {
        return Observable.from(list);
    }
}
