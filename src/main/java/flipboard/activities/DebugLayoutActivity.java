/*
 * Debug screen that lists layout templates through SectionPageTemplateAdapter, reusing the
 * settings screen layout. Phones show the templates in the layout's existing list, while tablets
 * replace that list with a two-column grid. In both cases the adapter also serves as the item
 * click listener, and the inflated root becomes the final content view.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;

public class DebugLayoutActivity extends FlipboardActivity {
   int itemSpacing;

   @Override
   public final String getScreenName() {
      return "debug_layout";
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.itemSpacing = this.getResources().getDimensionPixelSize(R.dimen.item_space);
      this.setContentView(R.layout.settings_screen);
      ViewGroup root = (ViewGroup)View.inflate(this, R.layout.settings_screen, null);
      SectionPageTemplateAdapter adapter = new SectionPageTemplateAdapter(this);
      if(FlipboardApplication.instance.isTabletLayout) {
         // On tablets the list view is removed from root and the new grid is appended as root's
         // last child.
         root.removeView(root.findViewById(R.id.settings_listview));
         GridView gridView = new GridView(this);
         gridView.setAdapter(adapter);
         gridView.setNumColumns(2);
         gridView.setOnItemClickListener(adapter);
         root.addView(gridView);
      } else {
         ListView listView = (ListView)root.findViewById(R.id.settings_listview);
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(adapter);
      }

      this.getToolbar().setTitle("Layout templates");
      this.setContentView(root);
   }
}
