// Stand-in for the Qiyu customer-service SDK (com.qiyukf): ServiceActivity.
package com.qiyukf.unicorn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.d_2;
import com.qiyukf.unicorn.widget.a.d;

/**
 * Stand-in for the Qiyu SDK's chat screen: the customer-service session's messages, a line to
 * send text and the evaluation dialog. While it is open, the session counts as read.
 */
public class ServiceActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SOURCE = "source";

    private ListView listView;
    private EditText editText;
    private MessageAdapter adapter;
    private String evaluation = "";

    private final Runnable observer = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount() - 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ysf_activity_service);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.ysf_title)).setText(TextUtils.isEmpty(title) ? "在线客服" : title);
        TextView source = (TextView) findViewById(R.id.ysf_tv_source);
        source.setText(getIntent().getStringExtra(EXTRA_SOURCE));
        source.setVisibility(TextUtils.isEmpty(source.getText()) ? View.GONE : View.VISIBLE);
        listView = (ListView) findViewById(R.id.ysf_message_list);
        editText = (EditText) findViewById(R.id.ysf_edit_message);
        adapter = new MessageAdapter(d_2.e().messages);
        listView.setAdapter(adapter);
        findViewById(R.id.ysf_title_back).setOnClickListener(this);
        findViewById(R.id.ysf_title_evaluate).setOnClickListener(this);
        findViewById(R.id.ysf_btn_send).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        d_2.e().setChatObserver(observer);
        observer.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        d_2.e().setChatObserver(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ysf_title_back) {
            finish();
        } else if (id == R.id.ysf_btn_send) {
            String text = editText.getText().toString().trim();
            if (text.length() > 0) {
                send(MessageBuilder.createTextMessage(d_2.SESSION_ID, SessionTypeEnum.P2P, text));
                editText.setText("");
            }
        } else if (id == R.id.ysf_title_evaluate) {
            new d(this).a(evaluation, "请输入评价内容").a(new d.a() {
                @Override
                public void a(String text) {
                    evaluation = text;
                    send(new IMMessage(d_2.SESSION_ID, SessionTypeEnum.P2P, new com.qiyukf.unicorn.f.a.a.b.b("评价：" + text), true));
                }

                @Override
                public void a() {
                }
            }).show();
        }
    }

    private void send(IMMessage message) {
        message.setStatus(MsgStatusEnum.success);
        adapter.e().c(message);
    }
}
