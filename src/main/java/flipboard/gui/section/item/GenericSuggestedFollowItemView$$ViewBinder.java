/*
 * Binds the four view fields of the suggested-follow item to the views with matching ids in the
 * inflated layout, and clears them again on unbind. Each lookup uses the required-view finder, so
 * a missing id fails at bind time with a message naming the field.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class GenericSuggestedFollowItemView$$ViewBinder<T extends GenericSuggestedFollowItemView>
        implements ButterKnife.ViewBinder<T> {

    /**
     * Each field is looked up by id in source and then cast to its declared type; the quoted
     * string names the field in the error raised if the lookup or cast fails.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.suggestedUserList = finder.castView(finder.<View>findRequiredView(
                source, R.id.suggested_users_list, "field 'suggestedUserList'"),
                R.id.suggested_users_list, "field 'suggestedUserList'");
        target.headerTitle = finder.castView(finder.<View>findRequiredView(
                source, R.id.suggested_follow_title, "field 'headerTitle'"),
                R.id.suggested_follow_title, "field 'headerTitle'");
        target.backgroundImage = finder.castView(finder.<View>findRequiredView(
                source, R.id.background_image, "field 'backgroundImage'"),
                R.id.background_image, "field 'backgroundImage'");
        target.rowContainer = finder.castView(finder.<View>findRequiredView(
                source, R.id.row_container, "field 'rowContainer'"),
                R.id.row_container, "field 'rowContainer'");
    }

    /**
     * Nulls every bound field so the target stops holding the views after unbinding.
     */
    @Override public void unbind(T target) {
        target.suggestedUserList = null;
        target.headerTitle = null;
        target.backgroundImage = null;
        target.rowContainer = null;
    }
}
