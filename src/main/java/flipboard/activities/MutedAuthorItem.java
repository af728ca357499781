/*
 * Row model for one muted author: checked starts true, changed marks a checkbox tap, and the name
 * falls back to the username, then empty.
 */
package flipboard.activities;

import flipboard.model.UserState;

final class MutedAuthorItem {
  boolean checked;
  boolean changed;
  UserState.MutedAuthor author;
  final MutedItemsAdapter adapter;

  MutedAuthorItem(MutedItemsAdapter adapter, UserState.MutedAuthor author) {
    this.adapter = adapter;
    this.checked = true;
    this.author = author;
  }

  final String getDisplayName() {
    String name = author.authorDisplayName != null ? author.authorDisplayName : author.authorUsername;
    return name == null ? "" : name;
  }
}
