/*
 * Holds the detail response for one waybill. Data carries its plate, status, contact numbers and
 * approach window, a list of Item records under locations, and a list of Locations records under
 * tmp_locations. The two record kinds are shaped differently: an Item holds one address with its
 * own coordinates, while a Locations record holds a list of Address entries plus extra time pairs.
 * Data exposes public fields and also getters and setters over the same fields, so reads through
 * either path see the same value. Every value, including counts, flags and coordinates, is a
 * String.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class WaybillResponse {

    public String code;
    public String errmsg;
    public Data data;


    /**
     * Neither the fields nor the accessors validate or copy anything, so whatever a caller stores
     * is what later readers get.
     */
    public static class Data {
        public String plate;

        public String cq_number;
        public String sent_time;
        public String tp_status;
        /**
         * The event count is a string, so parse it before any numeric comparison.
         */
        public String tp_event_count;

        public String contact_phone;
        public String delay_appeal_phone;

        /*正式货站信息*/
        public List<Item> locations; //正式货站
        /**
         * The field named locations holds Item objects, while this field holds the class named
         * Locations. The two differ in shape, so code that walks both lists needs separate
         * handling.
         */
        public List<Locations> tmp_locations; //临时货站
        public String is_empty; //空驶标示
        public String driver_freight;//接活类型

        public String getIs_empty() {
            return is_empty;
        }

        public String getDriver_freight() {
            return driver_freight;
        }

        public void setDriver_freight(String driver_freight) {
            this.driver_freight = driver_freight;
        }

        public void setIs_empty(String is_empty) {
            this.is_empty = is_empty;
        }

        /**
         * The approach window is two raw strings, and nothing here checks that the start comes
         * before the end.
         */
        public String approach_time_start;
        public String approach_time_end;

        public String getPlate() {
            return plate;
        }

        public void setPlate(String plate) {
            this.plate = plate;
        }

        public String getCq_number() {
            return cq_number;
        }

        public void setCq_number(String cq_number) {
            this.cq_number = cq_number;
        }


        public String getSent_time() {
            return sent_time;
        }

        public void setSent_time(String sent_time) {
            this.sent_time = sent_time;
        }

        public String getTp_status() {
            return tp_status;
        }

        public void setTp_status(String tp_status) {
            this.tp_status = tp_status;
        }

        public String getTp_event_count() {
            return tp_event_count;
        }

        public void setTp_event_count(String tp_event_count) {
            this.tp_event_count = tp_event_count;
        }

        public String getContact_phone() {
            return contact_phone;
        }

        public void setContact_phone(String contact_phone) {
            this.contact_phone = contact_phone;
        }

        public String getDelay_appeal_phone() {
            return delay_appeal_phone;
        }

        public void setDelay_appeal_phone(String delay_appeal_phone) {
            this.delay_appeal_phone = delay_appeal_phone;
        }

        /**
         * Returns the stored list itself, not a copy, so changes a caller makes to it show up in
         * this Data object.
         */
        public List<Item> getLocations() {
            return locations;
        }

        public void setLocations(List<Item> locations) {
            this.locations = locations;
        }

        /**
         * Also returns the stored list itself, so changes a caller makes to it are shared.
         */
        public List<Locations> getTmp_locations() {
            return tmp_locations;
        }

        public void setTmp_locations(List<Locations> tmp_locations) {
            this.tmp_locations = tmp_locations;
        }

        public String getApproach_time_start() {
            return approach_time_start;
        }

        public void setApproach_time_start(String approach_time_start) {
            this.approach_time_start = approach_time_start;
        }

        public String getApproach_time_end() {
            return approach_time_end;
        }

        public void setApproach_time_end(String approach_time_end) {
            this.approach_time_end = approach_time_end;
        }

        /**
         * One station record with four separate start and end pairs: expected, actual, manual and
         * fence-based. Nothing here merges them, so code that decides which time to show must
         * choose among them itself.
         */
        public static class Locations {
            public String location_name; //货站名称
            public String location_type; //货站类型
            public String reach_status; //是否到达 Y到达 N未到达
            public String expected_start_time; //预计进入时间
            public String expected_end_time; //预计离开时间
            public String start_time; //实际进入时间
            public String end_time; //实际离开时间

            public String manual_start_time; //手动进入时间
            public String manual_end_time; //手动离开时间

            public String cq_start_time; //到达围栏的开始时间
            public String cq_end_time; //到达围栏的结束时间

            /**
             * A station can hold several Address entries, each with its own coordinates and
             * contact. The list has no initializer and may be null or empty, so check it before
             * reading the first entry.
             */
            public List<Address> address;
        }

        /**
         * Coordinates are strings, so parse them before any numeric use, such as placing a point
         * or measuring a distance.
         */
        public static class Address {
            public String addr;
            public String lon;
            public String lat;
            public String location_contact_phone; //联系号码
            public String contact_name; //联系人
        }

        /**
         * Unlike Locations, an Item carries one address and one coordinate pair directly, and only
         * expected and actual times, with no manual or fence-based pair.
         */
        public static class Item {
            public String name; //货站卫星货站
            public String location_type; //类型
            public String reach_status; //到达状态
            public String expected_start_time; //预计到达时间
            public String expected_end_time; //预计发车时间
            public String address; //地址
            public String lon;//经度
            public String lat;
            public String start_time;
            public String end_time;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getLon() {
                return lon;
            }

            public void setLon(String lon) {
                this.lon = lon;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getExpected_start_time() {
                return expected_start_time;
            }

            public void setExpected_start_time(String expected_start_time) {
                this.expected_start_time = expected_start_time;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getExpected_end_time() {
                return expected_end_time;
            }

            public void setExpected_end_time(String expected_end_time) {
                this.expected_end_time = expected_end_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            /**
             * Returns the status exactly as stored, so callers compare the text themselves.
             */
            public String getReach_status() {
                return reach_status;
            }

            public void setReach_status(String reach_status) {
                this.reach_status = reach_status;
            }

            public String getLocation_type() {
                return location_type;
            }

            public void setLocation_type(String location_type) {
                this.location_type = location_type;
            }

        }


    }
}
