/*
 * Clears the scrubber's loading state and, for sections from the nytimes service, shows that
 * service's logo on it. A null service string skips the logo.
 */
package flipboard.gui.section;

final class SectionFragment$56 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$56(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.scrubber.setLoading(false);
        String str = this.fragment.section.tocSection.service;
        if (str != null && str.equals("nytimes")) {
            this.fragment.scrubber.showServiceLogo();
        }
    }
}
