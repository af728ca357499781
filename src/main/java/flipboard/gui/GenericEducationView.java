/*
 * Base view for an education card that binds a title, body, background media, button and header
 * icon from one shared layout, and holds an item of type E for subclasses to render. The
 * constructor inflates and binds the layout, then sends clicks on the background and the button to
 * this view's onClick, which each concrete subclass must supply. setItem stores the item before
 * calling bindContent, so bindContent can read it.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

public abstract class GenericEducationView<E> extends FrameLayout implements View.OnClickListener {

    @Bind(R.id.edu_module_title) public FLTextView titleTextView;
    @Bind(R.id.edu_module_body) public FLTextView bodyTextView;
    @Bind(R.id.edu_module_background) public FLMediaView backgroundImageView;
    @Bind(R.id.edu_module_button) public FLButton buttonView;
    @Bind(R.id.edu_module_header_icon) public ImageView headerIconView;

    public E item;

    public GenericEducationView(final Context context) {
        // The constructors chain into the three-argument one, so every path inflates and binds the
        // layout.
        this(context, null);
    }

    public GenericEducationView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericEducationView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With this view as root, View.inflate returns this view, so binding the result fills this
        // view's fields.
        ButterKnife.bind(View.inflate(getContext(), R.layout.generic_education_view, this));

        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    public final void setItem(final E item) {
        this.item = item;
        bindContent();
    }

    public abstract void bindContent();
}
