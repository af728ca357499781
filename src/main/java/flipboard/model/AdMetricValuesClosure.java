/*
 * Parcelable creator for Ad.MetricValues: each parcel goes to the Ad.MetricValues parcel
 * constructor, and newArray returns an all-null typed array of the given size.
 */
package flipboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Ad.MetricValues from a parcel.
 */
final class AdMetricValuesClosure implements Parcelable.Creator<Ad.MetricValues> {
    @Override
    public final Ad.MetricValues createFromParcel(Parcel in) {
        return new Ad.MetricValues(in);
    }

    @Override
    public final Ad.MetricValues[] newArray(int size) {
        return new Ad.MetricValues[size];
    }
}
