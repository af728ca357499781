package flipboard.gui.section.component;

import flipboard.service.FlapCallback;

final class MagazineTileCallback implements FlapCallback {
    final MagazineTileAdapter adapter;

    MagazineTileCallback(MagazineTileAdapter magazineTileAdapter) {
        this.adapter = magazineTileAdapter;
    }

    @Override
    public final void notifySuccess(Object result) {
    }

    @Override
    public final void notifyFailure(String message) {
    }
}
