/*
 * Downloads on a worker thread into update.apk in the app's external cache, then saves the path
 * and opens the installer on the main thread. Any download error is logged, and nothing else
 * happens.
 */
package com.minetix.client.utils.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.minetix.client.utils.LogUtils;
import com.minetix.client.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads the APK that a VersionModel names, keeps its path under apk_path and opens the installer on it. */
public class UpdateAppUtils {

	public static void launch(final Activity activity, final VersionModel model) {
		// The file name is fixed, so each download overwrites the last.
		final File apk = new File(activity.getExternalCacheDir(), "update.apk");
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(model.url).openStream(); OutputStream out = new FileOutputStream(apk)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				} catch (Exception e) {
					LogUtils.i("下载失败：" + e);
					return;
				}
				// The path is saved only after a complete download, so a later start can find and
				// delete the file, as currentVersionDeletesOldApkAndLogsIn checks.
				SPUtils.getInstance().put("apk_path", apk.getPath());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Uri.fromFile gives a file URI whose path equals the saved apk_path; the
						// install test compares the two.
						activity.startActivity(new Intent(Intent.ACTION_VIEW)
								.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				});
			}
		}.start();
	}
}
