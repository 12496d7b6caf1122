/*
 * Collects the last step of a tailor order: it copies the earlier steps' choices from the
 * launching intent into a TailorOrder, lets the user record, replay and delete one voice note, and
 * lets them pick a verified phone number before submitting. One tap target drives a four-state
 * cycle kept in currentRecState. Meanwhile runnable re-posts itself on mHandler every second,
 * counting currentTime during recording and playback, and finishTime keeps the recorded length.
 * Submitting first uploads the file at fileName with AVFile and stores the returned URL on the
 * order; only then does startTailor send it. A missing file or a failed upload leads to a prompt
 * that can still create the order without audio, and back, home, the phone change and submit all
 * use switchOtherState to stop a running recording or playback.
 */
package net.briverix.android.briverix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.tailor.TailorCreateCallback;
import com.briverix.android.briverix.model.tailor.TailorOrder;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.view.AudioProgressImageView;
import com.briverix.view.calendar.CalendarSelectedDateInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Tailor与Tailor的分步创建
 */
@ContentView(R.layout.activity_selforder_submit)
public class TailorStepActivity extends BaseActivity {

    /**
     * Holds the activity itself, so it is the Context used for the private audio directory and for
     * the audio focus calls.
     */
    private Context context = this;
    private String mPhoneNumber;
    private String mCountryCode;
    /**
     * Built in registerViews from the intent extras; uploadRecordingFile later adds the audio URL
     * before startTailor sends the order.
     */
    private TailorOrder mTailorOrder;
    private final String TAG = "TailorStepActivity";

    private String mDiningType;
    private int mPlaceTypeID;
    private int mQuantity;
    private int mExpectedPriceLower;
    private int mExpectedPriceUpper;
    /**
     * The selected dates as year-month-day strings for the order, built from mDates in
     * registerViews.
     */
    private ArrayList<String> mFinaDates;
    private ArrayList<Integer> mCbdIDs;
    private ArrayList<CalendarSelectedDateInfo> mDates;

    @ViewInject(R.id.tailor_show_phone)
    private TextView mPhoneText;

    @ViewInject(R.id.tailor_choose_phone)
    private LinearLayout mChoosePhone;

    @ViewInject(R.id.tailor_show_prepare_record)
    private RelativeLayout mPrepareLinear;

    @ViewInject(R.id.tailor_show_record_require)
    private LinearLayout mRequireLinear;

    @ViewInject(R.id.tailor_record_delete)
    private ImageView mDeleteImage;

    @ViewInject(R.id.tailor_record_text)
    private TextView mRecordText;

    @ViewInject(R.id.tailor_show_time)
    private TextView mRecordTime;

    @ViewInject(R.id.record_state_image)
    private FrameLayout mFramState;

    @ViewInject(R.id.record_state_prepare)
    private ImageView mRecordStatePrepare;

    @ViewInject(R.id.record_state_start)
    private ImageView mRecordStateStart;

    @ViewInject(R.id.record_state_finish)
    private ImageView mRecordStateFinish;

    @ViewInject(R.id.record_state_stop)
    private AudioProgressImageView mRecordStateStop;

    @ViewInject(R.id.record_state_text)
    private TextView mRecordStateText;

    @ViewInject(R.id.meal_btn)
    private Button mMealBtn;

    @ViewInject(R.id.tailor_edit_second)
    private Toolbar mToolbar;

    /**
     * Non-null only between a successful startAudio and stopRecording; stopRecording nulls it so a
     * second call does nothing.
     */
    private MediaRecorder mRecorder;
    /**
     * Seconds counted by runnable: first the recording length, then, after being reset to 0, the
     * playback position.
     */
    private int currentTime;
    /**
     * Length of the finished recording in seconds, copied from currentTime when recording ends; 0
     * means no recording, which keeps runnable from ending anything on its own.
     */
    private int finishTime;
    /**
     * Request code for VerifyPhoneNumActivity, matched in onActivityResult.
     */
    private static final int VERIFY_PHONE = 0;

    /**
     * The RECORD_* names give the action the next tap performs: RECORD_START means idle with no
     * recording, RECORD_FINISH means recording and the next tap finishes it, RECORD_PLAY
     * means a recording exists and the next tap plays it, RECORD_STOP means playing and the next
     * tap stops it.
     */
    private static final int RECORD_START = 1;
    private static final int RECORD_FINISH = 2;
    private static final int RECORD_PLAY = 3;
    private static final int RECORD_STOP = 4;

    /**
     * Changed by the tap listener, switchOtherState, the delete dialog and runnable; back, home
     * and submit read it to decide whether to stop audio first.
     */
    private int currentRecState = RECORD_START;
    /**
     * Set in onCreate to one fixed file, so each new recording replaces the previous one and every
     * upload, delete and existence check uses this path.
     */
    private String fileName = "";

    /**
     * Formats seconds as two-digit minutes and seconds with prime marks: for 75, minute is 1 and
     * second is 15, giving 01’15’’. Zero or negative input gives the all-zero text.
     */
    private static String secToTime(int time) {
        String timeStr = null;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00’00’’";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + "’" + unitFormat(second) + "’’";
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives 07 while 12 stays 12.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDir creates the audio directory in app-private storage if needed; fileName is set
        // before registerViews attaches the listeners that read it.
        File dataDir = context.getDir("audio", MODE_PRIVATE);
        fileName = dataDir.getAbsolutePath() + "/audio.aac";
        registerViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves the same as onBackPressed: when no audio is running, an existing recording
        // file needs confirmation before leaving, and without one the activity finishes at once.
        if (item.getItemId() == android.R.id.home) {
            // 如果是录音中返回, 先停止录音, 变更录音状态到停止录音状态
            if (currentRecState == RECORD_FINISH || currentRecState == RECORD_STOP) {
                switchOtherState();
            } else {
                File file = new File(fileName);
                if (file.exists()) {
                    createAudioDeleteDialog();
                } else {
                    finish();
                }
            }
            // Handled here: BaseActivity would finish at once and skip the steps above.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("私人订制");
        // When mIntent is null no order is built here, but the listeners below are still attached.
        if (mIntent != null) {
            mPhoneNumber = mIntent.getStringExtra("contact_phone_num");
            // 获取intent中的值
            mDiningType = mIntent.getStringExtra("diningType");
            // Missing int extras default to 0.
            mPlaceTypeID = mIntent.getIntExtra("placeTypeID", 0);
            mQuantity = mIntent.getIntExtra("quantity", 0);
            mExpectedPriceLower = mIntent.getIntExtra("expectedPriceLower", 0);
            mExpectedPriceUpper = mIntent.getIntExtra("expectedPriceUpper", 0);
            mCbdIDs = mIntent.getIntegerArrayListExtra("cbdIDs");
            mDates = (ArrayList<CalendarSelectedDateInfo>) mIntent.getSerializableExtra("dates");
            //时间格式转换
            mFinaDates = new ArrayList<>();
            // The month is shifted up by one and no part is zero-padded, so a month value of 2 and
            // a day of 5 become the segments 3 and 5.
            for (int i = 0; i < mDates.size(); i++) {
                mFinaDates.add(mDates.get(i).getYear() + "-" + (mDates.get(i).getMonth() + 1)
                        + "-" + mDates.get(i).getDay());
            }
            // 创建Tailor对象
            if (mTailorOrder == null) {
                // Created only once, so a repeat call to registerViews updates the same order.
                mTailorOrder = new TailorOrder();
            }
            mTailorOrder.setDiningType(mDiningType);
            mTailorOrder.setPlaceTypeID(mPlaceTypeID);
            mTailorOrder.setQuantity(mQuantity);
            mTailorOrder.setExpectedPriceLower(mExpectedPriceLower);
            mTailorOrder.setExpectedPriceUpper(mExpectedPriceUpper);
            mTailorOrder.setDates(mFinaDates);
            // The platform field is fixed to android for every order from this screen.
            mTailorOrder.setPlatform("android");
            mTailorOrder.setCbdIDs(mCbdIDs);
            // 设置手机号
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                // Only a non-empty number is shown; the submit button checks mPhoneNumber itself.
                mPhoneText.setText(mPhoneNumber);
            }
        }

        // Each tap advances currentRecState one step. RECORD_START to RECORD_FINISH begins
        // recording, RECORD_FINISH to RECORD_PLAY ends it, RECORD_PLAY to RECORD_STOP plays it,
        // and RECORD_STOP back to RECORD_PLAY halts playback. Returning to RECORD_START happens
        // only through the delete dialog.
        mFramState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRecState == RECORD_START) {
                    //准备录音
                    mRequireLinear.setVisibility(View.GONE);
                    mPrepareLinear.setVisibility(View.VISIBLE);
                    mRecordStateFinish.setVisibility(View.VISIBLE);
                    mRecordStatePrepare.setVisibility(View.GONE);
                    mRecordStateText.setText("点击结束");
                    //开始录音
                    startAudio();
                    // The state changes right after startAudio even if the recorder failed, so the
                    // next tap runs the finish branch, where stopRecording skips a null recorder.
                    currentRecState = RECORD_FINISH;
                    //开始计时
                    mHandler.postDelayed(runnable, 1000);
                } else if (currentRecState == RECORD_FINISH) {
                    //开始播放
                    mRecordStateStart.setVisibility(View.VISIBLE);
                    mRecordStateFinish.setVisibility(View.GONE);
                    mRecordStateText.setText("点击播放");
                    //录音已完成
                    mRecordText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mRecordText.setText("已完成");
                    //设置删除按钮
                    mDeleteImage.setVisibility(View.VISIBLE);
                    //停止录音
                    stopRecording();
                    //开启音乐
                    muteAudioFocus(context, false);
                    currentRecState = RECORD_PLAY;
                    //停止计时
                    mHandler.removeCallbacks(runnable);
                    // finishTime now holds the recorded seconds; runnable compares against it to
                    // end playback, and the upload adds it to the URL.
                    finishTime = currentTime;
                } else if (currentRecState == RECORD_PLAY) {
                    //开始播放录音
                    mRecordStateStop.setVisibility(View.VISIBLE);
                    mRecordStateStart.setVisibility(View.GONE);
                    mRecordStateText.setText("点击停止");
                    // Resetting currentTime makes the timer count playback seconds from 0 up to
                    // finishTime, where runnable returns to RECORD_PLAY by itself.
                    currentTime = 0;
                    //开始播放计时
                    mHandler.postDelayed(runnable, 1000);
                    //播放录音
                    mRecordStateStop.setAudio(fileName);
                    // The progress listener does nothing, so playback is ended by runnable or by a
                    // tap.
                    mRecordStateStop.start(new AudioProgressImageView.OnPlayProgressChangeListener() {
                        @Override
                        public void start() {
                        }

                        @Override
                        public void playing(int currentTime) {
                        }

                        @Override
                        public void stop() {
                        }
                    });
                    currentRecState = RECORD_STOP;
                } else if (currentRecState == RECORD_STOP) {
                    //停止录音播放
                    mRecordStateStart.setVisibility(View.VISIBLE);
                    mRecordStateStop.setVisibility(View.GONE);
                    //显示录音总时长
                    mRecordTime.setText(secToTime(finishTime));
                    mRecordStateText.setText("点击播放");
                    //停止播放计时
                    mHandler.removeCallbacks(runnable);
                    //释放音频资源
                    mRecordStateStop.releaseAudio();
                    //修改录音状态
                    currentRecState = RECORD_PLAY;
                    //开启音乐状态
                    muteAudioFocus(context, false);
                }
            }
        });

        //更换手机号
        mChoosePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更换手机号要停止录音操作
                switchOtherState();
                // The current number is passed along; the verified number comes back in
                // onActivityResult under VERIFY_PHONE.
                Intent intent = new Intent(TailorStepActivity.this, VerifyPhoneNumActivity.class);
                intent.putExtra("from_order", true);
                intent.putExtra("phone_number", mPhoneNumber);
                startActivityForResult(intent, VERIFY_PHONE);
            }
        });

        //弹出删除录音对话框
        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(TailorStepActivity.this).inflate(R.layout.activity_tailor_delete_record, null);

                // A new dialog with its own inflated layout is built on each tap.
                final AlertDialog deleteDialog = new AlertDialog.Builder(TailorStepActivity.this).setView(view).create();
                deleteDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                Button cancelBtn = (Button) view.findViewById(R.id.tailor_delete_btn_cancel);
                Button confirmBtn = (Button) view.findViewById(R.id.tailor_delete_btn_confirm);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //修改页面状态并删除录音
                        mRequireLinear.setVisibility(View.VISIBLE);
                        mPrepareLinear.setVisibility(View.GONE);
                        mDeleteImage.setVisibility(View.GONE);
                        // Restores the recording-point icon that the finish branch removed from
                        // mRecordText.
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.tailor_record_point);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mRecordText.setCompoundDrawables(drawable, null, null, null);
                        mRecordText.setText("录音中......");
                        mRecordStatePrepare.setVisibility(View.VISIBLE);
                        mRecordStateStart.setVisibility(View.GONE);
                        mRecordStateStop.setVisibility(View.GONE);
                        // Zeroing both times and removing the timer lets the next tap start a
                        // fresh recording in the same file; with finishTime at 0, runnable will
                        // not end it early.
                        currentTime = 0;
                        finishTime = 0;
                        deleteAudioFile();
                        currentRecState = RECORD_START;
                        //停止播放计时
                        mHandler.removeCallbacks(runnable);
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();
            }
        });

        //成为吃货点击事件
        mMealBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone number is required before any upload or order request.
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    Toast.makeText(TailorStepActivity.this, R.string.set_contact_mobile, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 如果是录音中状态, 点击成为吃货无效.
                if (currentRecState == RECORD_FINISH || currentRecState == RECORD_STOP) {
                    // Only stops the recording or playback; a second tap is needed to submit.
                    switchOtherState();
                } else {
                    // Submission always goes through the upload step, which handles the case where
                    // no recording file exists.
                    uploadRecordingFile(fileName);
                }
            }
        });
    }

    //返回按钮如果有录音情况
    @Override
    public void onBackPressed() {
        // 如果是录音中返回或播放中返回, 先停止录音, 变更录音状态到停止录音状态
        if (currentRecState == RECORD_FINISH || currentRecState == RECORD_STOP) {
            switchOtherState();
        } else {
            // An existing file means a finished recording would be lost, so leaving asks for
            // confirmation; onDestroy deletes the file after finish.
            File file = new File(fileName);
            if (file.exists()) {
                createAudioDeleteDialog();
            } else {
                finish();
            }
        }
    }

    //切换录音其他的操作
    private void switchOtherState() {
        //录音界面点击事件相同
        if (currentRecState == RECORD_FINISH) {
            //录音已完成
            mRecordStateStart.setVisibility(View.VISIBLE);
            // Same steps as the finish branch of the tap listener: recording ends and finishTime
            // is saved.
            mRecordStateFinish.setVisibility(View.GONE);
            mRecordStateText.setText("点击播放");
            //录音已完成
            mRecordText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mRecordText.setText("已完成");
            //设置删除按钮
            mDeleteImage.setVisibility(View.VISIBLE);
            //停止录音
            stopRecording();
            //开启音乐
            muteAudioFocus(context, false);
            currentRecState = RECORD_PLAY;
            //停止计时
            mHandler.removeCallbacks(runnable);
            finishTime = currentTime;
        } else if (currentRecState == RECORD_STOP) {
            //停止录音播放
            mRecordStateStart.setVisibility(View.VISIBLE);
            // Same steps as the stop branch of the tap listener; in RECORD_START and RECORD_PLAY
            // this method does nothing.
            mRecordStateStop.setVisibility(View.GONE);
            //显示录音总时长
            mRecordTime.setText(secToTime(finishTime));
            mRecordStateText.setText("点击播放");
            //停止播放计时
            mHandler.removeCallbacks(runnable);
            //释放音频资源
            mRecordStateStop.releaseAudio();
            currentRecState = RECORD_PLAY;
            //开启音乐状态
            muteAudioFocus(context, false);
        }
    }

    //返回手机号的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful verification replaces the number, but the check below runs for any
        // result, so a cancelled return still enables the button if a number was already set.
        if (requestCode == VERIFY_PHONE && resultCode == RESULT_OK) {
            // 手机验证成功回来, 将手机号显示
            mPhoneNumber = data.getStringExtra("verified_phone_num");
            // The country code appears only in the label; mPhoneNumber, which is checked before
            // submitting, holds the number alone.
            mCountryCode = data.getStringExtra("country_code");
            // 显示含有国别码的手机号
            mPhoneText.setText(mCountryCode + " " + mPhoneNumber);
        }
        if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
            // 按钮可以使用
            mMealBtn.setEnabled(true);
        }
    }

    //开始录音
    private void startAudio() {
        // 音乐暂停
        muteAudioFocus(context, true);
        // 开始录音
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the format before the
        // encoder and prepare. This setup gives mono AAC in an ADTS stream, sampled at 8000 Hz and
        // encoded at 16000 bit/s.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioEncodingBitRate(16000);
        mRecorder.setAudioSamplingRate(8000);
        // createFile removes any previous recording and creates an empty file at fileName.
        File file = createFile();
        mRecorder.setOutputFile(file.getAbsolutePath());
        try {
            //准备录音
            mRecorder.prepare();
            mRecorder.start();
        } catch (IllegalStateException e) {
            // A recorder that failed to prepare or start is released without stop, so
            // stopRecording finds nothing to stop, and its empty file is not uploaded.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            deleteAudioFile();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            deleteAudioFile();
        }
    }

    //音乐播放的暂停播放
    private void muteAudioFocus(Context context, boolean bMute) {
        // Both calls pass a null listener, so focus changes from other apps are not reported back;
        // transient focus asks other audio to pause, and abandoning it lets that audio resume.
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (bMute) {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                am.abandonAudioFocus(null);
            }
        }
    }

    //录音文件
    private File createFile() {
        // An IOException on creation is only logged, and the File object is still returned.
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    //删除录音文件
    private void deleteAudioFile() {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    //停止录音
    private void stopRecording() {
        // Nulling the field after release makes later calls, such as the one from onDestroy, do
        // nothing.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
        }
        mRecorder = null;
    }

    //按键结束时删除文件
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recording is deleted on every destroy, so a recording does not carry over to a new
        // visit.
        deleteAudioFile();
        stopRecording();
        //释放播放资源
        mRecordStateStop.releaseAudio();
        //停止计时
        mHandler.removeCallbacks(runnable);
    }

    /**
     * 是否有有效的录音
     *
     * @param fileName
     */
    private void uploadRecordingFile(String fileName) {
        // Each path below calls finalizeDialog to close this progress dialog before showing
        // anything else.
        createDialog("正在上传");
        final File file = new File(fileName);
        // Outside recording, the file exists only after a finished recording, because deleting, a
        // failed recorder start and onDestroy all remove it.
        if (file.exists()) {
            try {
                // The upload is named audio.aac whatever the local path is.
                final AVFile avFile = AVFile.withAbsoluteLocalPath("audio.aac", fileName);
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        finalizeDialog();
                        String url = avFile.getUrl();
                        // Success is judged by a non-empty URL, not by the exception; with a
                        // finishTime of 12, the stored URL ends in ?time=12.
                        if (url != null && !url.equals("")) {
                            // The URL gets a time query parameter carrying the recorded length.
                            mTailorOrder.setAudioUrl(avFile.getUrl() + "?time=" + finishTime);
                            Log.i(TAG, "URL: " + mTailorOrder.getAudioUrl());
                            startTailor();
                        } else {
                            createAudioUploadFailureAlertDialog();
                        }
                    }
                }, new ProgressCallback() {
                    // Progress values are only logged.
                    @Override
                    public void done(Integer integer) {
                        //这个就是上传文件的进度了
                        Log.i(TAG, "进度: " + integer);
                    }
                });
            } catch (IOException ex) {
                // A failure to read the local file leads to the same retry-or-skip prompt as a
                // failed upload.
                ex.printStackTrace();
                finalizeDialog();
                createAudioUploadFailureAlertDialog();
            }
        } else {
            Log.i(TAG, "没有录音");
            //显示一个一件的消息提示窗, 提示没有录音
            finalizeDialog();
            // From this prompt the user can create the order without audio, or stay and record.
            createNoAudioAlertDialog();
        }
    }

    //弹出消息提示窗(没有录音)
    private void createNoAudioAlertDialog() {
        // Confirming creates the order with no audio URL; cancelling only closes the prompt.
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createPromptDialog(this, getString(R.string.alert), getString(R.string.tailor_no_audio_tips));
        alertDialogUtil.setButtonText(getString(R.string.confirm), getString(R.string.cancel));
        alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {
                // 关闭提示窗
                alertDialogUtil.dismissDialog();
            }

            @Override
            public void ConfirmOnClick() {
                // 关闭提示窗
                alertDialogUtil.dismissDialog();
                //创建订单
                startTailor();
            }
        });
        alertDialogUtil.showDialog();
    }

    //弹出消息提示窗(离开私人退出)
    private void createAudioDeleteDialog() {
        // Shown by back and home when a recording file exists; confirming finishes the activity,
        // and onDestroy then deletes the file.
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createPromptDialog(this, getString(R.string.alert), getString(R.string.tailor_audio_delete_tips));
        alertDialogUtil.setButtonText(getString(R.string.confirm), getString(R.string.cancel));
        alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {
                // 关闭提示窗
                alertDialogUtil.dismissDialog();
            }

            @Override
            public void ConfirmOnClick() {
                // 关闭提示窗
                alertDialogUtil.dismissDialog();
                //关闭页面
                finish();
            }
        });
        alertDialogUtil.showDialog();
    }

    //弹出消息提示窗(音频上传失败)
    private void createAudioUploadFailureAlertDialog() {
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createPromptDialog(this, getString(R.string.tailor_audio_upload_failure_title),
                getString(R.string.tailor_audio_upload_failure_tips));
        // Here the confirm slot means retry and the cancel slot means submit without audio, so
        // CancelOnClick goes on to startTailor.
        alertDialogUtil.setButtonText(getString(R.string.tailor_audio_retry), getString(R.string.tailor_audio_direct));
        alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {
                // 关闭提示窗
                alertDialogUtil.dismissDialog();
                // 直接创建Tailor订单
                startTailor();
            }

            // Retrying re-runs the whole upload, including its progress dialog and file check.
            @Override
            public void ConfirmOnClick() {
                // 关闭提示窗
                alertDialogUtil.dismissDialog();
                // 重新上传录音文件
                uploadRecordingFile(fileName);
            }
        });
        alertDialogUtil.showDialog();
    }

    // 发出创建Tailor订单的请求
    private void startTailor() {
        // Both callbacks close this dialog; the order goes out with whatever audio URL was set,
        // possibly none.
        createDialog("正在创建定制料理");
        Router.getTailorModule().createOrder(mTailorOrder, new OneParameterExpression<TailorCreateCallback>() {
            @Override
            public void action(TailorCreateCallback tailorCreateCallback) {
                finalizeDialog();
                // A non-null result opens the success screen with the new order ID; this activity
                // is not finished and stays on the back stack.
                if(tailorCreateCallback != null) {
                    Intent intent = new Intent(TailorStepActivity.this, TailorEditSuccessActivity.class);
                    intent.putExtra("orderID", tailorCreateCallback.getItem().getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.tailor_step_enter, R.anim.tailor_edit_exit);
                }else {
                    Toast.makeText(mContext, "订单创建失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new OneParameterExpression<String>() {
            // The error callback shows the message it receives.
            @Override
            public void action(String errorMsg) {
                finalizeDialog();
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //计时器start
    Handler mHandler = new Handler();
    /**
     * Runs on the main thread through mHandler. It re-posts itself before counting, so each tick
     * keeps the next one scheduled until removeCallbacks cancels it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            mHandler.postDelayed(runnable, 1000);
            currentTime++;
            mRecordTime.setText(secToTime(currentTime));
            // Only playback ends here, since finishTime is 0 during recording. With a finishTime
            // of 5, playback ticks show 1 to 5, and the fifth tick returns to RECORD_PLAY and
            // cancels the tick it just posted.
            if(finishTime == currentTime && currentTime != 0 && finishTime != 0) {
                //开始播放
                mRecordStateStart.setVisibility(View.VISIBLE);
                mRecordStateStop.setVisibility(View.GONE);
                mRecordStateText.setText("点击播放");
                currentRecState = RECORD_PLAY;
                //停止计时
                mHandler.removeCallbacks(runnable);
            }
        }
    };

}
