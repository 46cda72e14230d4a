// Stand-in for the Pgyer SDK (com.pgyersdk): PgyUpdateManager.
package com.pgyersdk.update;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Pgyer update check. There is no distribution server to publish a newer build,
 * so a registered check answers "no update" on the main thread; unRegister drops a pending answer.
 */
public class PgyUpdateManager {
    private static Handler handler;
    private static Runnable pending;

    public static void unRegister() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public static class Builder {
        private UpdateManagerListener listener;

        // 强制更新、重试、删除旧apk只对有新版本时有用
        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public void register() {
            unRegister();
            final UpdateManagerListener l = listener;
            pending = new Runnable() {
                @Override
                public void run() {
                    pending = null;
                    l.onNoUpdateAvailable();
                }
            };
            handler = new Handler(Looper.getMainLooper());
            handler.post(pending);
        }
    }
}
