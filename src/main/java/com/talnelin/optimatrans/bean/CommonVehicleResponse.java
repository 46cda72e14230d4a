/*
 * Holds a response envelope whose data is a list of entries, each pairing a truck_id string with a
 * plate string.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class CommonVehicleResponse {

    public String code;
    public String errmsg;
    public List<Data> data;


    public static class Data {
        public String truck_id;

        public String plate;

    }
}
