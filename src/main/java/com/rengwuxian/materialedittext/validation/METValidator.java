/*
 * Abstract text check: subclasses implement validate, and errorMessage keeps the constructor's
 * string.
 */
package com.rengwuxian.materialedittext.validation;

public abstract class METValidator {
    public String errorMessage;

    public METValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public abstract boolean validate(CharSequence text, boolean isEmpty);
}
