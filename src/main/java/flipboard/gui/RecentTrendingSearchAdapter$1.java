/*
 * Handles a tap on the clear control in the recent-searches header. It trims the adapter's shared
 * item list from the front up to the trending header, redraws the list, and overwrites the saved
 * recent suggestions.
 */
package flipboard.gui;

import android.view.View;

import flipboard.app.R;
import flipboard.model.RecentTrendingSearchItem;
import flipboard.service.FlipboardManager;

final class RecentTrendingSearchAdapter$1 implements View.OnClickListener {
  final RecentTrendingSearchAdapter adapter;

  RecentTrendingSearchAdapter$1(RecentTrendingSearchAdapter recentTrendingSearchAdapter) {
    adapter = recentTrendingSearchAdapter;
  }

  @Override
  public final void onClick(View view)
  {
    // Drop everything up to the trending searches header
    while (!adapter.items.isEmpty())
    {
      if (adapter.items.get(0).isHeaderTitle) {
        // The loop stops only at a header whose text equals the trending string, so the recent
        // header is removed too. With no such header, the whole list is emptied.
        if (((RecentTrendingSearchItem)adapter.items.get(0)).itemText.equals(adapter.context.getResources().getString(R.string.trending_searches))) {
          break;
        }
      }
      adapter.items.remove(0);
    }

    adapter.notifyDataSetChanged();
    FlipboardManager.instance.preferences.edit().putString("recent_search_suggestions", "").apply();
  }
}
