// Stand-in for the Qiyu SDK's confirm dialog: "确定" answers 0, "取消" answers 1.
package com.qiyukf.unicorn.widget.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class g {
    public static void a(Context context, String message, boolean cancelable, final a listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.a(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.a(1);
                    }
                })
                .show();
    }

    public interface a {
        void a(int which);
    }
}
