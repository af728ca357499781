/*
 * Holds two magazine counts and compares them by value. Objects of exactly the same class are
 * equal when both counts match, and hashCode mixes the same two fields so equal objects hash
 * alike.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class UserStatistics extends JsonBean {
    public int magazine_contributor_count;
    public int contributed_magazine_count;

    @Override
    public boolean equals(Object v) {
        if (this == v) return true;
        if (v == null || getClass() != v.getClass()) return false;

        UserStatistics stats = (UserStatistics) v;

        if (contributed_magazine_count != stats.contributed_magazine_count) return false;
        if (magazine_contributor_count != stats.magazine_contributor_count) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = contributed_magazine_count;
        // For example, 2 contributed magazines and 3 contributors give 31 * 2 + 3 = 65.
        result = 31 * result + magazine_contributor_count;
        return result;
    }
}
