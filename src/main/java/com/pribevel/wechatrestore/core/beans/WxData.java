package com.pribevel.wechatrestore.core.beans;

import android.content.Context;

import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.xml.XElement;
import com.pribevel.wechatrestore.utils.SqlCipherDb;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The accounts found in an unpacked backup: each folder holding an EnMicroMsg.db is one account.
 */
public class WxData {

    /**
     * the IMEI the chat app uses when it has none
     */
    private static final String DEFAULT_IMEI = "1234567890ABCDEF";

    private List<UserData> userDatas = new ArrayList<>();

    public WxData(Context context, String unpackedDir) throws Exception {
        File dir = new File(unpackedDir);
        String dbKey = getDbKey(dir);
        for (File db : findFiles(dir, "EnMicroMsg.db")) {
            SqlCipherDb sqlCipherDb = new SqlCipherDb(context, db.getAbsolutePath(), dbKey);
            // an account whose database does not open with the key is left out
            if (sqlCipherDb.open()) {
                userDatas.add(new UserData(sqlCipherDb, db.getParentFile().getName()));
            }
        }
    }

    public List<UserData> getUserDatas() {
        return userDatas;
    }

    /**
     * The first 7 hex digits of md5(IMEI + uin).
     */
    static String getDbKey(File dir) throws Exception {
        String uin = readPref(dir, "system_config_prefs.xml", "default_uin");
        if (uin == null) {
            uin = readPref(dir, "auth_info_key_prefs.xml", "_auth_uin");
        }
        if (uin == null) {
            throw new FileNotFoundException("未找到微信账号信息");
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((readImei(dir) + uin).getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, md5)).substring(0, 7);
    }

    /**
     * The value of the named entry of a shared-preferences file, or null.
     */
    private static String readPref(File dir, String fileName, String name) throws Exception {
        for (File file : findFiles(dir, fileName)) {
            for (XElement entry : XmlUtil.readXml2XElement(file, "utf-8").getChildren()) {
                if (name.equals(entry.getAttributes().get("name"))) {
                    return entry.getAttributes().get("value");
                }
            }
        }
        return null;
    }

    /**
     * Entry 258 of the map serialized in CompatibleInfo.cfg.
     */
    private static String readImei(File dir) throws Exception {
        for (File file : findFiles(dir, "CompatibleInfo.cfg")) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Object imei = ((Map<?, ?>) in.readObject()).get(258);
                if (imei != null) {
                    return imei.toString();
                }
            }
        }
        return DEFAULT_IMEI;
    }

    private static Collection<File> findFiles(File dir, String fileName) {
        return FileUtils.listFiles(dir, new NameFileFilter(fileName), TrueFileFilter.INSTANCE);
    }
}
