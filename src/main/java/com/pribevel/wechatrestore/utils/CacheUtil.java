package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.util.List;

/**
 * 登录及会员信息缓存, kept in SharedPreferences. What the user may do is decided only from the
 * VipInfoData the server returned; with none cached every answer is false.
 */
public class CacheUtil {

    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_VIP_INFO = "vip_info";

    /**
     * Every call uses the same app-private preferences file named "cache".
     */
    private static SharedPreferences getSp() {
        return WxRApplication.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /**
     * null until a sign-in has been stored
     */
    public static LoginData getLoginData() {
        return GsonUtil.fromJson(getSp().getString(KEY_LOGIN_DATA, null), LoginData.class);
    }

    public static void setLoginData(LoginData loginData) {
        // apply() writes to disk in the background, but reads made right after already see the new
        // value.
        getSp().edit().putString(KEY_LOGIN_DATA, GsonUtil.toJson(loginData)).apply();
    }

    public static String getToken() {
        LoginData loginData = getLoginData();
        // An empty string when no sign-in is stored.
        return loginData == null ? "" : loginData.getToken();
    }

    public static void setVipInfo(VipInfoData vipInfo) {
        getSp().edit().putString(KEY_VIP_INFO, GsonUtil.toJson(vipInfo)).apply();
    }

    private static boolean hasBought(ProductTypeEnum productType) {
        // Read again on every check, so a new setVipInfo takes effect at once.
        VipInfoData vipInfo = GsonUtil.fromJson(getSp().getString(KEY_VIP_INFO, null), VipInfoData.class);
        List<Integer> producttypenos = vipInfo == null ? null : vipInfo.getProducttypenos();
        // Missing info or a missing list counts as not bought; products are matched by their type
        // number.
        return producttypenos != null && producttypenos.contains(productType.getTypeno());
    }

    public static boolean canViewChat() {
        return hasBought(ProductTypeEnum.TYPE_VIP);
    }

    public static boolean canExportChat() {
        return hasBought(ProductTypeEnum.TYPE_VIP);
    }

    public static boolean canRecoverImage() {
        // VIP covers every feature, and image and video recovery can also be bought on their own.
        return hasBought(ProductTypeEnum.TYPE_VIP) || hasBought(ProductTypeEnum.TYPE_IMAGE_RECOVER);
    }

    public static boolean canRecoverVideo() {
        return hasBought(ProductTypeEnum.TYPE_VIP) || hasBought(ProductTypeEnum.TYPE_VIDEO_RECOVER);
    }
}
