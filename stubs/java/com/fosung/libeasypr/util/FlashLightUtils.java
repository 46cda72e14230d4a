// Stand-in for libeasypr (com.fosung.libeasypr): torch switch. The torch is a device; nothing to switch here.
package com.fosung.libeasypr.util;

public class FlashLightUtils {
    public static void isLightEnable(boolean enable) {
    }
}
