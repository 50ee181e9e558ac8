package com.prirero.android.modules.meeting.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.navdoc.NavDoc;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The new-meeting screen ("newmeeting_nav"): its data source gives the persons that can be
 * invited; the durations offered (minutes) and how each is shown (Mustache templates over
 * {"duration": minutes}, translated); and, to edit one, the meeting document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingNavDoc extends NavDoc {

    private static final long serialVersionUID = 6180554916419023771L;

    static final List<Integer> DEFAULT_DURATIONS = Arrays.asList(15, 30, 45, 60);

    @JsonProperty("duration_minutes")
    protected List<Integer> durationMinutes;

    @JsonProperty("duration_format")
    protected Map<String, Object> durationFormat;

    @JsonProperty("meeting")
    protected Map<String, Object> meeting;

    public MeetingNavDoc() {
        super();
    }

    public List<Integer> getDurationMinutes() {
        return durationMinutes != null && !durationMinutes.isEmpty() ? durationMinutes : DEFAULT_DURATIONS;
    }

    /** "title" (what is shown) and "duration" (the minutes) of each duration offered. */
    public Map<String, Object> getDurationFormat() {
        if (durationFormat != null) {
            return durationFormat;
        }
        Map<String, Object> format = new LinkedHashMap<>();
        format.put("title", "{{duration}} min");
        format.put("duration", "{{duration}}");
        return format;
    }

    /** The meeting document edited by this screen, or null for a new meeting. */
    public Map<String, Object> getMeeting() {
        return meeting;
    }
}
