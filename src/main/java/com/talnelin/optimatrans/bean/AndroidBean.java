/*
 * Holds a message made of alert and title text, plus a nested Extra object whose fields are all
 * plain strings.
 */
package com.talnelin.optimatrans.bean;

public class AndroidBean {

    public String alert;
    public Extra extra;
    public String title;

    public static class Extra {

        public String datetime;
        public String push_type;
        public String trans_number;
        public String plate;
    }
}
