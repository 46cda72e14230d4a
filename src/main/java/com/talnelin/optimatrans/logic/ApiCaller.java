/*
 * Sends one GET or POST per call to the app server, building the URL from the current
 * environment's base address plus a relative path. A progress dialog can be shown while the
 * request runs. AHandler passes the response body to onOk, shows toasts on parse or network
 * failure, and closes the dialog when the request finishes.
 */
package com.talnelin.optimatrans.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 服务器接口调用
 */
public class ApiCaller {
    /**
     * @param api        相对地址，如 "v2/transports/id"
     * @param isPost     true 为 POST，false 为 GET
     * @param showDialog 请求期间显示等待框
     * @param flag       不影响请求
     */
    public static void call(Context ctx, String api, RequestParams params, boolean isPost, boolean showDialog,
                            boolean flag, AHandler handler) {
        // The dialog needs an Activity that is not finishing; with any other Context the request
        // goes out without one.
        if (showDialog && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            handler.dialog = ProgressDialog.show(ctx, "", "请稍等...");
        }
        // A new client is created for every call, with a 45-second timeout.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(45 * 1000);
        String url = HttpConstant.getInstance().getAppSvrAddr() + api;
        if (isPost) {
            client.post(url, params, handler);
        } else {
            client.get(url, params, handler);
        }
    }

    /**
     * 回调：应答成功交给 onOk，网络错误走 onFailure
     */
    public static class AHandler extends AsyncHttpResponseHandler {
        protected Context context;
        private final boolean showError;
        private ProgressDialog dialog;

        public AHandler(Context context, boolean showError, Object tag, Object extra) {
            this.context = context;
            this.showError = showError;
        }

        @Override
        public void onSuccess(String content) {
            // Any exception thrown by onOk, such as a JSON parse error, is caught here and shown
            // as a parse-failure toast.
            try {
                onOk(content);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShort("数据解析失败");
            }
        }

        /**
         * Subclasses override this to handle the raw response body; the default does nothing.
         */
        protected void onOk(String result) {
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (showError) {
                ToastUtils.showShort("网络连接失败，请检查网络");
            }
        }

        @Override
        public void onFinish() {
            // Any exception from dismiss is printed and not rethrown.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
