package com.example.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Records an uncaught exception in the log file (UtilsFile.writeLogToLocalFile, which keeps the
 * last crash only) and then hands it on to the handler that was installed before, so the system
 * still ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// A second init keeps the first saved handler, so the crash is never passed back to this
		// handler itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String log = buildCrashLog(thread, ex);
			Log.e(TAG, log);
			UtilsFile.writeLogToLocalFile(log);
		} catch (Throwable t) {
			// Recording must never hide the original crash.
			Log.e(TAG, "crash log not written", t);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// No handler was installed before (a plain JVM): do what the JVM does without one.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace(System.err);
		}
	}

	private String buildCrashLog(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(UtilTime.formatTimeToyyyymmddhhmmss(new Date())).append('\n');
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(info.versionName).append('\n');
			sb.append("versionCode=").append(info.versionCode).append('\n');
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("thread=").append(thread.getName()).append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());
		return sb.toString();
	}
}
