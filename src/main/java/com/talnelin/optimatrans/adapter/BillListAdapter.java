/*
 * Multi-type list adapter for way bills. Items of type 1 are bound as a full bill row, and type 2
 * items use the manual-start layout with nothing bound here. billType, fixed at construction,
 * decides whether the manual start/arrive section shows. tp_status drives the car progress stage,
 * the manual prompt text and the state label image.
 */
package com.talnelin.optimatrans.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.BillListBean;
import com.talnelin.optimatrans.customview.CarProgressView;
import com.talnelin.optimatrans.ui.bc.WayBillListFragment;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.List;

public class BillListAdapter extends BaseMultiItemQuickAdapter<BillListBean.BillListItem, BaseViewHolder> {
    private int billType = 1;//不同tab界面对应的item是否显示手动发车或到车的选项

    public BillListAdapter(List<BillListBean.BillListItem> data, int billType) {
        super(data);
        this.billType = billType;
        addItemType(1, R.layout.layout_billlist_item);
        addItemType(2, R.layout.layout_manual_start);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BillListBean.BillListItem billListItem) {
        if (baseViewHolder.getItemViewType() == 1) {
            // The manual start/arrive option shows only on the ONWAY tab.
            if (billType == WayBillListFragment.ONWAY) {
                // BaseViewHolder.setGone(id, true) makes the view visible and false hides it.
                baseViewHolder.setGone(R.id.manualStartLayout, true);
            } else
                baseViewHolder.setGone(R.id.manualStartLayout, false);
            baseViewHolder.setText(R.id.trans_number, billListItem.getTrans_number());
            baseViewHolder.setText(R.id.plateNumber, billListItem.getPlate());

            String enterPeriod = "";

            // The entry window is shown only when both ends are non-empty. Otherwise the field is
            // cleared to "", so a recycled row doesn't keep old text.
            if (billListItem.getApproach_time_start() != null && !billListItem.getApproach_time_start().equals("")
                    && billListItem.getApproach_time_end() != null && !billListItem.getApproach_time_end().equals(""))
                enterPeriod = billListItem.getApproach_time_start() + " 至 " + billListItem.getApproach_time_end();

            baseViewHolder.setText(R.id.enterPeriod, enterPeriod);

            baseViewHolder.setText(R.id.predictArriveTime, billListItem.getExpected_end_time());
            baseViewHolder.setText(R.id.trans_number, billListItem.getTrans_number());

            CarProgressView progressView = baseViewHolder.getView(R.id.carProgressView);
            progressView.setStartEndText(billListItem.getStart_location_name(), billListItem.getEnd_location_name());
            // Must be non-null, since equals is called on it directly.
            String status = billListItem.getTp_status();
            // Status codes map to progress stages: "500" → 2 with the manual-arrive prompt, "300"
            // → 1 with the manual-start prompt, "501" → 3, and anything else → 4. For "501" and
            // other codes the manual text is left unchanged from the row's last bind.
            if (status.equals("500"))
            {
                progressView.updateCarState(2);
                baseViewHolder.setText(R.id.manualText, "如果到车失败，请选择手动到车");
            } else if (status.equals("300"))
            {
                progressView.updateCarState(1);
                baseViewHolder.setText(R.id.manualText, "如果发车失败，请选择手动发车");
            } else if (status.equals("501"))
                progressView.updateCarState(3);
            else
                progressView.updateCarState(4);


            ViewUtils.setOnWayStateLableImageView((ImageView) baseViewHolder.getView(R.id.iv_way_state), billListItem.getTp_status());
            // Registers the manual section for the adapter's child-click callback, so the host
            // handles taps by view id.
            baseViewHolder.addOnClickListener(R.id.manualStartLayout);
        }
    }

}
