package com.briverix.utils;

import android.content.Context;

import com.briverix.view.calendar.CalendarSelectedDateInfo;

import net.briverix.android.briverix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the dates the screens show. Patterns and words come from the string resources.
 */
public class StrUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private static StrUtil mInstance;

    private Context mContext;

    private StrUtil(Context context) {
        mContext = context;
    }

    public static StrUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StrUtil(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Date and time to the minute, for example "2016-05-09 18:30". The last five characters are
     * always the time.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * How long ago the date was: "刚刚", minutes or hours ago today, "昨天 18:30", a day and time
     * this year, or the full date of an earlier year.
     */
    public static String formatToDateString(Date date, Context context) {
        long now = System.currentTimeMillis();
        long elapsed = now - date.getTime();
        if (elapsed < MINUTE) {
            return context.getString(R.string.str_just_now);
        }
        if (elapsed < HOUR) {
            return String.format(context.getString(R.string.str_minutes_ago), elapsed / MINUTE);
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (isSameDay(today, day)) {
            return String.format(context.getString(R.string.str_hours_ago), elapsed / HOUR);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(yesterday, day)) {
            String time = new SimpleDateFormat(context.getString(R.string.str_time_pattern), Locale.CHINA).format(date);
            return String.format(context.getString(R.string.str_yesterday), time);
        }
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
            return new SimpleDateFormat(context.getString(R.string.str_month_day_time_pattern), Locale.CHINA).format(date);
        }
        return new SimpleDateFormat(context.getString(R.string.str_full_date_pattern), Locale.CHINA).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Day, weekday and start time, for example "5月9日 周一 18:30".
     */
    public String formatStartDate(Date date) {
        return new SimpleDateFormat(mContext.getString(R.string.str_start_date_pattern), Locale.CHINA).format(date);
    }

    /**
     * Day and weekday, for example "5月9日 周一".
     */
    public String formatBanquetDate(Date date) {
        return new SimpleDateFormat(mContext.getString(R.string.str_banquet_date_pattern), Locale.CHINA).format(date);
    }

    /**
     * The first of the order's "yyyy-M-d" dates as "5月9日", followed by "等3日" when there are
     * several. A date that does not parse is shown as it is.
     */
    public String formatTailorDate(ArrayList<String> dates) {
        if (dates.isEmpty()) {
            return "";
        }
        String first = dates.get(0);
        try {
            Date date = new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(first);
            first = new SimpleDateFormat(mContext.getString(R.string.str_month_day_pattern), Locale.CHINA).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dates.size() > 1) {
            return String.format(mContext.getString(R.string.str_tailor_dates), first, dates.size());
        }
        return first;
    }

    /**
     * Sorts the picked days in place, earliest first.
     */
    public void sortData(ArrayList<CalendarSelectedDateInfo> dates) {
        Collections.sort(dates, new Comparator<CalendarSelectedDateInfo>() {
            @Override
            public int compare(CalendarSelectedDateInfo a, CalendarSelectedDateInfo b) {
                if (a.getYear() != b.getYear()) {
                    return a.getYear() < b.getYear() ? -1 : 1;
                }
                if (a.getMonth() != b.getMonth()) {
                    return a.getMonth() < b.getMonth() ? -1 : 1;
                }
                if (a.getDay() != b.getDay()) {
                    return a.getDay() < b.getDay() ? -1 : 1;
                }
                return 0;
            }
        });
    }
}
