/*
 * Runs the search screen. The content starts shifted down by the action bar height and slides up
 * in onStart, after which the search box is focused and the keyboard is opened. Typing shows the
 * result list using the adapter taken from the search view; clearing the text hides the list and
 * focuses the box again. A prefilled query from the intent is handed to the search view, and every
 * way of finishing, whether the back button or a touch released where no view handles it, closes
 * the screen without animation.
 */
package flipboard.gui.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLSearchEditText;
import flipboard.gui.FLSearchView;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ColorUtils;

public class SearchActivity extends FlipboardActivity {

    @Bind(R.id.search_view) FLSearchView searchView;
    @Bind(R.id.search_result_list_view) ListView searchList;
    @Bind(R.id.searchEditText) FLSearchEditText searchBox;
    @Bind(R.id.left_button) ImageButton leftButton;

    private int actionBarHeight;
    BaseAdapter searchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_screen_layout);
        ButterKnife.bind(this);

        // The content starts one action bar height lower; onStart compares its Y against this
        // value to decide whether to slide it up.
        actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        getContentContainer().setTranslationY(actionBarHeight);

        // The list stays hidden until the user types, so the screen opens empty.
        searchList.setVisibility(View.GONE);
        searchAdapter = searchView.getSearchAdapter();

        View spinner = findViewById(R.id.spinner);
        ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) spinner.getLayoutParams();
        l.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.row_icon_size_notification), 0);
        spinner.setLayoutParams(l);

        leftButton.setColorFilter(ColorUtils.getColorFilterForResource(R.color.nav_gray));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // searchAdapter can be null if the search view supplies none, and then typing
                // leaves the list hidden.
                if (s.length() > 0) {
                    if (searchAdapter != null) {
                        searchList.setAdapter(searchAdapter);
                        searchList.setVisibility(View.VISIBLE);
                    }
                } else {
                    // User clears the search text. Set to the mode like entering the activity.
                    enterSearchMode();
                    searchList.setVisibility(View.GONE);
                }
            }
        });
        if(getIntent().hasExtra("key_search_text")) {
            // This runs after the text watcher is attached, so if setting the query changes the
            // box text, the watcher reacts to it.
            searchView.setSearchQuery(getIntent().getStringExtra("key_search_text"));
        }
        gesturesEnabled = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Animate the page to the proper location
        if (getContentContainer().getY() == actionBarHeight) {
            getContentContainer().animate()
                    .setDuration(100)
                    .translationYBy(-actionBarHeight)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            enterSearchMode();
                        }
                    });
        }
    }

    /**
     * Called after the slide-in and whenever the text is cleared; it whitens the box, focuses it,
     * opens the soft keyboard and puts the back arrow on the left button.
     */
    public final void enterSearchMode() {
        searchBox.setBackgroundColor(getResources().getColor(R.color.white));
        //Focus on the search field, and open keyboard
        searchBox.requestFocus();
        DisplayUtil.showSoftKeyboard(this, searchBox);
        leftButton.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @OnClick(R.id.left_button)
    public void onBackButtonClicked(View v) {
        finish();
    }

    /**
     * Turns off the exit animation for every finish path, including the back button and the touch
     * handler below.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // onTouchEvent receives only touches that no view consumed, so releasing a touch on empty
        // space closes the search screen.
        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                finish();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public final String getScreenName() {
        return "search";
    }
}
