/*
 * Small file and storage helpers: existence checks and deletion by path, storage state and free
 * space, and reading a whole asset file into a UTF-8 string.
 */
package com.talnelin.optimatrans.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths are skipped, and the result of the delete is not reported.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * SD卡是否可用
     */
    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 手机内部剩余存储空间(字节)
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast widens to long before multiplying: 2,000,000 blocks of 4096 bytes give
        // 8,192,000,000, which is beyond the int range.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * 读取assets下的文本文件
     */
    public static String readTestJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            // The bytes are decoded only after all of them are collected, so a multi-byte
            // character split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
