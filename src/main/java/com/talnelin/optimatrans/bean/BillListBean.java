/*
 * Holds a list response whose rows feed a multi-type list. Each BillListItem reports its view type
 * through MultiItemEntity, so one list can mix bill rows with rows of a second kind. All other
 * item fields are plain strings or string lists taken from the payload, and their getters and
 * setters add no logic.
 */
package com.talnelin.optimatrans.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Envelope for the list call. The public fields and the accessors read and write the same storage,
 * so either path works.
 */
public class BillListBean {

    public String code;
    public String errmsg;
    /**
     * Has no initializer, so it is null until the payload or setData fills it, and a caller that
     * iterates it must check for null first.
     */
    public List<BillListItem> data;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getErrmsg() { return errmsg; }

    public void setErrmsg(String errmsg) { this.errmsg = errmsg; }

    public List<BillListItem> getData() { return data; }

    public void setData(List<BillListItem> data) { this.data = data; }


    /**
     * One row of the list, holding the payload fields plus a private type field that decides which
     * row layout the row gets.
     */
    public static class BillListItem implements MultiItemEntity {

        /**
         * Row kinds reported through getItemType. They must stay distinct, because a multi-item
         * adapter picks a layout by this integer.
         */
        public static final int BILL = 1;
        /**
         * Nothing in this class assigns MANUAL_STARTCAR (2), so an item reports it only after a
         * caller passes it to setType.
         */
        public static final int MANUAL_STARTCAR = 2;

        /**
         * Starts at BILL (1), so every new item is a bill row until setType changes it. Because it
         * is private, it is reached only through getType, setType and getItemType.
         */
        private int type = BILL;
        public String trans_number;
        public String plate;
        /**
         * All time fields are raw strings, so sorting or formatting them needs parsing where they
         * are used, and an unparsable value is not caught here.
         */
        public String approach_time_end;
        public String tp_status;
        public String trans_type;
        public String sent_time;
        public String expected_start_time;
        public String expected_end_time;
        public String actual_end_time;
        public String approach_time_start;
        public String start_location_name;
        public String end_location_name;
        /**
         * Relay names and relay addresses are two separate lists, and nothing here keeps their
         * sizes or order matched, so code that pairs them by index must check both sizes.
         */
        public List<String> relay_location_name;
        public String start_location_address;
        public String end_location_address;
        public List<String> relay_location_address;
        public String cq_number;


        public String getCq_number() {
            return cq_number;
        }

        public void setCq_number(String cq_number) {
            this.cq_number = cq_number;
        }

        public List<String> getRelay_location_address() {
            return relay_location_address;
        }

        public void setRelay_location_address(List<String> relay_location_address) {
            this.relay_location_address = relay_location_address;
        }

        public String getEnd_location_address() {
            return end_location_address;
        }

        public void setEnd_location_address(String end_location_address) {
            this.end_location_address = end_location_address;
        }

        public String getStart_location_address() {
            return start_location_address;
        }

        public void setStart_location_address(String start_location_address) {
            this.start_location_address = start_location_address;
        }

        public int getType() {
            return type;
        }

        /**
         * getItemType reads the same field, so set the type before the item reaches the adapter.
         */
        public void setType(int type) {
            this.type = type;
        }

        /**
         * Returns type unchanged: 1 for a fresh item, 2 after setType(MANUAL_STARTCAR).
         */
        @Override
        public int getItemType() {
            return this.type;
        }

        public String getActual_end_time() {
            return actual_end_time;
        }

        public void setActual_end_time(String actual_end_time) {
            this.actual_end_time = actual_end_time;
        }

        public String getTrans_type() {
            return trans_type;
        }

        public void setTrans_type(String trans_type) {
            this.trans_type = trans_type;
        }

        public String getPlate() {
            return plate;
        }

        public void setPlate(String plate) {
            this.plate = plate;
        }

        public String getApproach_time_end() {
            return approach_time_end;
        }

        public void setApproach_time_end(String approach_time_end) {
            this.approach_time_end = approach_time_end;
        }

        public String getApproach_time_start() {
            return approach_time_start;
        }

        public void setApproach_time_start(String approach_time_start) {
            this.approach_time_start = approach_time_start;
        }

        public String getTrans_number() {
            return trans_number;
        }

        public void setTrans_number(String trans_number) {
            this.trans_number = trans_number;
        }

        public String getSent_time() {
            return sent_time;
        }

        public void setSent_time(String sent_time) {
            this.sent_time = sent_time;
        }

        public String getExpected_start_time() {
            return expected_start_time;
        }

        public void setExpected_start_time(String expected_start_time) {
            this.expected_start_time = expected_start_time;
        }

        public String getExpected_end_time() {
            return expected_end_time;
        }

        public void setExpected_end_time(String expected_end_time) {
            this.expected_end_time = expected_end_time;
        }

        public String getTp_status() {
            return tp_status;
        }

        public void setTp_status(String tp_status) {
            this.tp_status = tp_status;
        }

        public String getStart_location_name() {
            return start_location_name;
        }

        public void setStart_location_name(String start_location_name) {
            this.start_location_name = start_location_name;
        }

        public String getEnd_location_name() {
            return end_location_name;
        }

        public void setEnd_location_name(String end_location_name) {
            this.end_location_name = end_location_name;
        }

        public List<String> getRelay_location_name() {
            return relay_location_name;
        }

        public void setRelay_location_name(List<String> relay_location_name) {
            this.relay_location_name = relay_location_name;
        }

    }
}
