/*
 * Multi-type list adapter for the newer way-bill row. Type 1 items get the bill number, start and
 * end addresses, the state label image, a planned time, the actual arrival time and start/end sign
 * buttons. Type 2 items use the manual-start layout with nothing bound here. The trans type
 * chooses both the planned-time text and whether the start/end row shows.
 */
package com.talnelin.optimatrans.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.BillListBean;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.List;

public class BillListAdapterV120 extends BaseMultiItemQuickAdapter<BillListBean.BillListItem, BaseViewHolder> {
    private int billType = 1;

    public BillListAdapterV120(List<BillListBean.BillListItem> data, int billType) {
        super(data);
        this.billType = billType;
        addItemType(1, R.layout.layout_waybill_item);
        addItemType(2, R.layout.layout_manual_start);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BillListBean.BillListItem billListItem) {
        if (baseViewHolder.getItemViewType() == 1) {
            baseViewHolder.setText(R.id.tv_waybill_no, "运单号: " + billListItem.getTrans_number());
            baseViewHolder.setText(R.id.tv_start_address, billListItem.getStart_location_name());
            baseViewHolder.setText(R.id.tv_end_address, billListItem.getEnd_location_name());
            String tpStatus = billListItem.getTp_status();
            ViewUtils.setOnWayStateLableImageViewV120((ImageView) baseViewHolder.getView(R.id.trans_state), tpStatus, billListItem.getTrans_type());

            // Trans type must be non-null. Type "A" shows the expected start time and the start/end
            // sign row; other types show the approach window and hide the row.
            if (billListItem.getTrans_type().equals("A"))
                baseViewHolder.setText(R.id.tv_plan_end_time, billListItem.getExpected_start_time());
            else
                baseViewHolder.setText(R.id.tv_plan_end_time, (billListItem.getApproach_time_start() != null && !billListItem.getApproach_time_start().equals("")
                        && billListItem.getApproach_time_end() != null && !billListItem.getApproach_time_end().equals("")) ? (billListItem.getApproach_time_start().substring(0, 16) + " 至 " + billListItem.getApproach_time_end().substring(11, 16)) : "");

            baseViewHolder.setText(R.id.tv_actual_arrive_time, billListItem.getActual_end_time());
            // Both sign buttons are registered for the adapter's child-click callback on every
            // row, whatever its type.
            baseViewHolder.addOnClickListener(R.id.start_sign);
            baseViewHolder.addOnClickListener(R.id.end_sign);

            if (billListItem.getTrans_type().equals("A"))
                baseViewHolder.setGone(R.id.linear_start_end, true);
            else
                baseViewHolder.setGone(R.id.linear_start_end, false);

        }
    }


}
