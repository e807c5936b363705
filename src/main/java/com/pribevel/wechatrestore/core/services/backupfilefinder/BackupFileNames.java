package com.pribevel.wechatrestore.core.services.backupfilefinder;

import java.util.Arrays;
import java.util.List;

/**
 * The files WxData reads: each account's database, the preferences holding the uin and the file
 * holding the IMEI, from which the database key is made.
 */
public class BackupFileNames {
    public static final List<String> shouldCopyFileNames = Arrays.asList(
            "EnMicroMsg.db", "system_config_prefs.xml", "auth_info_key_prefs.xml", "CompatibleInfo.cfg");
}
