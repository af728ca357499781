package flipboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import flipboard.json.JsonBean;

public class Ad$MetricValues extends JsonBean implements Parcelable {
    public String playback_percent_0;
    public String playback_percent_25;
    public String playback_percent_50;
    public String playback_percent_75;
    public String playback_percent_100;
    public String playback_duration;

    public String getImpressionForPosition(int playbackPositionPercent) {
        switch (playbackPositionPercent) {
            case 0: return playback_percent_0;
            case 1:
            case 25: return playback_percent_25;
            case 2:
            case 50: return playback_percent_50;
            case 3:
            case 75: return playback_percent_75;
            case 4:
            case 100: return playback_percent_100;
            default: throw new RuntimeException("Unsupported playback_percent");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(playback_percent_0);
        out.writeString(playback_percent_25);
        out.writeString(playback_percent_50);
        out.writeString(playback_percent_75);
        out.writeString(playback_percent_100);
        out.writeString(playback_duration);
    }

    public static final Parcelable.Creator<Ad$MetricValues> CREATOR = new AdMetricValuesClosure();

    Ad$MetricValues(Parcel in) {
        playback_percent_0 = in.readString();
        playback_percent_25 = in.readString();
        playback_percent_50 = in.readString();
        playback_percent_75 = in.readString();
        playback_percent_100 = in.readString();
        playback_duration = in.readString();
    }

    public Ad$MetricValues() {
    }
}
