/*
 * Lets the user pick a product of the type given in the "producttypeno" extra, enter a contact,
 * and pay through Alipay, then opens the order status screen. Network calls run on ThreadUtil
 * worker threads and hand their results to the main thread through uihandler. The same handler
 * drives a notice line that cycles through recent recovery records every five seconds. Each resume
 * reloads the products and the records, while pause, stop and destroy clear all pending uihandler
 * callbacks, which halts that cycle until the next resume.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.PayResult;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.VipListAdapter;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyVipActivity extends BaseActivity {

    private EditText etContactPhone;
    private RecyclerView rvVipList;
    private TextView tvbtnPay;
    private TextView tvPrice;
    private VipListAdapter vipListAdapter;
    private TextView tvNotice;
    private List<RecoverHistoryData> historyData = new ArrayList<>();
    /**
     * Main-thread handler created in initView; worker results and the repeating notice runnable
     * all go through it, so clearing its queue cancels them together.
     */
    private Handler uihandler;
    /**
     * Counts the notices shown so far and is never reset, so after a resume the rotation continues
     * where it stopped.
     */
    private int noticeIndex = 0;

    /**
     * Sent to HttpManager.getProducts; if the extra is missing it stays UNKOWN and initView
     * finishes the activity.
     */
    private int producttypeno = ProductTypeEnum.UNKOWN.getTypeno();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    @Override
    protected void initView() {
        super.initView();
        uihandler = new Handler();
        setToolbarTitle("订单支付").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        etContactPhone =  findViewById(R.id.etContactPhone);
        tvbtnPay = findViewById(R.id.tvbtnPay);
        rvVipList = findViewById(R.id.rvVipList);
        tvPrice = findViewById(R.id.tvPrice);
        tvNotice = findViewById(R.id.tvNotice);

        vipListAdapter = new VipListAdapter();
        vipListAdapter.setOnVipSelectChangedListener(new VipListAdapter.OnVipSelectChangedListener() {
            @Override
            public void onVipSelectedChanged(ProductData vipListItemData) {
                // Keeps the price label in step with the item the user selects, as the yen sign
                // followed by the product's current price.
                tvPrice.setText("￥" + vipListItemData.getCurrentprice());
            }
        });
        rvVipList.setLayoutManager(new LinearLayoutManager(this));
        rvVipList.setAdapter(vipListAdapter);

        // Closed by the callback that loadViplist posts once the product request returns, whether
        // it succeeded or not.
        showPgDialog();
        tvbtnPay.setOnClickListener(v->onPayClick());

        producttypeno = getIntent().getIntExtra("producttypeno",ProductTypeEnum.UNKOWN.getTypeno());
        if (producttypeno == ProductTypeEnum.UNKOWN.getTypeno()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadViplist();
        getRecoverHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uihandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uihandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uihandler.removeCallbacksAndMessages(null);
    }


    /**
     * Fetches the products off the main thread, then on the main thread fills the adapter,
     * preselects the first item and shows its price, or shows the failure message instead. An
     * empty successful list leaves nothing selected, so onPayClick will ask the user to choose an
     * item.
     */
    public void loadViplist() {
        ThreadUtil.runOnMulti(()-> {
            DataResponse<List<ProductData>> vipList = HttpManager.getProducts(producttypeno);
            uihandler.post(()-> {
                if(vipList.isOk()) {
                    vipListAdapter.setList(vipList.getData());
                    if(vipList.getData().size() > 0) {
                        vipListAdapter.selectItem(0);
                        tvPrice.setText("￥" + vipList.getData().get(0).getCurrentprice());
                    }
                } else {
                    showToast(vipList.getMessage());
                }
                dismissPgDialog();
            });
        });
    }

    /**
     * Checks input on the main thread before any request: an empty trimmed contact or no selected
     * item only shows a toast. Otherwise it shows a progress dialog. On a worker thread it then
     * creates an order on the server from the SKU, the contact and a note on the installed payment
     * apps, and passes the returned order string to the Alipay SDK.
     */
    public void onPayClick() {
        String phone = etContactPhone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
            showToast("请填写联系方式。");
        } else {
            ProductData vipType = vipListAdapter.getSelectedItem();
            if (vipType == null) {
                showToast("请您选择其中一项进行支付.");
            } else {
                onPayStartGetPayInfo();
                ThreadUtil.runOnMulti(()-> {
                    DataResponse<PayData> paydata = HttpManager.pay(vipType.getProductSku(),phone, PayEnum.ALIPAY, getPaydesc());
                    onPayStopGetPayInfo();
                    if (!paydata.isOk()) {
                        showToast(paydata.getMessage());
                    } else {
                        // 支付订单号
                        String payorderno = paydata.getData().getPayorderno();
                        //调用支付
                        PayTask alipay = new PayTask(this);
                        // payV2 blocks until the user is done in Alipay, which is why the whole
                        // flow stays on the worker thread; PayResult then extracts resultStatus
                        // from the returned map.
                        Map<String,String> result = alipay.payV2(paydata.getData().getPayorder(), true);
                        PayResult payResult = new PayResult(result);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 支付成功.
                            if(!redirecting.getAndSet(true)){
                                // getAndSet on redirecting returns its old value, so only the
                                // first caller to flip it posts the jump to the order status
                                // screen with the product name, price and order number; this
                                // activity then finishes.
                                uihandler.post(()-> {
                                    NavigateUtil.goOrderStatusActivity(WxRApplication.getContext(),vipType.getName(),vipType.getCurrentprice(),payorderno);
                                    finish();
                                });
                            }
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 用户中途取消
                            onPayError("", "用户取消");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            // 网络错误
                            onPayError("", "网络错误");
                        } else {
                            // 其他支付结果都当做跳转至订单页面进行查阅.
                            if(!redirecting.getAndSet(true)){
                                // Every other status takes the same guarded path as success,
                                // sending the user to the order status screen for payorderno.
                                uihandler.post(()-> {
                                    NavigateUtil.goOrderStatusActivity(WxRApplication.getContext(),vipType.getName(),vipType.getCurrentprice(),payorderno);
                                    finish();
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    public void onPayStartGetPayInfo() {
        showPgDialog("",getResources().getString(R.string.tip_getting_order_info));
    }

    /**
     * Posts instead of dismissing directly because onPayClick calls this from its worker thread.
     */
    public void onPayStopGetPayInfo() {
        uihandler.post(()-> {
            dismissPgDialog();
        });
    }

    /**
     * Shows resultMsg as a toast on the main thread. After a one-second wait on a worker thread,
     * it also fetches the VIP status again, so the cached VIP state follows the server even after
     * a cancelled or failed payment.
     */
    public void onPayError(String resultCode,String resultMsg) {
        ThreadUtil.runOnMulti(()-> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //查询VIP是否开通
            getvipInfo();
        });
        uihandler.post(()-> {
            dismissPgDialog();
            showToast(resultMsg);
        });
    }

    /**
     * Blocks on HttpManager, which is why onPayError calls it from a worker thread; a failed
     * response leaves CacheUtil unchanged.
     */
    public void getvipInfo() {
        DataResponse<VipInfoData> responseBean = HttpManager.getvipInfo();
        if(responseBean.isOk()){
            CacheUtil.setVipInfo(responseBean.getData());
        }
    }

    /**
     * Builds the description sent with the order, recording whether the Alipay and WeChat packages
     * are installed; with both present it reads "有 支付宝；有 微信。".
     */
    private String getPaydesc() {
        StringBuffer buffer = new StringBuffer();
        if(PublicUtil.checkApkExist("com.eg.android.AlipayGphone")) {
            buffer.append("有 支付宝；");
        }else{
            buffer.append("无 支付宝；");
        }

        if(PublicUtil.checkApkExist("com.tencent.mm")) {
            buffer.append("有 微信。");
        }else{
            buffer.append("无 微信。");
        }
        return buffer.toString();
    }

    /**
     * Replaces historyData only on success and only then posts updateNotice; a failed request
     * keeps the old list and starts no rotation.
     */
    public void getRecoverHistory() {
        ThreadUtil.runOnMulti(()->{
            DataResponse<List<RecoverHistoryData>> recoveryHistory = HttpManager.getRecoveryHistory();
            if(recoveryHistory.isOk()) {
                historyData = recoveryHistory.getData();
                uihandler.post(()->updateNotice());

            }
        });
    }

    /**
     * Shows one record per call and reposts itself after 5000 ms until uihandler is cleared; an
     * empty list ends the cycle. Example: noticeIndex 7 with 3 records shows index 1. The age uses
     * the largest whole unit: 90 minutes gives "1小时前", and 30 seconds has zero whole minutes, so
     * it falls through to "1分钟前".
     */
    public void updateNotice() {
        if(historyData.size() != 0) {
            int index = noticeIndex % historyData.size();
            RecoverHistoryData data = historyData.get(index);
            long ms = System.currentTimeMillis() - data.getTime();
            long day = ms / DateUtils.DAY_IN_MILLIS;
            long hour = ms / DateUtils.HOUR_IN_MILLIS;
            long minite = ms / DateUtils.MINUTE_IN_MILLIS;
            String time = "";
            if (day > 0) {
                time = day + "天前";
            } else if (hour > 0) {
                time = hour + "小时前";
            } else if (minite > 0) {
                time = minite + "分钟前";
            } else {
                time = "1分钟前";
            }
            tvNotice.setText(data.getContactPhone() + "  " + data.getRecoverDesc() + "  " + time);
            noticeIndex++;
            uihandler.postDelayed(()-> updateNotice(),5000);
        }
    }

}
