package com.bratetix.onetwo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiServer;

import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;


import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs on the port of HOST in assets/jusi_qudao.txt (the
 * setting through which the app finds its server), reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;
    private static String serverUrl;
    private static final java.util.List<ActivityController<? extends Activity>> started = new java.util.ArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            String setting = new String(Files.readAllBytes(new File("src/main/assets/jusi_qudao.txt").toPath()), "UTF-8");
            Matcher m = Pattern.compile("\"HOST\"\\s*:\\s*\"http://[^:]+:(\\d+)/").matcher(setting);
            m.find();
            server = new ApiServer();
            server.start(Integer.parseInt(m.group(1)));
            serverUrl = "http://127.0.0.1:" + m.group(1) + "/";
        }
        server.reset();
    }

    /**
     * Each test runs as a fresh process: with a fresh event bus (the default one keeps its main-thread
     * poster stuck when the looper is reset between tests with an event still queued), on which App
     * subscribes again.
     */
    @Before
    public void freshEventBus() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(App.getApp());
    }

    /**
     * Runs the main looper, its clock kept with real time, until the condition holds (the app's HTTP
     * answers come on OkHttp's threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Starts the activity that the manifest names as launcher, as the system would. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Starts the app from its launcher with the permissions it asks for granted, until it has its
     * config (the hosts of ApiUrls) and opens its next screen; screens then start from their entries.
     */
    protected static Activity startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        Activity launcher = launch();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return launcher;
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Screens a test started are closed after it, as the system would, so that none hears the next test's events. */
    @After
    public void closeScreens() throws Exception {
        settleCalls();
        for (int i = started.size() - 1; i >= 0; i--) {
            endWorker(started.get(i).get());
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        started.clear();
    }

    /**
     * Lets the app's HTTP calls still on their way end and their answers run now: an answer that
     * came in the next test would run there, without this test's signed-in user.
     */
    protected static void settleCalls() throws Exception {
        callsEnded();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's HTTP calls have ended, their callbacks run, without running what they post to the main thread. */
    protected static void callsEnded() throws Exception {
        java.lang.reflect.Field field = HttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) field.get(null);
        long end = System.currentTimeMillis() + 5000;
        while (client != null && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * A screen's own worker (a code screen's countdown, the main screen's catalog sync) posts to
     * whatever bus and app are there then; a count is ended, and the worker waited for, so that it
     * does not reach the next test.
     */
    protected static void endWorker(Activity screen) throws Exception {
        try {
            java.lang.reflect.Field pool = screen.getClass().getDeclaredField("mExecutorService");
            pool.setAccessible(true);
            java.util.concurrent.ExecutorService threads = (java.util.concurrent.ExecutorService) pool.get(screen);
            if (threads != null) {
                for (java.lang.reflect.Field count : screen.getClass().getDeclaredFields()) {
                    if (count.getName().equals("delayTime")) {
                        count.setAccessible(true);
                        count.setInt(screen, 0);
                    }
                }
                threads.shutdown();
                threads.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
            }
        } catch (NoSuchFieldException e) {
            // not a screen with a worker
        }
    }

    /** Asks the stand-in as another device would, signed in as the user (a new token); the JSON answer. */
    protected static JsonObject ask(String pathAndQuery, String userid) throws java.io.IOException {
        java.net.URLConnection c = new java.net.URL(serverUrl + pathAndQuery).openConnection();
        c.setRequestProperty("Authorization", server.newToken(userid));
        try (java.io.InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class);
        }
    }

    /** Signs in as a user of the stand-in's seed, as a finished login leaves the app. */
    protected static UserInfo signIn(String userid) {
        JsonObject user = server.users().get(userid).deepCopy();
        user.addProperty("token", server.newToken(userid));
        UserInfo info = new Gson().fromJson(user, UserInfo.class);
        App.getApp().saveUserInfo(info);
        return info;
    }
}
