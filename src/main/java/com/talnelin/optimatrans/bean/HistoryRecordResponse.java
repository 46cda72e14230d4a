/*
 * Server response for bound-vehicle history: a code, an error message and a list of items, each
 * with a truck id and a plate.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

/**
 * 历史绑定车辆，新的在前
 */
public class HistoryRecordResponse {

    public String code;
    public String errmsg;
    public List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        public String truck_id;
        public String plate;

        public String getPlate() {
            return plate;
        }
    }
}
