/*
 * Turns events into JSON objects holding code, time in epoch seconds, launch id and params, and
 * either posts each one at once or holds it in an in-memory list. Posting builds a form POST
 * HttpRequestTask to stat.php under the configured server root and hands it to the engine's
 * background queue with no listener. The list is guarded by its own monitor, so send and sendCache
 * can run on any thread.
 */
package com.calterio.base.statistics.event;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.statistics.common.StatCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends analytics events to the server's stat.php (POST param "events", a JSON array) on the
 * engine's background queue. Events sent outside real-time mode wait in memory until sendCache.
 */
public class EventSender {

    private static EventSender mInstance;

    private final ArrayList<JSONObject> mCache = new ArrayList<JSONObject>();

    /**
     * Creates the single instance lazily; synchronized so two first callers cannot create two.
     */
    public static synchronized EventSender getInstance() {
        if (mInstance == null) {
            mInstance = new EventSender();
        }
        return mInstance;
    }

    public void send(String code, HashMap<String, Object> params, boolean realtime) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_code", code);
            // Whole seconds; for example, 12,345,678 ms becomes 12,345.
            event.put("time", System.currentTimeMillis() / 1000);
            event.put("launch_guid", StatCommon._LaunchGuid);
            // A null map becomes an empty object, so every event carries a params field.
            event.put("params", params == null ? new JSONObject() : new JSONObject(params));
        } catch (JSONException e) {
            // An event that fails to build is dropped without being sent or cached.
            return;
        }
        if (realtime) {
            JSONArray events = new JSONArray();
            events.put(event);
            post(events);
        } else {
            synchronized (mCache) {
                mCache.add(event);
            }
        }
    }

    /**
     * Sends the events waiting in memory. Both modes flush the one cache; only events sent
     * outside real-time mode are ever in it.
     */
    public void sendCache(boolean realtime) {
        JSONArray events;
        synchronized (mCache) {
            if (mCache.isEmpty()) {
                return;
            }
            // Copying and clearing in one locked step means events added meanwhile wait for the
            // next flush and none is sent twice.
            events = new JSONArray(mCache);
            mCache.clear();
        }
        post(events);
    }

    private void post(JSONArray events) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("events", events.toString());
        HttpRequestTask task = new HttpRequestTask();
        task.setHttpMethod(1);
        // The root comes from the "server_root" property with a built-in default; stat.php is
        // appended directly, so the root must end with a slash.
        task.setUrl(MfwCommon.getProperty("server_root", "http://m.travelguide.example/nb/voiceguide/") + "stat.php");
        task.setParams(params);
        DataRequestEngine.getInstance().backgroundRequest(task, null);
    }
}
