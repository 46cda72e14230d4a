/*
 * Shows the user registration agreement by loading a bundled HTML asset into a WebView, and the
 * back button closes the screen.
 */
package com.talnelin.optimatrans.ui.v05;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.license_activity)
public class LicenseActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    public void initPages() {
        title.setText("用户注册协议");
        webview.loadUrl("file:///android_asset/user_protocol.html");
    }

    @Event(R.id.back)
    private void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
