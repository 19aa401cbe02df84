/*
 * Owns one TCP connection at a time to the dispatch server. start fills the address and intervals
 * from preferences if none were set, then connects on a new thread. connect logs in with the IMEI;
 * only after a reply carrying result 1 does loggedIn publish the writer for send and schedule
 * heartbeat and GPS frames. Each status change and each received line goes out as an app-wide
 * broadcast with a SocketConst action. The socket field marks the current attempt: cancel clears
 * it, and a finishing worker only tears down state while its socket is still current.
 */
package com.minetix.client.socket;

import static com.minetix.client.socket.SocketConst.*;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.minetix.client.base.NDApplication;
import com.minetix.client.utils.RegexUtils;
import com.minetix.client.utils.SPUtils;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/** The one connection to the dispatch server: logs in, broadcasts what arrives, sends heartbeat and GPS frames. */
public class SocketClient {

	private String site;
	private int port;
	private int beatSpace;
	private int gpsSpace;
	private Socket socket;
	private Timer timer;
	private PrintWriter out;

	public synchronized void setAddress(String site, int port) {
		this.site = site;
		this.port = port;
	}

	public synchronized void setSpace(int beatSpace, int gpsSpace) {
		this.beatSpace = beatSpace;
		this.gpsSpace = gpsSpace;
	}

	public synchronized void start() {
		// A held socket, whether connecting or logged in, makes start a no-op; to reconnect, call
		// cancel and then start.
		if (socket != null) {
			return;
		}
		// Preferences are read only while site is still null, which is the first start unless
		// setAddress was called first. The saved port must be numeric, since Integer.parseInt
		// throws otherwise. The intervals fall back instead: an empty beat_space gives 180 seconds
		// and an empty gps_space gives 300.
		if (site == null) {
			SPUtils sp = SPUtils.getInstance();
			setAddress(sp.getString("site", "app-host.example"), Integer.parseInt(sp.getString("port", "8091")));
			setSpace(RegexUtils.toInt(sp.getString("beat_space"), 180), RegexUtils.toInt(sp.getString("gps_space"), 300));
		}
		// The socket, host and port are copied to finals, so the worker uses this attempt's values
		// even if setAddress or cancel runs meanwhile.
		final Socket s = socket = new Socket();
		final String host = site;
		final int hostPort = port;
		// A fresh Timer is made per attempt, because cancel discards the old one and a cancelled
		// Timer accepts no new tasks.
		timer = new Timer();
		new Thread() {
			@Override
			public void run() {
				connect(s, new InetSocketAddress(host, hostPort));
			}
		}.start();
	}

	/**
	 * Closing the socket makes the worker's blocking read fail, so it leaves its loop. Because
	 * socket is already null by then, that worker sends no FAILED broadcast, only CLOSE.
	 */
	public synchronized void cancel() {
		if (socket != null) {
			timer.cancel();
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		socket = null;
		out = null;
	}

	/**
	 * Frames sent before login succeeds, or after cancel, are dropped silently because out is null
	 * then.
	 */
	public synchronized void send(String frame) {
		if (out != null) {
			out.println(frame);
		}
	}

	/**
	 * Runs on the worker thread. The connect waits up to 10 seconds, and each later line is
	 * broadcast as MESSAGE until the server closes the stream or the socket is closed.
	 */
	private void connect(Socket s, InetSocketAddress address) {
		boolean open = false;
		boolean loggedIn = false;
		try {
			s.connect(address, 10000);
			open = true;
			broadcast(OPEN, null);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// Autoflush is on, so each println leaves at once, one frame per line.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
			writer.println(login(NDApplication.IMEI));
			String line = in.readLine();
			// A reply of <login><result>0</result></login>, or no reply before the stream ends,
			// leaves loggedIn false and skips the read loop.
			loggedIn = line != null && line.contains("<result>1</result>");
			if (loggedIn) {
				loggedIn(s, writer);
				broadcast(SUCCESS, null);
				while ((line = in.readLine()) != null) {
					broadcast(MESSAGE, line);
				}
			}
		} catch (IOException ignored) {
		}
		// Only the attempt that is still current cleans up, so an old worker finishing after a
		// restart cannot cancel its replacement.
		boolean current;
		synchronized (this) {
			current = socket == s;
			if (current) {
				cancel();
			}
		}
		// FAILED means the current attempt ended without a login: the connect was refused or timed
		// out, the login was rejected, or the stream ended early. A logged-in session that drops
		// later gets only CLOSE.
		if (current && !loggedIn) {
			broadcast(FAILED, null);
		}
		// CLOSE pairs with an OPEN already sent, whether or not the attempt is still current.
		if (open) {
			broadcast(CLOSE, null);
		}
	}

	/**
	 * The socket is checked again under the lock, because cancel may have run between the login
	 * reply and here; if it did, the writer is not published and nothing is scheduled.
	 */
	private synchronized void loggedIn(Socket s, PrintWriter writer) {
		if (socket != s) {
			return;
		}
		out = writer;
		SPUtils sp = SPUtils.getInstance();
		// The beat and gps switches are read at each login, so toggling them takes effect from the
		// next connection.
		if (sp.getBoolean("beat", true)) {
			// Intervals are in seconds, and the first frame goes one interval after login:
			// beat_space 180 sends at 180 s, 360 s and so on. The 1000L keeps the product in long.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					send(beat(NDApplication.IMEI));
				}
			}, beatSpace * 1000L, beatSpace * 1000L);
		}
		if (sp.getBoolean("gps", true)) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					LocationManager lm = (LocationManager) NDApplication.context.getSystemService(Context.LOCATION_SERVICE);
					// Only the last known GPS fix is used; with none, the tick sends nothing.
					Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						send(gps(NDApplication.IMEI, location.getLatitude(), location.getLongitude()));
					}
				}
			}, gpsSpace * 1000L, gpsSpace * 1000L);
		}
	}

	private void broadcast(String action, String frame) {
		// The frame travels as the message extra, and it is null for the status actions.
		NDApplication.context.sendBroadcast(new Intent(action).putExtra("message", frame));
	}
}
