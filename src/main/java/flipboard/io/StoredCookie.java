/*
 * Holds one cookie together with the URI it was set for, with public fields and a no-argument
 * constructor so the JSON store can rebuild it. Equality compares the uri when it is set.
 * Otherwise it compares domain and path joined as one string, and name and value are never
 * compared. hashCode follows the same rule, so equal cookies hash alike in lists and sets.
 */
package flipboard.io;

import java.net.HttpCookie;
import java.net.URI;

/**
 * Container for cookies that are kept in the persistent cookie store.
 */
public final class StoredCookie {

    public String uri;

    public String domain;

    public String path;

    public String name;

    public String value;

    public StoredCookie() {
    }

    /**
     * Domain and path stay null when the cookie does not carry them.
     */
    public StoredCookie(URI uri, HttpCookie cookie) {
        this();
        this.uri = uri.toString();
        this.name = cookie.getName();
        this.value = cookie.getValue();
        this.domain = cookie.getDomain();
        this.path = cookie.getPath();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StoredCookie) {
            StoredCookie sc = (StoredCookie) o;
            // When this uri is set, a cookie whose uri is null never compares equal.
            if (this.uri != null) {
                return this.uri.equals(sc.uri);
            } else if (this.domain != null || this.path != null) {
                // Joining the strings turns a null domain or path into the text "null", so two
                // cookies that both lack a domain still compare by path.
                return (this.domain + this.path).equals(sc.domain + sc.path);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.uri != null) {
            return this.uri.hashCode();
        } else if (this.domain != null || this.path != null) {
            return (this.domain + this.path).hashCode();
        }
        // A cookie with no uri, domain or path hashes to zero, and by equals it is never equal to
        // anything, itself included.
        return 0;
    }
}
