/*
 * Relative layout that inflates the search box layout into itself. It keeps references to the
 * box's middle and right images so SearchBoxClickListener can animate them.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;

/**
 * Container for the search box on TOC pages.
 * Exposes the search box's middle and right parts so they can be animated.
 */
public class TOCSearchBoxContainer extends FLRelativeLayout {
    ImageView searchBoxMiddle;
    ImageView searchBoxRight;

    public TOCSearchBoxContainer(Context context) {
        this(context, null);
    }

    public TOCSearchBoxContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TOCSearchBoxContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's views its own children.
        inflater.inflate(R.layout.toc_page_search_box, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate is called when this container is inflated from XML. The two fields are
        // set there, after the constructor has already added the children.
        searchBoxMiddle = (ImageView) findViewById(R.id.search_box_middle);
        searchBoxRight = (ImageView) findViewById(R.id.search_box_right);
    }
}
