/*
 * Reuses the parent exception-report screen for weather reports: the free-text input is hidden,
 * and a tappable row opens a list dialog whose chosen option becomes the report detail. The
 * parent's hooks are overridden to supply the mode, the detail text, the empty-detail tip and the
 * photo picker.
 */
package com.talnelin.optimatrans.ui.v04;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.util.ImagesUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 开始异常：异常天气，详情为选择的天气情况，照片用相机或系统相册
 */
public class ExceptionModelTwoActivity extends ExceptionModelOneActivity {
    public static final String TAG = "ExceptionModelTwoActivity";

    public static final String TYPE_WEATHER = "TYPE_WEATHER"; //异常天气

    private static final CharSequence[] OPTIONS = {"大雨", "大雾", "大雪", "狂风", "滑坡", "结冰"};

    @ViewInject(R.id.rela_event)
    private RelativeLayout rela_event;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @Override
    protected void initPages() {
        super.initPages();
        // Only when the launching type is the weather type are the name, report code and title
        // replaced; any other type keeps what the parent set.
        if (TYPE_WEATHER.equals(type)) {
            type_name = "异常天气";
            report_type = "2100";
            title.setText(type_name);
        }
        // Runs for every type, so the detail can only come from the chosen option shown in
        // tv_content.
        rela_event.setVisibility(View.VISIBLE);
        et_input.setVisibility(View.GONE);
    }

    @Override
    protected String getMode() {
        return UniqueKey.MODE_TWO.toString();
    }

    @Override
    protected String getDetail() {
        // Stays empty until an option is chosen in onChoose; getEmptyTip covers that case.
        return tv_content.getText().toString();
    }

    @Override
    protected String getEmptyTip() {
        return "请选择天气情况";
    }

    @Override
    protected void pickPhotos() {
        ImagesUtils.pickAPicture(this, null, CODE_PICK_IMG);
    }

    @Event(R.id.rela_event)
    private void onChoose(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(OPTIONS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index in OPTIONS order, so the label shown is exactly
                // the text later returned as the detail.
                tv_content.setText(OPTIONS[which]);
            }
        });
        builder.create().show();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
