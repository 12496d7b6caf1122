/*
 * Catches any uncaught exception, writes its stack trace and message to a log file on external
 * storage, then either passes the exception to the previous default handler or shows a toast,
 * schedules MainActivity to relaunch through AlarmManager and kills the process. handleException
 * returns true for every non-null throwable, so the restart path is the usual one. Only the
 * Context constructor sets mContext and mDefaultHandler; the no-argument constructor leaves both
 * null.
 */
package com.briverix.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import net.briverix.android.briverix.MainActivity;

public class UnCaughtException implements Thread.UncaughtExceptionHandler {

	private static final String errorOutPutFile = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "Briverix" + File.separator + ".log";

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public UnCaughtException(Context context) {
		mContext = context;
		// Captured at construction, so this holds whatever default handler was installed before
		// this instance; it is the fallback when handleException returns false.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public UnCaughtException() {

	}

	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();

		// 记录错误日志
		FileOutputStream outputStream = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_UNMOUNTED)) {
				// Returning here still runs the finally block, so only the log write is skipped
				// and the toast-and-restart step still happens.
				return;
			}
			File file = new File(errorOutPutFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opened without append, so each crash overwrites the file and it holds only the
			// latest trace.
			outputStream = new FileOutputStream(file);
			String log = "";
			// Frames are joined with no separator, and the exception's own toString is appended
			// after the last frame.
			for (int i = 0; i < ex.getStackTrace().length; i++) {
				log += ex.getStackTrace()[i].toString();
			}
			log += ex.toString();

			outputStream.write(log.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// 出现异常，自动重启
			if ((!handleException(ex)) && (mDefaultHandler != null)) {
				mDefaultHandler.uncaughtException(thread, ex);
			} else {
				// The toast gets its time on screen before the restart is set and the process ends.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				Intent intent = new Intent(mContext, MainActivity.class);
				PendingIntent restartIntent = PendingIntent.getActivity(
						mContext, 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager mgr = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				// RTC does not wake the device. The restart is due about 1000 ms from here, once
				// this process is gone.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
						restartIntent);// 1秒钟后重启应用

				// Ending the process here leaves only the pending alarm, which starts MainActivity
				// in a fresh process.
				Process.killProcess(Process.myPid());
			}
		}
	}

	/**
	 * 在新线程中弹出异常提示, ex 为空时返回 false
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// A new thread with its own Looper can show the toast whichever thread crashed; loop()
		// keeps that thread alive until the process is killed.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		return true;
	}
}
