/*
 * Static helpers that send the app's login, password, registration, waybill, location and
 * server-time requests to the server and turn each JSON reply into a toast, a dialog, a cache
 * write, a screen change or an ApiCallBack call. Most methods build RequestParams, usually
 * carrying the token cached in ACache, and send them through ApiCaller.call with an
 * ApiCaller.AHandler. The three password and registration methods instead post a JSON body from
 * their own AsyncHttpClient, and the cancel method sends a PUT from its own client. Replies are
 * parsed with fastjson into response beans, and all but the server-time reply first pass through
 * interceptResponse, which handles account-level codes itself and returns false so the caller
 * stops. Only then does each method branch on its own codes, with "1000" as success, and
 * requestCurrentAdress chains a location query into getAddress after a one-second wait.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.TraceLocation;
import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.crash.PgyCrashManager;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.BillListBean;
import com.talnelin.optimatrans.bean.FragListResponse;
import com.talnelin.optimatrans.bean.GetAddressResponse;
import com.talnelin.optimatrans.bean.HistoryRecordResponse;
import com.talnelin.optimatrans.bean.MannulStartEndResponse;
import com.talnelin.optimatrans.bean.ServerTimeResponse;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.WaybillResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.bc.UserRegisterActivity;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v04.ExceptionModelOneActivity;

import java.math.BigDecimal;

import org.apache.http.entity.StringEntity;

/**
 * 服务器接口调用 工具类
 */
public class CallApiUtils {

    /**
     * 校验验证码
     */
    public static void verifyCode(final Context context, String smsCode, String telephone, final Runnable successRunnable) {
        // An exception from a put is only printed, so the request still goes out with whichever
        // fields were already added.
        RequestParams params = new RequestParams();
        try {
            params.put("telephone", telephone);
            params.put("sms_code", smsCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result comes back on the handler's onOk, and successRunnable runs only on code
        // "1000" after interceptResponse has let the reply through.
        ApiCaller.call(context, "v2/messages/sms/id", params, false, true, false, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    SimpleResponse simpleResponse = JSON.parseObject(result, SimpleResponse.class);
                    // interceptResponse returns false when it has already shown its own dialog or
                    // update check for an account-level code, so returning here avoids a second
                    // message.
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    // Only "1000" counts as success; any other code that passes interception, such
                    // as "1005", shows the server's errmsg as a short toast and skips
                    // successRunnable.
                    if (simpleResponse.code.equals("1000")) {
                        successRunnable.run();
                    } else {
                        ToastUtils.showShort(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    // A parse error, or a reply whose code is null, which makes the switch in
                    // interceptResponse throw, is only printed and successRunnable never runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure is left to the base handler; successRunnable is not run.
                super.onFailure(error, content);
            }
        });
    }


    /**
     * 获取验证码
     */
    public static void requestCode(final Context context, String telephone, String type, final Runnable successRunnable) {
        // Same request and reply shape as verifyCode, with a type field sent in place of the code.
        RequestParams params = new RequestParams();
        try {
            params.put("telephone", telephone);
            params.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(context, "v2/messages/sms", params, false, true, false, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    SimpleResponse simpleResponse = JSON.parseObject(result, SimpleResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    // On "1000" the sent-code toast is shown before successRunnable runs, so
                    // whatever the runnable shows appears after it.
                    if (simpleResponse.code.equals("1000")) {
                        ToastUtils.showShort("验证码已发送，请注意查看短信");
                        successRunnable.run();
                    } else {
                        ToastUtils.showShort(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 通过短信验证码修改密码
     */
    public static void requestModifyPassword(final ACache mCache, final Activity context, final String mobile, String password, String smsCode, final String mode) {
        // Everything that builds or sends the request sits in this try, so a failure here is only
        // printed and the caller gets no signal.
        try {
            // A new client is made for every call; its timeout is 45 * 1000 = 45000 ms.
            AsyncHttpClient client = new AsyncHttpClient();//声明异步请求类
            client.setTimeout(45 * 1000);
            final String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/auth/password";
            //1.请求地址 2。请求参数 3。回调接口
            JSONObject params = new JSONObject();
            params.put("telephone", mobile);
            // The password is sent as the MD5 value from MyUtils.getMD5, not as typed.
            params.put("password", MyUtils.getMD5(password));
            params.put("sms_code", smsCode);
            // The JSON body is encoded as UTF-8 and sent with an application/json content type.
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            entity.setContentType("application/json");
            // The progress dialog is shown before the post and dismissed in both onSuccess and
            // onFailure.
            final ProgressDialog dlg = ProgressDialog.show(context, "", "请稍等...");
            client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject resultJsonObject) {
                    // 获取服务器返回的json对象
                    dlg.dismiss();
                    try {
                        // The raw reply is logged at error level.
                        Log.e("MODIFY SUCCESS", resultJsonObject.toString());
                        SimpleResponse simpleResponse = JSON.parseObject(resultJsonObject.toString(), SimpleResponse.class);
                        if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                            return;
                        }
                        if (simpleResponse.code.equals("1000")) {
                            ToastUtils.showShort("已修改成功");
                            // mode must not be null: equals is called on it, and the exception
                            // would land in the catch below as a long toast. With "init_pwd" the
                            // init-password flag in mCache is set to "0".
                            if (mode.equals("init_pwd"))
                                mCache.put(KeyConstant.getIsInitPwdKey(), "0");
                            // The telephone is cached in both modes, before the screen change.
                            mCache.put(UniqueKey.TELEPHONE.toString(), mobile);
                            // "init_pwd" goes on to the main screen; any other mode goes back to
                            // the login screen.
                            if (mode.equals("init_pwd")) {
                                JumpUtils.goToMainActivity(context);
                            } else {
                                JumpUtils.goToLoginActivity(context);
                            }
                        } else if (simpleResponse.code.equals("1303")) {
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "",
                                    "页面已过期，请重新获取", "确定", "", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialog, boolean ok) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (ok) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
                                        // existing LoginActivity in the task, and finish closes
                                        // this screen as well.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        context.finish();
                                    }
                                }
                            });

                        } else {
                            // Any other code shows errmsg in a dialog whose button only closes it.
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "",
                                    simpleResponse.errmsg, "确定", "", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialog, boolean ok) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A parse or dialog error is shown as a long toast with the exception
                        // message.
                        ToastUtils.showLong(e.getMessage());
                        e.printStackTrace();
                    }
                    // super.onSuccess runs after the reply has been handled, but the early return
                    // above skips it when interceptResponse stops the reply.
                    super.onSuccess(resultJsonObject);
                }


                @Override
                public void onFailure(Throwable error, String content) {
                    try {
                        // dismiss is wrapped so that an exception from it does not stop the
                        // network-failure toast.
                        dlg.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showShort("网络连接失败，请检查网络");
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册信息保存
     */
    public static void registerCompleteUserInfo(final Activity context, final String name, final String mobile, String password, String smsCode) {
        // Unlike requestModifyPassword, no progress dialog is shown while this request runs.
        try {
            AsyncHttpClient client = new AsyncHttpClient();//声明异步请求类
            client.setTimeout(45 * 1000);
            // The registration endpoint ends in a slash.
            final String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/users/";
            //1.请求地址 2。请求参数 3。回调接口
            JSONObject params = new JSONObject();
            params.put("name", name);
            params.put("telephone", mobile);
            // As with the password change, the password goes out as its MD5 value.
            params.put("password", MyUtils.getMD5(password));
            params.put("sms_code", smsCode);
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            entity.setContentType("application/json");
            client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject resultJsonObject) {
                    try {
                        Log.e("Register SUCCESS", resultJsonObject.toString());
                        SimpleResponse simpleResponse = JSON.parseObject(resultJsonObject.toString(), SimpleResponse.class);
                        if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                            return;
                        }
                        // 获取服务器返回的json对象
                        if (simpleResponse.code.equals("1000")) { // 注册成功
                            // On "1000" the success dialog gets the name and telephone that were
                            // sent.
                            ViewUtils.showSuccessDialog(context, name, mobile);
                        } else if (simpleResponse.code.equals("1303")) {
                            // "1303" means the code has expired; confirming reopens
                            // UserRegisterActivity with CLEAR_TOP and finishes this screen.
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", "验证码已过期，请重新获取", "确定", "", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialog, boolean ok) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (ok) {
                                        Intent intent = new Intent(context, UserRegisterActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        context.finish();
                                    }
                                }
                            });
                        } else {
                            // Any other code is shown as a long toast of errmsg.
                            ToastUtils.showLong(simpleResponse.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after every handled reply except one stopped by interceptResponse.
                    super.onSuccess(resultJsonObject);
                }

                @Override
                public void onFailure(Throwable e, String content) {
                    // A network failure only shows a toast; no dialog or screen change follows.
                    ToastUtils.showLong("网络连接失败，请检查网络");
                    super.onFailure(e, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码修改（登录情况下）
     */
    public static void requestModifyPassword(final BaseActivity context, String oldPassword, String newPassword) {
        // This variant changes the password of a logged-in user, so it sends the cached token in
        // place of a telephone and SMS code.
        try {
            AsyncHttpClient client = new AsyncHttpClient();//声明异步请求类
            client.setTimeout(45 * 1000);
            final String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/auth/passwd";
            //1.请求地址 2。请求参数 3。回调接口
            JSONObject params = new JSONObject();
            // The token comes from the cache returned by MyUtils.getAChache, and both the old and
            // new passwords are sent as MD5 values.
            params.put("token", MyUtils.getAChache().getAsString(UniqueKey.TOKEN.toString()));
            params.put("old_password", MyUtils.getMD5(oldPassword));
            params.put("new_password", MyUtils.getMD5(newPassword));
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            entity.setContentType("application/json");
            final ProgressDialog dlg = ProgressDialog.show(context, "", "请稍等...");
            client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject resultJsonObject) {
                    // 获取服务器返回的json对象
                    try {
                        // The dialog is dismissed first, inside the try, so it closes even when
                        // parsing fails.
                        dlg.dismiss();
                        SimpleResponse simpleResponse = JSON.parseObject(resultJsonObject.toString(), SimpleResponse.class);
                        if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                            return;
                        }
                        if (simpleResponse.code.equals("1000")) {
                            ToastUtils.showLong("密码修改成功");
                            // On success the calling screen is finished.
                            context.finish();
                        } else {
                            ToastUtils.showLong(simpleResponse.errmsg);
                        }
                    } catch (Exception e) {
                        // A parse error gives a generic password-change failure toast, not the
                        // exception text.
                        ToastUtils.showLong("密码修改失败");
                        e.printStackTrace();
                    }
                    super.onSuccess(resultJsonObject);
                }

                @Override
                public void onFailure(Throwable e, String content) {
                    try {
                        // Guarded the same way as the other network-failure handlers, so the toast
                        // is always reached.
                        dlg.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    ToastUtils.showLong("网络连接失败，请检查网络");
                    super.onFailure(e, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 运单
     *
     * @param groupStatus 运单分组状态
     * @param pageIndex   页面号
     * @param transType   运输类型
     */
    @Deprecated
    public static void requestBillList(final Context context, int groupStatus, int pageIndex, int transType, final ApiCallBack callBack) {
        // The token is read from ACache.get(context), the numbers are sent as strings, and the
        // page size is fixed at "10".
        RequestParams params = new RequestParams();
        try {
            params.put("token", ACache.get(context).getAsString(UniqueKey.TOKEN.toString()));
            params.put("group_status", groupStatus + "");
            params.put("page_index", pageIndex + "");
            params.put("trans_type", transType + "");
            params.put("page_size", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Note the endpoint "v2/transports"; requestBillListV120 uses "v2/transports/list" with
        // trans_status in place of group_status.
        ApiCaller.call(context, "v2/transports", params, false, true, false, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    BillListBean simpleResponse = JSON.parseObject(result, BillListBean.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    // On "1000" the whole BillListBean goes to onSuccess.
                    if (simpleResponse.code.equals("1000")) {
                        callBack.onSuccess(simpleResponse);
                    } else {
                        // A non-"1000" code only shows a toast; callBack hears onFailed only for
                        // parse errors and network failures.
                        ToastUtils.showShort(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The base handler runs first, then the caller gets the failure content.
                callBack.onFailed(content);
            }
        });
    }

    /**
     * V120 获取 运单
     *
     * @param transStatus 运单状态
     * @param pageIndex   页面号
     * @param transType   运输类型
     */
    public static void requestBillListV120(final Context context, final int transStatus, int pageIndex, int transType, boolean isShowDialog, final ApiCallBack callBack) {
        // Same paging scheme as requestBillList: page_index from the caller and a fixed page_size
        // of "10".
        RequestParams params = new RequestParams();
        try {
            // The token is read through the cache of BaseAppHelper.getActivity(), not the context
            // argument.
            params.put("token", ACache.get(BaseAppHelper.getActivity()).getAsString(UniqueKey.TOKEN.toString()));
            params.put("trans_status", transStatus + "");
            params.put("page_index", pageIndex + "");
            params.put("trans_type", transType + "");
            params.put("page_size", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isShowDialog takes the slot where most calls in this class pass true.
        ApiCaller.call(context, "v2/transports/list", params, false, isShowDialog, false, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    BillListBean simpleResponse = JSON.parseObject(result, BillListBean.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    if (simpleResponse.code.equals("1000")) {
                        callBack.onSuccess(simpleResponse);
                    } else {
                        // Unlike requestBillList, a non-"1000" code both toasts errmsg and passes
                        // it to onFailed.
                        ToastUtils.showShort(simpleResponse.errmsg);
                        callBack.onFailed(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }
        });
    }


    /**
     * 获得运单详单
     */
    public static void requestBillDetail(BaseActivity activity, String transNumber, boolean isShowDialog, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            // The waybill is identified by trans_number, sent with the cached token.
            params.put("token", ACache.get(activity).getAsString(UniqueKey.TOKEN.toString()));
            params.put("trans_number", transNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(activity, "v2/transports/id", params, false, isShowDialog, false, new ApiCaller.AHandler(activity, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    WaybillResponse simpleResponse = JSON.parseObject(result, WaybillResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    // Both "1000" and "1008" are delivered through onSuccess with the full
                    // WaybillResponse, so the caller must read code to tell them apart.
                    switch (simpleResponse.code) {
                        case "1000":
                            callBack.onSuccess(simpleResponse);
                            break;
                        case "1008":
                            callBack.onSuccess(simpleResponse);
                            break;
                        default:
                            // Any other code shows errmsg in a dialog that only closes, and
                            // callBack is not called.
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "",
                                    simpleResponse.errmsg, "确定", "", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialog, boolean ok) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    // A parse failure reports the exception message through onFailed.
                    callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }
        });
    }


    /**
     * 修改运费
     */
    public static void requestModifyLoadRate(BaseActivity activity, String transNumber, String driverFreight, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            // driver_freight is passed through as given, with no number formatting.
            params.put("token", ACache.get(activity).getAsString(UniqueKey.TOKEN.toString()));
            params.put("trans_number", transNumber);
            params.put("driver_freight", driverFreight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first boolean is true here and in requestManualStartCar, the two calls that change a
        // waybill; the other ApiCaller calls pass false.
        ApiCaller.call(activity, "v2/transports/update", params, true, true, false, new ApiCaller.AHandler(activity, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    SimpleResponse simpleResponse = JSON.parseObject(result, SimpleResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    if (simpleResponse.code.equals("1000")) {
                        // A success toast is shown before the callback runs.
                        ToastUtils.showLong("修改成功");
                        callBack.onSuccess(simpleResponse);
                    } else {
                        // Non-"1000" codes go to onFailed without a toast, so the caller decides
                        // how to show errmsg.
                        callBack.onFailed(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }
        });
    }

    /**
     * 获得起运地 目的地 信息
     */
    public static void requestManualStartEndPageData(BaseActivity activity, String transNumber, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", ACache.get(activity).getAsString(UniqueKey.TOKEN.toString()));
            params.put("trans_number", transNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is read as a MannulStartEndResponse; "1000" goes to onSuccess and other codes
        // send errmsg to onFailed.
        ApiCaller.call(activity, "v2/transports/default", params, false, true, false, new ApiCaller.AHandler(activity, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    MannulStartEndResponse simpleResponse = JSON.parseObject(result, MannulStartEndResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    if (simpleResponse.code.equals("1000")) {
                        callBack.onSuccess(simpleResponse);
                    } else {
                        callBack.onFailed(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }
        });
    }


    /**
     * 手动 更改运单状态
     */
    public static void requestManualStartCar(final BaseActivity context, String transNumber, String opType, String opTime, String opLon, String opLat, String opAddress, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", ACache.get(context).getAsString(UniqueKey.TOKEN.toString()));
            params.put("trans_number", transNumber);
            params.put("op_type", opType);
            params.put("op_time", opTime);
            // An empty or null longitude is sent as "0". Otherwise BigDecimal.toPlainString writes
            // it without an exponent, so "1.2E+2" is sent as "120".
            params.put("op_lon", TextUtils.isEmpty(opLon) ? "0" : new BigDecimal(opLon).toPlainString());
            // Latitude follows the same rule with the test inverted. A non-numeric longitude
            // throws before this line, so latitude and address are left out and the request still
            // goes out.
            params.put("op_lat", !TextUtils.isEmpty(opLat) ? new BigDecimal(opLat).toPlainString() : "0");
            params.put("op_address", opAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(context, "v2/transports/status", params, true, true, false, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    SimpleResponse simpleResponse = JSON.parseObject(result, SimpleResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    if (simpleResponse.code.equals("1000")) {
                        callBack.onSuccess(simpleResponse);
                    } else {
                        // A non-"1000" code shows a tip dialog with errmsg in place of calling
                        // onFailed.
                        ViewUtils.showTipDialog(context, "提示", simpleResponse.errmsg, "知道了", null, null);
                    }
                } catch (Exception e) {
                    // A parse error shows the exception message as a long toast; callBack is not
                    // called.
                    ToastUtils.showLong(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }
        });
    }


    /**
     * 获取当前地址
     */
    public static void requestCurrentAdress(final Context context, final boolean isShowDialog, final ApiCallBack callBack) {
        // The Application object is cast to CamelApplication, which holds the latest location.
        final CamelApplication app = (CamelApplication) Utils.getApp();
        if (app != null) {
            // This only starts a location query; the coordinates are read from the application one
            // second later.
            app.queryRealtimeLoc();
        }
        // 等待定位结果后再根据经纬度查询地址
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // If both coordinates are set when the delay ends, they are turned into an
                // address; if either is null, onFailed gets a fixed address-failure message.
                if (app.getLoc_lat() != null && app.getLoc_lon() != null) {
                    getAddress(context, isShowDialog, app.getLoc_lat(), app.getLoc_lon(), callBack);
                } else {
                    callBack.onFailed("地址获取失败");
                }
            }
        }, 1000);
    }


    /**
     * Asks the application for a real-time location and hands the TraceLocation straight to
     * onSuccess; this method itself never calls onFailed.
     */
    public static void getLocation(final ApiCallBack callBack) {
        CamelApplication app = (CamelApplication) Utils.getApp();
        app.queryRealtimeLoc(new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation location) {
                callBack.onSuccess(location);
            }
        });
    }

    /**
     * 根据经纬度获取地址
     */
    public static void getAddress(final Context context, final boolean isShowDialog, String lat, String lon, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", ACache.get(context).getAsString(UniqueKey.TOKEN.toString()));
            // Latitude and longitude are sent in plain form through BigDecimal. A null or
            // non-numeric latitude throws first and is only printed, so neither coordinate is
            // sent.
            params.put("lat", new BigDecimal(lat).toPlainString());
            params.put("lon", new BigDecimal(lon).toPlainString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The last boolean is true here and in requestLastTransStatus; the other calls pass false.
        ApiCaller.call(context, "v2/tools/address", params, false, isShowDialog, true, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                // The raw reply is logged under ExceptionModelOneActivity's tag.
                Log.e(ExceptionModelOneActivity.TAG, result);
                try {
                    GetAddressResponse simpleResponse = JSON.parseObject(result, GetAddressResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    if (simpleResponse.code.equals("1000")) {
                        // On "1000" the GetAddressResponse goes to onSuccess; other codes pass
                        // errmsg to onFailed.
                        callBack.onSuccess(simpleResponse);
                    } else {
                        callBack.onFailed(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error is also reported through PgyCrashManager, and callBack is not
                    // called.
                    PgyCrashManager.reportCaughtException(context, e);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A network failure only toasts; empty content shows nothing, and "can't resolve
                // host" becomes a friendlier network message. callBack is not called.
                if (!TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(content.equals("can't resolve host") ? "网络连接失败，请检查网络连接" : content);
                }
            }
        });
    }

    /**
     * 撤销运单用
     */
    public static void requestCancelWayBill(final BaseActivity context, String transNumber, String cancelType, String cancelNote, final ApiCallBack callBack) {
        // cancel_type and cancel_note are sent as given, alongside the token and trans_number.
        RequestParams params = new RequestParams();
        try {
            params.put("token", ACache.get(context).getAsString(UniqueKey.TOKEN.toString()));
            params.put("trans_number", transNumber);
            params.put("cancel_type", cancelType);
            params.put("cancel_note", cancelNote);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This call skips ApiCaller and sends a PUT of form parameters from its own client with
        // the same 45000 ms timeout.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(45 * 1000);
        String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/transports/cancel";
        // The progress dialog is dismissed in both onSuccess and onFailure.
        final ProgressDialog dlg = ProgressDialog.show(context, "", "请稍等...");
        client.put(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    dlg.dismiss();
                    SimpleResponse simpleResponse = JSON.parseObject(result, SimpleResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    // Every code that passes interceptResponse reaches onSuccess, not only "1000",
                    // so the caller must check code.
                    callBack.onSuccess(simpleResponse);
                } catch (Exception e) {
                    // A parse error only toasts the exception message, and the dialog is already
                    // closed by then.
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure toasts the raw content; callBack is not called.
                dlg.dismiss();
                ToastUtils.showShort(content);
            }
        });
    }


    /**
     * 服务器返回值的 状态编码映射表
     * 为保证调用方便起见，所有请求访问服务器的请求，都将拦截这个过程
     */
    public static boolean interceptResponse(String code, String errmsg) {
        // The cast runs before the switch, for every code, so the current activity must be a
        // BaseActivity even for "1000". The activity is captured here so that the dialog buttons
        // below exit from it.
        final BaseActivity baseActivity = (BaseActivity) BaseAppHelper.getActivity();
        // A switch on a null String throws NullPointerException, which the callers above catch and
        // print.
        switch (code) {
            case "1000":
            // "1000" and "1005" both let the caller carry on with its own handling.
            case "1005":
                return true;
            case "1101":
                // "1101" shows the server's errmsg under an account-expired title; confirming
                // calls exit on the captured activity.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "账号过期", errmsg, "返回登录", "", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dialog, boolean ok) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ok) {
                            baseActivity.exit();
                        }
                    }
                });
                return false;
            case "1103":
                // "1103" is handled the same way as "1101", with an offline-notice title.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "下线通知", errmsg, "返回登录", "", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dialog, boolean ok) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ok) {
                            baseActivity.exit();
                        }
                    }
                });
                return false;
            case "1108": // 版本过低
                // "1108" starts the update check instead of a dialog, and the caller stops.
                MyUtils.checkUpdate(BaseAppHelper.getActivity());
                return false;
            case "1109": // 司机被注销
                // "1109" ignores errmsg and shows a fixed account-deregistered message; confirming
                // exits.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "账号注销",
                        "您的司机账号已被注销！若有疑问，请联系客服", "确定", "", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dialog, boolean ok) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ok) {
                            baseActivity.exit();
                        }
                    }
                });
                return false;
            case "1905": // 用户所属组织机构变更
                // "1905" shows a fixed organization-changed message and exits on confirm.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "账号已被变更",
                        "当前所属组织关系已变更，请重新登录。", "确定", "", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dialog, boolean ok) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ok) {
                            baseActivity.exit();
                        }
                    }
                });
                return false;
            default:
                // Unknown codes return true, so the caller's own branches see them; for example
                // "1303" gets here and reaches the expiry dialog in requestModifyPassword.
                return true;
        }
    }


    /**
     * 请求服务器现在的时间
     */
    public static void requestServerTime(BaseActivity activity, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        // No token is sent, and the reply skips interceptResponse, so account-level codes reach
        // onFailed as ordinary errors.
        ApiCaller.call(activity, "v2/params/time", params, false, false, false, new ApiCaller.AHandler(activity, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    ServerTimeResponse simpleResponse = JSON.parseObject(result, ServerTimeResponse.class);
                    if (simpleResponse.code.equals("1000")) {
                        // Only the data field goes to onSuccess, not the whole response.
                        callBack.onSuccess(simpleResponse.data);
                    } else {
                        callBack.onFailed(simpleResponse.errmsg);
                    }
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }
        });
    }

    /**
     * 请求车辆历史记录
     */
    public static void requestHistoryRecord(final Context context, int num, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            // The token is read through the cache of BaseAppHelper.getActivity(), and num is sent
            // as a string.
            params.put("token", ACache.get(BaseAppHelper.getActivity()).getAsString(UniqueKey.TOKEN.toString()));
            params.put("num", num + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(context, "v2/trucks/history", params, false, false, false, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                try {
                    HistoryRecordResponse simpleResponse = JSON.parseObject(result, HistoryRecordResponse.class);
                    if (!CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                        return;
                    }
                    // Any code that passes interceptResponse is delivered through onSuccess, so
                    // the caller must check code.
                    callBack.onSuccess(simpleResponse);
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }
        });
    }

    /**
     * 查询最近一条运单并缓存其状态和运单号
     */
    public static void requestLastTransStatus(final Context context) {
        RequestParams params = new RequestParams();
        // This put sits outside any try, unlike the other param builders in this class.
        params.put("token", ACache.get(context).getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(context, "v2/transports/last", params, false, false, true, new ApiCaller.AHandler(context, true, null, null) {
            @Override
            protected void onOk(String result) {
                // Unlike the other handlers here, the base onOk runs first, before this parsing.
                super.onOk(result);
                Log.e(ExceptionModelOneActivity.TAG + " WaybillStatus=", result);
                try {
                    FragListResponse fragListResponse = JSON.parseObject(result, FragListResponse.class);
                    if (!CallApiUtils.interceptResponse(fragListResponse.code, fragListResponse.errmsg)) {
                        return;
                    }
                    switch (fragListResponse.code) {
                        case "1000":
                            Log.e(ExceptionModelOneActivity.TAG, "list size = " + fragListResponse.data.size());
                            // An empty list leaves the previously cached status and waybill number
                            // in place.
                            if (fragListResponse.data != null && fragListResponse.data.size() > 0) {
                                Log.e(ExceptionModelOneActivity.TAG, fragListResponse.data.toString());
                                // The first element is taken as the latest waybill; its tp_status
                                // and trans_number are cached under LAST_TP_STATUS and
                                // LAST_TRANS_NO.
                                String tp_status = fragListResponse.data.get(0).tp_status;
                                ACache.get(context).put(UniqueKey.LAST_TP_STATUS.toString(), tp_status);
                                String trans_number = fragListResponse.data.get(0).trans_number;
                                ACache.get(context).put(UniqueKey.LAST_TRANS_NO.toString(), trans_number);
                            }
                            break;
                        // Codes other than "1000" that pass interception are ignored, and the
                        // cache is not touched.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure gets only the base handling, and the cached values stay as
                // they were.
                super.onFailure(error, content);
            }
        });
    }

}
