/*
 * Callback contract for a date picker: single-day selection, range selection and maximum year.
 */
package com.briverix.view.calendar;

public interface DatePickerController {

    public void onDayOfMonthSelected(int year, int month, int day);

    public void onDateRangeSelected(final SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);

    public int getMaxYear();

}
