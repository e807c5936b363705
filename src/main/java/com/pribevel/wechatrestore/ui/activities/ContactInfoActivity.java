/*
 * Shows the details of the contact named by the "username" extra. The avatar is loaded once in
 * initView, while the name, WeChat ID and nickname are refreshed on every onResume. The ID and
 * nickname pass through a VipTextProcessor whose visibility flag is reset from
 * CacheUtil.canViewChat on each resume, so the text follows the current setting. The view methods
 * open the VIP purchase screen or this contact's chat.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoActivity extends BaseActivity {

    private String username;
    private RContact rContact;
    private ImageView ivContactPic;
    private TextView tvContactName;
    private TextView tvContactPhone;
    private TextView tvContactWxId;
    private TextView tvContactNickName;
    private View vNoVipTip;

    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Formats the ID and nickname; created in initView and given its visibility flag in onResume.
     */
    TextProcessor textProcessor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_info;
    }

    @Override
    protected void initView() {
        if(AppData.getCurrentUserData() == null || AppData.getWxData() == null){
            finish();
        }else {
            setToolbarTitle("详细资料").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
            ivContactPic = findViewById(R.id.ivContactPic);
            tvContactName = findViewById(R.id.tvContactName);
            tvContactPhone = findViewById(R.id.tvContactPhone);
            tvContactWxId = findViewById(R.id.tvContactWxId);
            tvContactNickName = findViewById(R.id.tvContactNickName);

            vNoVipTip = findViewById(R.id.vNoVipTip);
            textProcessor = new VipTextProcessor();

            Intent intent = getIntent();
            if (intent != null) {
                username = intent.getStringExtra("username");
                // A username with no matching contact leaves rContact null, which skips the avatar
                // and hides the nickname line.
                rContact = AppData.getCurrentUserData().getrContact(username);
                if (rContact != null) {
                    // The avatar URL is built from the contact's username and fitted into the
                    // image view, with a placeholder drawable shown while it loads.
                    GlideApp.with(this).load(AppData.getCurrentUserData().getUserThumImgUrl(rContact.getUsername())).fitCenter()
                            .placeholder(R.drawable.afo).into(ivContactPic);
                }
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        tvContactName.setText(AppData.getCurrentUserData().getContactName(username));
        textProcessor.setCanViewText(CacheUtil.canViewChat());
        tvContactWxId.setText("微信号：" + textProcessor.processUsername(username));
        // The nickname line appears only when the contact has both a remark and a nickname;
        // otherwise it is hidden but keeps its space.
        if (rContact != null && !TextUtils.isEmpty(rContact.getConRemark()) && !TextUtils.isEmpty(rContact.getNickname())) {
            tvContactNickName.setVisibility(View.VISIBLE);
            tvContactNickName.setText("昵称：" + textProcessor.processUsername(rContact.getNickname()));
        } else {
            tvContactNickName.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_zixun, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void goPayActivity(View view) {
        goBuyVipActivity(false);
    }

    /**
     * Opens the chat screen for the same username this screen was started with.
     */
    public void goChatMessage(View view) {
        goChatMessageActivity(username, false);
    }
}
