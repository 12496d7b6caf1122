package com.briverix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The days of one month as a grid of six weeks, Sunday first; the cells before and after the
 * month show the neighbouring months' days. The month shown is year/month (1-based) moved by
 * jumpYear years and jumpMonth months. flag 1 marks the cell of year/month/day as chosen; flag 2
 * (a month paged to) marks none until setCurrentFlag.
 */
public class CalendarAdapter extends BaseAdapter {

    private static final int CELLS = 42;

    private Context mContext;
    private Resources mResources;
    private int mShowYear;
    private int mShowMonth;
    private Date[] mDays = new Date[CELLS];
    private int mStartPosition;
    private int mEndPosition;
    private int mCurrentFlag = -1;
    private boolean mIsJump;
    private Date mCurrentDate;

    public CalendarAdapter(Context context, Resources resources, int jumpMonth, int jumpYear,
                           int year, int month, int day, int flag) {
        mContext = context;
        mResources = resources;
        Calendar calendar = new GregorianCalendar(year + jumpYear, month - 1, 1);
        calendar.add(Calendar.MONTH, jumpMonth);
        mShowYear = calendar.get(Calendar.YEAR);
        mShowMonth = calendar.get(Calendar.MONTH) + 1;
        mStartPosition = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        mEndPosition = mStartPosition + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
        calendar.add(Calendar.DAY_OF_MONTH, -mStartPosition);
        for (int i = 0; i < CELLS; i++) {
            Calendar end = (Calendar) calendar.clone();
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            mDays[i] = end.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        mIsJump = flag == 2;
        if (flag == 1 && jumpMonth == 0 && jumpYear == 0) {
            mCurrentFlag = mStartPosition + day - 1;
        }
    }

    @Override
    public int getCount() {
        return CELLS;
    }

    @Override
    public Object getItem(int position) {
        return mDays[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * mResources.getDisplayMetrics().density)));
        textView.setGravity(Gravity.CENTER);
        textView.setText(String.valueOf(dayOf(position)));
        boolean inMonth = position >= mStartPosition && position <= mEndPosition;
        textView.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
        if (!mIsJump && position == mCurrentFlag) {
            textView.setBackgroundColor(Color.rgb(0xE0, 0x3C, 0x3C));
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundColor(Color.WHITE);
        }
        return textView;
    }

    private int dayOf(int position) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(mDays[position]);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The cell of the month's first day.
     */
    public int getStartPositon() {
        return mStartPosition;
    }

    /**
     * The cell of the month's last day.
     */
    public int getEndPosition() {
        return mEndPosition;
    }

    /**
     * The last moment (23:59:59) of the cell's day.
     */
    public Date getDayFromPosition(int position) {
        return mDays[position];
    }

    /**
     * "day.month" of the cell.
     */
    public String getDateByClickItem(int position) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(mDays[position]);
        return calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1);
    }

    public String getShowYear() {
        return String.valueOf(mShowYear);
    }

    public String getShowMonth() {
        return String.valueOf(mShowMonth);
    }

    public void setCurrentDate(Date date) {
        mCurrentDate = date;
    }

    /**
     * Marks the cell at position as chosen.
     */
    public void setCurrentFlag(int position) {
        mCurrentFlag = position;
    }

    /**
     * Lets a month paged to show its chosen cell.
     */
    public void resetIsJump() {
        mIsJump = false;
    }
}
