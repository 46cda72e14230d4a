/*
 * Sign-in menu with arrival and departure buttons, each opening the scanner CaptureV2Activity. The
 * waybill number and the caller's "from" tag from the incoming intent are copied into both
 * launches. Only the mode string under UniqueKey.SCAN differs between the two.
 */
package com.talnelin.optimatrans.ui.v06;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.scan_sign_activity)
public class ScanSignActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    private Intent i;
    private String trans_number;
    /**
     * Origin tag from the "from" extra, forwarded unchanged as "from_view".
     */
    private String from;

    @Override
    protected void initPages() {
        title.setText("扫码签到");
        // Read once at start-up; a missing extra is null and is passed on as null.
        trans_number = getIntent().getStringExtra("trans_number");
        from = getIntent().getStringExtra("from");
    }

    @Event(value = {R.id.back, R.id.tv_arrive_scan, R.id.tv_leave_scan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_arrive_scan:
                // The field i is reused; each click builds a new intent, so nothing carries over
                // between clicks.
                i = new Intent(this, CaptureV2Activity.class);
                // "FROM_SCAN_CENTER_ARRIVE" and "FROM_SCAN_CENTER_LEAVE" are the same strings
                // ScanSignSummitActivity compares against choice_from to pick the record type.
                i.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_ARRIVE");
                i.putExtra("trans_number", trans_number);
                i.putExtra("from_view", from);
                startActivity(i);
                break;
            case R.id.tv_leave_scan:
                i = new Intent(this, CaptureV2Activity.class);
                i.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_LEAVE");
                i.putExtra("trans_number", trans_number);
                i.putExtra("from_view", from);
                startActivity(i);
                break;
        }
    }

}
