/*
 * Helpers for the customer-service entry: the unread badge on a TextView, and opening the chat
 * either plainly or with a line giving a waybill number and status.
 */
package com.talnelin.optimatrans.qiyukf;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.util.ViewUtils;

/**
 * 七鱼客服：未读数角标、进入客服
 */
public class QiYuUtils {

    // 未读数大于0时显示，超过99显示99+
    public static void setMsgNumber(TextView tv, int count) {
        if (count > 0) {
            tv.setVisibility(View.VISIBLE);
            // Examples: 5 shows "5", 120 shows "99+", and 0 or a negative count hides the badge.
            tv.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public static void startQiYuKeFuActivity(Context context) {
        QiYuKFManager.openChatActivity(context, null);
    }

    /**
     * 带着运单号和运单状态进入客服；状态文字与运单详情页一致（isSign 同 ViewUtils.changeWayBillStatesV20）
     */
    public static void startQiYuKeFuActivity(Activity activity, String transNo, String status, boolean isSign) {
        String source = "运单号：" + transNo;
        if (!TextUtils.isEmpty(status)) {
            TextView statusText = new TextView(activity);
            // The status wording comes from running the shared status formatter on throwaway views
            // and reading back the TextView's text; the ImageView result is discarded.
            ViewUtils.changeWayBillStatesV20(new ImageView(activity), statusText, status, isSign);
            source += "  " + statusText.getText();
        }
        QiYuKFManager.openChatActivity(activity, source);
    }
}
