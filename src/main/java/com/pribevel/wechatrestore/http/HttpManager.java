/*
 * Wraps each server call as a static method. Each builds a form parameter map, posts it with
 * HttpUtil.post to BASE_URL plus that call's path, and turns the reply into a BaseResponse or a
 * typed DataResponse. Every method except login and register adds the token read from CacheUtil,
 * outside the try block, so those calls send whatever token is cached when they run. A failed
 * request or parse comes back as a response: an empty reply becomes code -1 and a caught exception
 * becomes code -2, each built with fail on a fresh response object.
 */
package com.pribevel.wechatrestore.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpManager {

    /**
     * Every path below is appended to this base, e.g. BASE_URL + "/api/login". The system property
     * recover.server.url, when set, points it at another server.
     */
    private final static String BASE_URL = System.getProperty("recover.server.url", "https://api.service.example/recover/weixin");

    //登录接口
    private final static String URL_LOGIN = "/api/login";
    //注册接口 URL_REGISTER
    private final static String URL_REGISTER = "/api/register";
    //获取VIP接口 URL_vip_LIST
    private final static String URL_VIP_LIST = "/api/viplist/v2";
    //获取VIP信息 URL_vip_info
    private final static String URL_VIP_INFO = "/api/vipinfo";
    //获取资讯包 URL_ZIXUN_INFO
    private final static String URL_ZIXUN_INFO = "/api/zixuninfo";
    //获取图片,视频包 URL_PRODUCT_LIST
    private final static String URL_PRODUCT_LIST = "/api/productlist/v2";
    //支付下单 URL_PAY
    private final static String URL_PAY = "/api/pay";
    //产品购买状态 URL_ORDER_STATUS
    private final static String URL_ORDER_STATUS = "/api/order_status";
    //产品反馈建议 URL_FEEDBACK
    private final static String URL_FEEDBACK = "/api/feedback";
    //我的恢复历史 URL_RECOVERY_HISTORY
    private final static String URL_RECOVERY_HISTORY = "/api/recoverhistory";

    /**
     * Used by calls whose reply carries no data. A JSON reply is mapped straight onto
     * BaseResponse, so the server's own code and message replace the empty response built here.
     */
    static BaseResponse postForBaseResponse(String uri, Map<String, String> param) {
        String url = BASE_URL + uri;
        BaseResponse response = new BaseResponse();
        try {

            String responseText = HttpUtil.post(url, param);
            // TextUtils.isEmpty treats both null and "" as empty, so a missing body is reported as
            // -1 before Gson sees it.
            if (TextUtils.isEmpty(responseText)) {
                response = response.fail("-1", "请求失败");
            } else {
                // A parse error that throws lands in the catch below, so a malformed body is
                // reported as -2, the same code as a network failure.
                response = GsonUtil.fromJson(responseText, BaseResponse.class);
            }
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            response = response.fail("-2", "网络错误");
        }

        return response;
    }

    /**
     * Sends the credentials as username and password with no token, and parses the reply into
     * DataResponse<LoginData>.
     */
    public static DataResponse<LoginData> login(String loginName, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", loginName);
        param.put("password", password);

        String url = BASE_URL + URL_LOGIN;
        DataResponse<LoginData> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
                // LoginData for the data field instead of a generic map. Every typed call below
                // uses the same pattern.
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<LoginData>>() {
                }.getType());
            }
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            result = result.fail("-2", "网络错误");
        }

        return result;
    }

    /**
     * Posts an empty parameter map, so the request carries neither a token nor credentials.
     */
    public static BaseResponse register() {
        Map<String, String> param = new HashMap<>();

        return postForBaseResponse(URL_REGISTER, param);
    }

    public static DataResponse<List<ProductData>> getVipList() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_VIP_LIST;
        DataResponse<List<ProductData>> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                // Naming List<ProductData> in the token makes Gson build a list of ProductData
                // objects rather than a list of maps.
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<ProductData>>>() {
                }.getType());
            }
        } catch (Exception e) {
            // Exceptions from the post or from parsing end up here, and the -2 response replaces
            // whatever result held.
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }

        return result;
    }

    /**
     * Unlike getVipList, this expects a single ProductData in the data field, not a list.
     */
    public static DataResponse<ProductData> getZixuninfo() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_ZIXUN_INFO;
        DataResponse<ProductData> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<ProductData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }

        return result;
    }

    //获取图片,视频包
    public static DataResponse<List<ProductData>> getProducts(int producttypeno) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        // The type number is sent as its decimal string, so 3100 becomes "3100".
        param.put("producttypeno", "" + producttypeno);

        String url = BASE_URL + URL_PRODUCT_LIST;
        DataResponse<List<ProductData>> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<ProductData>>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }

        return result;
    }

    public static DataResponse<PayData> pay(String productsku, String contactphone, PayEnum payEnum, String paydesc) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("productsku", productsku);
        param.put("contactphone", contactphone);
        // The payment platform is sent as the enum's paycode, turned into a decimal string by
        // concatenation with "".
        param.put("payplatformno", "" + payEnum.getPaycode());
        param.put("paydesc", paydesc);

        String url = BASE_URL + URL_PAY;
        DataResponse<PayData> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<PayData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }

        return result;
    }

    public static DataResponse<OrderStatusData> orderStatus(String payorder, PayEnum payEnum) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        // The order number goes out under the key payorderno, next to the token.
        param.put("payorderno", payorder);

        String url = BASE_URL + URL_ORDER_STATUS;
        DataResponse<OrderStatusData> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<OrderStatusData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }

        return result;
    }

    /**
     * The token is the only parameter, and the reply's data is parsed as VipInfoData.
     */
    public static DataResponse<VipInfoData> getvipInfo() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_VIP_INFO;
        DataResponse<VipInfoData> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<VipInfoData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }

        return result;
    }

    //获取恢复历史记录
    public static DataResponse<List<RecoverHistoryData>> getRecoveryHistory() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_RECOVERY_HISTORY;
        // Each history entry is parsed into a RecoverHistoryData through the list TypeToken below,
        // so an empty history arrives as whatever list the server's JSON gives.
        DataResponse<List<RecoverHistoryData>> result = new DataResponse<>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText)) {
                result = result.fail("-1", "请求失败");
            } else {
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<RecoverHistoryData>>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }

        return result;
    }
}
