/*
 * Shows the result list of a banquet query in a fragment and, when the city's search setting
 * allows, adds a sort bar and a filter panel that both feed that fragment. registerViews reads the
 * intent extras, fills a separate working filter from the starting one, and attaches or reuses the
 * fragment before it builds either control. Sort buttons and filter option buttons take ids from 1
 * upward, so checkedId − 1 indexes a parallel array or list of values. Option groups and the
 * calendar change only mEditFilter, and only the confirm button passes a filter to the fragment.
 */
package net.briverix.android.briverix;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.CityFilter;
import com.briverix.android.briverix.model.Cities;
import com.briverix.view.calendar.CalendarSelectedDateInfo;
import com.briverix.view.calendar.DatePickerController;
import com.briverix.view.calendar.DayPickerView;
import com.briverix.view.calendar.SimpleMonthAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * All banquets of a query ("current_city", "city_filter", first page "banquet_list"), shown by a
 * QueryResultFragment. When the city's search settings allow it, a sort bar re-sorts the list and
 * a filter panel (the city's filters; its "time" filter as a calendar) re-filters it.
 */
@ContentView(R.layout.activity_query_result)
public class QueryResultActivity extends BaseActivity implements DatePickerController {

    @ViewInject(R.id.query_result_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.query_result_sort_group)
    private RadioGroup mSortGroup;
    @ViewInject(R.id.query_result_filter_btn)
    private Button mFilterBtn;
    @ViewInject(R.id.query_result_filter_panel)
    private View mFilterPanel;
    @ViewInject(R.id.query_result_filter_content)
    private LinearLayout mFilterContent;
    @ViewInject(R.id.query_result_date_title)
    private TextView mDateTitle;
    @ViewInject(R.id.query_result_day_picker)
    private DayPickerView mDayPicker;
    @ViewInject(R.id.query_result_filter_reset)
    private Button mResetBtn;
    @ViewInject(R.id.query_result_filter_confirm)
    private Button mConfirmBtn;

    /**
     * The city from the "current_city" extra is dereferenced in registerViews. Its search setting
     * decides which controls appear, and its filters decide what the panel holds.
     */
    private Cities.City mCurrentCity;
    /**
     * This is the query's starting filter, or an empty CityFilter when no "city_filter" extra is
     * given. A newly created fragment receives it, and reset fills mEditFilter from it again.
     */
    private CityFilter mStartFilter;
    /**
     * The option groups and the calendar write into this working filter. Confirm hands the
     * fragment a separate CityFilter filled from it rather than this object.
     */
    private CityFilter mEditFilter = new CityFilter();
    /**
     * The calendar adapter was given this very list in initFilter, and showSelectedDate refills it
     * in place. It must stay the same instance, or the picker would stop seeing the marked day.
     */
    private ArrayList<CalendarSelectedDateInfo> mSelectedDates = new ArrayList<>();
    private QueryResultFragment mResultFragment;

    @Override
    protected void registerViews() {
        mCurrentCity = (Cities.City) mIntent.getSerializableExtra("current_city");
        mStartFilter = (CityFilter) mIntent.getSerializableExtra("city_filter");
        Banquents firstPage = (Banquents) mIntent.getSerializableExtra("banquet_list");
        if (mStartFilter == null) {
            mStartFilter = new CityFilter();
        }
        // Fill the working filter from the start filter instead of pointing at it, so the start
        // filter stays available for reset.
        mEditFilter.setFilterValue(mStartFilter);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.query_result_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager has already put the earlier one back.
        mResultFragment = (QueryResultFragment) getSupportFragmentManager().findFragmentById(R.id.query_result_content);
        // Only a fresh start creates the fragment with the first page and adds it, so a restored
        // fragment is never added a second time.
        if (mResultFragment == null) {
            mResultFragment = QueryResultFragment.getInstance(mCurrentCity, mStartFilter, firstPage);
            getSupportFragmentManager().beginTransaction().add(R.id.query_result_content, mResultFragment).commit();
        }

        // With no search setting at all, both the sort bar and the filter button are hidden.
        boolean canSort = mCurrentCity.getSearchSetting() != null && mCurrentCity.getSearchSetting().isSort();
        boolean canFilter = mCurrentCity.getSearchSetting() != null && mCurrentCity.getSearchSetting().isFilter();
        mSortGroup.setVisibility(canSort ? View.VISIBLE : View.GONE);
        mFilterBtn.setVisibility(canFilter ? View.VISIBLE : View.GONE);
        // Listeners and the panel are built only for controls that are visible.
        if (canSort) {
            initSort();
        }
        if (canFilter) {
            initFilter();
        }
    }

    /**
     * One button per sort of R.array.query_sort_names; the first (server order) is checked at
     * the start. Checking another hands its value of R.array.query_sort_values to the list.
     */
    private void initSort() {
        String[] names = getResources().getStringArray(R.array.query_sort_names);
        final String[] values = getResources().getStringArray(R.array.query_sort_values);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids are index + 1, so the listener's checkedId − 1 lands back in values. The names
            // and values arrays must match in length and order.
            button.setId(i + 1);
            button.setText(names[i]);
            mSortGroup.addView(button);
        }
        // The first button is checked before the listener exists, so this starting check triggers
        // no setSort call.
        mSortGroup.check(1);
        mSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, checking the button with id 3 picks values[2]. An empty entry in
                // the values array reaches the fragment as null.
                String sort = values[checkedId - 1];
                mResultFragment.setSort(sort.length() == 0 ? null : sort);
            }
        });
    }

    private void initFilter() {
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both opens and closes the panel.
                mFilterPanel.setVisibility(mFilterPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        mDayPicker.setController(this);
        // The calendar draws its marked days from mSelectedDates, which showSelectedDate keeps in
        // step with mEditFilter.
        mDayPicker.getmAdapter().setCalendarSelectedDateInfoArrayList(mSelectedDates);
        // The date heading and calendar start hidden; buildFilterPanel shows them only when the
        // city has a "time" filter.
        mDateTitle.setVisibility(View.GONE);
        mDayPicker.setVisibility(View.GONE);
        buildFilterPanel();

        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset drops every panel edit and rebuilds the panel, so each group's check and
                // the calendar mark again match the starting filter. The fragment is left
                // untouched.
                mEditFilter.setFilterValue(mStartFilter);
                buildFilterPanel();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new CityFilter is sent, so panel edits made after confirming do not reach the
                // fragment through a shared object.
                CityFilter filter = new CityFilter();
                filter.setFilterValue(mEditFilter);
                // Confirming also closes the panel.
                mFilterPanel.setVisibility(View.GONE);
                mResultFragment.setFilter(filter);
            }
        });
    }

    /**
     * A group of options per filter of the city (an option's key is sent, its value shown), with
     * "不限" first, checked as mEditFilter says.
     */
    private void buildFilterPanel() {
        // The content is cleared first, so rebuilding after a reset does not stack duplicate
        // groups.
        mFilterContent.removeAllViews();
        if (mCurrentCity.getFilters() != null) {
            for (CityFilter cityFilter : mCurrentCity.getFilters()) {
                final CityFilter.FilterStatus status = cityFilter.getKeyStatus();
                // Filters whose status is noStatus get no control.
                if (status == CityFilter.FilterStatus.noStatus) {
                    continue;
                }
                // A time filter becomes the calendar, with its values text as the heading, instead
                // of a radio group.
                if (status == CityFilter.FilterStatus.time) {
                    mDateTitle.setText(cityFilter.getValues());
                    mDateTitle.setVisibility(View.VISIBLE);
                    mDayPicker.setVisibility(View.VISIBLE);
                    continue;
                }
                addFilterGroup(cityFilter, status);
            }
        }
        // The calendar mark is refreshed from mEditFilter's time on every build.
        showSelectedDate();
    }

    private void addFilterGroup(CityFilter cityFilter, final CityFilter.FilterStatus status) {
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.query_filter_title, mFilterContent, false);
        title.setText(cityFilter.getValues());
        mFilterContent.addView(title);

        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.HORIZONTAL);
        final ArrayList<String> values = new ArrayList<>();
        // Index 0 is null and stands for the unlimited option, so checking that option clears this
        // field of mEditFilter. Keys are added in the same order as buttons, so index i belongs to
        // the button with id i + 1.
        values.add(null);
        addOption(group, getString(R.string.filter_unlimited));
        if (cityFilter.getOptions() != null) {
            for (CityFilter.FilterOption option : cityFilter.getOptions()) {
                values.add(option.getKey());
                addOption(group, option.getValue());
            }
        }
        // indexOf(null) finds index 0, so an empty selection checks the unlimited option. A key
        // not among the options gives −1 and also falls back to unlimited. With keys "a" and "b"
        // and selection "b", values is [null, "a", "b"], so index 2 checks the button with id 3.
        int checked = values.indexOf(getSelection(mEditFilter, status));
        // The group is checked before its listener is set, so building the panel never writes back
        // into mEditFilter.
        group.check((checked < 0 ? 0 : checked) + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the working filter changes here; the fragment sees it after confirm.
                setSelection(mEditFilter, status, values.get(checkedId - 1));
            }
        });
        mFilterContent.addView(group);
    }

    private void addOption(RadioGroup group, String text) {
        RadioButton button = new RadioButton(this);
        // Ids follow the group's child count, so the first button gets 1. This holds only because
        // the group contains nothing but these buttons.
        button.setId(group.getChildCount() + 1);
        button.setText(text);
        group.addView(button);
    }

    /**
     * Maps a filter status to the CityFilter field it edits. Any other status returns null, which
     * shows as unlimited. setSelection must cover the same statuses with the same fields.
     */
    private static String getSelection(CityFilter filter, CityFilter.FilterStatus status) {
        switch (status) {
            case feastType:
                return filter.getTypeId();
            case number:
                return filter.getNumber();
            case time:
                return filter.getTime();
            case cbd:
                return filter.getCbdId();
            case placeType:
                return filter.getPlaceTypeId();
            default:
                return null;
        }
    }

    /**
     * Mirrors getSelection. A status with no field is ignored, so its choice is not stored.
     */
    private static void setSelection(CityFilter filter, CityFilter.FilterStatus status, String value) {
        switch (status) {
            case feastType:
                filter.setTypeId(value);
                break;
            case number:
                filter.setNumber(value);
                break;
            case time:
                filter.setTime(value);
                break;
            case cbd:
                filter.setCbdId(value);
                break;
            case placeType:
                filter.setPlaceTypeId(value);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the day of the time selection (yyyy-MM-dd) on the calendar.
     */
    private void showSelectedDate() {
        // The list is cleared first, so only the one selected day stays marked.
        mSelectedDates.clear();
        String time = mEditFilter.getTime();
        if (time != null && time.length() > 0) {
            String[] parts = time.split("-");
            // The stored month runs from 1, while the picker's months run from 0
            // (onDayOfMonthSelected adds 1). A stored "05" therefore becomes month 4 here.
            CalendarSelectedDateInfo info = new CalendarSelectedDateInfo(Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), 0, false);
            info.setIsDrawCircle(true);
            mSelectedDates.add(info);
        }
        // Without this notify, the picker keeps drawing the old mark.
        mDayPicker.getmAdapter().notifyDataSetChanged();
    }

    /**
     * Picks the day as the date filter; picking it again clears it.
     */
    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // The month is raised by 1 and padded, giving the same yyyy-MM-dd form that
        // showSelectedDate splits and equals compares; month 4, day 7 becomes "-05-07". Locale.US
        // keeps the digits ASCII.
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
        // Only the working filter changes; the list updates after confirm.
        mEditFilter.setTime(date.equals(mEditFilter.getTime()) ? null : date);
        showSelectedDate();
    }

    /**
     * Only single days are used, so a range selection is ignored.
     */
    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
    }

    /**
     * A year past the current one can be picked.
     */
    @Override
    public int getMaxYear() {
        // The limit is read from the device clock on each call.
        return Calendar.getInstance().get(Calendar.YEAR) + 1;
    }
}
