/*
 * Optional string value: hasValue tells a given value, even null, apart from no value at all.
 */
package flipboard.service;

public final class StringFlag {
    public boolean hasValue;
    public String value;

    public StringFlag() {
    }

    public StringFlag(String value) {
        hasValue = true;
        this.value = value;
    }
}
