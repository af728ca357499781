/*
 * Turns timestamps and durations into short display text. The relative formatters compare elapsed
 * minutes and hours, and the gap in local calendar days between the time and now, then pick a
 * localized string resource. formatRelativeDate sends times up to five calendar days back to the
 * compact form. It sends older times to the long form, which falls back to weekday and date
 * formats. The last two helpers convert play durations and seek-bar percentages.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import flipboard.app.R;
import flipboard.toolbox.Format;

public final class TimeFormatter {
    public static CharSequence formatShortTimeAgo(Context context, long timeMS, boolean replaceWithOneHourAgo) {
        // Short formats; entries 3 to 5 repeat the minute, hour and day formats so that the
        // single-unit cases can fill in the value 1.
        int[] ids = {
                R.string.n_m_format,
                R.string.n_h_format,
                R.string.n_d_format,
                R.string.n_m_format,
                R.string.n_h_format,
                R.string.n_d_format,
        };
        // Long formats; entries 3 to 5 are fixed singular strings that are shown as they are,
        // without formatting.
        int[] longIds = {
                R.string.n_mins_format,
                R.string.n_hours_format,
                R.string.n_days_format,
                R.string._1_min,
                R.string._1_hour,
                R.string._1_day,
        };

        int[] idTable = ids;
        // The flag only chooses the table: true selects the short formats, false the long ones.
        if (!replaceWithOneHourAgo) {
            idTable = longIds;
        }

        long nowMS = System.currentTimeMillis();
        long diffMS = nowMS - timeMS;
        long diffMin = diffMS / 60000L;
        long diffHours = diffMS / 3600000L;
        Time dayMS = new Time();
        dayMS.set(timeMS);
        Time nowDate = new Time();
        nowDate.set(nowMS);
        // Julian day numbers use each Time's GMT offset, so their difference counts local
        // midnights crossed, not 24-hour periods.
        long longTime = dayMS.getJulianDay(timeMS, dayMS.gmtoff);
        long longDay = nowDate.getJulianDay(nowMS, nowDate.gmtoff);

        String agoText;
        // One minute or less, including times in the future, shows the one-minute entry.
        if (diffMin <= 1) {
            agoText = context.getString(idTable[3]);
            if (replaceWithOneHourAgo) {
                agoText = Format.format(agoText, 1);
            }
        } else if (diffHours < 1) {
            // X min ago (max < 1hr)
            String minAgoFormat = context.getString(idTable[0]);
            agoText = Format.format(minAgoFormat, diffMin);
        } else if ((longDay - longTime) == 0) {
            // Today
            if (diffHours == 1) {
                // From 60 to 119 minutes on the same local day the single-hour entry is used; for
                // example, 90 minutes ago gives diffHours 1.
                agoText = context.getString(idTable[4]);
                if (replaceWithOneHourAgo) {
                    agoText = Format.format(agoText, diffHours);
                }
            } else {
                String hoursAgoFormat = context.getString(idTable[1]);
                agoText = Format.format(hoursAgoFormat, diffHours);
            }
        } else if ((longDay - longTime) == 1) {
            // One day ago
            agoText = context.getString(idTable[5]);
            // The day gap is checked before the hours here, so a time 3 hours back but before
            // midnight, such as 22:00 seen at 01:00, shows as one day.
            if (replaceWithOneHourAgo) {
                agoText = Format.format(agoText, (longDay - longTime));
            }
        } else {
            // X days ago
            String daysAgoFormat = context.getString(idTable[2]);
            // Older times show the calendar-day gap; for example, a time three midnights back
            // shows 3 days even if fewer than 72 hours passed.
            agoText = Format.format(daysAgoFormat, (longDay - longTime));
        }

        return agoText;
    }

    public static CharSequence formatTimeAgo(Context context, long timeMS) {
        long nowMS = System.currentTimeMillis();
        long diffMS = nowMS - timeMS;
        long diffMins = diffMS / 60000L;
        long diffHours = diffMS / 3600000L;
        Time dayMS = new Time();
        dayMS.set(timeMS);
        Time nowDate = new Time();
        nowDate.set(nowMS);
        long longTime = dayMS.getJulianDay(timeMS, dayMS.gmtoff);
        long longDay = nowDate.getJulianDay(nowMS, nowDate.gmtoff);
        CharSequence agoText;
        // Under five minutes, including future times, reads as just now.
        if (diffMS < 300000) {
            // less than 5m ago
            agoText = context.getString(R.string.just_now);
        } else if (diffMins < 60) {
            // X minutes (<1hr) ago
            if (diffMins == 1) {
                agoText = context.getString(R.string._1_minute_ago);
            } else {
                agoText = Format.format(context.getString(R.string.n_minutes_ago_format), diffMins);
            }
        } else if ((longDay - longTime) == 0) {
            // Today
            if (diffHours == 1) {
                // Only reached on the same local day; for example, 75 minutes ago gives diffHours
                // 1 and the single-hour string.
                agoText = context.getString(R.string._1_hour_ago);
            } else {
                agoText = Format.format(context.getString(R.string.n_hours_ago_format), diffHours);
            }
        } else if ((longDay - longTime) == 1) {
            // One day ago
            agoText = context.getString(R.string.yesterday);
        } else if ((longDay - longTime) < 7) {
            // Within the last week: show the weekday
            agoText = DateUtils.formatDateTime(context, timeMS,
                    DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if ((longDay - longTime) < 365) {
            // From seven days up to a year back, the date uses an abbreviated month without the
            // year.
            agoText = DateUtils.formatDateTime(context, timeMS,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
        } else {
            // A year or more back, the same format is used without FORMAT_NO_YEAR.
            agoText = DateUtils.formatDateTime(context, timeMS,
                    DateUtils.FORMAT_ABBREV_MONTH);
        }
        return agoText;
    }

    public static CharSequence formatRelativeDate(Context context, long dateMS) {
        long now = System.currentTimeMillis();
        Time dayMS = new Time();
        dayMS.set(dateMS);
        Time nowDate = new Time();
        nowDate.set(now);
        long longTime = dayMS.getJulianDay(dateMS, dayMS.gmtoff);
        long longDay = nowDate.getJulianDay(now, nowDate.gmtoff);
        // Gaps of up to five calendar days, and future dates, take the short form with its short
        // ids. Older dates take formatTimeAgo, which at six or more days shows a weekday or a
        // date.
        if ((longDay - longTime) <= 5) {
            return formatShortTimeAgo(context, dateMS, true);
        }
        return formatTimeAgo(context, dateMS);
    }

    /**
     * A play time as the audio player shows it: m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long durationMS) {
        long seconds = durationMS / 1000;
        if (seconds >= 3600) {
            // Only whole seconds count; for example, 3,725,000 ms is 3725 s and gives 1:02:05,
            // while 65,000 ms gives 1:05.
            return Format.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return Format.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The position in a track of the given length that a seek bar at the given percent stands for.
     */
    public static int scaleToPercent(int percent, int durationMS) {
        // Multiplying in long avoids int overflow for long tracks; for example, 25 percent of
        // 200,000 ms is 50,000 ms, and the result truncates toward zero.
        return (int) ((long) durationMS * percent / 100);
    }
}
