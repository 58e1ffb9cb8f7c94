/*
 * Record of one tracked event, created through its Builder or parsed by fromString, and turned
 * into JSON by getJsonObject. The constructor fills gaps: missing properties become an empty JSON
 * object, a zero timestamp becomes the current time in milliseconds, and a new random uuid is
 * drawn each time. Because fromString reads no uuid, an event written with toString and parsed
 * again keeps its name, time and properties but gets a new uuid.
 */
package com.m2.motutracking.model;

import com.m2.motutracking.mgr.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一条完整的事件
 */
public class Event {

    private final String name;
    private final long timestamp;
    private final JSONObject properties;
    private final String uuid;

    private Event(Builder builder) {
        this.name = builder.name;
        this.properties = builder.properties == null ? new JSONObject() : builder.properties;
        // Zero is the unset marker, so an event whose time really is 0, including one parsed with
        // client_time 0, is stamped with the current time instead.
        this.timestamp = builder.timestamp == 0 ? System.currentTimeMillis() : builder.timestamp;
        this.uuid = Utils.getUUID();
    }

    public static Event fromString(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            // event_name and client_time are required: a missing or non-convertible value throws
            // JSONException, rethrown unchecked below, while properties is optional.
            String name = object.getString("event_name");
            long timestamp = object.getLong("client_time");
            JSONObject properties = object.optJSONObject("properties");
            Builder builder = new Builder(name).setTimestamp(timestamp);
            if (properties != null) {
                builder.setProperties(properties);
            }
            return builder.build();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", name);
            // client_time is in milliseconds, matching setTimestamp, not the seconds that
            // Utils.getTimeStamp returns.
            jsonObject.put("client_time", timestamp);
            jsonObject.put("uuid", uuid);
            jsonObject.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getName() {
        return name;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }

    public static class Builder {
        private final String name;
        private long timestamp = 0;
        private JSONObject properties;

        public Builder(String name) {
            this.name = name;
        }

        public Event build() {
            return new Event(this);
        }

        /**
         * 设置事件关联属性
         */
        public Builder setProperties(JSONObject properties) {
            this.properties = properties;
            return this;
        }

        /**
         * 设置事件发生时间，默认为当前时间。单位毫秒。
         */
        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
