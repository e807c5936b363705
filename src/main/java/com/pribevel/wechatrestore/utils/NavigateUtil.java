package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.activities.BackupListActivity;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.ChatMessageActivity;
import com.pribevel.wechatrestore.ui.activities.ContactInfoActivity;
import com.pribevel.wechatrestore.ui.activities.ConversationListActivity;
import com.pribevel.wechatrestore.ui.activities.DoScanActivity;
import com.pribevel.wechatrestore.ui.activities.FileViewActivity;
import com.pribevel.wechatrestore.ui.activities.ImageListActivity;
import com.pribevel.wechatrestore.ui.activities.ImageViewActivity;
import com.pribevel.wechatrestore.ui.activities.OrderStatusActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredImageActivity;
import com.pribevel.wechatrestore.ui.activities.VideoListActivity;
import com.pribevel.wechatrestore.ui.activities.VideoViewActivity;
import com.pribevel.wechatrestore.ui.activities.WxUserListActivity;

/**
 * Opens the app's screens with the extras they read. The context may be the application's, so
 * each screen starts in a new task when it is not an Activity.
 */
public class NavigateUtil {

    private static void start(Context context, Intent intent) {
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goBuyProductActivity(Context context, ProductTypeEnum productType) {
        Intent intent = new Intent(context, BuyVipActivity.class);
        // The product goes as its type number, not as the enum.
        intent.putExtra("producttypeno", productType.getTypeno());
        start(context, intent);
    }

    public static void goOrderStatusActivity(Context context, String name, float price, String payorderno) {
        Intent intent = new Intent(context, OrderStatusActivity.class);
        intent.putExtra(OrderStatusActivity.ARG_VIP_TYPE_NAME, name);
        // The price is put as a float, so the screen has to read it with getFloatExtra.
        intent.putExtra(OrderStatusActivity.ARG_VIP_TYPE_PRICE, price);
        intent.putExtra(OrderStatusActivity.ARG_PAY_ORDER, payorderno);
        start(context, intent);
    }

    /**
     * 开通会员提示
     */
    public static void showBuyVipTip(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("开通会员后才能使用此功能")
                .setPositiveButton("开通会员", (dialog, which) -> goBuyProductActivity(activity, ProductTypeEnum.TYPE_VIP))
                .setNegativeButton("取消", null)
                .show();
    }

    public static void goImageListActivity(Context context) {
        start(context, new Intent(context, ImageListActivity.class));
    }

    public static void goRecoveredImageActivity(Context context) {
        start(context, new Intent(context, RecoveredImageActivity.class));
    }

    public static void goImageViewActivity(Context context, String path, boolean isRecoverd) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        // Extra keys are plain strings in this class, and each must match the key the opened
        // screen reads.
        intent.putExtra("imgpath", path);
        intent.putExtra("isRecoverd", isRecoverd);
        start(context, intent);
    }

    /**
     * @param isRecoverd whether the screen lists the recovered videos instead of the cached ones
     */
    public static void goVideoListActivity(Context context, boolean isRecoverd) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("isRecoverd", isRecoverd);
        start(context, intent);
    }

    public static void goVideoViewActivity(Context context, String path, boolean isRecoverd) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("videopath", path);
        start(context, intent);
    }

    public static void goBackupListActivity(Context context) {
        start(context, new Intent(context, BackupListActivity.class));
    }

    public static void goDoScanActivity(Context context, String bakfilePath) {
        Intent intent = new Intent(context, DoScanActivity.class);
        // The backup file is passed to the scan screen by its path alone.
        intent.putExtra("bakfilePath", bakfilePath);
        start(context, intent);
    }

    public static void goWxUserListActivity(Context context) {
        start(context, new Intent(context, WxUserListActivity.class));
    }

    public static void goConversationListActivity(Context context) {
        start(context, new Intent(context, ConversationListActivity.class));
    }

    public static void goChatMessageActivity(Context context, String talker) {
        Intent intent = new Intent(context, ChatMessageActivity.class);
        intent.putExtra("talker", talker);
        start(context, intent);
    }

    public static void goContactInfoActivity(Context context, String username) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("username", username);
        start(context, intent);
    }

    public static void goFileViewActivity(Context context, String filepath) {
        Intent intent = new Intent(context, FileViewActivity.class);
        intent.putExtra("filepath", filepath);
        start(context, intent);
    }
}
