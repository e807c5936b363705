package com.pribevel.wechatrestore.core.services.backupfilefinder;

import android.os.Build;

/**
 * The finder for this phone's maker.
 */
public class BackupFinderFactory {

    /**
     * Huawei or Honor: Huawei's backups; Meizu: Meizu's; Xiaomi, Redmi and any other: MIUI's.
     */
    public static IBackupFinder getBackupFinder() {
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (brand.contains("huawei") || brand.contains("honor")) {
            return new HuaWeiBackupFinder();
        }
        if (brand.contains("meizu")) {
            return new MeizuBackupFinder();
        }
        return new MIUIBackupFinder();
    }
}
