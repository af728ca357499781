/*
 * Stand-in for the recyclerview-animators item animator (jp.wasabeef.recyclerview.animators, not
 * served): the default RecyclerView item animator, with the given interpolator on its add and
 * remove animations.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public class FadeInAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;

    public FadeInAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean queued = super.animateAdd(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return queued;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean queued = super.animateRemove(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return queued;
    }
}
