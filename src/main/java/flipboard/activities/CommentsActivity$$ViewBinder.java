/*
 * Copies views, a click handler and two dimensions from an inflated layout into a
 * CommentsActivity's fields, then clears those view fields on unbind. bind() must run after the
 * layout is set, because required views are looked up in it. The bottom sheet and comments view
 * are optional; the input container, input and fab are required.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.app.R;
import flipboard.gui.CommentsView;
import flipboard.gui.FLMentionEditText;

public class CommentsActivity$$ViewBinder<T extends CommentsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findOptionalView gives null when the id is absent, so bottomsheet and commentsView may
        // stay null for layouts without them.
        view = finder.findOptionalView(source, R.id.comments_bottomsheet, null);
        target.bottomsheet = (BottomSheetLayout) finder.castView(view, R.id.comments_bottomsheet, "field 'bottomsheet'");
        view = finder.findOptionalView(source, R.id.comments_view, null);
        target.commentsView = (CommentsView) finder.castView(view, R.id.comments_view, "field 'commentsView'");
        // findRequiredView fails binding with an error naming this field if the layout lacks the
        // id.
        view = finder.findRequiredView(source, R.id.comments_input_container, "field 'inputContainer'");
        target.inputContainer = view;
        view = finder.findRequiredView(source, R.id.comments_input, "field 'input'");
        target.input = (FLMentionEditText) finder.castView(view, R.id.comments_input, "field 'input'");
        view = finder.findRequiredView(source, R.id.comments_input_fab, "field 'fab' and method 'addNewComment'");
        target.fab = (FloatingActionButton) finder.castView(view, R.id.comments_input_fab, "field 'fab'");
        // DebouncingOnClickListener drops taps that arrive before the previous tap has been
        // handled, so a double tap sends one comment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addNewComment();
            }
        });
        Context context = finder.getContext(source);
        Resources resources = context.getResources();
        target.actionbarSize = resources.getDimensionPixelSize(R.dimen.action_bar_height);
        target.containerMargin = resources.getDimensionPixelSize(R.dimen.container_margin);
    }

    /**
     * Only view references are cleared; actionbarSize and containerMargin keep their pixel values.
     */
    @Override public void unbind(T target) {
        target.bottomsheet = null;
        target.commentsView = null;
        target.inputContainer = null;
        target.input = null;
        target.fab = null;
    }
    
}
