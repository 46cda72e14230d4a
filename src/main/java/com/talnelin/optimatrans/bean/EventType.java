/*
 * Wraps a message string, and optionally a switch_type string, in an event object whose fields
 * cannot change after construction. The static constants supply the message values.
 */
package com.talnelin.optimatrans.bean;

public class EventType {
    /**
     * These five constants are not final, so any code can reassign them at runtime; only the two
     * BIND constants below are fixed.
     */
    public static String WAYBILL_REFRESH="waybill_refresh";
    public static String SWITCH_FRAGMENT="switch_fragment";
    public static String MANUAL_START_CAR="manual_start_car";
    public static String MANUAL_ARRIVE_CAR="manual_ARRIVE_car";
    public static String CLOSE_WAYBILL_REFRESH="close_waybill_refresh";
    public static final String BIND_VEHICLE_SUCCESS="BIND_VEHICLE_SUCCESS";
    public static final String UNBIND_VEHICLE_SUCCESS="UNBIND_VEHICLE_SUCCESS";


    private String msg;
    private String switch_type;

    public String getMsg() {
        return msg;
    }

    public String getSwitch_type() {
        return switch_type;
    }

    /**
     * This constructor leaves switch_type null, so readers of getSwitch_type must handle null.
     */
    public EventType(String msg) {
        this.msg = msg;
    }
    public EventType(String msg,String switch_type) {
        this.msg = msg;
        this.switch_type=switch_type;
    }
}
