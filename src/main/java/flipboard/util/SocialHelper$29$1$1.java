package flipboard.util;

import flipboard.service.FlapCallback;

/**
 * Only logs whether flagging succeeded; the user sees no result.
 */
final class SocialHelper$29$1$1 implements FlapCallback {
    final SocialHelper$29$1 this$0;

    SocialHelper$29$1$1(SocialHelper$29$1 socialHelper$29$1) {
        this.this$0 = socialHelper$29$1;
    }

    @Override
    public final void notifySuccess(Object result) {
        Log.main.info("successfully flagged item %s ", this.this$0.this$0.$item.id);
    }

    @Override
    public final void notifyFailure(String message) {
        Log.main.warn("failed to flag %s ", this.this$0.this$0.$item.id);
    }
}
