package com.solnero.sensors.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Analytics: extra properties sent along with events, each for the event kinds it names. */
public class HdContextProperties {
    private final Map<ContextProperty, String> values = new LinkedHashMap<>();
    private final Map<ContextProperty, List<HdEvent>> targets = new LinkedHashMap<>();

    public void setProperty(ContextProperty key, List<HdEvent> events, String value) {
        values.put(key, value);
        targets.put(key, new ArrayList<>(events));
    }

    /** The properties that apply to an event of the given kind. */
    public Map<String, String> forEvent(HdEvent event) {
        Map<String, String> out = new LinkedHashMap<>();
        for (ContextProperty key : values.keySet()) {
            if (targets.get(key).contains(event)) out.put(key.name(), values.get(key));
        }
        return out;
    }
}
