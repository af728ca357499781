/*
 * Sends grid actions back through the owning fragment's activity: choosing a magazine opens it,
 * and the create action opens the create-magazine flow. Both carry the fragment's navFrom.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Magazine;
import flipboard.util.NavigationHelper;

final class MagazineGridFragmentListener implements flipboard.gui.section.component.MagazineGridListener {
    final MagazineGridFragment fragment;

    MagazineGridFragmentListener(MagazineGridFragment magazineGridFragment) {
        this.fragment = magazineGridFragment;
    }

    @Override
    public final void onMagazineSelected(Magazine magazine) {
        // The cast needs the fragment to be attached to a FlipboardActivity when the tap arrives.
        NavigationHelper.openMagazine((FlipboardActivity) this.fragment.getActivity(), magazine, this.fragment.navFrom);
    }

    @Override
    public final void onCreateNewMagazine() {
        NavigationHelper.openCreateMagazine((FlipboardActivity) this.fragment.getActivity(), this.fragment.navFrom, false);
    }
}
