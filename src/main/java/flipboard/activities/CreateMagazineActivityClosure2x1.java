/*
 * Runnable that calls CreateMagazineActivityClosure2.hideProgressAndShowInviteStep with the
 * listener it was given, so that step can be handed over as a Runnable.
 */
package flipboard.activities;

final class CreateMagazineActivityClosure2x1 implements Runnable {
    final CreateMagazineActivityClosure2 requestListener;

    CreateMagazineActivityClosure2x1(CreateMagazineActivityClosure2 requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    public final void run() {
        CreateMagazineActivityClosure2.hideProgressAndShowInviteStep(requestListener);
    }
}
