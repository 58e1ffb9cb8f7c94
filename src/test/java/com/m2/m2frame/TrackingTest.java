/*
 * Tests tracking reports and their retry against one local HTTP server that the package metadata
 * points at. The handler answers /main with the ad and bi base URLs and every other path with a
 * code 0 body. It returns 500 for /none, and for the bi event path while biFailures is above zero,
 * and records each request's path and body. restartApp drops the tracking instances and reruns
 * Application.onCreate. await then runs the main looper while collecting requests, and until polls
 * state that background threads write, such as shared preferences.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.m2.motutracking.mgr.DataManager;
import com.m2.motutracking.mgr.DeviceInfoManager;
import com.m2.motutracking.mgr.MgrAdTracking;
import com.m2.motutracking.mgr.MgrEventTracking;
import com.m2.motutracking.mgr.MgrRequestRetry;
import com.m2.motutracking.mgr.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Tracking against a local server that the settings point at.
 */
public class TrackingTest extends GameTest {
    private HttpServer server;
    private String base;
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final AtomicInteger biFailures = new AtomicInteger();
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only /main returns the URL config, so the app must fall back from SERVER_LIST_URL
            // (/none, always 500) to SERVER_LIST_BACK_URL.
            String answer = path.equals("/main") ? "{\"m2_ad_url\":\"" + base + "/ad\",\"m2_bi_url\":\"" + base + "/bi\"}"
                    : "{\"code\":0}";
            // && binds tighter than ||, so /none always fails and the bi path fails only while the
            // counter, lowered on each hit, was above zero. With it set to 1, the first bi request
            // gets 500 and later ones get 200.
            int status = path.equals("/none") || path.equals("/bi/bi/event/receive") && biFailures.getAndDecrement() > 0
                    ? 500 : 200;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
            paths.add(path);
            requests.add(new String[]{path, body});
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        setting("SERVER_LIST_URL", base + "/none");
        setting("SERVER_LIST_BACK_URL", base + "/main");
        setting("M2SDK_GAME_ID", "7");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Starts the app's tracking afresh, as a new process would.
     */
    private void restartApp() throws Exception {
        // Nulls every static field whose type is its own class, dropping any instance these
        // classes keep of themselves, so onCreate builds the tracking state anew.
        for (Class<?> c : new Class<?>[]{MotuTrackingUtils.class, DataManager.class, MgrAdTracking.class,
                MgrEventTracking.class, DeviceInfoManager.class}) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app.onCreate();
    }

    /**
     * Waits for a request to each path, letting the main looper's timers run meanwhile.
     */
    private Map<String, JSONObject> await(String... wanted) throws Exception {
        Map<String, JSONObject> bodies = new HashMap<>();
        // Up to 200 rounds, each moving the looper on 1 s and then waiting 100 ms for a request;
        // only the first body for each wanted path is kept.
        for (int i = 0; i < 200 && bodies.size() < wanted.length; i++) {
            idle(1000);
            String[] request = requests.poll(100, TimeUnit.MILLISECONDS);
            if (request != null && List.of(wanted).contains(request[0]) && !bodies.containsKey(request[0])) {
                bodies.put(request[0], new JSONObject(request[1]));
            }
        }
        if (bodies.size() < wanted.length) {
            // The message lists every path seen, to show where requests went instead.
            fail("no request for " + List.of(wanted) + " in " + paths);
        }
        return bodies;
    }

    /**
     * Waits, up to 10 s, until the tracking threads have made the condition true.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // 1000 sleeps of 10 ms give the 10 s bound.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String retryQueue() {
        return app.getSharedPreferences("m2_request_retry_manager", Context.MODE_PRIVATE).getString("failed_requests", "");
    }

    @Test
    public void withoutAdKeyStartSendsActivateThroughBackUrl() throws Exception {
        restartApp();
        JSONObject activate = await("/bi/bi/event/receive").get("/bi/bi/event/receive");
        assertEquals("activate", activate.getString("event_name"));
        assertEquals(7, activate.getInt("game_id"));
        assertEquals(2121, activate.getJSONObject("properties").getInt("platform"));
        assertEquals(1, activate.getJSONObject("properties").getInt("channel"));
        assertEquals(PlatformInfo.mtBiDeviceId, activate.getString("device_id"));
        // The bi device id sent is 32 characters long.
        assertEquals(32, PlatformInfo.mtBiDeviceId.length());
        // /none was tried before the back URL, and with no ad key nothing goes to
        // /ad/receive/start.
        assertTrue(paths.contains("/none"));
        assertFalse(paths.contains("/ad/receive/start"));
        // The flag is written on a tracking thread after the send, so it is polled rather than
        // read once.
        until(() -> Utils.getBoolean(app, "has_send_event_activate", false));
    }

    @Test
    public void withAdKeyStartGetsOaidThenSendsInstallAndStart() throws Exception {
        setting("M2_TRACKING_AD_APP_KEY", "key-1");
        // Cleared so the assertions see an oaid the app obtained itself.
        PlatformInfo.oaid = "";
        restartApp();
        // Directly after onCreate nothing has gone out yet; the ad reports only follow on later
        // looper turns.
        assertTrue(paths.isEmpty());
        Map<String, JSONObject> bodies = await("/ad/receive/activate", "/ad/receive/start");
        String oaid = app.getSharedPreferences("device_oaid", Context.MODE_PRIVATE).getString("oaid", "");
        assertFalse(oaid.isEmpty());
        for (JSONObject body : bodies.values()) {
            assertEquals("key-1", body.getString("app_key"));
            assertEquals(oaid, body.getString("device_id"));
            assertEquals("oaid", body.getString("device_type"));
            assertEquals("android", body.getString("os"));
        }
        // The app's ad device id is that same oaid.
        assertEquals(oaid, PlatformInfo.mtDeviceId);
        until(() -> Utils.getBoolean(app, "has_send_install", false));
    }

    @Test
    public void adKeyWithoutGameIdStillSendsInstallAndStart() throws Exception {
        setting("M2_TRACKING_AD_APP_KEY", "key-1");
        // An empty game id must not block the ad reports.
        setting("M2SDK_GAME_ID", "");
        restartApp();
        await("/ad/receive/activate", "/ad/receive/start");
    }

    @Test
    public void unansweredReportIsKeptAndRetriedAndOldOnesDropped() throws Exception {
        // Timestamped 31 days back (31 × 24 × 3600 × 1000 = 2,678,400,000 ms), so this entry is
        // dropped from the queue and never sent.
        JSONObject old = new JSONObject().put("url", base + "/old").put("params", new JSONObject()).put("uuid", "u0")
                .put("timestamp", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        app.getSharedPreferences("m2_request_retry_manager", Context.MODE_PRIVATE).edit()
                .putString("failed_requests", "[" + old + "]").commit();
        // Only the first bi request fails, so the activate report goes into the retry queue and
        // its retry then succeeds.
        biFailures.set(1);
        restartApp();
        JSONObject first = await("/bi/bi/event/receive").get("/bi/bi/event/receive");
        // The queue is kept as a JSON array string under failed_requests; the failed report is
        // found there by its uuid.
        until(() -> retryQueue().contains(first.optString("uuid")));
        assertFalse(retryQueue().contains("/old"));
        JSONObject retried = await("/bi/bi/event/receive").get("/bi/bi/event/receive");
        // The same uuid shows that the retry resends the stored report rather than making a new
        // one.
        assertEquals(first.getString("uuid"), retried.getString("uuid"));
        assertFalse(paths.contains("/old"));
        // Once the retry succeeds, the queue is left as "[]".
        until(() -> retryQueue().equals("[]"));
    }

    @Test
    public void reportsFailingTogetherAreAllKept() throws Exception {
        // Four threads add 100 failed requests each to one MgrRequestRetry. No thread may throw,
        // and all 400 must be in the stored queue, so concurrent adds must not overwrite each
        // other.
        MgrRequestRetry retry = new MgrRequestRetry(app);
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 100; i++) {
                    retry.addFailedRequest(base + "/none", new JSONObject(), Utils.getUUID(), System.currentTimeMillis());
                }
            });
            thread.setUncaughtExceptionHandler((th, e) -> errors.add(e));
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertTrue(errors.isEmpty());
        assertEquals(400, new org.json.JSONArray(retryQueue()).length());
    }
}
