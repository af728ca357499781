/*
 * Hashes the experiment id joined with the udid, scales the absolute hash to a group number
 * starting at 1, and accepts it only inside the inclusive lower..upper range when upper does not
 * exceed numberOfBuckets.
 */
package flipboard.abtest;

public final class Bucket {
  public static boolean isInBucket(Integer experimentId, String udid, int numberOfBuckets, int lower, int upper) {
    int userGroup = (int)(Math.abs(MurmurHash.hash(experimentId.toString() + udid) / (double)Integer.MAX_VALUE) * numberOfBuckets) + 1;
    return (userGroup >= lower && userGroup <= upper) && upper <= numberOfBuckets;
  }
}
