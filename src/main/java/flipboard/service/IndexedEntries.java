/*
 * Holds ad-and-asset pairs keyed by integer index, in ascending key order as a TreeMap keeps them.
 */
package flipboard.service;

import java.util.TreeMap;

final class IndexedEntries {
    TreeMap<Integer, AdAssetPair> entries = new TreeMap<>();
}
