/*
 * Static entry point that forwards host lifecycle calls and events to three singletons fetched
 * once at class load. Init, resume and pause go to the session manager, which passes them on to
 * the tracker and sender; app creation goes only to the tracker.
 */
package com.drateno.analytics.facade;

import android.app.Activity;
import android.app.Application;

import com.drateno.analytics.session.EventSender;
import com.drateno.analytics.session.EventTracker;
import com.drateno.analytics.session.SessionManager;
import com.drateno.common.util.Logger;

import java.util.HashMap;

public class AnalyticsFacade {

	private static EventTracker tracker = EventTracker.getInstance();
	private static EventSender sender = EventSender.getInstance();
	private static SessionManager session = SessionManager.getInstance();
	
	public static void onResume(Activity activity) {
		Logger.debug("call Yodo1Analytics life cycle onResume ...");
		session.onResume(activity);
	}
	
	public static void init(Activity activity,String appKey) {
		Logger.info("call Yodo1Analytics life cycle initSDK ..." + appKey);
		session.init(activity,appKey);
	}
	
	
	public static void onAppCreate(Application application) {
		Logger.debug("call Yodo1Analytics life cycle createApp ...");
		tracker.onAppCreate(application);
	}

	public static void trackEvent(String eventName,String advertName,String action) {
		Logger.debug("call Yodo1Analytics life cycle onEvent ...  " + eventName + "  " + advertName + "  " + action);
		// One map is built per call and handed to both the tracker and the sender, so both see the
		// same two keys and any change either makes to it.
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("AdvertCode", advertName);
		map.put("Result", action);
		tracker.trackEvent(eventName, map);
		sender.trackEvent(eventName, map);
	}
	
	public static void onPause(Activity activity) {
		Logger.debug("call Yodo1Analytics life cycle onPause ...");
		session.onPause(activity);
	}
}
