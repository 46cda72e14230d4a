/*
 * Sign-in confirmation screen: xUtils injects the layout and views, initPages sets the title and
 * stamps the current local time, and the back view returns through onBackPressed.
 */
package com.talnelin.optimatrans.ui.v04;

import android.view.View;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sign_success_activity)
public class SignSuccessActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.time)
    private TextView time;

    /**
     * Year-month-day followed by a 24-hour clock time to the second.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void initPages() {
        title.setText("签到");
        time.setText(sdf.format(new Date()));
    }


    @Event({R.id.back})
    private void onClick(View view) {
        // Only the back id is bound through @Event, so it is the only case.
        switch (view.getId()) {
            case R.id.back:
                //返回上一页面
                onBackPressed();
                break;
        }
    }
}
