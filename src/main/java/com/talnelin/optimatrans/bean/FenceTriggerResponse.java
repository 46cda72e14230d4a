/*
 * Holds one fence event as five strings, with action and time kept as text rather than parsed
 * values.
 */
package com.talnelin.optimatrans.bean;

public class FenceTriggerResponse {
    /**
     * fence_id : 2222
     * action : 0
     * time : 20130202 13:13:13
     * monitored_person :
     * fence : xxx
     */

    public String fence_id;
    public String action;
    public String time;
    public String monitored_person;
    public String fence;
}
