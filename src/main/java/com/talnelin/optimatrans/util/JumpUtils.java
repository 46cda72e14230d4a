/*
 * Central place for screen navigation. It builds the intents, with their extras and task flags,
 * for login, home, waybill details, manual departure and the second registration step. It also
 * shows a confirmation dialog fragment whose title and cancel button appear only when their text
 * is non-empty.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.CustomDialogFragNoTitle;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.bc.ManualStartCarActivity;
import com.talnelin.optimatrans.ui.bc.RegisterCompleteActivity;
import com.talnelin.optimatrans.ui.bc.WayBillDetailActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v120.MainActivity;

/**
 * 页面跳转与确认弹框
 */
public class JumpUtils {

    /**
     * 确认弹框，标题或取消按钮文字为空时不显示
     *
     * @param cancelable 能否点返回键或框外关闭
     */
    public static void onBack(Activity activity, boolean cancelable, String title, String msg,
                              String sure, String cancel, OnDiaClickListener listener) {
        CustomDialogFragNoTitle dialog = new CustomDialogFragNoTitle.Builder()
                .setHasTitle(!TextUtils.isEmpty(title))
                .setTitle(title)
                .setMsg(msg)
                .setSure(sure)
                .setHasCancle(!TextUtils.isEmpty(cancel))
                .setCancle(cancel)
                .create();
        dialog.setListener(listener);
        dialog.setCancelable(cancelable);
        // Committing with state loss allowed lets the dialog be added even after the activity has
        // saved its state, where a plain commit throws.
        activity.getFragmentManager().beginTransaction().add(dialog, "CustomDialogFragNoTitle").commitAllowingStateLoss();
    }

    /**
     * 回到登录页(重新创建以读取最新的手机号)
     */
    public static void goToLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // With CLEAR_TOP, screens above an existing login screen are removed, and in the standard
        // launch mode that screen itself is recreated; the calling screen is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 进入首页，清掉登录、改密等页面
     */
    public static void goToMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the whole task before the home screen starts, so
        // pressing back from home leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A类运单详情
     */
    public static void goToALineWayBillDetailActivity(Context context, String transNo) {
        Intent intent = new Intent(context, WaybillDetailV04.class);
        intent.putExtra(WaybillDetailV04.TRANS_NO, transNo);
        // No NEW_TASK flag is added here, so the context should be an activity.
        context.startActivity(intent);
    }

    /**
     * B、C类运单详情
     */
    public static void goToBLineWayBillDetailActivity(Context context, String transNo) {
        Intent intent = new Intent(context, WayBillDetailActivity.class);
        intent.putExtra(KeyConstant.WAYBILL_NUMBER, transNo);
        // Starting an activity from a non-activity context, such as the application or a service,
        // requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 手动到发车
     */
    public static void goToManualStartCarActivity(Context context, String transNo, String plate) {
        Intent intent = new Intent(context, ManualStartCarActivity.class);
        intent.putExtra(KeyConstant.TRANS_NUMBER, transNo);
        intent.putExtra(KeyConstant.PLATE_NUMBER, plate);
        // As with the type A details, this expects an activity context.
        context.startActivity(intent);
    }

    /**
     * 注册第二步：完善姓名和密码
     */
    public static void jumpCompleteUserInfoActivity(Activity activity, String mobile, String verifyCode) {
        Intent intent = new Intent(activity, RegisterCompleteActivity.class);
        intent.putExtra(KeyConstant.MOBILE, mobile);
        intent.putExtra(KeyConstant.VERIFYCODE, verifyCode);
        activity.startActivity(intent);
    }
}
