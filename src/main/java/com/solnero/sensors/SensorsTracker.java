/*
 * Records analytics events in memory and writes each one to logcat. Every track method builds a
 * property map, either from key-value pairs through props or from a bean's fields through fields,
 * and passes it to record. record wraps the map in an Event, appends it to a synchronized list and
 * logs it. Only order and payment events add context properties, taking just the ones aimed at
 * their event kind, and the other methods ignore their context argument.
 */
package com.solnero.sensors;

import android.util.Log;

import com.solnero.sensors.bean.HdClick;
import com.solnero.sensors.bean.HdContextProperties;
import com.solnero.sensors.bean.HdEvent;
import com.solnero.sensors.bean.HdLoginResult;
import com.solnero.sensors.bean.HdLoginType;
import com.solnero.sensors.bean.HdOrder;
import com.solnero.sensors.bean.HdPayment;
import com.solnero.sensors.bean.HdShare;
import com.solnero.sensors.bean.HdTaskResult;
import com.solnero.sensors.bean.SensorsUserProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics tracker. No analytics service is reachable from here, so each event (a name and its
 * properties) is kept in memory, readable through getEvents(), and written to logcat.
 */
public class SensorsTracker {
    private static final String TAG = "SensorsTracker";

    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            // For example "OAID {hd_oaid=...}": the name, then the properties map in insertion
            // order.
            return name + " " + properties;
        }
    }

    /**
     * The getter returns this live list, so a caller iterating it should synchronize on it, as
     * Collections.synchronizedList requires.
     */
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public List<Event> getEvents() {
        return events;
    }

    public void trackActivity(String name, HdContextProperties context) {
        record("Activity", props("hd_activity", name));
    }

    public void trackOAID(String oaid) {
        record("OAID", props("hd_oaid", oaid));
    }

    public void trackTask(String name, float duration, HdTaskResult result, HdContextProperties context) {
        // The short form records an empty task id.
        trackTask("", name, duration, result, context);
    }

    public void trackTask(String taskId, String name, float duration, HdTaskResult result, HdContextProperties context) {
        record("Task", props("hd_task_id", taskId, "hd_task_name", name, "hd_duration", duration, "hd_result", result));
    }

    public void trackHdEventClick(HdClick click, HdContextProperties context) {
        // A null bean throws NullPointerException inside fields.
        record("Click", fields(click));
    }

    public void trackHdEventShare(HdShare share, HdContextProperties context) {
        record("Share", fields(share));
    }

    public void trackLogin(SensorsUserProfile profile, HdLoginType type, String loginId, String detail,
                           HdLoginResult result, HdContextProperties context) {
        Map<String, Object> p = props("hd_login_type", type, "hd_login_id", loginId, "hd_login_detail", detail, "hd_result", result);
        // The profile's fields come after the login properties, and any profile field with the
        // same name would replace that entry.
        p.putAll(fields(profile));
        record("Login", p);
    }

    public void trackOrder(HdOrder order, HdContextProperties context) {
        Map<String, Object> p = fields(order);
        // Only the properties aimed at Order are added, keyed by enum name. For example,
        // setProperty(AB, [Order], "b") adds AB=b here but not to payments.
        if (context != null) p.putAll(context.forEvent(HdEvent.Order));
        record("Order", p);
    }

    public void trackPayment(HdPayment payment, HdContextProperties context) {
        Map<String, Object> p = fields(payment);
        if (context != null) p.putAll(context.forEvent(HdEvent.Payment));
        record("Payment", p);
    }

    private void record(String name, Map<String, Object> properties) {
        Event event = new Event(name, properties);
        events.add(event);
        Log.i(TAG, event.toString());
    }

    private static Map<String, Object> props(Object... keyValues) {
        Map<String, Object> p = new LinkedHashMap<>();
        // Arguments are read as key, value pairs, so props("hd_oaid", x) gives {hd_oaid=x}. An odd
        // count throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) p.put((String) keyValues[i], keyValues[i + 1]);
        return p;
    }

    /** A bean's fields by name, as they are sent. */
    private static Map<String, Object> fields(Object bean) {
        Map<String, Object> p = new LinkedHashMap<>();
        // Reads only fields declared on the bean's own class, not inherited ones, in whatever
        // order getDeclaredFields returns, which Java does not fix.
        for (Field f : bean.getClass().getDeclaredFields()) {
            // Static fields are left out, so class constants never become properties.
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                // Unset fields are recorded with a null value rather than being left out.
                p.put(f.getName(), f.get(bean));
            } catch (IllegalAccessException ignored) {
            }
        }
        return p;
    }
}
