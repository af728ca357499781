/*
 * Holds one row of the read-later list: a service's display name and its id, copied from the
 * service config.
 */
package flipboard.activities;

final class ReadLaterItem {
    String name;
    String serviceId;
}
