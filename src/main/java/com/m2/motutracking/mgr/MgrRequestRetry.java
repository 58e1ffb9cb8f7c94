/*
 * Keeps failed POST requests in a queue that is mirrored as a JSON array in shared preferences,
 * and retries them on a timer. Construction reloads the saved requests, drops those older than
 * thirty days by their stored timestamp, and schedules each one that remains. Each schedule posts
 * to the main-thread Handler, which starts a worker thread after the delay to run retryRequest. A
 * success removes the request. A failure raises its attempt count and schedules it again, up to
 * three attempts; after that it stays queued and saved but is not retried until the next
 * construction.
 */
package com.m2.motutracking.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgrRequestRetry {
    /**
     * One queued POST. attemptCount is not saved, so a request reloaded from preferences starts
     * again at zero and gets another three attempts.
     */
    public static class HttpRequest {
        private final long timestamp;
        private final String url;
        private final JSONObject params;
        private final String uuid;
        private int attemptCount;

        public HttpRequest(String url, JSONObject params,String uuid,long timestamp) {
            this.url = url;
            this.params = params;
            this.uuid = uuid;
            this.timestamp = timestamp;
            this.attemptCount = 0;
        }

        public int getAttemptCount() {
            return attemptCount;
        }

        public JSONObject getParams() {
            return params;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getUrl() {
            return url;
        }

        public String getUuid() {
            return uuid;
        }

        public void incrementAttemptCount() {
            this.attemptCount++;
        }

        public void setAttemptCount(int attemptCount) {
            this.attemptCount = attemptCount;
        }
    }

    /**
     * Counts retries, not the first send: tries are scheduled at counts 0, 1 and 2, and scheduling
     * stops at 3.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final int INITIAL_INTERVAL = 5 * 1000;
    private static final int SECOND_INTERVAL = 30 * 1000;
    private static final int THIRD_INTERVAL = 60 * 1000;
    /**
     * 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, which is beyond int range, so the factors are
     * long.
     */
    private static final long ONE_MONTH_MILLIS = 30L * 24L * 60L * 60L * 1000L;
    private static final String PREF_NAME = "m2_request_retry_manager";
    private static final String PREF_KEY_FAILED_REQUESTS = "failed_requests";
    private static final String TAG = "MgrRequestRetry";

    private final Handler handler;
    private final Queue<HttpRequest> failedRequestsQueue;
    private final SharedPreferences sharedPreferences;

    public MgrRequestRetry(Context context) {
        failedRequestsQueue = new LinkedList<>();
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        handler = new Handler(Looper.getMainLooper());

        loadFailedRequestsFromPreferences();
        removeExpiredRequests();
        scheduleRetryTasks();
    }

    /**
     * For a new request, the first try runs after 5 s at count 0. On failure the count becomes 1
     * and the next try waits 30 s, then 60 s at count 2. A third failure makes the count 3 and
     * ends scheduling.
     */
    private long calculateRetryInterval(int attemptCount) {
        if (attemptCount == 0) {
            return INITIAL_INTERVAL;
        } else if (attemptCount == 1) {
            return SECOND_INTERVAL;
        } else {
            // Return the third interval for subsequent attempts
            return THIRD_INTERVAL;
        }
    }

    private void handleFailedRequest(HttpRequest request) {
        request.incrementAttemptCount();
        scheduleRetryTask(request);
        saveFailedRequestsToPreferences();
    }

    /**
     * Age is measured from the timestamp given when the request was added, not from its last
     * retry.
     */
    private boolean isRequestExpired(HttpRequest request) {
        long currentTime = System.currentTimeMillis();
        return currentTime - request.getTimestamp() > ONE_MONTH_MILLIS;
    }

    private void loadFailedRequestsFromPreferences() {
        String failedRequestsJson = sharedPreferences.getString(PREF_KEY_FAILED_REQUESTS, "[]");

        try {
            JSONArray failedRequestsArray = new JSONArray(failedRequestsJson);

            for (int i = 0; i < failedRequestsArray.length(); i++) {
                JSONObject requestObject = failedRequestsArray.getJSONObject(i);
                String url = requestObject.getString("url");
                JSONObject params = requestObject.getJSONObject("params");
                String uuid = requestObject.getString("uuid");
                // A missing timestamp falls back to now, which gives that entry a full thirty days
                // from this load. A missing url, params or uuid throws, and the remaining entries
                // are not loaded.
                long timestamp = requestObject.optLong("timestamp",System.currentTimeMillis());
                HttpRequest httpRequest = new HttpRequest(url, params,uuid,timestamp);
                failedRequestsQueue.offer(httpRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean makeHttpRequest(HttpRequest request) {
        Log.i(TAG,"makeHttpRequest:" + request.getUrl());
        String response = Utils.sendPost(request.getUrl(),request.getParams().toString());
        // Any non-empty response counts as success; the response code is not checked here.
        if (!response.isEmpty()) {
            return true;
        }
        return false;
    }

    private void removeExpiredRequests() {
        // Runs in the constructor before any retry is scheduled, then saves, so expired entries
        // also leave preferences.
        final Iterator<HttpRequest> iterator = failedRequestsQueue.iterator();
        while (iterator.hasNext()) {
            final HttpRequest request = iterator.next();
            if (isRequestExpired(request)) {
                Log.i(TAG, "init remove expire request:" + request.getUrl());
                iterator.remove();
            }
        }

        saveFailedRequestsToPreferences();
    }

    /**
     * Synchronized because several retry threads, and the threads that add failed requests, may
     * run at once. The contains check skips requests already removed by an earlier success or
     * expiry.
     */
    private synchronized void retryRequest(HttpRequest request) {
        if (!failedRequestsQueue.contains(request)) {
            return;
        }

        if (isRequestExpired(request)) {
            Log.i(TAG,"remove expire request:" + request.getUrl());
            failedRequestsQueue.remove(request);
            saveFailedRequestsToPreferences();
            return;
        }

        try {
            boolean success = makeHttpRequest(request);
            if (success) {
                Log.i(TAG,"Request succeeded: " + request.getUrl());
                failedRequestsQueue.remove(request);
                saveFailedRequestsToPreferences();
            } else {
                handleFailedRequest(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailedRequest(request);
        }
    }

    private void saveFailedRequestsToPreferences() {
        JSONArray failedRequestsArray = new JSONArray();

        for (HttpRequest request : failedRequestsQueue) {
            try {
                JSONObject requestObject = new JSONObject();
                requestObject.put("uuid",request.getUuid());
                requestObject.put("url", request.getUrl());
                requestObject.put("params", request.getParams());
                requestObject.put("timestamp", request.getTimestamp());
                failedRequestsArray.put(requestObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

         // The whole array is rewritten on every change, and apply writes it to disk in the
         // background.
         sharedPreferences.edit().putString(PREF_KEY_FAILED_REQUESTS, failedRequestsArray.toString()).apply();
    }

    private void scheduleRetryTask(HttpRequest request) {
        // Requests past the limit are not scheduled, but they stay in the queue and in preferences
        // until the next construction reloads them.
        if (request.getAttemptCount() >= MAX_ATTEMPTS) {
            return;
        }

        long retryInterval = calculateRetryInterval(request.getAttemptCount());

        // The Handler only supplies the delay on the main looper; the network post runs on a new
        // thread so the main thread is not blocked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start the retry task in a new thread
                new Thread() {
                    @Override
                    public void run() {
                        retryRequest(request);
                    }
                }.start();
            }
        }, retryInterval);
    }

    /**
     * Called only from the constructor on the freshly loaded queue, so each saved request gets one
     * timer, starting with the 5 s interval.
     */
    private void scheduleRetryTasks() {
        for (HttpRequest request : failedRequestsQueue) {
            scheduleRetryTask(request);
        }
    }

    /**
     * Synchronized with retryRequest, so adding and saving do not interleave with a retry's
     * removal and save on the shared LinkedList.
     */
    public synchronized void addFailedRequest(String url, JSONObject params,String uuid,long timestamp) {
        HttpRequest request = new HttpRequest(url, params,uuid,timestamp);
        failedRequestsQueue.offer(request);
        saveFailedRequestsToPreferences();
        // Schedule a retry task for the new request
        scheduleRetryTask(request);
    }
}
