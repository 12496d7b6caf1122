/*
 * Collects the first step of a custom banquet order: dates, meal time, business districts, place
 * type, party size and per-person budget. Each is chosen in its own dialog opened from onClick.
 * Each dialog's confirm button stores its pick in activity fields and a summary TextView, then
 * calls registerButton, directly or through refreshTotalMoney, so the next button is enabled only
 * once every choice is filled. The district and place-type lists come from the cached selected
 * city and the shared Cache initialization, loaded by initData, with a retry prompt when either is
 * missing. All dialogs share mDialog, mBtnCancel and mBtnConfirm, and goToOrder packs the stored
 * picks into an Intent for TailorStepActivity.
 */
package net.briverix.android.briverix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.briverix.model.Banquent.PlaceType;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.network.Cache;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.utils.CacheUtils;
import com.briverix.utils.StrUtil;
import com.briverix.view.RangeSeekBar;
import com.briverix.view.calendar.CalendarSelectedDateInfo;
import com.briverix.view.calendar.DatePickerController;
import com.briverix.view.calendar.DayPickerView;
import com.briverix.view.calendar.SimpleMonthAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for the first order step; it also acts as the calendar's DatePickerController, so day
 * taps in the date dialog come back to onDayOfMonthSelected.
 */
@ContentView(R.layout.activity_selforder_firststep)
public class TailorEditActivity extends BaseActivity implements OnClickListener, DatePickerController {
	@ViewInject(R.id.tailor_choose_date)
	private LinearLayout choDate;
	@ViewInject(R.id.tailor_choose_time)
	private LinearLayout choTime;
	@ViewInject(R.id.tailor_choose_space)
	private LinearLayout choSpace;
	@ViewInject(R.id.tailor_choose_area)
	private LinearLayout choArea;
	@ViewInject(R.id.tailor_choose_people)
	private LinearLayout mChoPeople;
	@ViewInject(R.id.tailor_choose_money)
	private LinearLayout mChoMoney;
	@ViewInject(R.id.tailor_edit_space)
	private TextView mTextSpace;
	@ViewInject(R.id.tailor_edit_area)
	private TextView mTextArea;
	@ViewInject(R.id.tailor_edit_time)
	private TextView mTextTime;
	@ViewInject(R.id.tailor_edit_people)
	private TextView mTextPeople;
	@ViewInject(R.id.tailor_total_money)
	private TextView mTextMoney;
	@ViewInject(R.id.tailor_edit_money)
	private TextView mTextAverageMoney;
	@ViewInject(R.id.tailor_edit_date)
	private TextView mTextDate;
	@ViewInject(R.id.tailor_edit_next)
	private Button mBtn;
	@ViewInject(R.id.tailor_edit_first)
	private Toolbar mToolbar;

	private RefreshThread mThread;
	private Window mWindow;
	/**
	 * Place types listed in the area dialog; goToOrder maps the chosen name in mArea back to its
	 * id.
	 */
	private ArrayList<PlaceType> mPlaceType;
	/**
	 * Business districts of the selected city; position i here matches key i in mCheckBoxes, and
	 * the confirm step and goToOrder rely on that.
	 */
	private ArrayList<Cities.CityCBDs> mPlace;
	private InputMethodManager mImm;
	private LinearLayout mSpaceLinearLayout;
	private Button mBtnCancel, mBtnConfirm;
	private View mView, mSpaceView;
	/**
	 * Display strings for the chosen dates, meal time and area; registerButton treats null or
	 * empty as not chosen.
	 */
	private String mDate, mTime, mArea;
	/**
	 * A time id of 0 means the time dialog has never been opened; the party size starts at 2, the
	 * lowest value the people dialog allows.
	 */
	private int mTimeCheckedId = 0, mAreaCheckedId = 0, mTotalPeople = 2;
	private RadioButton mRadioButton;
    private Dialog mDialog;
    /**
     * Checkbox per district row, keyed by row index 0..n-1 and rebuilt each time the space dialog
     * opens.
     */
    private HashMap<Integer, CheckBox> mCheckBoxes;
    private ArrayList<Boolean> mCheckboxState;
    /**
     * True until the space dialog has been built once; the first build checks row 0, and later
     * builds restore checks from mMemoryText.
     */
    private Boolean isFirst = true;
    /**
     * Names of the districts confirmed in the space dialog; used to re-check rows and to look up
     * district ids in goToOrder.
     */
    private ArrayList<String> mMemoryText;
    /**
     * Last per-person range reported by the seek bar listener; the budget confirm and
     * refreshTotalMoney multiply these by mTotalPeople.
     */
    public int mLeftValue;
    public int mRightValue;
    /**
     * Confirmed budget as [lower, upper]; it stays empty until the budget dialog is confirmed, and
     * a 0 in either slot counts as unset.
     */
    private ArrayList<Integer> mSeekBarVlaue;
    /**
     * Count shown in the people dialog; it is copied to mTotalPeople only on confirm, so cancel
     * keeps the old size.
     */
    private int mTempPeopleNum;
	/**
	 * Confirmed days, sent on to the next step as a Serializable extra.
	 */
	private ArrayList<CalendarSelectedDateInfo> dates = new ArrayList<>();
	/**
	 * Working copy edited by onDayOfMonthSelected while the calendar is open; cancel clears it and
	 * confirm copies it into dates.
	 */
	private ArrayList<CalendarSelectedDateInfo> mTempDates = new ArrayList<>();
    private DayPickerView dayPickerView;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * registerViews calls initData before creating the lists and attaching listeners, then calls
	 * registerButton, which leaves next disabled because nothing has been chosen yet.
	 */
	@Override
	protected void registerViews() {
		initData();
		mCheckBoxes=new HashMap<>();
        mCheckboxState = new ArrayList<>();
        mMemoryText = new ArrayList<>();
		mSeekBarVlaue = new ArrayList<>();
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("私人定制");
		choDate.setOnClickListener(this);
		choTime.setOnClickListener(this);
		choSpace.setOnClickListener(this);
		choArea.setOnClickListener(this);
		mChoPeople.setOnClickListener(this);
		mChoMoney.setOnClickListener(this);
		mBtn.setOnClickListener(this);
		mBtn.setEnabled(false);
		registerButton();

	}
	/**
	 * Reads the selected city from CacheUtils as JSON and takes its districts. If that city has
	 * none, Cache is initialized, and the callback finds the city with the same id in cityList,
	 * saves it back and takes its districts. Place types come from the same initialization,
	 * fetched first if it is not loaded yet. If either list is still null at the end, the retry
	 * prompt is shown.
	 */
	private void initData(){
		createDialog();
		if(mPlace == null){
			String restoreCity = CacheUtils.getSelectedCity(mContext);
			if(restoreCity != null){
				Gson gson = new Gson();
				final Cities.City currentCity = gson.fromJson(restoreCity,Cities.City.class);
				mPlace = currentCity.getCBDs();
				if(mPlace == null){
					Cache.INSTANCE.initialization(new LambdaExpression() {
						@Override
						public void action() {
							if(Cache.INSTANCE.initialization != null){
								int cityId = currentCity.getCityId();
								for (Cities.City city:Cache.INSTANCE.cityList) {
									if(city.getCityId() == cityId){
										Gson gson = new Gson();
										CacheUtils.saveSelectedCity(gson.toJson(city),mContext);
										mPlace = city.getCBDs();
									}
								}
							}
						}
					});
				}
			}
		}
		if(Cache.INSTANCE.initialization == null){
			Cache.INSTANCE.initialization(new LambdaExpression() {
				@Override
				public void action() {
					if(Cache.INSTANCE.initialization != null)
						mPlaceType = Cache.INSTANCE.initialization.getPlace();
				}
			});
		}else {
			mPlaceType = Cache.INSTANCE.initialization.getPlace();
		}
		finalizeDialog();
		if(mPlace == null || mPlaceType == null){
			createInitialDataFailureDialog();
		}
	}

	/**
	 * Retry prompt: confirm reruns initData, which can show this prompt again; cancel closes the
	 * activity.
	 */
	private void createInitialDataFailureDialog(){
		final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
		alertDialogUtil.createPromptDialog(this,"初始化数据失败","重新获取？");
		alertDialogUtil.setButtonText(getString(R.string.confirm),getString(R.string.cancel));
		alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
			@Override
			public void CancelOnClick() {
				alertDialogUtil.dismissDialog();
				finish();
			}

			@Override
			public void ConfirmOnClick() {
				alertDialogUtil.dismissDialog();
				initData();
			}
		});
		alertDialogUtil.showDialog();
	}
	/**
	 * Message code that RefreshThread posts every 100 ms and myHandler acts on.
	 */
	private static final int REFRESH = 1;
	/**
	 * Enables next only when dates, time, districts, area and party size are filled, the total
	 * budget is visible, and both budget bounds are non-zero. The size check on mSeekBarVlaue
	 * comes before get(0) and get(1), so an empty list cannot reach the index calls.
	 */
	private void registerButton(){
		if(mDate != null && !mDate.equals("")&& mTime != null && !mTime.equals("") && mTextSpace.getText() != null && !mTextSpace.getText().equals("") && mArea != null && !mArea.equals("") && !TextUtils.isEmpty(mTextPeople.getText()) && mTextMoney.getVisibility() == View.VISIBLE && mSeekBarVlaue.size()!=0&&mSeekBarVlaue.get(0)!=0&&mSeekBarVlaue.get(1)!=0 && mTextMoney.getVisibility() == View.VISIBLE){
			mBtn.setEnabled(true);
		}else {
			mBtn.setEnabled(false);
		}
	}


    /**
     * Builds the date dialog and sizes the calendar to 3/5 of the screen height (for example 1920
     * px gives 1152 px). mTempDates starts as a shallow clone of dates, so taps change only the
     * copy until confirm, though the CalendarSelectedDateInfo objects are shared.
     */
    private void createCalendarDialog(){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.tailor_choose_date_dia_layout, null);
        mDialog = new AlertDialog.Builder(this).setView(contentView).create();
        mBtnCancel = (Button) contentView.findViewById(R.id.tailor_date_btn_cancel);
        mBtnConfirm = (Button) contentView.findViewById(R.id.tailor_date_btn_confirm);
        dayPickerView = (DayPickerView) contentView.findViewById(R.id.day_picker_view);
        dayPickerView.setController(this);

        ArrayList<CalendarSelectedDateInfo> calendarSelectedDateInfoList = new ArrayList<>();
        dayPickerView.getmAdapter().setCalendarSelectedDateInfoArrayList(calendarSelectedDateInfoList);
        dayPickerView.getmAdapter().notifyDataSetChanged();


        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dayPickerView.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer maths: the multiply happens before the divide, so 1920 * 3 / 5 is 1152 with no
        // loss from an early 3 / 5 = 0.
        params.height = displayMetrics.heightPixels * 3 / 5;
        if (dates != null) {
            mTempDates = (ArrayList) dates.clone();
            dayPickerView.getmAdapter().setCalendarSelectedDateInfoArrayList(dates);
            dayPickerView.getmAdapter().setIsShowForSeller(false);
            dayPickerView.getmAdapter().setIsShowForDetail(false);
            dayPickerView.getmAdapter().notifyDataSetChanged();
        }
        mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        mDialog.show();
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnCancel != null && mDialog != null) {
                    mTempDates.clear();
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Sorts the confirmed days and builds the label from the earliest one. getMonth()
				// + 1 is added as ints before the string join, so month 4 and day 3 give "5-3",
				// and a count suffix is appended when there are several days. With no days, mDate
				// becomes "" and the next button turns off.
				dates = (ArrayList)mTempDates.clone();
                if (mBtnConfirm != null && mDialog != null) {
                    StrUtil.getInstance(mContext).sortData(dates);
                    if(dates.size()>1) {
                        mDate = dates.get(0).getMonth() + 1 + "-"
                                + dates.get(0).getDay() + "等" + dates.size() + "日";
                        mTextDate.setText(mDate);
                    }else if(dates.size()==1){
                        mDate = dates.get(0).getMonth() + 1 + "-"
                                + dates.get(0).getDay();
                        mTextDate.setText(mDate);
                    } else{
						mDate = "";
						mTextDate.setText(mDate);
					}
                    mDialog.dismiss();
                    mDialog = null;
                    registerButton();
                }
            }
        });
    }


    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tailor_edit_next:
			// The picker keeps the size at 2 to 100.
			if(mTotalPeople==1){
				showToast("预定人数不能少于2人");
			}else if(mTotalPeople>100){
				showToast("预定人数不能大于100");
			}else{
				goToOrder();
			}
			break;
		case R.id.tailor_choose_date:
            createCalendarDialog();
			break;
		// On the first open the breakfast id is stored as the default, even if the dialog is then
		// cancelled. mTime stays null until confirm, so registerButton still sees no time chosen.
		case R.id.tailor_choose_time:
			mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tailor_choose_time_dia_layout, null);
			mDialog=new AlertDialog.Builder(this).setView(mView).create();
			final RadioGroup timeGroup = (RadioGroup) mView.findViewById(R.id.choose_tailor_time);
			if(mTimeCheckedId == 0){
				mTimeCheckedId = R.id.tailor_meal_time_breakfast;
				timeGroup.check(mTimeCheckedId);
			}else {
				timeGroup.check(mTimeCheckedId);
			}
			mWindow=mDialog.getWindow();
			mWindow.setWindowAnimations(R.style.dialogWindowAnim);
			mBtnCancel=(Button)mView.findViewById(R.id.tailor_time_btn_cancel);
			mBtnConfirm=(Button)mView.findViewById(R.id.tailor_time_btn_confirm);

			mBtnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDialog != null && mBtnCancel != null){
						mDialog.dismiss();
						mDialog=null;
					}
				}
			});
			mBtnConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDialog != null && mBtnConfirm != null){
						// The group always has a checked button, because one was checked when the
						// dialog opened, so the lookup finds a RadioButton.
						mTimeCheckedId = timeGroup.getCheckedRadioButtonId();
						mRadioButton=(RadioButton)timeGroup.findViewById(mTimeCheckedId);
						mTime=mRadioButton.getText().toString();
						mTextTime.setVisibility(View.VISIBLE);
						mTextTime.setText(mTime);
						mDialog.dismiss();
						mDialog = null;
						registerButton();
					}
				}
			});
			mDialog.show();
			break;
		// One inflated checkbox row per district is added to the dialog. On the first open row 0
		// starts checked and the states are also recorded in mCheckboxState. On later opens every
		// row starts unchecked and is re-checked when its non-empty name is in mMemoryText.
		case R.id.tailor_choose_space:
			mSpaceView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tailor_choose_space_dia_layout, null);
			mDialog=new AlertDialog.Builder(this).setView(mSpaceView).create();
			mSpaceLinearLayout =(LinearLayout)mSpaceView.findViewById(R.id.add_space);

            if(isFirst){
                for (int i = 0; i < mPlace.size(); i++) {

                    final View tailorCheckbox = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tailor_checkbox, null);
                    CheckBox checkBoxState = (CheckBox) tailorCheckbox.findViewById(R.id.tailor_checkbox_state);
                    TextView checkBoxText = (TextView) tailorCheckbox.findViewById(R.id.tailor_checkbox_text);
                    checkBoxText.setText(mPlace.get(i).getCBDName());
                    checkBoxText.setTextColor(getResources().getColor(R.color.location_bg));
                    mSpaceLinearLayout.addView(tailorCheckbox);
                    if (i == 0) {
                        checkBoxState.setChecked(true);
                        mCheckboxState.add(true);
                        mCheckBoxes.put(i, checkBoxState);
                    } else {
                        mCheckBoxes.put(i, checkBoxState);
                        mCheckboxState.add(false);
                    }

                }

            }else{
                // The map is cleared because the dialog views are new; the old checkboxes belong
                // to the previous dialog.
                mCheckBoxes.clear();
                for(int i = 0; i < mPlace.size(); i++){
                    final View tailorCheckbox = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tailor_checkbox,null);
                    CheckBox checkBoxState = (CheckBox)tailorCheckbox.findViewById(R.id.tailor_checkbox_state);
                    TextView checkBoxText = (TextView) tailorCheckbox.findViewById(R.id.tailor_checkbox_text);
                    checkBoxText.setText(mPlace.get(i).getCBDName());
                    checkBoxText.setTextColor(getResources().getColor(R.color.location_bg));
                    checkBoxState.setChecked(false);
                    for(int j = 0 ; j < mMemoryText.size(); j ++){
                        if(mMemoryText.get(j).equals(mPlace.get(i).getCBDName())
                                && mPlace.get(i).getCBDName() != null
                                && !mPlace.get(i).getCBDName().equals("")){
                            checkBoxState.setChecked(true);
                        }
                    }
                    mSpaceLinearLayout.addView(tailorCheckbox);
                    mCheckBoxes.put(i,checkBoxState);
                }
            }
            isFirst = false;
			mWindow=mDialog.getWindow();
			mWindow.setWindowAnimations(R.style.dialogWindowAnim);
			mBtnCancel=(Button)mSpaceView.findViewById(R.id.tailor_space_btn_cancel);
			mBtnConfirm=(Button)mSpaceView.findViewById(R.id.tailor_space_btn_confirm);

			mBtnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDialog != null && mBtnCancel != null){
						mDialog.dismiss();
						mDialog=null;
					}
				}
			});
			mBtnConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(mDialog != null && mBtnConfirm != null) {
                        // Rebuilds mMemoryText from the checked rows in index order. The label is
                        // the only name, or the first name plus the count: two checked rows "A"
                        // and "B" give "A", a marker, then 2. If nothing is checked the label is
                        // empty, so next stays disabled.
                        mMemoryText.clear();
                        for (int i = 0; i < mCheckBoxes.size(); i++) {
                            if (mCheckBoxes.get(i).isChecked()) {
                                mTextSpace.setText(mPlace.get(i).getCBDName());
                                mMemoryText.add(mPlace.get(i).getCBDName());
                            }
                        }
                        if (mMemoryText.size() > 1) {
                            mTextSpace.setText(mMemoryText.get(0) + "等" + mMemoryText.size() + "处");
                        } else if (mMemoryText.size() == 1) {
                            mTextSpace.setText(mMemoryText.get(0));
                        } else {
                            mTextSpace.setText("");
                        }
                    }
					if(mDialog != null && mBtnConfirm != null){
						mDialog.dismiss();
						mDialog = null;
						registerButton();
					}
				}
			});

			mDialog.show();
			break;
		// Adds one RadioButton per place type. Each is added to the group before check() is
		// called, because RadioGroup gives a child without an id a generated id when it is added.
		case R.id.tailor_choose_area:
			mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tailor_choose_area_dia_layout, null);
			mDialog=new AlertDialog.Builder(this).setView(mView).create();
			final RadioGroup areaGroup = (RadioGroup) mView.findViewById(R.id.choose_tailor_area);
			for (int i = 0; i < mPlaceType.size(); i++){
				RadioButton radioButton = new RadioButton(this);
				radioButton.setButtonDrawable(R.drawable.tailor_checkbox_selector);
				radioButton.setText(mPlaceType.get(i).getName());
				radioButton.setTextColor(getResources().getColor(R.color.black));
				// The padding of 48 on every side is in pixels, since setPadding takes raw pixel
				// values.
				radioButton.setPadding(48, 48, 48, 48);
				areaGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// While no area is set, the first button is checked. Once an area is set, the
				// matching name is selected.
				if((mArea == null || mArea.equals("")) && i == 0){
					areaGroup.check(radioButton.getId());
				}else if(mPlaceType.get(i).getName().equals(mArea)){
					areaGroup.check(radioButton.getId());
				}
			}

			mWindow=mDialog.getWindow();
			mWindow.setWindowAnimations(R.style.dialogWindowAnim);
			mBtnCancel=(Button)mView.findViewById(R.id.tailor_area_btn_cancel);
			mBtnConfirm=(Button)mView.findViewById(R.id.tailor_area_btn_confirm);

			mBtnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDialog != null && mBtnCancel != null){
						mDialog.dismiss();
						mDialog=null;
					}
				}
			});
			mBtnConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDialog != null && mBtnConfirm != null){
						// Reads the checked button back by id; one is always checked, because the
						// first button or the matching name was checked when the dialog opened.
						mAreaCheckedId = areaGroup.getCheckedRadioButtonId();
						RadioButton radioButton = (RadioButton) areaGroup.findViewById(mAreaCheckedId);
						mArea = radioButton.getText().toString();
						mTextArea.setVisibility(View.VISIBLE);
						mTextArea.setText(mArea);
						mDialog.dismiss();
						mDialog = null;
						registerButton();
					}
				}
			});

			mDialog.show();
			break;
		case R.id.tailor_choose_people:

			View peopleView = LayoutInflater.from(mContext).inflate(R.layout.tailor_choose_people_num, null);
			mDialog=new AlertDialog.Builder(this).setView(peopleView).create();
			mWindow=mDialog.getWindow();
			mWindow.setWindowAnimations(R.style.dialogWindowAnim);
			final Button subtract = (Button) peopleView.findViewById(R.id.tailor_people_subtract);
			final Button plus = (Button) peopleView.findViewById(R.id.tailor_people_plus);
			final TextView peopleNum = (TextView) peopleView.findViewById(R.id.tailor_people_num);
			mBtnCancel=(Button)peopleView.findViewById(R.id.tailor_people_btn_cancel);
			mBtnConfirm=(Button)peopleView.findViewById(R.id.tailor_people_btn_confirm);
			// The dialog starts from the confirmed size. The minus button turns off at 2 and the
			// plus button turns off at 100, so the count stays between 2 and 100: from 3, one
			// minus gives 2 and disables minus.
			mTempPeopleNum = mTotalPeople;
			peopleNum.setText(String.valueOf(mTempPeopleNum));
			if(mTempPeopleNum <= 2){
				subtract.setEnabled(false);
			}

			subtract.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!plus.isEnabled()){
						plus.setEnabled(true);
					}
					mTempPeopleNum--;
					peopleNum.setText(String.valueOf(mTempPeopleNum));
					if(mTempPeopleNum <= 2){
						subtract.setEnabled(false);
					}
				}
			});

			plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!subtract.isEnabled()){
						subtract.setEnabled(true);
					}
					mTempPeopleNum++;
					peopleNum.setText(String.valueOf(mTempPeopleNum));
					if(mTempPeopleNum >= 100){
						plus.setEnabled(false);
					}
				}
			});

			mBtnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
						mDialog=null;
					}
				}
			});
			mBtnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mDialog != null && mDialog.isShowing()){
						// Confirming recomputes the total budget for the new size through
						// refreshTotalMoney, which also re-runs registerButton.
						mTotalPeople = mTempPeopleNum;
						mTextPeople.setText(String.valueOf(mTotalPeople) + getString(R.string.people));
						mDialog.dismiss();
						mDialog = null;
						refreshTotalMoney();
					}
				}
			});
			mDialog.show();
			break;
		case R.id.tailor_choose_money:
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_budget, null);
			mDialog = new AlertDialog.Builder(this).setView(view).create();
			mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			final TextView value = (TextView) view.findViewById(R.id.value_budget_dialog);
			final TextView valueTotal = (TextView) view.findViewById(R.id.total_value_budget_dialog);
			mBtnCancel = (Button) view.findViewById(R.id.cancel_budget_dialog);
			mBtnConfirm = (Button) view.findViewById(R.id.confirm_budget_dialog);
			final RangeSeekBar percent = (RangeSeekBar) view.findViewById(R.id.percent_budget_dialog);
			// A previous range is restored only when both stored bounds are non-zero; otherwise
			// the seek bar keeps its own starting range.
			if ((mSeekBarVlaue.size() > 0) && (mSeekBarVlaue.get(0)!=0)&&(mSeekBarVlaue.get(1)!=0)) {
                percent.setRange(mSeekBarVlaue.get(0), mSeekBarVlaue.get(1));
			}
			percent.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
				@Override
				public void onRangeChange(int leftValue, int rightValue) {
					mLeftValue = leftValue;
					mRightValue = rightValue;
					value.setText(String.format("%d-%d元", leftValue, rightValue));
					// The total is the size times each bound: 4 people at 100-200 gives 400-800.
					valueTotal.setText(String.format("总预算：%d-%d元", mTotalPeople * leftValue, mTotalPeople * rightValue));
				}
			});

			mBtnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});
			mBtnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores mLeftValue and mRightValue as last set. If the listener never ran
					// they may still be 0, and registerButton then treats the budget as unset.
					mSeekBarVlaue.clear();
					if(mDialog != null && mDialog.isShowing()){
						mTextAverageMoney.setText(String.format("%d-%d元", mLeftValue, mRightValue));
						if (mTotalPeople < 2) {
							mTextMoney.setVisibility(View.GONE);
						} else {
							mTextMoney.setVisibility(View.VISIBLE);
							mTextMoney.setText(String.format("总预算：%d-%d元", mLeftValue * mTotalPeople,mRightValue* mTotalPeople));
						}
						mSeekBarVlaue.add(mLeftValue);
						mSeekBarVlaue.add(mRightValue);

						mDialog.dismiss();
						mDialog = null;
						refreshTotalMoney();
					}
				}
			});
			mDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the total when the size is 0 or no per-person range is shown; otherwise it recomputes
	 * the total, for example 5 people at 100-200 gives 500-1000. registerButton runs last because
	 * it requires the total to be visible.
	 */
	public void refreshTotalMoney() {
		String money = mTextAverageMoney.getText().toString();
		if(mTotalPeople == 0 || TextUtils.isEmpty(money)){
			mTextMoney.setVisibility(View.GONE);
		}else {
			mTextMoney.setVisibility(View.VISIBLE);
			mTextMoney.setText(String.format("总预算：%d-%d元", mLeftValue * mTotalPeople,mRightValue* mTotalPeople));
		}
		registerButton();
	}

	/**
	 * Posts a REFRESH message every 100 ms until the thread is interrupted. sleep clears the
	 * interrupt flag when it throws, so the catch sets the flag again, and that lets the loop
	 * condition end the thread.
	 */
	class RefreshThread extends Thread{
		@Override
		public void run() {
			while(!this.currentThread().isInterrupted()){
				Message message = new Message();
				message.what = REFRESH;
				myHandler.sendMessage(message);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					this.currentThread().interrupt();
				}
			}
		}
	}

	// Checking the first CBD option disables and clears all the others
	@SuppressLint("HandlerLeak")
	Handler myHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				
			case REFRESH:  
				
				// The state list is rebuilt from scratch on each tick. This needs the space dialog
				// to have been built with at least one district, because entry 0 of mCheckBoxes
				// and mSpaceView are used without a null check.
				mCheckboxState.clear();
				
				if(mCheckBoxes.get(0).isChecked()){
					for(int i = 1; i < mCheckBoxes.size(); i++){
						mCheckBoxes.get(i).setChecked(false);
						mCheckBoxes.get(i).setEnabled(false);

						
					}
				}	
				if(!mCheckBoxes.get(0).isChecked()){
					for(int i = 1; i < mCheckBoxes.size(); i++){						
						mCheckBoxes.get(i).setEnabled(true);

						
					}
				}
				for(int i = 0; i < mCheckBoxes.size(); i++){
					mCheckboxState.add(mCheckBoxes.get(i).isChecked());

				}							
				mSpaceView.invalidate();		

				break;   
		} 
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing unless user info is present. Otherwise it sends the dates, phone, meal time,
	 * place type id, size, price bounds and district ids to TailorStepActivity. placeTypeID is
	 * added only when a place type name equals mArea.
	 */
	private void goToOrder() {
		if(Router.getInstance().getUserInfo().isPresent()) {
			User user = Router.getInstance().getUserInfo().get().getUser();
			String phoneNum = user.getProfileMobile();
			Intent intent = new Intent();
            intent.setClass(mContext, TailorStepActivity.class);
			if(!TextUtils.isEmpty(phoneNum)){
				intent.putExtra("contact_phone_num", phoneNum);
			}
            Bundle bundle = new Bundle();
            bundle.putSerializable("dates", dates);
            intent.putExtras(bundle);
			intent.putExtra("contact_phone_num", phoneNum);
			//meal time
			intent.putExtra("diningType", mTime);
			//place type
            int i, j;
            for (i = 0; i < mPlaceType.size(); i++) {
                if (TextUtils.equals(mPlaceType.get(i).getName(), mArea)) {
                    int placeTypeID = mPlaceType.get(i).getId();
                    intent.putExtra("placeTypeID", placeTypeID);
                }
            }
            //quantity
            intent.putExtra("quantity", mTotalPeople);
            //expected price per person
			intent.putExtra("expectedPriceLower", mSeekBarVlaue.get(0));
			intent.putExtra("expectedPriceUpper", mSeekBarVlaue.get(1));
            //business district
            ArrayList<Integer> cbdIDs = new ArrayList<>();
            // Maps each confirmed name to the ids of the districts with that exact name; a name
            // shared by two districts adds both ids.
            for (i = 0; i < mMemoryText.size(); i++) {
                for (j = 0; j < mPlace.size(); j++) {
                    if (mPlace.get(j).getCBDName().equals(mMemoryText.get(i))) {
                        cbdIDs.add(mPlace.get(j).getCBDId());
                    }
                }
            }
			intent.putIntegerArrayListExtra("cbdIDs", cbdIDs);
			startActivity(intent);
			finalizeDialog();
			overridePendingTransition(R.anim.tailor_step_enter, R.anim.tailor_edit_exit);
		}
	}

    /**
     * Shows a message as a long-duration Toast in this activity's context.
     */
    public void showToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	}
    /**
     * Latest year the calendar offers, required by DatePickerController.
     */
    @Override
    public int getMaxYear() {
        return 2060;
    }

    /**
     * Toggles the tapped day in mTempDates, using CalendarSelectedDateInfo's equals for
     * membership. A new day is added with its circle drawn and marked changeable. Tapping a held
     * day removes it, and any remaining entries with the same year, month and day have their
     * circle and edit flags flipped. The adapter is then pointed at mTempDates and refreshed.
     */
    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // At most 10 days can be picked; a picked day can always be removed.
        if (mTempDates.size() < 10 || mTempDates.contains(new CalendarSelectedDateInfo(year, month, day, 0, true))) {
            CalendarSelectedDateInfo calendarSelectedDateInfo = new CalendarSelectedDateInfo(year, month, day, 0, true);

            if (!mTempDates.contains(calendarSelectedDateInfo)) {
                calendarSelectedDateInfo.setIsDrawCircle(true);
                calendarSelectedDateInfo.setChangeable(true);
                mTempDates.add(calendarSelectedDateInfo);
            } else {
                mTempDates.remove(calendarSelectedDateInfo);
                for (int i = 0; i <= mTempDates.size() - 1; i++) {
                    if ((mTempDates.get(i).getDay() == day) && (mTempDates.get(i).getMonth() == month) && (mTempDates.get(i).getYear() == year)) {
                        if (!mTempDates.get(i).isDrawCircle()) {
                            mTempDates.get(i).setIsDrawCircle(true);
							mTempDates.get(i).setIsEdit(true);
                        } else {
                            mTempDates.get(i).setIsDrawCircle(false);
							mTempDates.get(i).setIsEdit(false);
                        }
                    }
                }
            }
            dayPickerView.getmAdapter().setCalendarSelectedDateInfoArrayList(mTempDates);
			dayPickerView.getmAdapter().setIsShowForSeller(false);
			dayPickerView.getmAdapter().setIsShowForDetail(false);
            dayPickerView.getmAdapter().notifyDataSetChanged();
        } else {
            // Reached when 10 days are already held and the tapped day does not match one of them,
            // so the new day is not added. The toast shows the limit while the count is exactly
            // 10.
            for (int i = 0; i <= dates.size() - 1; i++) {
                final CalendarSelectedDateInfo calendarSelectedDateInfo = new CalendarSelectedDateInfo(year, month, day, 0 , false);
                if (mTempDates.contains(calendarSelectedDateInfo)) {
                    mTempDates.remove(calendarSelectedDateInfo);
                }
            }
            if (mTempDates.size() == 10) {
                Toast.makeText(this, "最多只能选择10个日期", Toast.LENGTH_SHORT).show();
            }
            dayPickerView.getmAdapter().setCalendarSelectedDateInfoArrayList(mTempDates);
			dayPickerView.getmAdapter().setIsShowForSeller(false);
			dayPickerView.getmAdapter().setIsShowForDetail(false);
            dayPickerView.getmAdapter().notifyDataSetChanged();
        }
    }

	/**
	 * Range selection gets no handling here; single day taps go through onDayOfMonthSelected.
	 */
	@Override
	public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

	}
}
