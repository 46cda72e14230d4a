/*
 * Lists previously bound vehicles by plate using BaseQuickAdapter. The plate view is registered as
 * a child click target, so taps on it arrive through the adapter's item-child click listener
 * rather than its item click listener.
 */
package com.talnelin.optimatrans.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.HistoryRecordResponse;

import java.util.List;

/**
 * 历史绑定过的车牌，点击车牌回调子控件点击
 */
public class HistoryRecordAdapter extends BaseQuickAdapter<HistoryRecordResponse.Item, BaseViewHolder> {

    public HistoryRecordAdapter(List<HistoryRecordResponse.Item> data) {
        super(R.layout.item_history_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HistoryRecordResponse.Item item) {
        helper.setText(R.id.tv_history_plate, item.getPlate());
        helper.addOnClickListener(R.id.tv_history_plate);
    }
}
