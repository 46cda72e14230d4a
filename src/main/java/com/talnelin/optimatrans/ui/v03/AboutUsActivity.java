/*
 * Builds the about screen: a fixed title, a version label tagged by the server mode, and a phone
 * row that opens a dial prompt. xUtils injects the layout and views and routes clicks to onClick.
 * initPages also adds two long-press handlers that read LitePal tables into the shared sb buffer,
 * show them in a dialog, and let the user delete that table. dialFreePhone posts a call request
 * and, on failure, offers a retry that calls itself again with the same number.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.NativeLog;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.SpeedTestBean;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.HttpType;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们、版本信息页面
 */
@ContentView(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseActivity {
    /**
     * Buffer shared by both long-press handlers; each press replaces it, so it holds the text of
     * the most recent dialog only.
     */
    StringBuilder sb = null;

    @ViewInject(R.id.version)
    private TextView version;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.rela_privacy_state)
    private RelativeLayout rela_privacy_state;

    @Override
    public void initPages() {
        title.setText("关于我们");
        // Long-pressing the title shows all stored NativeLog rows.
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Makes LitePal open or create the database before the query, so findAll has
                    // tables to read.
                    Connector.getDatabase();
                    List<NativeLog> logs = DataSupport.findAll(NativeLog.class);
                    sb = new StringBuilder();
                    for (NativeLog l : logs) {
                        // Each row appends " T:L; ", where T is its time and L its log text; two
                        // rows give " T1:L1;  T2:L2; ".
                        sb.append(" " + l.getTime() + ":" + l.getLog()
                                + "; ");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AboutUsActivity.this);
                builder.setCancelable(true);
                builder.setTitle("本地日志信息");
                // An empty table produces an empty message, and the dialog still opens.
                builder.setMessage(sb.toString());
                builder.setIcon(null);
                builder.setPositiveButton("确定", null);
                // Wipes every NativeLog row; the button also closes the dialog.
                builder.setNegativeButton("删除记录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DataSupport.deleteAll(NativeLog.class);
                            }
                        });
                // A failure to show the dialog is printed instead of ending the activity.
                try {
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
        // TEST2 and UAT builds add the mode name after the version, and RLS shows the bare
        // version. Any other mode leaves the layout's own text in place.
        if (HttpConstant.MODE == HttpType.TEST2) {
            version.setText("版本号：" + MyUtils.getVerName(mContext) + " TEST2");
        } else if (HttpConstant.MODE == HttpType.UAT) {
            version.setText("版本号：" + MyUtils.getVerName(mContext) + " UAT");
        } else if (HttpConstant.MODE == HttpType.RLS) {
            version.setText("版本号：" + MyUtils.getVerName(mContext));
        }

        // 长按显示本地保存的速度测试记录
        rela_privacy_state.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    Connector.getDatabase();
                    List<SpeedTestBean> logs = DataSupport.findAll(SpeedTestBean.class);
                    sb = new StringBuilder();
                    for (SpeedTestBean l : logs) {
                        // getTime is read as epoch milliseconds and formatted with the inherited
                        // sdf; a row with speed 512 appends "<formatted time>:512;".
                        sb.append(sdf.format(new Date(l.getTime())) + ":" + l.getSpeed() + ";");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AboutUsActivity.this);
                builder.setCancelable(true);
                builder.setTitle("速度测试信息");
                builder.setMessage(sb.toString());
                builder.setIcon(null);
                builder.setPositiveButton("确定", null);
                builder.setNegativeButton("删除记录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Deletes every stored speed-test row.
                                DataSupport.deleteAll(SpeedTestBean.class);
                            }
                        });
                try {
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 1 is handled: a non-null "result" extra replaces the version label,
        // and a null Intent or missing extra changes nothing.
        switch (requestCode) {
            case 1:
                if (data == null) {
                    break;
                }

                String msg = data.getStringExtra("result");
                if (msg != null) {
                    version.setText(msg);
                }
                break;
        }
        // Runs after the switch for every request code, whether handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * xUtils sends clicks on these resource ids here; only the back and phone-row ids have a case,
     * so the others do nothing.
     */
    @Event({2131296316, 2131296891, 2131296911, 2131296906, 2131296905})
    private void onClick(View views){
        switch (views.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rela_phone:
                // Uses whatever number the phone label currently displays.
                popOption(tv_phone.getText().toString());
                break;
        }
    }
    /**
     * Shows a two-item list; choosing an item closes the list.
     */
    protected void popOption(final String phoneNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{"拨打" + phoneNum, "取消"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the "拨打" item; choosing "取消" (index 1) does nothing.
                        if (which == 0) {
                            phoneTo(phoneNum);
                        }
                    }
                });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Posts the cached token and the called number to the telephone endpoint.
     */
    private void dialFreePhone(final String phone_num) {
        RequestParams paramsPost = new RequestParams();
        try {
            // If adding a value throws, the trace is printed and the request is still sent.
            paramsPost.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            paramsPost.put("called_telephone", phone_num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(this, "v1/transports/telephone", paramsPost, true, true,
                true, new ApiCaller.AHandler(this, true, null, null) {
                    @Override
                    protected void onOk(String json) {
                        super.onOk(json);

                        try {
                            SimpleResponse res = JSON.parseObject(json, SimpleResponse.class);
                            // Code "1000" means the call was set up. A JSON parse error or a
                            // missing code is caught below, and no dialog appears.
                            if (res.code.equals("1000")) {
                                // The info dialog's only action is to dismiss itself.
                                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "温馨提示",
                                        "我们将以电话形式打给你，请注意接听来电", "确定", "",
                                        new OnDiaClickListener() {
                                            @Override
                                            public void setClick(DialogFragment dia,
                                                                 boolean isOkBtn) {
                                                try {
                                                    dia.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            } else {
                                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "发起失败",
                                        "请重试或直接拨打对方的电话", "重试", "取消",
                                        new OnDiaClickListener() {
                                            @Override
                                            public void setClick(DialogFragment dia,
                                                                 boolean isOkBtn) {
                                                try {
                                                    dia.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Retry sends a new request with the same number.
                                                // Cancel only closes the dialog.
                                                if (isOkBtn) {
                                                    dialFreePhone(phone_num);
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public String getName() {
        // Returns a constant name for this screen, independent of the runtime class name.
        return "AboutUsActivity";
    }
}
