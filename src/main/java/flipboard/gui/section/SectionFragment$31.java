/*
 * Function that returns the first element of an Android Pair and drops the second.
 */
package flipboard.gui.section;

import android.util.Pair;

import rx.functions.Func1;

final class SectionFragment$31 implements Func1 {
    final SectionFragment fragment;

    SectionFragment$31(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object t) {
        return ((Pair) t).first;
    }
}
