/*
 * Dismisses the activity's progress dialog, reached through its CreateAccountActivityClosure10
 * owner, when that field is not null.
 */
package flipboard.activities;

final class CreateAccountActivityClosure10x1 implements Runnable {
    final CreateAccountActivityClosure10 owner;

    CreateAccountActivityClosure10x1(CreateAccountActivityClosure10 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.activity.progressDialog != null) {
            owner.activity.progressDialog.dismiss();
        }
    }
}
