/*
 * Shows a section's sidebar magazines in a dynamic grid. newInstance stores the section id and
 * navigation source as arguments, and onCreate reads them back and looks up or creates the section
 * for the current user. onCreateView then builds the grid, sets a MagazineGridFragmentListener for
 * taps and passes a SidebarLoader to the section's sidebar stream, which fills the grid.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public final class MagazineGridFragment extends BaseFragment {
    private Section section;
    /**
     * Navigation source, passed on whenever a magazine is opened or the create-magazine flow is
     * started.
     */
    String navFrom;

    public static MagazineGridFragment newInstance(String sectionId, String navFrom) {
        MagazineGridFragment magazineGridFragment = new MagazineGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argument_section_id", sectionId);
        bundle.putString("argument_nav_from", navFrom);
        magazineGridFragment.setArguments(bundle);
        return magazineGridFragment;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments the section stays null, and onCreateView dereferences it, so the
        // fragment has to be made through newInstance.
        if (getArguments() != null) {
            this.navFrom = getArguments().getString("argument_nav_from");
            this.section = FlipboardManager.instance.currentUser.getOrCreateSection(getArguments().getString("argument_section_id"));
        }
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FLDynamicGridView fLDynamicGridView = new FLDynamicGridView(getActivity());
        MagazineGridComponent magazineGridComponent = new MagazineGridComponent(fLDynamicGridView);
        magazineGridComponent.listener = new MagazineGridFragmentListener(this);
        this.section.observeSidebar().subscribe(new SidebarLoader(this, magazineGridComponent));
        return fLDynamicGridView;
    }
}
