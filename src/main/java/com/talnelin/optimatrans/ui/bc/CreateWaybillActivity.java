package com.talnelin.optimatrans.ui.bc;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v120.ScanBindVehicleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我要创单：先给运单绑定车辆(扫码/识别/手动输入，绑车页以FROM_CREATE_WAYBILL回到本页)。
 * 创单要的始发地/目的地(DefaultAddressResponse, ChooseAddressActivity)、时间段(TimeSpanResponse)、
 * 服务器时间(TimestampResponse)及提交，代码里没有接口地址，所以本页不提交运单。
 */
@ContentView(R.layout.activity_create_waybill)
public class CreateWaybillActivity extends BaseActivity {
    @ViewInject(R.id.tv_plate)
    private TextView tv_plate;

    @Override
    protected void initPages() {
        setTopTitle("我要创单");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑车成功后以CLEAR_TOP|SINGLE_TOP回到本页，这里刷新车牌
        tv_plate.setText(mCache.getAsString(UniqueKey.PLATE.toString()));
    }

    @Event({R.id.back, R.id.tv_bind})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_bind:
                Intent intent = new Intent(this, ScanBindVehicleActivity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_CREATE_WAYBILL");
                startActivity(intent);
                break;
        }
    }
}
