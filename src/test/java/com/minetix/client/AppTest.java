/*
 * Robolectric tests of the whole app against the dispatch server script, which runs in a separate
 * JVM. setUp fakes the IMEI and permissions and points site at 127.0.0.1. startServer launches the
 * server with that IMEI and an APK version, and the client's frames are checked in the server's
 * log. Connections, downloads and timers run on real threads while the main looper is paused, so
 * run sleeps and advances the looper in steps to deliver broadcasts and posted work. tearDown
 * cancels the shared socket and kills the server, so nothing carries into the next test.
 */
package com.minetix.client;

import static android.content.Context.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.*;

import com.minetix.client.base.NDApplication;
import com.minetix.client.utils.SPUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * This is the default IMEI, and setUp lets the imei system property override it. startServer
	 * always lists this constant, so a different property value is rejected at login.
	 */
	static final String IMEI = "860000000000001";
	final Application app = RuntimeEnvironment.getApplication();
	final SPUtils sp = SPUtils.getInstance();
	Process server;
	File log;

	@Before
	public void setUp() {
		// PhoneUtils.getIMEI reads this id.
		shadowOf((TelephonyManager) app.getSystemService(TELEPHONY_SERVICE)).setDeviceId(System.getProperty("imei", IMEI));
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION");
		// The site is saved before any client code reads it, so both the SOAP call and the socket
		// reach this machine.
		sp.put("site", "127.0.0.1");
	}

	@After
	public void tearDown() throws Exception {
		NDApplication.socket.cancel();
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	/**
	 * Writes text to a named file in the app cache dir, replacing earlier content, and returns the
	 * file.
	 */
	File file(String name, String text) throws IOException {
		return Files.write(new File(app.getCacheDir(), name).toPath(), text.getBytes()).toFile();
	}

	/**
	 * The server's stdout and stderr both go to server.log, so the log holds its ready line and
	 * every line it receives from the phone. The served APK's content is the word APK.
	 */
	void startServer(String apkVersion) throws Exception {
		log = file("server.log", "");
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DispatchServer.java", IMEI, apkVersion,
				file("server.apk", "APK").getPath()).redirectErrorStream(true).redirectOutput(log).start();
		// Polls up to 100 times at 100 ms, so it waits at most about 10 seconds, and returns
		// either way.
		for (int i = 0; i < 100 && !frames().contains("ready"); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Re-reads everything the server has printed so far.
	 */
	String frames() throws IOException {
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	/**
	 * Each line on the server's stdin is one console command: txt with a text, or amr with a file
	 * path.
	 */
	void push(String command) throws IOException {
		new PrintStream(server.getOutputStream(), true, "UTF-8").println(command);
	}

	/**
	 * Real time must pass for the worker threads, and the paused main looper must be advanced for
	 * main-thread work. run(2000) does 40 rounds of a 50 ms sleep plus a 50 ms looper advance.
	 */
	static void run(int millis) throws InterruptedException {
		for (int t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static String toast() {
		// Idles the main looper first, because ToastUtils posts its toasts there.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static <T extends Activity> T open(Class<T> cls) {
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(cls).setup().get();
	}

	void noNetwork() {
		// With no active network, NetworkUtils.isConnected returns false.
		shadowOf((ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	String started() {
		// Gives the class name of the next activity started through the application, and throws if
		// none was started.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launchShowsImeiAndHints() {
		assertEquals("IMEI:" + IMEI, text(open(LoginActivity.class), R.id.login_imei));
		shadowOf((TelephonyManager) app.getSystemService(TELEPHONY_SERVICE)).setDeviceId(null);
		noNetwork();
		Activity login = open(LoginActivity.class);
		assertEquals("获取IMEI号错误，请联系管理员", toast());
		assertEquals("当前暂无网络，请设置网络...", text(login, R.id.login_hint));
		assertEquals("重试", text(login, R.id.login_cancel));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		startServer("2");
		Activity login = open(LoginActivity.class);
		run(2000);
		assertEquals("检查到新版本，正在更新...", text(login, R.id.login_hint));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file holds the server's bytes, so the whole download reached disk before apk_path
		// was saved.
		assertEquals("APK", new String(Files.readAllBytes(new File(sp.getString("apk_path")).toPath())));
		assertEquals(install.getData().getPath(), sp.getString("apk_path"));
	}

	@Test
	public void currentVersionDeletesOldApkAndLogsIn() throws Exception {
		File old = file("old.apk", "");
		sp.put("apk_path", old.getPath());
		startServer("1");
		Activity login = open(LoginActivity.class);
		run(2000);
		assertFalse(old.exists());
		assertEquals("", sp.getString("apk_path"));
		assertEquals("登录成功", toast());
		assertEquals(MainActivity.class.getName(), started());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginButtonRetriesAndCancels() throws Exception {
		sp.put("auto_conn", false);
		Activity login = open(LoginActivity.class);
		assertEquals("暂未自动连接服务器，请重试...", text(login, R.id.login_hint));
		assertEquals("连接", text(login, R.id.login_cancel));
		run(2000);
		assertEquals("获取版本失败", toast());
		click(login, R.id.login_cancel);
		run(1000);
		assertEquals("网络错误，请检查IMEI号或联系工作人员", text(login, R.id.login_hint));
		startServer("1");
		// NDApplication.IMEI is what SocketClient sends at login, so this changes the next login
		// frame.
		NDApplication.IMEI = "1";
		click(login, R.id.login_cancel);
		// The label changes on the click itself, before the connection finishes.
		assertEquals("取消", text(login, R.id.login_cancel));
		run(1000);
		assertEquals("重试", text(login, R.id.login_cancel));
		NDApplication.IMEI = IMEI;
		click(login, R.id.login_cancel);
		run(1000);
		assertEquals("登录成功", toast());
		click(login, R.id.login_cancel);
		assertEquals("您已断开连接，请点击重试", text(login, R.id.login_hint));
		noNetwork();
		click(login, R.id.login_cancel);
		assertEquals("当前暂无网络", toast());
	}

	@Test
	public void settingsAreCheckedSavedAndApplied() {
		SettingActivity setting = open(SettingActivity.class);
		EditText port = setting.findViewById(R.id.setting_edit_port);
		port.setText("80a");
		click(setting, R.id.setting_btn_save);
		assertEquals("端口号格式错误，请输入一个正确的端口", toast());
		assertEquals("", sp.getString("port"));
		port.setText("8091");
		click(setting, R.id.setting_btn_save);
		assertEquals("保存成功", toast());
		assertTrue(setting.isFinishing());

		sp.put("beat", false);
		sp.put("beat_space", "");
		setting = open(SettingActivity.class);
		((EditText) setting.findViewById(R.id.setting_edit_port)).setText("9000");
		click(setting, R.id.setting_btn_save);
		assertEquals("9000", sp.getString("port"));
		assertEquals(LoginActivity.class.getName(), started());
		click(setting, R.id.setting_iv_back);
		assertTrue(setting.isFinishing());
		Activity main = open(MainActivity.class);
		open(SettingActivity.class).quit(null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void heartbeatAndGpsAreSentWhenOn() throws Exception {
		Location location = new Location("gps");
		location.setLatitude(30);
		shadowOf((LocationManager) app.getSystemService(LOCATION_SERVICE)).setLastKnownLocation("gps", location);
		sp.put("beat_space", "1");
		sp.put("gps_space", "1");
		sp.put("gps", false);
		startServer("1");
		open(LoginActivity.class);
		run(3000);
		assertTrue(frames().contains("<beat><imei>" + IMEI + "</imei></beat>"));
		assertFalse(frames().contains("<gps>"));
		sp.put("beat", false);
		sp.put("gps", true);
		NDApplication.socket.cancel();
		// Records the log length before the restart, so only the new session's frames are checked
		// for heartbeats.
		int seen = frames().length();
		// site is already set from the first start, so the intervals are not read again; only the
		// switches, read at login, change.
		NDApplication.socket.start();
		run(1500);
		assertTrue(frames().contains("<gps><imei>" + IMEI + "</imei><lat>30.0</lat><lng>0.0</lng></gps>"));
		assertFalse(frames().substring(seen).contains("<beat>"));
	}

	@Test
	public void messagesAreShownPlayedAndConfirmed() throws Exception {
		// savePath is read by reflection, since the test cannot reach it directly.
		Field savePath = MainActivity.class.getDeclaredField("savePath");
		savePath.setAccessible(true);
		File voices = new File((String) savePath.get(null));
		voices.getParentFile().mkdirs(); // as savePath is static
		startServer("1");
		open(LoginActivity.class);
		MainActivity main = open(MainActivity.class);
		run(2000);
		push("txt 你好");
		run(500);
		assertTrue(text(main, R.id.main_btn_msg).matches("你好\\s+发送终端:DispatchServer\\s+发送人:console\\s+发送时间:20.*"));
		assertEquals("你好", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertTrue(frames().contains("<state>3</state>"));
		run(1000);
		assertTrue(text(main, R.id.main_btn_confirm).matches("确认已读\\(\\d秒\\)"));

		push("amr " + file("voice.amr", "AMR").getPath());
		run(500);
		click(main, R.id.main_btn_confirm);
		run(500);
		assertTrue(frames().contains("<state>4</state>"));
		assertTrue(text(main, R.id.main_btn_msg).startsWith("[语音消息]"));
		File voice = voices.listFiles()[0];
		assertEquals("AMR", new String(Files.readAllBytes(voice.toPath())));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BRIGHTNESS_UP));
		run(500);
		assertFalse(voice.exists());
		assertEquals("当前暂无消息", text(main, R.id.main_btn_msg));
	}

	@Test
	public void repeatedMessageAndKeysAreIgnored() {
		MainActivity main = open(MainActivity.class);
		for (int i = 0; i < 2; i++) {
			// The action equals SocketConst.MESSAGE, so the broadcast reaches a receiver that
			// NDActivity registered as if it came from the socket.
			app.sendBroadcast(new Intent("com.minetix.socket.client").putExtra("message", "<message><id>7</id><type>txt</type><msg>a</msg></message>"));
		}
		toast();
		// Calling onDestroy directly unregisters the receiver and drops the activity from
		// ActivityUtils.activities before time advances.
		main.onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		click(main, R.id.main_btn_confirm);
		assertEquals("当前暂无消息", text(main, R.id.main_btn_msg));
		for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MENU}) {
			// True from onKeyDown means the key is consumed.
			assertTrue(main.onKeyDown(key, null));
		}
	}
}
