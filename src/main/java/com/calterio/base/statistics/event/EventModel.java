/*
 * Collects one event's code and parameters in two maps. Public params go into both maps and
 * private ones only into the full map, so getAllParams holds every key of getPublicParams.
 */
package com.calterio.base.statistics.event;

import java.util.HashMap;

/**
 * An analytics event: public params go to every service, private ones only to the own server.
 */
public class EventModel {

    private final String mEventCode;
    private final HashMap<String, String> mPublicParams = new HashMap<String, String>();
    private final HashMap<String, Object> mAllParams = new HashMap<String, Object>();

    public EventModel(String eventCode) {
        mEventCode = eventCode;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public void addPublicParams(String key, String value) {
        // A later private param with the same key replaces the value only in the full map, after
        // which the two maps disagree for that key.
        mPublicParams.put(key, value);
        mAllParams.put(key, value);
    }

    public void addPrivateParams(String key, Object value) {
        mAllParams.put(key, value);
    }

    public HashMap<String, String> getPublicParams() {
        return mPublicParams;
    }

    public HashMap<String, Object> getAllParams() {
        return mAllParams;
    }
}
