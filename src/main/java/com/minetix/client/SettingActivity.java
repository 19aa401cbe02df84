/*
 * Edits connection and reporting preferences: onCreate loads the stored site, port, heartbeat and
 * GPS switches and intervals, and the auto-connect flag into the form, and the save button
 * validates them and writes them back through SPUtils. The site and port read at load time are
 * kept in fields so save can tell whether the address changed. Only then is the socket cancelled,
 * re-pointed with setAddress and setSpace, and LoginActivity opened to reconnect. The auto_conn
 * key written here is the one LoginActivity reads at startup.
 */
package com.minetix.client;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.client.base.NDActivity;
import com.minetix.client.utils.ActivityUtils;
import com.minetix.client.utils.AppUtils;
import com.minetix.client.utils.AutoUtils;
import com.minetix.client.utils.RegexUtils;
import com.minetix.client.utils.SPUtils;
import com.minetix.client.utils.ToastUtils;

public class SettingActivity extends NDActivity {

	private ImageView mBackImageView;
	private TextView mTitlebarTitleTextView;
	private CheckBox mCbHeartbeatCheckBox;
	private CheckBox mCbGpsCheckBox;
	private CheckBox mCbAutoConnectCheckBox;
	private EditText mEditDomainEditText;
	private EditText mEditPortEditText;
	private EditText mEditHeartbeatSpaceEditText;
	private EditText mEditGpsSpaceEditText;
	private TextView mBtnSaveButton;
	private String port;
	private String site;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		AutoUtils.auto(this);
		mTitlebarTitleTextView = findViewById(R.id.titlebar_title);
		mBackImageView = findViewById(R.id.setting_iv_back);
		mEditDomainEditText = findViewById(R.id.setting_edit_domain);
		mEditPortEditText = findViewById(R.id.setting_edit_port);
		mCbHeartbeatCheckBox = findViewById(R.id.setting_cb_heartbeat);
		mEditHeartbeatSpaceEditText = findViewById(R.id.setting_edit_heartbeat_space);
		mCbGpsCheckBox = findViewById(R.id.setting_cb_gps);
		mEditGpsSpaceEditText = findViewById(R.id.setting_edit_gps_space);
		mCbAutoConnectCheckBox = findViewById(R.id.setting_cb_auto_connect);
		mBtnSaveButton = findViewById(R.id.setting_btn_save);

		// Defaults apply when a key was never saved: port 8091, GPS interval 300, heartbeat
		// interval 180, with both switches and auto-connect on.
		site = SPUtils.getInstance().getString("site", "app-host.example");
		port = SPUtils.getInstance().getString("port", "8091");
		boolean gps = SPUtils.getInstance().getBoolean("gps", true);
		String gps_space = SPUtils.getInstance().getString("gps_space", "300");
		boolean beat = SPUtils.getInstance().getBoolean("beat", true);
		String beat_pace = SPUtils.getInstance().getString("beat_space", "180");
		boolean isAutoConn = SPUtils.getInstance().getBoolean("auto_conn", true);
		mBackImageView.setOnClickListener(this);
		mCbAutoConnectCheckBox.setChecked(isAutoConn);
		mCbGpsCheckBox.setChecked(gps);
		mCbHeartbeatCheckBox.setChecked(beat);

		mEditDomainEditText.setText(site);
		mEditPortEditText.setText(port);
		mEditGpsSpaceEditText.setText(gps_space);
		mEditHeartbeatSpaceEditText.setText(beat_pace);
		mBtnSaveButton.setOnClickListener(this);

	}

	@Override
	protected void initVariables() {


	}

	/**
	 * Exits the whole app through AppUtils.exitApp, not only this screen.
	 */
	public void quit(View v) {
		AppUtils.exitApp();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_iv_back:
				ActivityUtils.finishActivity(this);
				break;
			case R.id.setting_btn_save:
				String new_site = mEditDomainEditText.getText().toString();
				String new_port = mEditPortEditText.getText().toString();
				String beat_space = mEditHeartbeatSpaceEditText.getText().toString();
				String gps_space = mEditGpsSpaceEditText.getText().toString();
				boolean auto_conn = mCbAutoConnectCheckBox.isChecked();


				boolean beat = mCbHeartbeatCheckBox.isChecked();
				boolean gps = mCbGpsCheckBox.isChecked();

				// The port must pass RegexUtils.isDiget and be at most 65535, so 70000 is rejected
				// with a toast; any failed check returns before anything is saved.
				if (!RegexUtils.isDiget(new_port) || Integer.parseInt(new_port) > 65535) {
					ToastUtils.showShort("端口号格式错误，请输入一个正确的端口");
					return;
				}

				// Each interval is checked only when its switch is on; a disabled feature's
				// interval is saved as typed.
				if (beat) {
					if (!RegexUtils.isDiget(beat_space)) {
						ToastUtils.showShort("心跳间隔时间格式错误，请输入一个正整数");
						return;
					}
				}

				if (gps) {
					if (!RegexUtils.isDiget(gps_space)) {
						ToastUtils.showShort("GPS间隔时间格式错误，请输入一个正整数");
						return;
					}
				}


				SPUtils.getInstance().put("site", new_site);
				SPUtils.getInstance().put("port", new_port);
				SPUtils.getInstance().put("beat_space", beat_space);
				SPUtils.getInstance().put("gps_space", gps_space);

				SPUtils.getInstance().put("auto_conn", auto_conn);
				SPUtils.getInstance().put("beat", beat);
				SPUtils.getInstance().put("gps", gps);

				// this.port is the port loaded in onCreate, since a local int named port shadows
				// it below. With site and port unchanged, the values are stored and the screen
				// closes without cancelling the socket, setAddress or setSpace.
				if (new_site.equals(site) && new_port.equals(this.port)){
					ToastUtils.showShort("保存成功");
					ActivityUtils.finishActivity(this);
					return;

				}


				// The old connection is cancelled before setAddress changes the target; setSpace
				// receives the intervals through RegexUtils.toInt with 180 and 300 as its
				// defaults.
				int port = Integer.valueOf(new_port);
				//在这之前开启用了连接，关闭连接
				cancelSocket();
				//改变连接
				setAddress(new_site, port);
				setSpace(RegexUtils.toInt(beat_space, 180), RegexUtils.toInt(gps_space, 300));
				ActivityUtils.startActivity(LoginActivity.class);

				break;
		}

	}


}
