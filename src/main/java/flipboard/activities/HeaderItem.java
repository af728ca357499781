/*
 * A section header row in the muted-items list, holding only its title.
 */
package flipboard.activities;

final class HeaderItem {
  String title;
  final MutedItemsAdapter adapter;

  HeaderItem(MutedItemsAdapter adapter, String title) {
    this.adapter = adapter;
    this.title = title;
  }
}
