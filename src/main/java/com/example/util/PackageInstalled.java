/*
 * The flow starts at showDownloadDialog on the main thread. Its download button installs at once
 * when dir/apkName exists and otherwise runs DownloadTask. The task's onPreExecute shows a
 * progress dialog, doInBackground streams url into a temporary file and reports percentages, and
 * onPostExecute dismisses the dialog and either opens the installer or shows a failure toast. All
 * four fields are set once in the constructor and are read by both the dialog and the task.
 */
package com.example.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Offers a partner app that is not installed: asks, downloads its APK from url into dir/apkName
 * with a progress dialog, and opens the installer on it. An APK already downloaded there is opened
 * without downloading again.
 */
public class PackageInstalled {
	private Context mContext;
	private String apkName;
	private String dir;
	private String url;

	public PackageInstalled(Context context, String apkName, String dir, String url) {
		this.mContext = context;
		this.apkName = apkName;
		this.dir = dir;
		this.url = url;
	}

	/**
	 * Checks by package name through the given context; the stored fields are not used.
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("下载提示");
		builder.setMessage("该应用尚未安装，是否下载安装？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				File apk = new File(dir, apkName);
				// Only existence is checked, and a download reaches this name only by renaming a
				// finished temporary file.
				if (apk.exists()) {
					installApk(apk);
				} else {
					new DownloadTask().execute();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because mContext need not be an Activity, and starting an activity from another
		// kind of context without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private class DownloadTask extends AsyncTask<Void, Integer, File> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Returns the saved APK, or null when the download failed (nothing is left behind then).
		 */
		@Override
		protected File doInBackground(Void... params) {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File apk = new File(folder, apkName);
			// Bytes land in apkName.tmp, so an interrupted download never sits under the name that
			// the dialog treats as complete.
			File part = new File(folder, apkName + ".tmp");
			InputStream input = null;
			FileOutputStream output = null;
			try {
				URLConnection conn = new URL(url).openConnection();
				input = conn.getInputStream();
				// This is -1 when the server sends no length; then no progress is published and
				// the bar stays at 0.
				int total = conn.getContentLength();
				output = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				int read;
				int written = 0;
				while ((read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
					written += read;
					if (total > 0) {
						// Computed in long so that written*100 cannot overflow int for files over
						// about 21 million bytes; 1,048,576 of 4,194,304 bytes gives 25.
						publishProgress((int) (written * 100L / total));
					}
				}
				output.close();
				// Closed before the rename so every byte is on disk, then nulled so that finally
				// does not close it a second time.
				output = null;
				if (!part.renameTo(apk)) {
					part.delete();
					return null;
				}
				return apk;
			} catch (IOException e) {
				e.printStackTrace();
				part.delete();
				return null;
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apk) {
			progressDialog.dismiss();
			if (apk == null) {
				UtilsToast.showLongToast(mContext, "下载失败，~~(>_<)~~");
			} else {
				installApk(apk);
			}
		}
	}
}
