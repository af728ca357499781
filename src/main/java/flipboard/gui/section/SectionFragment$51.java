/*
 * Shows feed fetch progress, marks the fragment as having a reload pending and needed, then asks
 * the section to load its items.
 */
package flipboard.gui.section;

final class SectionFragment$51
  implements Runnable
{
  final SectionFragment fragment;
  
  SectionFragment$51(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void run()
  {
    fragment.showFeedFetchProgress();
    fragment.reloadPending = true;
    fragment.needsReload = true;
    fragment.section.loadItemsWithCallback(false, null, null);
  }
}
