/*
 * Tracks one analytics session across pauses and resumes, persisting the session id, accumulated
 * foreground time and last update time in a cache store. Init marks the next resume as a new
 * session; each resume either continues the stored session or starts a new one, then starts two
 * timers whose tasks post to a handler. Pause folds the last interval into the duration and
 * cancels both timers. Durations, times, store and timers are static, so every instance shares
 * them.
 */
package com.drateno.analytics.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drateno.analytics.util.AppUtils2;
import com.drateno.analytics.util.DeviceInfo2;
import com.drateno.analytics.util.FileUtils;
import com.drateno.common.util.CacheStore;
import com.drateno.common.util.Logger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SessionManager {

	private static EventTracker tracker = EventTracker.getInstance();
	private static EventSender sender = EventSender.getInstance();
	private boolean initialized = false;
	private static SessionManager instance;
	public static String sessionId = "";
	private final long durationInterval = 5000; // 5s
	private final long heartbeatInterval = 300000; // 300s
	private static long duration, lastTime, terminalTime;
	private static boolean newSession = false;
	private static CacheStore store;
	private static TimerTask heartbeatTask, durationTask;
	private static Timer heartbeatTimer, durationTimer;

	private Activity mActivity;
	final int heartbeatWhat = 5000, durationWhat = 5001;

	/**
	 * Timer threads only enqueue messages here; the heartbeat calls and updateDuration run on the
	 * thread whose looper this handler was bound to when it was built.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case heartbeatWhat:
				tracker.onHeartbeat(tracker);
				sender.onHeartbeat(sender);
				break;
			case durationWhat:
				updateDuration();
				break;
			}
		}
	};

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * Adds the time since the last tick to the stored duration, but the first tick of a new
	 * session replaces it instead: lastTime 10000 and now 15000 give 5000, and a tick at 20000
	 * makes it 10000. Needs the store set by init, onResume or onPause first.
	 */
	public static void updateDuration() {
		terminalTime = AppUtils2.currentTimeMillis();
		long durationGap = terminalTime - lastTime;
		lastTime = terminalTime;
		if (newSession) {
			duration = durationGap;
			newSession = false;
		} else
			duration += durationGap;
		store.put("duration", String.valueOf(duration));
		store.put("terminaltime", String.valueOf(terminalTime));
	}
	
	private String deviceId = "";

	public void onResume(final Activity activity) {

		tracker.onResume(activity);
		sender.onResume(activity);

		if (store == null) {
			store = CacheStore.getInstance(activity);
		}

		lastTime = AppUtils2.currentTimeMillis();
		sessionId = store.get("sessionid");
		terminalTime = AppUtils2.parseLong(store.get("terminaltime"));
		duration = AppUtils2.parseLong(store.get("duration"));
		final String previousSessionId = sessionId;
		Logger.debug("launchdata   onResume: "	+ (!TextUtils.isEmpty(sessionId) && lastTime- terminalTime > 30 * 1000));
	
		// a new session starts after init, on first launch or after more than 30s since the last update
		if (initialized || TextUtils.isEmpty(sessionId) || (!TextUtils.isEmpty(sessionId) && lastTime - terminalTime > 30 * 1000)) {
			// Worked gap: a stored terminal time of 100000 and a resume at 131000 give 31000 ms,
			// over 30000, so a fresh id of device id plus the current time is stored and the
			// duration reset to 0.
			sessionId = deviceId + AppUtils2.currentTimeMillis();
			store.put("sessionid", sessionId);
			final String cachedDuration = store.get("duration");
			store.put("duration", "0");
			duration = 0;
			newSession = true;
			
			Logger.debug("launchdata   duration onResume: "+ cachedDuration);
			Logger.debug("launchdata  sessionid onResume: "	+ sessionId);

			// The launch is reported one second later with the previous id and the duration cached
			// before the reset; sessionId is a static field read when the runnable runs, not when
			// it is posted.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					tracker.trackLaunch(activity, sessionId, previousSessionId,
							cachedDuration);
				}
			}, 1000);
		}
		startHeartbeat();
		startDurationTimer();
	}

	public void onPause(Activity activity) {
		if (store == null) {
			store = CacheStore.getInstance(activity);
		}
		// With the flag cleared, a later resume starts a new session only when the id is empty or
		// more than 30 s have passed.
		initialized = false;
		updateDuration();
		stopTimers();
	}
	public void init(Activity activity, String appKey) {

		mActivity = activity;
		initialized = true;
		if(store == null)
		{
			store = CacheStore.getInstance(activity);
			deviceId = DeviceInfo2.getDeviceId(activity);
		}
		// getDirectorySize returns whole megabytes rounded down, so a 10.9 MB cache reads as 10
		// and is kept; 11 MB or more clears the store.
		long cacheSize = FileUtils.getDirectorySize(new File(activity.getCacheDir(), "Yodo1Cache"));
		if (cacheSize > 10 && store != null) {
			store.clear();
		}
		tracker.init(activity, appKey);
		sender.init(activity);
	}
	
	public void startHeartbeat() {
		heartbeatTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = heartbeatWhat;
				handler.sendMessage(message);
			}
		};
		heartbeatTimer = new Timer();
		// The first heartbeat fires 5 s after resume, then every 300 s; the duration timer below
		// fires at once, then every 5 s.
		heartbeatTimer.schedule(heartbeatTask, 5000, heartbeatInterval);
	}

	public void startDurationTimer() {
		durationTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = durationWhat;
				handler.sendMessage(message);
			}
		};

		durationTimer = new Timer();
		durationTimer.schedule(durationTask, 0, durationInterval);
	}

	/**
	 * Each reference is nulled after cancelling, so a repeated call does nothing and the next
	 * resume builds new timers and tasks.
	 */
	public void stopTimers() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
		if (durationTimer != null) {
			durationTimer.cancel();
			durationTimer = null;
		}
		if (durationTask != null) {
			durationTask.cancel();
			durationTask = null;
		}

	}
}
