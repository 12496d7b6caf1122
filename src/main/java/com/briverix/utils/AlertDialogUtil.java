package com.briverix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import net.briverix.android.briverix.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A confirm / cancel dialog. Each getInstance() call gives a new one: create it, set the button
 * texts and the listener, then show it. The listener is looked up when a button is tapped, so it
 * may be set after showDialog().
 */
public class AlertDialogUtil {
    private AlertDialog mDialog;
    private OnClickListener mOnClickListener;
    private boolean mNotice;

    public interface OnClickListener {
        void ConfirmOnClick();

        void CancelOnClick();
    }

    public static AlertDialogUtil getInstance() {
        return new AlertDialogUtil();
    }

    private DialogInterface.OnClickListener mButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mOnClickListener.ConfirmOnClick();
            } else {
                mOnClickListener.CancelOnClick();
            }
        }
    };

    /**
     * A title, a message, a confirm and a cancel button.
     */
    public void createPromptDialog(Context context, String title, String message) {
        mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
        setButtonText(context.getString(R.string.dialog_confirm), context.getString(R.string.dialog_cancel));
    }

    /**
     * A title, a message and only a confirm button.
     */
    public void createNoticeDialog(Context context, String title, String message) {
        mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
        mNotice = true;
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_confirm), mButtonListener);
    }

    /**
     * A 24-hour spinner time picker set to the date's time (now when the date is null). The
     * minute wheel counts five-minute steps, so it starts at minutes / 5.
     */
    public TimePicker createTimePickerDialog(Context context, Date date) {
        TimePicker timePicker = (TimePicker) LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / 5);
        mDialog = new AlertDialog.Builder(context).setView(timePicker).create();
        setButtonText(context.getString(R.string.dialog_confirm), context.getString(R.string.dialog_cancel));
        return timePicker;
    }

    /**
     * Shows the given layout, whose root is a RadioGroup, with confirm and cancel buttons.
     */
    public RadioGroup createRadioListDialog(Context context, int layoutRes) {
        RadioGroup radioGroup = (RadioGroup) LayoutInflater.from(context).inflate(layoutRes, null);
        mDialog = new AlertDialog.Builder(context).setView(radioGroup).create();
        setButtonText(context.getString(R.string.dialog_confirm), context.getString(R.string.dialog_cancel));
        return radioGroup;
    }

    /**
     * A notice dialog keeps its single button: the cancel text is not used there.
     */
    public void setButtonText(String confirm, String cancel) {
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, confirm, mButtonListener);
        if (!mNotice) {
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, mButtonListener);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }
}
