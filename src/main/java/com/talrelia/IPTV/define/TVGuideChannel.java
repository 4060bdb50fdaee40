/*
 * Builds one guide entry from a JSON object and then exposes each value through plain getters and
 * setters. Once built, fields change only through the setters, with no cross-checks between them.
 */
package com.talrelia.IPTV.define;

import org.json.JSONException;
import org.json.JSONObject;

public class TVGuideChannel {
    private String epg_id;
    private String name;
    private int mark_archive;
    private String desc;
    private String start_timestamp;
    private String start_time;
    private String stop_timestamp;
    private String stop_time;

    /**
     * Every key is required: a missing one throws JSONException and no object is created. JSON
     * keys differ from field names: "id" goes to epg_id, "descr" to desc, "t_time" to start_time
     * and "t_time_to" to stop_time. Timestamps are kept as strings, not parsed.
     */
    public TVGuideChannel(JSONObject epg_obj) throws JSONException {
        this.epg_id = epg_obj.getString("id");
        this.name = epg_obj.getString("name");
        // getInt accepts a number or a numeric string; any other value throws JSONException and
        // stops construction.
        this.mark_archive = epg_obj.getInt("mark_archive");
        this.desc = epg_obj.getString("descr");
        this.start_timestamp = epg_obj.getString("start_timestamp");
        this.start_time = epg_obj.getString("t_time");
        this.stop_timestamp = epg_obj.getString("stop_timestamp");
        this.stop_time = epg_obj.getString("t_time_to");
    }

    /**
     * Getter and setter names follow the field names, not the JSON keys; for example, the value
     * read from "descr" is reached through getDesc and the one from "t_time" through
     * getStart_time.
     */
    public String getEpg_id() {
        return epg_id;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMark_archive() {
        return mark_archive;
    }

    public void setMark_archive(int mark_archive) {
        this.mark_archive = mark_archive;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStart_timestamp() {
        return start_timestamp;
    }

    public void setStart_timestamp(String start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStop_timestamp() {
        return stop_timestamp;
    }

    public void setStop_timestamp(String stop_timestamp) {
        this.stop_timestamp = stop_timestamp;
    }

    public String getStop_time() {
        return stop_time;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }
}
