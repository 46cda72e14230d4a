// Stand-in for xUtils3's entry class x: only the view injection part (x.view()) and x.Ext.
package org.xutils;

import android.app.Application;

public final class x {

    private static ViewInjector sViewInjector;
    static boolean sDebug;

    private x() {
    }

    public static synchronized ViewInjector view() {
        if (sViewInjector == null) {
            sViewInjector = new ViewInjector();
        }
        return sViewInjector;
    }

    public static class Ext {

        public static void init(Application app) {
            // The app is ignored, unlike xUtils3.
            view();
        }

        /**
         * 打开后会打印找不到的 @ViewInject/@Event id
         */
        public static void setDebug(boolean debug) {
            sDebug = debug;
        }
    }
}
