/*
 * Row model for one muted source domain. It starts checked, and its checkbox updates checked.
 */
package flipboard.activities;

final class MutedSourceItem {
  boolean checked;
  String sourceDomain;
  final MutedItemsAdapter adapter;

  MutedSourceItem(MutedItemsAdapter adapter, String sourceDomain) {
    this.adapter = adapter;
    this.checked = true;
    this.sourceDomain = sourceDomain;
  }
}
