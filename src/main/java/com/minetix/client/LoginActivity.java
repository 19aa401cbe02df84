/*
 * Drives the startup screen: it records the device IMEI, asks the server over SOAP whether a newer
 * APK exists, and, if none is needed, starts the socket connection, then waits for socket
 * broadcasts to move on. Control flows from onCreate, after one second and only with a network, to
 * initUpdateAndSocket, then to startSocket. The receiver built in initVariables reacts to login
 * success or failure. The auto_conn preference, read once in onCreate, gates both automatic
 * startSocket calls, and the button label doubles as the connection state that onClick reads.
 */
package com.minetix.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.client.base.NDActivity;
import com.minetix.client.base.NDApplication;
import com.minetix.client.socket.NDSoapUtil;
import com.minetix.client.socket.SocketConst;
import com.minetix.client.utils.ActivityUtils;
import com.minetix.client.utils.AppUtils;
import com.minetix.client.utils.AutoUtils;
import com.minetix.client.utils.FileUtils;
import com.minetix.client.utils.LogUtils;
import com.minetix.client.utils.NetworkUtils;
import com.minetix.client.utils.PhoneUtils;
import com.minetix.client.utils.SPUtils;
import com.minetix.client.utils.ToastUtils;
import com.minetix.client.utils.update.UpdateAppUtils;
import com.minetix.client.utils.update.VersionModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends NDActivity {

	private TextView mTitlebarTitleTextView;
	private ImageView mSettingImageView;
	private TextView mHintTextView;
    private TextView mIMEITextView;
	private Button mCancelButton;
	private boolean auto_conn;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_login);
		AutoUtils.auto(this);
		mTitlebarTitleTextView = findViewById(R.id.titlebar_title);
		mSettingImageView = findViewById(R.id.iv_setting);
		mHintTextView = findViewById(R.id.login_hint);
		mIMEITextView = findViewById(R.id.login_imei);
		mCancelButton= findViewById(R.id.login_cancel);
		mCancelButton.setOnClickListener(this);
		mSettingImageView.setOnClickListener(this);

		// Stored on the shared NDApplication static; an empty value only produces a toast and
		// startup continues without it.
		NDApplication.IMEI = PhoneUtils.getIMEI();

		if (TextUtils.isEmpty(NDApplication.IMEI)) {
			ToastUtils.showShort("获取IMEI号错误，请联系管理员");

		} else {
            mIMEITextView.setText("IMEI:" + NDApplication.IMEI);
		}

		// Defaults to true when never saved; SettingActivity writes this key. When false, the
		// button reads connect and neither automatic startSocket call runs.
		auto_conn = SPUtils.getInstance().getBoolean("auto_conn", true);

		if (!auto_conn) {
			mHintTextView.setText("暂未自动连接服务器，请重试...");
			mCancelButton.setText("连接");
		}

		if (NetworkUtils.isConnected()) {
			// The Handler is created on the main thread, so the check runs there one second later;
			// without a network nothing is scheduled and the user must press the retry button.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initUpdateAndSocket();
				}
			}, 1000);
		} else {
			mHintTextView.setText("当前暂无网络，请设置网络...");
			mCancelButton.setText("重试");
		}

	}


	/**
	 * Requests the latest APK version for device type 2, then either launches an update or
	 * continues to the socket connection; any failure, including a parse error, still reaches
	 * startSocket when auto_conn is set.
	 */
	private void initUpdateAndSocket() {
		Map<String, Object> map = new HashMap<>();
		map.put("nDevType", 2);
		NDSoapUtil.connect("GetApkUpgradeInfo", map, new com.minetix.client.socket.network.Callback() {
			@Override
			public void onResponse(SoapEnvelope response) {
				try {
					SoapObject bodyIn = (SoapObject) response.bodyIn;
					// A missing or non-numeric nApkVer throws here and the catch routes it to
					// onFailure. Example: server 12 with installed 11 takes the update branch;
					// server 11 with installed 11 does not.
					final int nApkVer = Integer.parseInt(bodyIn.getPropertyAsString("nApkVer"));
					final String strApkUrl = bodyIn.getPropertyAsString("strApkUrl");
					final String strApkDesc = bodyIn.getPropertyAsString("strApkDesc");

					// UI work is posted with runOnUiThread so it runs on the main thread whichever
					// thread delivers the response.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showLong("当前版本" + AppUtils.getAppVersionCode() + "服务器版本：" + nApkVer);
						}
					});

					if (AppUtils.getAppVersionCode() < nApkVer) {
						//如果服务器版本大于本机版本，则更新

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mHintTextView.setText("检查到新版本，正在更新...");
								VersionModel model = new VersionModel();
								model.desc = strApkDesc;
								// startSocket is not called on this branch, so connecting waits on
								// the update flow.
								model.forced = 1;
								model.url = strApkUrl;
								model.versionCode = nApkVer;
								UpdateAppUtils.launch(LoginActivity.this, model);

							}
						});

					} else {
						// When already up to date, an APK whose path was saved under apk_path is
						// deleted and the key cleared, so the delete is skipped on later starts.
						String apk_path = SPUtils.getInstance().getString("apk_path");
						if (!TextUtils.isEmpty(apk_path)) {
							FileUtils.deleteFile(apk_path);
							SPUtils.getInstance().put("apk_path", "");
						}

						if (auto_conn) {
							startSocket();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashReport.postCatchedException( e);
					// Sends cast and parse errors down the same recovery path as a network
					// failure, after reporting them to Bugly.
					onFailure(e);

				}
			}

			@Override
			public void onFailure(Object error) {
				ToastUtils.showShort("获取版本失败");
				if (auto_conn) {
					startSocket();
				}

			}
		});



	}

	@Override
	protected void initVariables() {
		// Success opens MainActivity and finishes this screen; failure sets the button to retry so
		// the next click restarts the socket. A null action is ignored.
		mReciver = new MessageBackReciver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action == null){
					return;
				}
				switch (action) {
					case SocketConst.SUCCESS:
						ToastUtils.showShort("登录成功");
						ActivityUtils.startActivity(MainActivity.class);
						ActivityUtils.finishActivity(LoginActivity.this);
						break;

					case SocketConst.FAILED:
						LogUtils.i("登录失败");
						mHintTextView.setText("网络错误，请检查IMEI号或联系工作人员");
						mCancelButton.setText("重试");
						break;

					case SocketConst.OPEN:
						LogUtils.i("服务开启成功");
						break;

					case SocketConst.CLOSE:
						LogUtils.i("服务开启失败");
						break;


				}
			}
		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_setting:
				ActivityUtils.startActivity(SettingActivity.class);
				break;
			case R.id.login_cancel:
				// The label is the state: the cancel label (取消) means an attempt is running, so
				// the click cancels it; any other label (connect or retry) restarts the socket
				// only when a network exists, then switches to cancel.
				if (mCancelButton.getText().toString().equals("取消")) {
					cancelSocket();
					mHintTextView.setText("您已断开连接，请点击重试");
					mCancelButton.setText("重试");
				} else {
					if (NetworkUtils.isConnected()) {
						restartSocket();
						mHintTextView.setText("暂未自动连接服务器，请重试...");
						mCancelButton.setText("取消");
					} else {
						ToastUtils.showShort("当前暂无网络");
					}

				}

   				break;


		}

	}


}
