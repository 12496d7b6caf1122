/*
 * Builds one RecyclerView row per month, from the month the adapter was created in. Each row is a
 * title and a fixed 6 by 7 grid of TextViews made once in onCreateViewHolder and refilled on every
 * bind. onBindViewHolder finds the month from the position, lays days into the grid by weekday,
 * looks each day up in the selected list, and decides its colour, mark and whether a tap reaches
 * the controller; the flags and the list are read at bind time.
 */
package com.briverix.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One row per month: a title and a grid of days, weeks starting on Sunday. Days before today
 * can't be tapped. A day in the selected list is marked: circled when its info says so, and for
 * the seller also with its table count; the seller can't tap a listed day that isn't changeable.
 * On a detail screen the calendar only shows.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthHolder> {

    private static final int COLOR_SELECTED = 0xFFE05A3A;
    private static final int COLOR_PAST = 0xFFCCCCCC;

    private Context mContext;
    private DatePickerController mController;
    private Calendar mFirstMonth;
    private Calendar mToday;
    private ArrayList<CalendarSelectedDateInfo> mSelectedDates = new ArrayList<>();
    private boolean mIsShowForSeller;
    private boolean mIsShowForDetail;

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        mContext = context;
        mController = controller;
        mToday = Calendar.getInstance();
        mFirstMonth = Calendar.getInstance();
        // Day 1 of the current month at midnight, which is position 0.
        mFirstMonth.set(mToday.get(Calendar.YEAR), mToday.get(Calendar.MONTH), 1, 0, 0, 0);
    }

    public void setCalendarSelectedDateInfoArrayList(ArrayList<CalendarSelectedDateInfo> list) {
        mSelectedDates = list;
    }

    public void setIsShowForSeller(boolean isShowForSeller) {
        mIsShowForSeller = isShowForSeller;
    }

    public void setIsShowForDetail(boolean isShowForDetail) {
        mIsShowForDetail = isShowForDetail;
    }

    @Override
    public int getItemCount() {
        // Months left in the first year plus twelve for each later year up to the max year: with
        // the current month index 5 and a max year one later, 12 + 12 - 5 gives 19 rows.
        return (mController.getMaxYear() - mFirstMonth.get(Calendar.YEAR)) * 12
                + 12 - mFirstMonth.get(Calendar.MONTH);
    }

    @Override
    public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout month = new LinearLayout(mContext);
        month.setOrientation(LinearLayout.VERTICAL);
        month.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(0, dp(8), 0, dp(8));
        month.addView(title);
        // 42 cells cover any month: a 31-day month starting on Saturday needs offset 6 plus 31
        // days, 37 cells, spilling into a sixth row.
        TextView[] days = new TextView[42];
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                TextView day = new TextView(mContext);
                day.setGravity(Gravity.CENTER);
                day.setMinHeight(dp(40));
                row.addView(day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                days[week * 7 + i] = day;
            }
            month.addView(row);
        }
        return new MonthHolder(month, title, days);
    }

    @Override
    public void onBindViewHolder(MonthHolder holder, int position) {
        // Works on a clone so mFirstMonth stays put; add carries into the next year, so position 7
        // from month index 5 gives month index 0 of the following year.
        Calendar month = (Calendar) mFirstMonth.clone();
        month.add(Calendar.MONTH, position);
        final int year = month.get(Calendar.YEAR);
        final int monthOfYear = month.get(Calendar.MONTH);
        holder.title.setText(year + "年" + (monthOfYear + 1) + "月");
        // The calendar is on day 1, so this counts the blank cells before it; a month starting on
        // Wednesday gives 3, and cell 3 shows day 1.
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int dayCount = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < holder.days.length; i++) {
            TextView cell = holder.days[i];
            final int day = i - offset + 1;
            // Holders are recycled, so the mark, listener and clickability of a previous month are
            // cleared first; setClickable comes after setOnClickListener because setting even a
            // null listener makes a View clickable.
            cell.setBackgroundDrawable(null);
            cell.setOnClickListener(null);
            cell.setClickable(false);
            if (day < 1 || day > dayCount) {
                cell.setText("");
                // INVISIBLE rather than GONE keeps the empty cell's width, so the columns stay
                // under their weekdays.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            CalendarSelectedDateInfo info = findSelected(year, monthOfYear, day);
            String text = String.valueOf(day);
            if (info != null && mIsShowForSeller && info.getCount() > 0) {
                text += "\n" + info.getCount() + "桌";
            }
            cell.setText(text);
            // Past days get the grey colour and skip both the mark and the listener, so a listed
            // day in the past is neither circled nor tappable.
            if (isPast(year, monthOfYear, day)) {
                cell.setTextColor(COLOR_PAST);
                continue;
            }
            if (info != null) {
                GradientDrawable mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                if (info.isDrawCircle()) {
                    mark.setColor(COLOR_SELECTED);
                    cell.setTextColor(Color.WHITE);
                } else {
                    mark.setStroke(dp(1), COLOR_SELECTED);
                    cell.setTextColor(COLOR_SELECTED);
                }
                cell.setBackgroundDrawable(mark);
            } else {
                cell.setTextColor(Color.BLACK);
            }
            // When mIsShowForSeller is false, listed days stay tappable whatever isChangeable
            // says.
            if (!mIsShowForDetail && (info == null || !mIsShowForSeller || info.isChangeable())) {
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The month passed on is zero-based, as Calendar.MONTH gives it.
                        mController.onDayOfMonthSelected(year, monthOfYear, day);
                    }
                });
            }
        }
    }

    /**
     * Linear scan; with duplicate entries for a day the first one wins, and a null list means no
     * day is listed. getMonth must use the same zero-based months as Calendar to match.
     */
    private CalendarSelectedDateInfo findSelected(int year, int month, int day) {
        if (mSelectedDates == null) {
            return null;
        }
        for (CalendarSelectedDateInfo info : mSelectedDates) {
            if (info.getYear() == year && info.getMonth() == month && info.getDay() == day) {
                return info;
            }
        }
        return null;
    }

    private boolean isPast(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Compares the last second of that day with the construction time, so today itself never
        // counts as past.
        date.set(year, month, day, 23, 59, 59);
        return date.before(mToday);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView[] days;

        MonthHolder(View itemView, TextView title, TextView[] days) {
            super(itemView);
            this.title = title;
            this.days = days;
        }
    }

    /**
     * A day of the calendar.
     */
    public static class CalendarDay {
    }

    /**
     * The first and last day of a range choice.
     */
    public static class SelectedDays<K> {
    }
}
