// Replacement of the push library's storage helper (com.xiaomi.channel.commonutils.file): the
// device's real external storage state.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class StorageUtils {
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
