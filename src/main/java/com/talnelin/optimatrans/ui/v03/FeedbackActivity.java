/*
 * Shows the feedback page, whose address is read from the cache key `COMMENTS_URL`. When the
 * address is present, `initPages` sends it to an outside viewer with `ACTION_VIEW` and finishes;
 * when it is empty, it shows a toast and the screen stays open. The WebView path prepares the page
 * in place: `initWebView` sets up and loads the same `url` and attaches the two client classes.
 * `MyChromeWebClient` stores the page's file-upload callback and starts a system picker, and
 * `onActivityResult` passes the picked files back through that callback and then clears it.
 */
package com.talnelin.optimatrans.ui.v03;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    public static final String TAG = FeedbackActivity.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.webview)
    private WebView webview;
    /**
     * Read from the cache in `initPages`; `initWebView` loads this same value, which may be null.
     */
    private String url;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by `onShowFileChooser` and cleared once it has been answered in
     * `onActivityResultAboveL`; the WebView expects exactly one `onReceiveValue` call per chooser
     * request.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * The request code for the file picker, checked in `onActivityResult` to match results to the
     * upload callback.
     */
    private final static int FILECHOOSER_RESULTCODE = 1001;

    @Override
    public void initPages() {
        title.setText("意见反馈");
        url = mCache.getAsString(UniqueKey.COMMENTS_URL.toString());
        // An empty or missing address only shows a toast; the activity stays on its own layout
        // with nothing loaded.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("链接地址为空");
        } else {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            // Finishing right after the hand-off means Back from the viewer skips this screen.
            finish();
        }

    }

    private void initWebView() {
        // Replaces the injected view with the same id.
        webview = (WebView) findViewById(R.id.webview);

        // 获取WebView的设置
        WebSettings settings = webview.getSettings();

        // 设置WebView使用的宽视点的图像内容
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 设置默认的字符编码
        settings.setDefaultTextEncodingName("UTF-8");

        // 设置支持js
        settings.setJavaScriptEnabled(true);

        // 设置支持缩放，默认是false
        settings.setSupportZoom(true);

        // Both clients must be set before `loadUrl` so the first navigation and resource loads
        // already go through them.
        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new MyChromeWebClient());
        webview.loadUrl(url);
    }

    private class MyChromeWebClient extends WebChromeClient {
        //5.0++版本
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            Log.e(TAG, "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            // Keeps the callback for `onActivityResult`; returning true tells the WebView the app
            // will deliver the result itself.
            FeedbackActivity.this.mUploadCallbackAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is accepted, and `CATEGORY_OPENABLE` limits the picker to items that
            // can be opened as a stream.
            i.setType("*/*");
            FeedbackActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            super.onPermissionRequest(request);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("OverrideUrlLoading", url);
            // Every link is loaded into the same view rather than handed to another app.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("onPageStarted", url);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("onPageFinished", url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.e("onLoadResource", url);
            // A resource whose URL ends in "/success" stops the page and opens that URL in an
            // outside app; for example ".../feedback/success" matches, but ".../success?id=1" does
            // not.
            if (url.endsWith("/success")) {
                if (view != null) {
                    view.stopLoading();
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Nothing is pending, so there is no callback to answer.
            if (null == this.mUploadMessage && null == mUploadCallbackAboveL) return;
            // Null when the picker was cancelled or returned no intent; only the older single-file
            // callback uses it.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (this.mUploadMessage != null) {
                this.mUploadMessage.onReceiveValue(result);
                this.mUploadMessage = null;
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // With multiple selection the picked items arrive as clip data, one `Uri` per
                // item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is present it replaces the clip-data array, so a result
                // carrying both yields a one-element array holding the `getDataString` URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Null results tell the WebView the choice was cancelled; the field is cleared so the page
        // can open the chooser again.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Turns on JavaScript, pop-up windows, wide viewport, zoom without the on-screen controls,
     * file access, automatic image loading and UTF-8 for the view it is given.
     */
    private void initWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 如果访问的页面中要与Javascript交互，则网页必须设置
        webSettings.setJavaScriptEnabled(true);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置WebView使用宽视点
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        //设置是否出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        //隐藏原声缩放控件
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

    }


    @Override
    protected void onDestroy() {
        if (webview != null) {
            // Loads a blank page and clears history before detaching, so the view stops its
            // current content before `destroy`.
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory();

            ((ViewGroup) webview.getParent()).removeView(webview);
            // Destroyed only after it is removed from its parent; setting the field to null then
            // skips this block on any later pass.
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    @Event({R.id.back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                // Back closes the screen with no result set.
                finish();
                break;
        }
    }
}
