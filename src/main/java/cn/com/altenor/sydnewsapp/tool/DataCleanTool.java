/*
 * cleanApplicationData passes each cache root to deleteFolderFile with deleteThisPath false, so
 * the contents are removed but the roots stay. The recursion passes true for every child, emptying
 * nested directories before it tries to delete them. getCacheSize chains the recursive byte count
 * of getFolderSize into getFormatSize, which divides by 1024 until the rounded value fits a unit.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存清理工具（全部为静态方法）：
 *      清除应用的缓存目录（内部 cache/ 与外部 cache），files/ 与 databases/ 不动；
 *      计算文件或目录的大小，并格式化为 Byte、KB、MB、GB。
 */
public class DataCleanTool {

    private static final String[] UNITS = {"Byte", "KB", "MB", "GB"};

    /**
     * 清空内部缓存目录与外部缓存目录中的内容，目录本身保留
     */
    public static void cleanApplicationData(Context context) {
        cleanInternalCache(context);
        cleanExternalCache(context);
    }

    /**
     * 清除 /data/data/包名/cache 中的内容
     */
    private static void cleanInternalCache(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            deleteFolderFile(cacheDir.getPath(), false);
        }
    }

    /**
     * 清除外部存储上 Android/data/包名/cache 中的内容
     */
    private static void cleanExternalCache(Context context) {
        // getExternalCacheDir can return null when shared storage is not available, hence both the
        // mounted-state check and the null check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                deleteFolderFile(externalCacheDir.getPath(), false);
            }
        }
    }

    /**
     * 删除目录中的所有文件与子目录；deleteThisPath 为 true 时连这个目录（或文件）本身也删除
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or a permission failure. That case is treated
            // as an empty directory, so the directory itself is still tried for deletion.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Entries are deleted depth-first so each directory is emptied before its own
                    // delete is tried. File.delete fails on a directory that still has entries.
                    deleteFolderFile(child.getPath(), true);
                }
            }
        }
        if (deleteThisPath && file.exists()) {
            // A failed delete is only logged, and the walk carries on with the remaining entries.
            if (!file.delete()) {
                Log.d("DataCleanTool", "删除失败 " + path);
            }
        }
    }

    /**
     * 文件的字节数，或目录（含所有子目录）中所有文件的字节数之和；不存在为 0
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 把字节数写成 Byte、KB、MB 或 GB，保留一位小数，例如 "0.0Byte"、"1.5KB"、"2.0MB"。
     * 没有大小（0、负数或不是数）时为 "0.0Byte"。
     */
    public static String getFormatSize(double size) {
        double value = size;
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0) {
            value = 0;
        }
        for (int i = 0; i < UNITS.length; i++) {
            // The test uses the rounded value. Example: 1,048,575 bytes is 1023.999… KB, which
            // rounds to 1024.0 and so moves on to become "1.0MB" instead of "1024.0KB". For 1536
            // bytes, 1536.0 is not below 1024, so the value becomes 1.5 and gives "1.5KB".
            BigDecimal rounded = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP);
            // 四舍五入后仍不到 1024，或已是最大单位 GB
            if (rounded.doubleValue() < 1024 || i == UNITS.length - 1) {
                return rounded.toPlainString() + UNITS[i];
            }
            value = value / 1024;
        }
        // The GB pass always returns, so this line is only there to satisfy the compiler's need
        // for a return.
        return "0.0" + UNITS[0];
    }

    /**
     * 文件或目录的大小，已格式化
     */
    public static String getCacheSize(File file) {
        // The long byte count widens to double. Example: 5,368,709,120 bytes gives "5.0GB", and
        // anything larger also stays in GB.
        return getFormatSize(getFolderSize(file));
    }
}
