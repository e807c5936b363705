/*
 * Shows a payment order passed in the intent and polls the server until its state is success or
 * closed, then refreshes the cached VIP info. Two loops share shouldLoading. getOrderStatus runs
 * on a worker and, while the flag is true, waits one second and starts another attempt. updateTip
 * redraws an animated hint every 500 ms through uihandler and hides it once the flag is false.
 * onStop clears the flag so both loops wind down, and onResume sets it and restarts both only if
 * it had been cleared. onDestroy also drops any pending handler posts.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.PayStateEnum;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.TextUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderStatusActivity extends BaseActivity implements View.OnClickListener {
    public static final String ARG_PAY_ORDER = "ARG_PAY_ORDER";
    public static final String ARG_VIP_TYPE_NAME = "ARG_VIP_TYPE_NAME";
    public static final String ARG_VIP_TYPE_PRICE = "ARG_VIP_TYPE_PRICE";

    private String viptypename;
    private float viptypeprice;
    public String payOrder;

    TextView tvOrderNo;
    TextView tvOrderContent;
    TextView tvOrderAmount;
    TextView tvOrderStatus;
    TextView tvLoadingTip;
    Button btnClose;

    /**
     * Created in initView, so it is bound to that thread's looper; the polling worker sends every
     * UI change through it.
     */
    private Handler uihandler;

    /**
     * Starts true so the loops started from initView run; whichever of onStop, onDestroy or a
     * final pay state clears it stops both.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    private AtomicInteger loadingCount = new AtomicInteger(0);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_status;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("订单状态").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        Intent intent = getIntent();
        if (intent != null) {
            viptypename = intent.getStringExtra(ARG_VIP_TYPE_NAME);
            // Without the extra the price is 0, so the amount reads "￥0.0"; float concatenation
            // turns 10 into "￥10.0" and 9.9 into "￥9.9".
            viptypeprice = intent.getFloatExtra(ARG_VIP_TYPE_PRICE, 0F);
            payOrder = intent.getStringExtra(ARG_PAY_ORDER);
        }

        tvOrderNo = findViewById(R.id.tv_order_no);
        tvOrderContent = findViewById(R.id.tv_order_content);
        tvOrderAmount = findViewById(R.id.tv_order_amount);
        tvOrderStatus = findViewById(R.id.tv_order_status);
        tvLoadingTip = findViewById(R.id.tv_loading_tip);
        btnClose = findViewById(R.id.btn_close);

        tvOrderNo.setText(payOrder);
        tvOrderContent.setText(viptypename);
        tvOrderAmount.setText("￥" + viptypeprice);
        tvOrderStatus.setText("支付中");

        btnClose.setOnClickListener(this);

        uihandler = new Handler();
        getOrderStatus();
        updateTip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending posts stops the hint loop at once; clearing the flag stops the polling
        // worker at its next check.
        uihandler.removeCallbacksAndMessages(null);
        shouldLoading.set(false);
    }

    private void updateTip() {
        // The counter taken modulo 4 cycles the dots as 0, 1, 2, 3, 0 and so on, one step per 500
        // ms.
        String repeat = TextUtil.repeat(".", loadingCount.getAndIncrement() % 4);
        tvLoadingTip.setText("正在读取支付宝支付信息，请耐心等候" + repeat);

        if (shouldLoading.get()) {
            uihandler.postDelayed(() -> updateTip(), 500);
        } else {
            // When the flag is false the hint is drawn one last time and then hidden, and no
            // further redraw is queued.
            tvLoadingTip.setVisibility(View.GONE);
        }
    }

    private void getOrderStatus() {
        ThreadUtil.runOnMulti(() -> {
            DataResponse<OrderStatusData> responseBean = HttpManager.orderStatus(payOrder, PayEnum.ALIPAY);
            if (responseBean.isOk()) {
                OrderStatusData data = responseBean.getData();
                // Every successful response updates the status text, including the intermediate
                // ones.
                uihandler.post(() -> tvOrderStatus.setText(getPayStateDesc(data.getPaystate())));
                // Success and closed are the only states that end polling; clearing the flag here
                // also ends the hint loop on its next tick.
                if (data.getPaystate() == PayStateEnum.PAY_STATE_SUCCESS.getPayStateNo() ||
                        data.getPaystate() == PayStateEnum.PAY_STATE_CLOSE.getPayStateNo()) {
                    shouldLoading.set(false);
                    // The refreshed VIP info is stored only when that call succeeds; a failure
                    // leaves the cache as it was and is not retried.
                    DataResponse<VipInfoData> vipResponse = HttpManager.getvipInfo();
                    if (vipResponse.isOk()) {
                        CacheUtil.setVipInfo(vipResponse.getData());
                    }
                } else {
                    if (shouldLoading.get()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Calling getOrderStatus submits a new task and this one returns, so each
                        // retry is a fresh task.
                        getOrderStatus();
                    }
                }
            } else {
                // A failed request shows the server's message and is retried on the same
                // one-second schedule as an unfinished payment.
                uihandler.post(() -> ToastUtil.showToast(responseBean.getMessage()));

                if (shouldLoading.get()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getOrderStatus();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling and the hint that ended when the screen stopped start again.
        if (!shouldLoading.getAndSet(true)) {
            // On the first resume the flag is still true from initView, so nothing restarts and
            // the loops already running are not started twice.
            tvLoadingTip.setVisibility(View.VISIBLE);
            getOrderStatus();
            updateTip();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A request already in flight still finishes and may update the status, but it does not
        // schedule another attempt.
        shouldLoading.set(false);
    }

    private String getPayStateDesc(int paystate) {
        // A state number with no matching enum value shows as an empty string.
        PayStateEnum payStateEnum = PayStateEnum.valueOfStateNo(paystate);
        return payStateEnum == null ? "" : payStateEnum.getPayStateDesc();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }
}
