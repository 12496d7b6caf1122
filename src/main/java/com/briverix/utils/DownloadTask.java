/*
 * Downloads an update APK in the background, keeps it only if its package name matches the running
 * app, then opens the system installer on it. doInBackground first reuses an existing
 * briverix_update.apk whose version code is higher than the installed one; otherwise it streams
 * the URL into a temp file and renames that file on success. onProgressUpdate pushes the
 * percentage to the registered TextViews and ProgressBars and to an optional Handler.
 * onPostExecute launches the install intent or shows an error toast, then notifies the Handler and
 * the FinishListener. The static isRunning flag is true from onPreExecute until onPostExecute, and
 * cancelDownload sets a volatile flag that the read loop polls.
 */
package com.briverix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.controller.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import net.briverix.android.briverix.R;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Starts as an empty list and is replaced by the constructor or setter; when it is null,
	 * onProgressUpdate skips both the view updates and the Handler message.
	 */
	private ArrayList<View> mProgressViews = new ArrayList<View>();
	
	private Context mContext = null;
	
	private File mDestinationFile = null; // 下载的APK存放路径
	
	private File mTmpFile = null; // 下载过程中的临时文件
	
	/**
	 * Volatile because cancelDownload writes it on the caller's thread while the read loop in
	 * doInBackground polls it on the worker thread.
	 */
	private volatile boolean cancelFlag = false;
	
	/**
	 * Held as fields so the finally block in doInBackground can close whichever streams were
	 * opened.
	 */
	private InputStream is = null;
	
	private FileOutputStream fos = null;
	
	/**
	 * Last percentage passed to onProgressUpdate, returned by getProgress; it stays 0 when the
	 * server sends no length.
	 */
	private int mProgress = 0;
	
	/**
	 * Static, so it is shared by every instance: true from onPreExecute until the end of
	 * onPostExecute.
	 */
	public static boolean isRunning = false; // 是否正在下载
	
	/**
	 * Values for Message.what sent to the notification Handler; only the update message carries
	 * data, the percentage in arg1.
	 */
	public static final int HANDLER_ACTION_UPDATE_PROGRESS = 0x001;
	
	public static final int HANDLER_ACTION_NOTIFY_FINISHED = 0x002;
	
	public static final int HANDLER_ACTION_NOTIFY_ERROR = 0x003;
	
	private Handler mHandler = null;
	
	private FinishListener mFinishListener = null;
	
	/**
	 * assign views whose texts should display download progress while downloading
	 * @param progressViews
	 * @param context
	 */
	public DownloadTask(Context context, ArrayList<View> progressViews) {
		mContext = context;
		mProgressViews = progressViews;
	}
	
	/**
	 * assign views whose texts should display download progress while downloading 
	 * @param progressViews
	 */
	public void setProgressViews(ArrayList<View> progressViews) {
		mProgressViews = progressViews;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (mDestinationFile == null || !mDestinationFile.exists())
				return;
			
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
            // The task holds a plain Context, and starting an activity from a non-Activity context
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(mDestinationFile), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            
            if (mHandler != null) {
            	Message message = Message.obtain();
            	message.what = HANDLER_ACTION_NOTIFY_FINISHED;
            	mHandler.sendMessage(message);
            }
		} else {
			// cancelDownload also makes doInBackground return false, so the flag separates a user
			// cancel from a real failure; only the toast is skipped, and the Handler still gets
			// the error message.
			if (!cancelFlag) // cancel the download task is not an error
				Toast.makeText(mContext, R.string.error_download, Toast.LENGTH_SHORT).show();
			if (mHandler != null) {
				Message message = Message.obtain();
				message.what = HANDLER_ACTION_NOTIFY_ERROR;
				mHandler.sendMessage(message);
			}
		}
		
		if (mFinishListener != null) {
			mFinishListener.onFinish();
		}
		isRunning = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		isRunning = true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		if (mProgressViews != null) {
			// The percentage is already in 0..100 because doInBackground computes it against the
			// content length.
			mProgress = values[0];
			for(View view : mProgressViews)
				if (view instanceof TextView) {
					((TextView) view).setText(mProgress + "%");
				} else if (view instanceof ProgressBar) {
					((ProgressBar) view).setProgress(mProgress);
				}
			
			if (mHandler != null) {
            	Message message = Message.obtain();
                message.what = HANDLER_ACTION_UPDATE_PROGRESS;
                message.arg1 = mProgress;
                // Dropping any progress message the Handler has not yet processed keeps its queue
                // to the latest value, e.g. a pending 41 is removed before 42 is sent.
                mHandler.removeMessages(HANDLER_ACTION_UPDATE_PROGRESS);
                mHandler.sendMessage(message);
            }
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Fixed name under the app root path, so a finished download survives and can be reused by
		// a later run.
		mDestinationFile = new File(FileManager.getAppRootPath(), "briverix_update.apk");
		if (mDestinationFile.exists()) {
			// if downloaded apk file is legal, return directly
			if(checkExistApkAvailable()) {
				return true;
			} else {
				// A file that is not a newer version of this package is deleted and downloaded
				// again.
				mDestinationFile.delete();
			}
		}
		
		String url = params[0];
		if (url == null || url.equals("")) {
			return false;
		}
		
		boolean result = false;
		try {
			// The temp file is recreated empty on each attempt so leftover bytes from an earlier
			// run never reach the APK.
			mTmpFile = new File(FileManager.getAppRootPath(), "briverix_update.tmp");
			if (mTmpFile.exists())
				mTmpFile.delete();
			if (!mTmpFile.createNewFile()) {
				return false;
			}
			
			URL requestUrl = new URL(url);
			URLConnection conn = requestUrl.openConnection();
			conn.setRequestProperty("Accept", "application/vnd.android.package-archive");
			// getContentLength returns -1 when the server sends no length; then no progress is
			// reported.
			long totalSize = conn.getContentLength();
			long downloadedSize = 0;
			is = conn.getInputStream();
			fos = new FileOutputStream(mTmpFile);
			
			byte[] buff = new byte[2048];
			int readByteCount = 0;
			// The loop ends on cancel or when read returns -1 at end of stream; the cancel check
			// only runs between reads, so a blocked read finishes first.
			while (!cancelFlag && (readByteCount = is.read(buff)) > 0) {
				fos.write(buff, 0, readByteCount);
				downloadedSize += readByteCount;
				if (totalSize > 0)
					publishProgress((int)(downloadedSize * 100 / totalSize));
			}
			// A cancelled download leaves a partial temp file, which the finally block deletes.
			if (cancelFlag) {
				result = false;
			} else {
				// only a completed download is renamed to the apk file
				result = mTmpFile.renameTo(mDestinationFile);
				// the package installer verifies that an update of this package carries the same signature
				if (result && !isOwnPackageArchive(mDestinationFile)) {
					mDestinationFile.delete();
					result = false;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (Throwable t) {
			t.printStackTrace();
			result = false;
		} finally {
			// The streams are closed on every path once opened, including the early return when
			// createNewFile fails.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    // After a successful rename the temp file no longer exists, so this delete only clears
		    // failed or cancelled downloads.
		    if (mTmpFile != null && mTmpFile.exists()) 
		    	mTmpFile.delete();
		}
		
		return result;
	}

	/**
	 * Parses the archive without extra flags; an unparseable file gives null and so false, and
	 * only the package name is compared.
	 */
	private boolean isOwnPackageArchive(File apkFile) {
		PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
		return info != null && mContext.getPackageName().equals(info.packageName);
	}

	/**
	 * compare the apk file version info with local package, if the same or older, the file is illegal.
	 * @return true if legal
	 */
	private boolean checkExistApkAvailable() {
		// An archive the package manager cannot parse yields null info; the dereference throws and
		// the Throwable catch leaves the result false. Example: installed version code 12 and file
		// version code 13 returns true, while 12 or lower returns false.
		boolean isAvailableApkFile = false;
		try {
	        PackageManager pm = mContext.getPackageManager();
	        PackageInfo info = pm.getPackageArchiveInfo(mDestinationFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
	        
	        int newVersionCode = info.versionCode;
	        String newPkgName = info.packageName;
	        int oldVersionCode;
	        String oldPkgName;
	        try {
	        	PackageInfo oldInfo =  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	        	oldVersionCode = oldInfo.versionCode;
	        	oldPkgName = oldInfo.packageName;
	        } catch (PackageManager.NameNotFoundException e) {
	        	e.printStackTrace();
	        	return false;
	        }
	        
	        if (!oldPkgName.equals(newPkgName)) {
	        	isAvailableApkFile = false; 
	        } else {
	        	isAvailableApkFile = newVersionCode > oldVersionCode;
	        }
        } catch (Throwable t) {
        	t.printStackTrace();
        	android.util.Log.e("downloadtask", "parse existing apk file failed !"); 
        }
		
        return isAvailableApkFile;
	}
	
	/**
	 * Only sets the flag; AsyncTask.cancel is not called, so onPostExecute still runs with false.
	 * The toast requires a thread with a Looper, normally the UI thread.
	 */
	public void cancelDownload() {
		cancelFlag = true;
		
		Toast.makeText(mContext, R.string.cancel_download, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Called at the end of onPostExecute after a success or a failure, once the Handler message
	 * has been sent.
	 */
	public interface FinishListener {
		public void onFinish();
	}
	
	public void setFinishListener(FinishListener finishListener) {
		mFinishListener = finishListener;
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	/**
	 * Messages arrive on the Handler's own thread; the setter affects only callbacks that run
	 * after it.
	 */
	public void setNotificationHandler(Handler handler) {
		mHandler = handler;
	}
}
