/*
 * Lets a signed-in user edit the name, username and bio of their flipboard-service account, and
 * switch the profile between private and public. onCreate fills the fields from the current
 * account and adds length validators. It also builds an Rx pipeline that checks username
 * availability with the server while the user types. The shared fields checkedUsername,
 * usernameAvailable and usernameChecking carry that pipeline's state into the helper text and into
 * whether the save button is enabled. Saving queues an UpdateProfileTask whose result, delivered
 * to an Observer, updates the local account and finishes the activity; the privacy switch confirms
 * first and sends its own API call.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.ProgressToast;
import flipboard.gui.SimpleTextWatcher;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.service.Account;
import flipboard.service.ApiService;
import flipboard.service.FlapRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManagerClosure9;
import flipboard.service.UpdateProfileTask;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Activity for updating a Flipboard account's username/name/photo.
 */
public class UpdateAccountActivity extends ChooseAvatarActivity {
    /**
     * Used only to record the message of a failed save.
     */
    Log log = Log.get("update account");


    @Bind(R.id.update_account_name_edittext) FLEditText nameEditText;
    @Bind(R.id.update_account_edit_username) FLEditText usernameEditText;
    @Bind(R.id.update_account_edit_bio) FLEditText bioEditText;

    @Bind(R.id.update_account_toggle_private) SwitchCompat privateToggleSwitch;
    @Bind(R.id.update_button) Button actionBarButton;

    /**
     * Last username for which the server returned a successful answer; written only by the
     * availability pipeline, and read together with usernameAvailable so the helper text can reuse
     * that answer when the field returns to the same value.
     */
    String checkedUsername;
    /**
     * Set on every username change and cleared when the availability request finishes; while set,
     * the save button stays disabled.
     */
    boolean usernameChecking = false;
    /**
     * Availability reported for checkedUsername; it has no meaning while checkedUsername is null.
     */
    boolean usernameAvailable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, setup stops before the layout
        // is inflated.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.updateaccount);
        // Binding has to follow setContentView so views can be found by id; every Bind field is
        // null before this line.
        ButterKnife.bind(this);

        final Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
        if (account == null) {
            // error case: current user should be logged in with a Flipboard account to edit account information
            finish();
            // The return that follows keeps the view setup below from running without an account.
            FlipboardUtil.broadcastUserSyncChange(null, null, "flipboard", true);
            return;
        }
        nameEditText.setText(account.getName() == null ? "" : account.getName());
        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The same rule is repeated for the username pipeline and the bio field: name
                // valid, username valid, bio valid and no availability check pending. The button
                // text colour follows the enabled state.
                boolean enabled = nameEditText.validate() && isUsernameValid() && bioEditText.validate() & !usernameChecking;
                actionBarButton.setEnabled(enabled);
                if (enabled) {
                    actionBarButton.setTextColor(getResources().getColor(R.color.text_white));
                } else {
                    actionBarButton.setTextColor(getResources().getColor(R.color.text_lightgray));
                }
            }
        });
        // The name is required and limited to 64 characters: an empty name fails with the required
        // reason and a 65-character name fails with the too-long reason. The reason is stored in
        // the validator's errorMessage before false is returned.
        nameEditText.addValidator(new com.rengwuxian.materialedittext.validation.METValidator("") {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                boolean valid = true;
                int len = text.length();
                if (len == 0) {
                    errorMessage = getString(R.string.fl_account_reason_required);
                    valid = false;
                } else if (len > 64) {

                    errorMessage = getString(R.string.fl_account_reason_too_long);
                    valid = false;
                }
                return valid;
            }
        });

        // A null screenname becomes empty text.
        final String screenname = account.userService.screenname == null ? "" : account.userService.screenname;
        usernameEditText.setText(screenname);

        // use rx to throttle our calls to check if username is available
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(usernameEditText)
                .doOnNext(new Action1<CharSequence>() {
                    // Show checking status
                    @Override
                    public void call(CharSequence charSequence) {
                        // Set before the helper text and button logic below, so saving is disabled
                        // from the first keystroke until a server answer arrives.
                        // RxTextView.textChanges also emits the current text when subscribed, so
                        // this runs once at startup with the saved username.
                        usernameChecking = true;

                        User user = manager.currentUser;
                        if (user != null && user.getAccountByService("flipboard") != null) {
                            Account account = user.getAccountByService("flipboard");
                            String originalUsername = account.userService.screenname == null ? "" :
                                    account.userService.screenname;
                            String newUsername = usernameEditText.getText().toString();
                            // Branch order decides the message: matching the saved username wins,
                            // then empty, then too long, then bad characters, then a stored server
                            // answer, then pending. With saved name "alex", typing "alex" shows
                            // the current-status text only if the field has focus, while "al ex"
                            // reaches the invalid-characters branch.
                            if (newUsername != null && newUsername.equals(originalUsername)) {
                                if (usernameEditText.isFocused()) {
                                    usernameEditText.setHelperText(getString(R.string.fl_account_username_status_current));
                                    usernameEditText.setHelperTextColor(getResources().getColor(R.color.text_lightgray));
                                }
                            } else if (newUsername == null || newUsername.isEmpty()) {
                                usernameEditText.setHelperText(getString(R.string.fl_account_reason_required));
                                usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                            } else if (newUsername.length() > 15) {
                                usernameEditText.setHelperText(getString(R.string.fl_account_reason_too_long));
                                usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                            } else if (!Pattern.matches("[[a-z][A-Z][0-9][_]]*", newUsername)) {
                                usernameEditText.setHelperText(getString(R.string.fl_account_reason_invalid_characters));
                                usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                            } else if (checkedUsername != null && checkedUsername.equals(newUsername)) {
                                if (usernameAvailable) {
                                    usernameEditText.setHelperText(getString(R.string.fl_account_username_status_available));
                                    usernameEditText.setHelperTextColor(getResources().getColor(R.color.text_lightgray));
                                } else {
                                    usernameEditText.setHelperText(getString(R.string.fl_account_reason_taken));
                                    usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                                }
                            } else if (usernameChecking) {
                                usernameEditText.setHelperText(getString(R.string.fl_account_username_status_checking));
                                usernameEditText.setHelperTextColor(getResources().getColor(R.color.text_lightgray));
                            } else {
                                usernameEditText.setHelperText(null);
                            }
                        }

                        boolean enabled = nameEditText.validate() && isUsernameValid() && bioEditText.validate() & !usernameChecking;
                        actionBarButton.setEnabled(enabled);
                        if (enabled) {
                            actionBarButton.setTextColor(getResources().getColor(R.color.text_white));
                        } else {
                            actionBarButton.setTextColor(getResources().getColor(R.color.text_lightgray));

                        }
                    }
                })
                .map(new Func1<CharSequence, String>() {
                    @Override
                    public String call(CharSequence charSequence) {
                        // Trimming only changes text that isUsernameValid rejects anyway, since
                        // the pattern excludes whitespace.
                        return charSequence.toString().trim();
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String inputString) {
                        // Invalid text never reaches the debounce or the server. Its pending flag
                        // stays set, so saving also stays disabled through this flag as well as
                        // through the failed username rule.
                        return isUsernameValid();
                    }
                })
                .debounce(500, TimeUnit.MILLISECONDS)
                .flatMap(new Func1() {
                       @Override
                       public Object call(Object o) {
                           // Only a value left unchanged for 500 ms arrives here, so one request
                           // goes out per pause in typing rather than per keystroke. A newer
                           // request does not cancel one already in flight; the inner filter drops
                           // outdated answers instead.
                           final String username = (String) o;
                           // The call runs on the IO scheduler and its result moves to the main
                           // thread before finallyDo and doOnNext touch views and fields. Errors
                           // are replaced with an empty stream, so a network failure ends only
                           // this request and not the outer text-change subscription.
                           return ApiService.getClient()
                                   .checkUsernameAvailability(username)
                                   .subscribeOn(rx.schedulers.Schedulers.io())
                                   .filter(new Func1<CheckUsernameResponse, Boolean>() {
                                       @Override
                                       public Boolean call(CheckUsernameResponse response) {
                                           String newUsername = usernameEditText.getText().toString();
                                           // Drops the response when the field no longer holds the
                                           // name that was sent, for example an answer for "sam"
                                           // arriving after the user typed "sam1", so it never
                                           // lands in checkedUsername. finallyDo still runs when
                                           // the request ends.
                                           return username != null && newUsername.equals(username);
                                       }
                                   })
                                   .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                   .finallyDo(new Action0() {
                                       // Update helper text once we get the api result back
                                          @Override
                                          public void call() {
                                              // Runs when the request completes or fails. The
                                              // doOnNext step below sits downstream, so it records
                                              // each answer as the item passes, before the
                                              // completion reaches this action. The helper text
                                              // and button are then recomputed by the same rules
                                              // as on a keystroke, now with checking cleared.
                                              usernameChecking = false;

                                              User user = manager.currentUser;
                                              if (user != null && user.getAccountByService("flipboard") != null) {
                                                  Account account = user.getAccountByService("flipboard");
                                                  String originalUsername = account.userService.screenname == null ? "" :
                                                          account.userService.screenname;
                                                  String newUsername = usernameEditText.getText().toString();
                                                  if (newUsername != null && newUsername.equals(originalUsername)) {
                                                      if (usernameEditText.isFocused()) {
                                                          usernameEditText.setHelperText(getString(R.string.fl_account_username_status_current));
                                                          usernameEditText.setHelperTextColor(getResources().getColor(R.color.text_lightgray));
                                                      }
                                                  } else if (newUsername == null || newUsername.isEmpty()) {
                                                      usernameEditText.setHelperText(getString(R.string.fl_account_reason_required));
                                                      usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                                                  } else if (newUsername.length() > 15) {
                                                      usernameEditText.setHelperText(getString(R.string.fl_account_reason_too_long));
                                                      usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                                                  } else if (!Pattern.matches("[[a-z][A-Z][0-9][_]]*", newUsername)) {
                                                      usernameEditText.setHelperText(getString(R.string.fl_account_reason_invalid_characters));
                                                      usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                                                  } else if (checkedUsername != null && checkedUsername.equals(newUsername)) {
                                                      if (usernameAvailable) {
                                                          usernameEditText.setHelperText(getString(R.string.fl_account_username_status_available));
                                                          usernameEditText.setHelperTextColor(getResources().getColor(R.color.text_lightgray));
                                                      } else {
                                                          usernameEditText.setHelperText(getString(R.string.fl_account_reason_taken));
                                                          usernameEditText.setHelperTextColor(getResources().getColor(R.color.brand_red));
                                                      }
                                                  } else if (usernameChecking) {
                                                      usernameEditText.setHelperText(getString(R.string.fl_account_username_status_checking));
                                                      usernameEditText.setHelperTextColor(getResources().getColor(R.color.text_lightgray));
                                                  } else {
                                                      usernameEditText.setHelperText(null);
                                                  }
                                              }

                                              boolean enabled = nameEditText.validate() && isUsernameValid() && bioEditText.validate() & !usernameChecking;
                                              actionBarButton.setEnabled(enabled);
                                              if (enabled) {
                                                  actionBarButton.setTextColor(getResources().getColor(R.color.text_white));
                                              } else {
                                                  actionBarButton.setTextColor(getResources().getColor(R.color.text_lightgray));

                                              }
                                          }
                                      })
                                   .doOnNext(new Action1<CheckUsernameResponse>() {
                                       @Override
                                       public void call(CheckUsernameResponse checkUsernameResponse) {
                                           // An unsuccessful reply leaves the stored answer
                                           // unchanged. For a name with no stored answer, the
                                           // recomputation in finallyDo then clears the helper
                                           // text.
                                           if (checkUsernameResponse.success) {
                                               checkedUsername = username;
                                               usernameAvailable = checkUsernameResponse.available;
                                           }
                                       }
                                   })
                                   .onErrorResumeNext(rx.Observable.<CheckUsernameResponse>empty());
                       }
                   }
                )
                .subscribe(new SimpleSubscriber());
        // Bio starts from the account description, or empty text when it is null.
        bioEditText.setText(account.userService.description == null ? "" : account.userService.description);
        bioEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = nameEditText.validate() && isUsernameValid() && bioEditText.validate() & !usernameChecking;
                actionBarButton.setEnabled(enabled);
                if (enabled) {
                    actionBarButton.setTextColor(getResources().getColor(R.color.text_white));
                } else {
                    actionBarButton.setTextColor(getResources().getColor(R.color.text_lightgray));

                }
            }
        });
        bioEditText.addValidator(new com.rengwuxian.materialedittext.validation.METValidator("") {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                boolean valid = true;
                int len = text.length();
                // Only an upper bound applies: an empty bio is valid, and 741 characters fails
                // with the too-long message.
                if (len > 740) {
                    errorMessage = getString(R.string.fl_account_bio_too_long);
                    valid = false;
                }
                return valid;
            }
        });

        privateToggleSwitch.setChecked(FlipboardManager.instance.currentUser.isLoading); // isLoading holds whether the profile is private
    }


    @OnClick({R.id.update_account_toggle_private_container, R.id.update_account_toggle_private})
    public void onTogglePrivate(View view) {
        // A click on the switch already flips it, while a click on the surrounding row does not,
        // so the row path flips it here. Either way the switch now shows the state being
        // requested.
        if (view.getId() == R.id.update_account_toggle_private_container) {
            privateToggleSwitch.toggle();
        }
        // Captured before the dialog opens, so the request sends the state the user asked for.
        final boolean checked = privateToggleSwitch.isChecked();
        int title = R.string.private_account_confirm_alert_title;
        int message = R.string.private_account_confirm_alert_message;
        int button = R.string.private_account_confirm_button;
        // The defaults describe going private; turning the switch off swaps in the public-profile
        // strings and a plain OK button.
        if (!checked) {
            title = R.string.public_account_confirm_alert_title;
            message = R.string.public_account_confirm_alert_message;
            button = R.string.ok_button;
        }
        AlertBuilder alertBuilder = new AlertBuilder(UpdateAccountActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming sends the request and leaves the switch in its new position;
                        // it is flipped back only when the server reports failure or the call
                        // errors.
                        ApiService.getClient()
                                .updateUserProfilePrivacy(checked)
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new SimpleSubscriber<UserInfo>() {
                                    @Override
                                    public void onNext(UserInfo response) {
                                        if (response.success) {
                                            // The stored value comes from the server response
                                            // rather than the switch, and the user's magazines are
                                            // fetched again afterwards.
                                            FlipboardManager.instance.currentUser.isLoading = response.privateProfile;
                                            FlipboardManager.instance.currentUser.fetchMagazines();
                                        } else {
                                            revertToggleAndShowError();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        revertToggleAndShowError();
                                    }

                                    private void revertToggleAndShowError() {
                                        // One flip is enough because the switch still holds the
                                        // requested state, so toggling returns it to where it was
                                        // before the click.
                                        privateToggleSwitch.toggle();
                                        ProgressToast.showFailure(UpdateAccountActivity.this, getResources().getString(R.string.generic_social_error_message_generic));
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        privateToggleSwitch.toggle();
                    }
                });
        // Cancelling the dialog, for example with the back key, triggers no button, so this
        // listener undoes the click's flip the same way the negative button does.
        alertBuilder.builder.cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        privateToggleSwitch.toggle();
                    }
                });
        alertBuilder.show();
    }

    /**
     * Collects the form values, shows a cancellable progress dialog and queues the profile update;
     * the outcome arrives asynchronously through the Observer built below.
     */
    @OnClick(R.id.update_button)
    public void onSaveClicked() {
        if (manager.isTilted()) {
            return;
        }
        // The trimmed values are both sent and, on success, written to the local account, so the
        // two match.
        final String nameText = nameEditText.getText().toString().trim();
        final String bioText = bioEditText.getText().toString().trim();
        final String usernameText = usernameEditText.getText().toString().trim();
        // Only the first entry of avatarUrls is sent as the profile image and later stored on the
        // account.
        final String avatarUrl = avatarUrls[0];
        // using AtomicReference so we can reference the handle inside the setOnCancelListener
        final AtomicReference<FlapRequest> reference = new AtomicReference<FlapRequest>();
        final FLProgressDialog progressDialog = new FLProgressDialog(this, R.string.updating_account);
        // Cancelling cancels the task once it has been stored in the reference. Before
        // reference.set at the end of this method, get returns null and only the dialog is
        // dismissed.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (reference.get() != null) {
                    reference.get().cancel();
                }
                dismissDialogSafely(dialog);
            }
        });
        showDialogSafely(progressDialog);
        // Handling is posted through runOnMainThread because each outcome touches the dialog,
        // toasts and the activity result.
        Observer observer = new Observer() {
            @Override
            public void onNotify(final Object object, final Object updateAccountMessageObject, final Object value) {
                // The casts expect the manager as the first argument and an UpdateAccountMessage
                // as the second; other types would throw ClassCastException here.
                final FlipboardManager flipboardManager = (FlipboardManager) object;
                final FlipboardManager.UpdateAccountMessage message = (FlipboardManager.UpdateAccountMessage) updateAccountMessageObject;
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (message) {
                        case SUCCEEDED:
                            // The cached flipboard account receives exactly the submitted values:
                            // username, name, bio and avatar.
                            Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
                            account.userService.screenname = usernameText;
                            account.userService.name = nameText;
                            account.userService.description = bioText;
                            account.userService.setProfileImage(avatarUrl);

                            dismissDialogSafely(progressDialog);

                            // The broadcast reaches only receivers holding the given permission
                            // string; the same intent, with name and profile extras, is also
                            // returned to the caller as the result data.
                            Intent updateIntent = new Intent("flipboard.app.broadcast.SYNC_USER_UPDATE");
                            updateIntent.putExtra("name", nameText);
                            updateIntent.putExtra("profile", avatarUrl);
                            FlipboardApplication.instance.sendBroadcast(updateIntent, "sstream.app.broadcast.SYNC_USER");

                            setResult(Activity.RESULT_OK, updateIntent);
                            finish();
                            onBackPressedDone();
                            break;
                        case FAILED_WITH_MESSAGE:
                        case FAILED:
                            // Both failure cases cast value to String. The server text is shown
                            // only for FAILED_WITH_MESSAGE with a non-null value; otherwise the
                            // generic failure title is shown.
                            String errorMessage = (String) value;
                            dismissDialogSafely(progressDialog);
                            log.info("failed to update account: %s", errorMessage);
                            if (errorMessage != null && message == FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE) {
                                getToast().showWithIcon(R.drawable.progress_fail, errorMessage);
                            } else {
                                getToast().showWithIcon(R.drawable.progress_fail, getResources().getString(R.string.updateaccount_failed_title));
                            }
                            break;
                        }
                    }
                });
            }
        };

        // The local variable shadows the inherited manager field for the rest of the method; both
        // refer to the same object.
        FlipboardManager manager = this.manager;
        User user = manager.currentUser;
        // The observer reaches the task only through this wrapper, set as the task's callback; all
        // task fields are filled before enqueue.
        FlipboardManagerClosure9 callback = new FlipboardManagerClosure9(manager, observer);
        UpdateProfileTask task = new UpdateProfileTask(manager, user);
        task.callback = callback;
        task.realName = nameText;
        task.imageUrl = avatarUrl;
        task.description = bioText;
        task.username = usernameText;
        task.enqueue();
        // Stored after enqueue, so the dialog's cancel listener can reach the task only from this
        // point on.
        reference.set(task);
    }

    /*
    verify that it is a valid length (1-15 inclusive) and contains only latin characters/numbers/_
     */
    final boolean isUsernameValid() {
        Editable text = usernameEditText.getText();
        // Unlike the helper-text pattern, this one enforces the length itself: "sam_1" passes,
        // while "sam.1" and a 16-character name fail. The save button and the availability filter
        // both depend on this result.
        return !TextUtils.isEmpty(text) && Pattern.matches("[[a-z][A-Z][0-9][_]]{1,15}", text);
    }

    public void more(View view) {
        // Nothing happens when the config has no help URL; otherwise the manager adds its
        // parameters to the URL before it is opened.
        String helpURL = manager.getConfigSetting().AccountHelpURLString;
        if (helpURL != null) {
            FlipboardUtil.openDetailActivity(this, manager.buildUrlWithParams(helpURL), null);
        }
    }

    @Override
    public final String getScreenName() {
        return "account_update";
    }
}
