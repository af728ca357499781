/*
 * Shows a test screen for toolbar features. A red toolbar serves as the action bar and has a
 * follow button bound to a fixed section. A second, gray toolbar has a long title, a section
 * button, an inflated menu and an extra always-visible item with a tinted icon. Every menu click
 * on either toolbar shows a toast with the item's title and is reported as handled.
 */
package flipboard.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ColorUtils;

public class TestActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);

        FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOptions(true, false);
        toolbar.setBackgroundColor(getResources().getColor(R.color.brand_red));
        // The section is fetched or created by a fixed id and wrapped as a "magazine" link for the
        // follow button.
        Section section = FlipboardManager.instance.currentUser.getOrCreateSection("259206932");
        FeedSectionLink link = new FeedSectionLink(section, "magazine");
        toolbar.bindFollowButton(link, "somewhere_out_there");

        FLToolbar toolbar1 = (FLToolbar) findViewById(R.id.toolbar1);
        toolbar1.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        toolbar1.setTitle("Hello! This is going to be really long now");
        toolbar1.addSectionButton(null, null, "World");
        toolbar1.inflateMenu(R.menu.compose_screen);
        MenuItem record = toolbar1.getMenu().add("Test");
        record.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The drawable gets a color filter from ColorUtils before it becomes the added item's
        // icon.
        Drawable icon = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.actionbar_comment, null);
        icon.setColorFilter(ColorUtils.getColorFilter(-1));
        record.setIcon(icon);
        toolbar1.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast.makeText(TestActivity.this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.section_screen, menu);
        // An always-shown "Test" item is added after the inflated section menu; super's return
        // value decides whether the menu is displayed.
        MenuItem record = menu.add("Test");
        record.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        record.setIcon(R.drawable.actionbar_comment);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed here, so super never receives any selection.
        Toast.makeText(this,"Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public final String getScreenName() {
        return "test";
    }
}
