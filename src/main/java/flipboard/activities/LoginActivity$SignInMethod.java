package flipboard.activities;

public enum LoginActivity$SignInMethod {
    flipboard,
    google,
    facebook,
    twitter,
    samsung,
    wechat
}
