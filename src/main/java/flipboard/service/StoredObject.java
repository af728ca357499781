/*
 * A stored record's numeric row id and the key its database transactions use.
 */
package flipboard.service;

public interface StoredObject {
    public int getId();
    public String getKey();
}
