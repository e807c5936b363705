package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.ui.TestUtil.buy;
import static com.pribevel.wechatrestore.ui.TestUtil.follow;
import static com.pribevel.wechatrestore.ui.TestUtil.startApp;
import static com.pribevel.wechatrestore.ui.TestUtil.tap;
import static com.pribevel.wechatrestore.ui.TestUtil.text;
import static com.pribevel.wechatrestore.ui.TestUtil.texts;
import static com.pribevel.wechatrestore.ui.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.pribevel.wechatrestore.http.BackendStandIn;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.TestUtil;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Tests the purchase screens against BackendStandIn: product list, payment outcomes, order polling
 * and unlocked rights.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void tearDown() {
        // The status is static, so resetting it keeps the "6001" from
        // aCancelledPaymentToastsTheUser out of later tests.
        PayTask.setResultStatus("4000");
        TestUtil.closeAll();
    }

    private static BuyVipActivity openBuyVip() throws Exception {
        return openBuyVip(startApp());
    }

    private static BuyVipActivity openBuyVip(MainActivity main) throws Exception {
        tap(main, "开通会员");
        BuyVipActivity buy = follow();
        // The products load from the backend, so this waits for the first price to appear.
        waitFor(() -> texts(buy).contains("￥19.9"));
        return buy;
    }

    @Test
    public void buyVipListsProductsMovesTheSelectionAndRotatesTheHistory() throws Exception {
        MainActivity main = startApp();
        // Image recovery is bought first and VIP last; the notice rotates between these two
        // purchases.
        buy(ProductTypeEnum.TYPE_IMAGE_RECOVER);
        buy(ProductTypeEnum.TYPE_VIP);
        BuyVipActivity buy = openBuyVip(main);
        assertTrue(texts(buy).containsAll(Arrays.asList("会员（一个月）", "会员（永久）", "￥49.9")));
        assertEquals("￥19.9", text(buy, R.id.tvPrice));
        // The notice starts on the VIP purchase and switches every 5 s.
        waitFor(() -> text(buy, R.id.tvNotice).equals("13800000000  会员  1分钟前"));

        tap(buy, "会员（永久）");
        assertEquals("￥49.9", text(buy, R.id.tvPrice));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("13800000000  图片恢复服务  1分钟前", text(buy, R.id.tvNotice));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("13800000000  会员  1分钟前", text(buy, R.id.tvNotice));
    }

    @Test
    public void payNeedsAContactThenShowsTheUnpaidOrder() throws Exception {
        BuyVipActivity buy = openBuyVip();
        tap(buy, "立即支付");
        // With an empty contact field, only a toast appears and no payment starts.
        assertEquals("请填写联系方式。", ShadowToast.getTextOfLatestToast());

        ((EditText) buy.findViewById(R.id.etContactPhone)).setText("13800000000");
        tap(buy, "立即支付");
        // Peeking leaves the intent in place for follow.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The purchase screen finishes itself once the order screen is opened.
        assertTrue(buy.isFinishing());
        OrderStatusActivity order = follow();
        waitFor(() -> text(order, R.id.tv_order_status).equals("等待支付"));
        assertEquals(BackendStandIn.lastOrderNo(), text(order, R.id.tv_order_no));
        assertEquals("会员（一个月）", text(order, R.id.tv_order_content));
        assertEquals("￥19.9", text(order, R.id.tv_order_amount));

        String tip = text(order, R.id.tv_loading_tip);
        // The tip gains one dot every 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(tip + ".", text(order, R.id.tv_loading_tip));

        tap(order, "关闭");
        assertTrue(order.isFinishing());
        // Closing an unpaid order unlocks nothing.
        assertFalse(CacheUtil.canViewChat());
    }

    @Test
    public void aCancelledPaymentToastsTheUser() throws Exception {
        // With this status the app toasts "用户取消" and opens no order screen.
        PayTask.setResultStatus("6001");
        BuyVipActivity buy = openBuyVip();
        ((EditText) buy.findViewById(R.id.etContactPhone)).setText("13800000000");
        tap(buy, "立即支付");
        waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aPaidOrderEndsPollingAndUnlocksThePurchase() throws Exception {
        BuyVipActivity buy = openBuyVip();
        ((EditText) buy.findViewById(R.id.etContactPhone)).setText("13800000000");
        tap(buy, "立即支付");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        OrderStatusActivity order = follow();
        waitFor(() -> text(order, R.id.tv_order_status).equals("等待支付"));
        assertFalse(CacheUtil.canViewChat());

        // Paid while the user is in the payment app, long enough for the polling to end.
        TestUtil.leaveAndReturn(order, () -> {
            // waitFor keeps idling the main looper during these 1.5 s.
            long back = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > back);
            BackendStandIn.markPaid(BackendStandIn.lastOrderNo());
        });
        // After returning, the app sees the order as paid and caches the new rights.
        waitFor(() -> text(order, R.id.tv_order_status).equals("支付成功") && CacheUtil.canViewChat());
        assertTrue(CacheUtil.canExportChat());
        assertTrue(CacheUtil.canRecoverImage());
        // Within 1 s of success, the loading tip is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, order.findViewById(R.id.tv_loading_tip).getVisibility());
    }

    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        MainActivity main = startApp();
        // Stopped after the sign-in, so only the product request fails.
        BackendStandIn.stop();
        tap(main, "开通会员");
        follow();
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is closed on the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cacheUtilAllowsOnlyWhatWasBought() throws Exception {
        startApp();
        assertFalse(CacheUtil.canViewChat() || CacheUtil.canExportChat() || CacheUtil.canRecoverImage());
        buy(ProductTypeEnum.TYPE_IMAGE_RECOVER);
        assertTrue(CacheUtil.canRecoverImage());
        // Image recovery unlocks only images, while VIP unlocks all three rights.
        assertFalse(CacheUtil.canViewChat() || CacheUtil.canExportChat());
        buy(ProductTypeEnum.TYPE_VIP);
        assertTrue(CacheUtil.canViewChat() && CacheUtil.canExportChat() && CacheUtil.canRecoverImage());
    }
}
