package com.pribevel.wechatrestore.ui.activities;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * The accounts of the backup read last; tapping one shows its conversations.
 */
public class WxUserListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_user_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("选择微信账号").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        LinearLayout llUsers = findViewById(R.id.llUsers);
        // One row per account, in the order getUserDatas gives them; with no accounts the list
        // stays empty.
        for (UserData userData : AppData.getWxData().getUserDatas()) {
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, llUsers, false);
            // The row shows the account's own contact name, looked up by its username.
            row.setText(userData.getContactName(userData.getUsername()));
            row.setOnClickListener(v -> {
                // The choice is stored before navigating, because later screens read the account
                // from AppData, as ChatMessageAdapter does for names and avatars.
                AppData.setCurrentUserData(userData);
                NavigateUtil.goConversationListActivity(this);
            });
            llUsers.addView(row);
        }
    }
}
