/*
 * Holds one shared predicate that returns true only for non-null values.
 */
package flipboard.toolbox.rx;

import rx.functions.Func1;

public final class Filters {
    public static final Func1<? super Object, Boolean> NON_NULL = new Func1<Object, Boolean>() {
        @Override
        public Boolean call(Object o) {
            return o != null;
        }
    };
}
