/*
 * Maps a list of groups to pairs of each group and a generator that builds its page on demand,
 * keeping the input order. No page is built here, and an empty list gives an empty result.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.ChildGenerator;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

final class SectionFragment$33 implements Func1 {

    final FlipboardActivity activity;
    final SectionFragment fragment;

    SectionFragment$33(SectionFragment fragment, FlipboardActivity flipboardActivity) {
        this.fragment = fragment;
        this.activity = flipboardActivity;
    }

    @Override
    public final Object call(Object result) {
        List<Group> clusters = (List) result;
        // The list is sized to the input because exactly one pair is added per group.
        List<Pair<Group, ChildGenerator>> childAdapters = new ArrayList(clusters.size());
        for (Group cluster : clusters) {
            SectionFragment$33$1 generator = new SectionFragment$33$1(this, cluster);
            childAdapters.add(new Pair(cluster, generator));
        }
        return childAdapters;
    }
}
