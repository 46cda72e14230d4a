/*
 * Shows a modal alert with a fixed title and an OK button, optionally also a Cancel button; each
 * overload builds and shows a new dialog, and a listener runs only when its button is tapped.
 */
package com.talnelin.optimatrans.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class DialogUtil {

    public static void inform(Context context, String msg) {
        inform(context, msg, null);
    }

    public static void inform(Context context, String msg, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", ok).show();
    }

    public static void inform(Context context, String msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", ok)
                .setNegativeButton("取消", cancel).show();
    }
}
