/*
 * Offers an update in a dialog. When accepted, it downloads the file at url on a worker thread.
 * download posts each percentage to mProgress through the main-looper Handler. The finishing
 * runnable is posted after those updates; it dismisses the dialog and either toasts a failure or
 * opens the file with the package-archive viewer.
 */
package com.common.manage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 询问是否更新；确定后把新版本下载到外部存储 CommonUtil.pathSave + nameSave，显示进度，完成后打开安装界面。
 */
public class UpdateManager {
	private Context mContext;
	private ProgressDialog mProgress;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * The prompt uses the context passed in here, while the progress dialog and the install start
	 * use the one from the constructor.
	 */
	public void checkUpdateInfo(Context context, String text, final String url) {
		new AlertDialog.Builder(context).setTitle("软件更新").setMessage(text)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(url);
					}
				}).setNegativeButton("以后再说", null).create().show();
	}

	private void showDownloadDialog(final String url) {
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("正在下载");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMax(100);
		// Not cancelable, so it stays up until the download thread posts its result.
		mProgress.setCancelable(false);
		mProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = download(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.dismiss();
						if (file == null) {
							Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				});
			}
		}).start();
	}

	private File download(String url) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), CommonUtil.pathSave);
			dir.mkdirs();
			File file = new File(dir, CommonUtil.nameSave);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length; progress then stays at 0 for the whole
			// download.
			final int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n, count = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				// The multiply is done in long to avoid int overflow past about 21 MB: 3,000,000
				// of 12,000,000 bytes gives 25.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			return null;
		}
	}
}
