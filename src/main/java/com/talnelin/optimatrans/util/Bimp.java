/*
 * Holds the image selection shared by the album screens as static state.
 */
package com.talnelin.optimatrans.util;

import java.util.ArrayList;

/**
 * 已选图片（异常上报最多3张），各相册界面共用
 */
public class Bimp {
    public static int max = 0;
    public static ArrayList<ImageItem> tempSelectBitmaps = new ArrayList<ImageItem>();
}
