/*
 * A collection of app helpers: hashing, device and version identifiers, process, network and
 * service checks, unit conversion, keyboard handling, and the in-app update flow. The update path
 * starts in checkUpdate. When a newer build exists it shows a confirmation dialog through
 * JumpUtils, and confirming calls downloadApk. The download runs in the background and reports
 * back on the UI thread, and the finished file is handed to install.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.talnelin.optimatrans.bean.DownLoadStateListener;
import com.talnelin.optimatrans.constant.ValueConstant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 通用工具
 */
public class MyUtils {

    /**
     * 应用缓存
     */
    public static ACache getAChache() {
        // Bound to the application context, so callers need no context of their own.
        return ACache.get(Utils.getApp());
    }

    public static void putKeyValue(String key, String value) {
        getAChache().put(key, value);
    }

    /**
     * 32位小写md5
     */
    public static String getMD5(String str) {
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same digest on every device
            // whatever its default charset.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes a negative byte positive before formatting, so -1
                // becomes 255 and prints as ff; the 16 digest bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure gives an empty string rather than null.
            return "";
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设备IMEI，系统不给时用getDeviceId
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this throws a SecurityException, which is caught so
            // the fallback below still runs.
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the IMEI is empty, null or unreadable.
        return getDeviceId(context);
    }

    /**
     * 设备标识(ANDROID_ID)
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null, so callers may use the result directly.
        return id == null ? "" : id;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the entry whose pid matches this process, or null when the list is
        // unavailable or has no match.
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = networkInfo(context);
        // isAvailable reports that a network could be used, while isConnected below requires an
        // established connection.
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = networkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo networkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which both callers treat as false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names only, without checking which app package runs
            // the service.
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 极光推送的tag、alias：字母、数字、汉字和 _!@#$&*+=.|
     */
    public static boolean isValidTagAndAlias(String s) {
        // The whole string must match, and + needs at least one character, so an empty string
        // fails; the CJK range covers common Chinese characters.
        return s.matches("^[\\u4e00-\\u9fa50-9a-zA-Z_!@#$&*+=.|]+$");
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 空值显示为"无"
     */
    public static String isDataEmpty(String s) {
        return TextUtils.isEmpty(s) ? "无" : s;
    }

    public static void hideKeyBoradAndClearFocus(Activity activity, View view) {
        // The keyboard is hidden first because hideSoftKeyBoard needs the current focus to find
        // the window token.
        hideSoftKeyBoard(activity);
        view.clearFocus();
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so nothing is done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 安装apk
     */
    public static void install(Activity activity, String apkPath) {
        AppUtils.installApp(apkPath);
    }

    /**
     * 检查新版本，有则提示下载安装(版本过低时调用)
     */
    public static void checkUpdate(final Activity activity) {
        // Callbacks from the update manager drive the rest: no update shows a toast, an update
        // opens the upgrade dialog, and a failed check shows nothing.
        new PgyUpdateManager.Builder()
                .setForced(true)
                .setUserCanRetry(true)
                .setDeleteHistroyApk(true)
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        ToastUtils.showShort("已是最新版本");
                    }

                    @Override
                    public void onUpdateAvailable(final AppBean appBean) {
                        // The dialog cannot be closed by back or by an outside touch, so the user
                        // must choose a button.
                        JumpUtils.onBack(activity, false, "版本升级", "发现新版本" + appBean.getVersionName() + "，是否安装升级？", "立即升级", "以后再说", new OnDiaClickListener() {
                            @Override
                            public void setClick(DialogFragment dialog, boolean isOk) {
                                try {
                                    // Dismissing can throw once the activity has saved its state;
                                    // the exception is swallowed so a confirmed upgrade still
                                    // starts the download.
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isOk) {
                                    downloadApk(activity, true, appBean.getDownloadURL(), appBean.getVersionCode(), new DownLoadStateListener() {
                                        @Override
                                        public void onComplete(String path) {
                                            install(activity, path);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void checkUpdateFailed(Exception e) {
                    }
                }).register();
    }

    /**
     * 下载apk到ValueConstant.getApkPath(versionCode)，完成后在主线程回调路径
     *
     * @param showProgress 是否显示下载进度框
     */
    public static void downloadApk(final Activity activity, boolean showProgress, String url, String versionCode,
                                   final DownLoadStateListener listener) {
        // The final file appears only after a full download, because the bytes go to a .tmp
        // sibling first.
        final String apkPath = ValueConstant.getApkPath(versionCode);
        final ProgressDialog dlg;
        if (showProgress) {
            dlg = new ProgressDialog(activity);
            dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dlg.setMessage("正在下载新版本");
            dlg.setCancelable(false);
            dlg.show();
        } else {
            dlg = null;
        }
        // enqueue runs the callbacks on an OkHttp worker thread, which is why results are passed
        // back through runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File tmp = new File(apkPath + ".tmp");
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body is thrown as an IOException, so it takes
                    // the same cleanup path as a write failure.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and progress is then
                    // not updated.
                    long total = body.contentLength(), done = 0;
                    // The target directory may not exist yet.
                    tmp.getParentFile().mkdirs();
                    InputStream in = body.byteStream();
                    FileOutputStream out = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        if (dlg != null && total > 0) {
                            // done is a long, so done * 100 cannot overflow: 5,242,880 of
                            // 20,971,520 bytes gives 25.
                            dlg.setProgress((int) (done * 100 / total));
                        }
                    }
                    out.close();
                    response.close();
                    // 下载完整后才改名，避免半个文件被当成已下载
                    finish(tmp.renameTo(new File(apkPath)) ? apkPath : null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes the partial temporary file so a retry starts from nothing.
                    tmp.delete();
                    finish(null);
                }
            }

            // Every outcome ends here. On the UI thread it dismisses the progress dialog, then
            // shows a failure toast for a null path or passes the path to the listener.
            private void finish(final String path) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        if (path == null) {
                            ToastUtils.showShort("新版本下载失败");
                        } else {
                            listener.onComplete(path);
                        }
                    }
                });
            }
        });
    }
}
